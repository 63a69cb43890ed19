package com.sec.factory.dummy;

/**
 * One hop of the bar beam sequence that BarBeamFactory takes; like the factory itself, it holds
 * nothing.
 */
public class Hop extends DummyFW {
}
