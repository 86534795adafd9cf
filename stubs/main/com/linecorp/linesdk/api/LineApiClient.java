// Stand-in for the LINE SDK's LineApiClient.
package com.linecorp.linesdk.api;

public interface LineApiClient {
    void logout();
}
