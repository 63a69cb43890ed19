/*
 * Registers the factory binary's AT handlers by passing the map, context and writer straight to
 * RegisterCommonHandler, keeping its common set and its logging-only specific step unchanged.
 */
package com.sec.factory.aporiented;

import android.content.Context;

import com.sec.factory.aporiented.athandler.AtCommandHandler;

import java.util.HashMap;

/**
 * Proc Mapping Handler for FactoryBin
 */
public class RegisterFactoryBinHandler extends RegisterCommonHandler {
    public static final String CLASS_NAME = "RegisterFactoryBinHandler";

    public RegisterFactoryBinHandler(HashMap<String, AtCommandHandler> ahandlers, Context context, ResponseWriter writer) {
        super(ahandlers, context, writer);
    }
}
