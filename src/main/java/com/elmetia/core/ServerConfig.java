/*
 * Holds the server kind in one static field that starts at 0, the default kind, until
 * setServerType changes it.
 */
package com.elmetia.core;

/**
 * Which kind of community server the SDK talks to: 0, the default, offers account recovery by
 * e-mail, by phone and through the help page; other kinds by e-mail or the help page only.
 */
public class ServerConfig {
    private static int serverType;

    public static int getServerType() {
        return serverType;
    }

    public static void setServerType(int type) {
        serverType = type;
    }
}
