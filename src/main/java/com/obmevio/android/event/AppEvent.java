/*
 * Common contract for work that runs asynchronously and reports its outcome through a callback.
 */
package com.obmevio.android.event;

public interface AppEvent {
    void execute(EventCallback callback);
}
