package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.modules.ModuleSensor;

/**
 * Handles GEOMAGSS: the geomagnetic sensor (uT per axis). "0,0" switches it on, "0,1" off (OK when
 * it reads back off), "1,0" answers its reading, the values joined by commas.
 */
public class AtGeomagss extends AtGyroscop {
    public AtGeomagss(Context context) {
        super(context, "GEOMAGSS", "AtGeomagss", ModuleSensor.ID_MANAGER_MAGNETIC, ModuleSensor.ID_MANAGER_MAGNETIC);
    }
}
