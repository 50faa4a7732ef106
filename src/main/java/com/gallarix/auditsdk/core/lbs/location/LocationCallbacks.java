/*
 * Declares a nested callback that reports success, or failure with a code and message.
 */
package com.gallarix.auditsdk.core.lbs.location;

public interface LocationCallbacks {

  interface Callback2 {

    void onSuccess();

    void onError(String errCode, String msg);
  }
}
