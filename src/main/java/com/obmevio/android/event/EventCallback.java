/*
 * Receives an event's outcome: null on success, otherwise the error that occurred.
 */
package com.obmevio.android.event;

public interface EventCallback {
    void onEventResponse(EventError error);
}
