/*
 * Declares an empty public class with no members and nothing to run.
 */
package com.sec.factory.common;

public class CommonHrmOnce {
}
