package com.alveno.websdk.utils;

public class Constants {
    /**
     * Proximity UUIDs ranged when the configuration names none. A placeholder: the deployment
     * gives its beacons' UUIDs through AlveNoWebSDK.setUUIDs or Configuration.Builder.uuids.
     */
    public static final String[] IBEACON_UUIDS = {"00000000-0000-0000-0000-000000000000"};
}
