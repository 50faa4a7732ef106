package com.tendcloud.tenddata;

/** The interface Deep link Callback.
 */
public interface DeepLinkCallback {

  /**
   * On get deep link.
   *
   * @param deepLink the deep link
   */
  void onGetDeepLink(String deepLink);

}
