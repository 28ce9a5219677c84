package com.alveno.websdk.data;

public class AlveNoConstants {
    /** Beacon mode stored by AlveNoDataShare: Apple iBeacon frames. */
    public static final int BEACON_MODE_IBEACON = 1;
}
