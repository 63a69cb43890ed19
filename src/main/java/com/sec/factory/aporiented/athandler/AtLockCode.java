package com.sec.factory.aporiented.athandler;

/**
 * This declares no members and does not extend AtCommandHandler.
 */
public class AtLockCode {}
