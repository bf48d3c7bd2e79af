package com.mobvista.msdk;

/** Stand-in for the MobVista SDK constants. */
public class MobVistaConstans {
    public static boolean INIT_UA_IN = true;
}
