// Stand-in for the Adjust SDK's LogLevel.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
