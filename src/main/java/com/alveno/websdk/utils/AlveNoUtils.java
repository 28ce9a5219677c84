package com.alveno.websdk.utils;

import java.net.NetworkInterface;

public class AlveNoUtils {
    /**
     * The hardware address of the named interface (e.g. "wlan0") as "AA:BB:CC:DD:EE:FF", or "" when
     * the interface is absent or hides its address.
     */
    public static String getMACAddress(String iface) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(iface);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
