/*
 * A callback pair: one takes a serialized request, the other a serialized response.
 */
package com.obmevio.android.api.services;

public interface OnRequestListener {

    void onRequest(String serializedRequest);

    void onResponse(String serializedResponse);
}
