/*
 * Base class whose instances print as "dummy" through toString.
 */
package com.sec.factory.dummy;

public class DummyFW {
    @Override
    public String toString() {
        return "dummy";
    }
}
