// Stand-in for the device's OAID service: this is a device without that service, so there is no OAID.
package com.gamehall.oaid;

public class YsOaidPlug {
    private static final YsOaidPlug instance = new YsOaidPlug();

    public static YsOaidPlug getInstance() {
        return instance;
    }

    public String getOaid() {
        return "";
    }
}
