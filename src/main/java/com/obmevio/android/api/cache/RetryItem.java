package com.obmevio.android.api.cache;

/**
 * Tag of a signed form request; its id keys the request in {@link RequestCache}.
 */
public class RetryItem {
    private final String id;

    public RetryItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
