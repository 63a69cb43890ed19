package com.sec.factory.aporiented.athandler;

/**
 * Declares no fields or methods, so this type handles no command itself.
 */
public class AtGripsens {}
