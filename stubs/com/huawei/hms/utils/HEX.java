/*
 * Stand-in for the push SDK's hex helper: two hex digits a byte.
 */
package com.huawei.hms.utils;

public final class HEX {
    public static String encodeHexString(byte[] data, boolean toLowerCase) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format(toLowerCase ? "%02x" : "%02X", b));
        }
        return hex.toString();
    }
}
