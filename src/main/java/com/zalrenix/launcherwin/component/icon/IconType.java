/*
 * Kinds of icon, each paired with a fixed integer code; getValue and fromValue convert between the
 * two.
 */
package com.zalrenix.launcherwin.component.icon;

public enum IconType {
    FILE(0),
    FOLDER(1),
    APP_INTERNAL(10),
    APP_EXTERNAL(11);

    private final int value;
    private IconType(int v) { value = v; }

    public int getValue() {
        return value;
    }

    public static IconType fromValue( int x ) {
        switch( x ) {
            case 0:
                return FILE;
            case 1:
                return FOLDER;
            case 10:
                return APP_INTERNAL;
            case 11:
                return APP_EXTERNAL;
        }
        // Any code other than 0, 1, 10 or 11 yields null, so callers must check before use.
        return null;
    }
}
