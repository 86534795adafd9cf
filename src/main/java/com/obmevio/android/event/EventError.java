/*
 * Exception carrying the message of an event failure and, when built from an API response, its
 * error code.
 */
package com.obmevio.android.event;

import com.obmevio.android.api.response.ApiResponse;

public class EventError extends Exception {
  private int errorCode;

  public EventError(String message) {
    super(message);
  }

  public EventError(Throwable tr) {
    super(tr);
  }

  public EventError(ApiResponse apiResponse) {
    super(apiResponse.getMessage());
    this.errorCode = apiResponse.getErrorCode();
  }

  public int getErrorCode() {
    return this.errorCode;
  }

  /**
   * Formats as code and message; the code stays 0 unless the ApiResponse constructor set it.
   */
  public String toString() {
    return getErrorCode() + ": " + getMessage();
  }
}
