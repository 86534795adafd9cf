/*
 * Login types stored as their ordinal, with Unknow at 0 as the fallback.
 */
package com.obmevio.android.auth.storage;

public enum LoginType {
    Unknow, ObmeVio, Google, Facebook, Line, Guest;

    public int getValue() {
        return ordinal();
    }

    /**
     * Maps an ordinal back: 1 to 5 give the named types, e.g. 2 gives Google, while 0, negatives
     * and 6 or more give Unknow.
     */
    public static LoginType fromValue(int value) {
        return value > 0 && value < values().length ? values()[value] : Unknow;
    }
}
