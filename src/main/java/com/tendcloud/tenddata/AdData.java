/*
 * Holds one ad's fields and builds its marketing url. When both a marketing url and a deep link
 * are present, the url gains query parameters carrying the ad key and whether an installed
 * activity can open the deep link. Otherwise the stored url is returned as is.
 */
package com.tendcloud.tenddata;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

/** 广告数据 */
public class AdData implements Serializable {

  /** 广告标题 */
  public String adTitle;

  /** 广告ID */
  public String adKey;
  /** 广告内容 */
  public String adContent;
  /** 广告时间 */
  public String adTime;
  /** 结束日期 */
  public String endDate;
  /** 详情页 */
  public String detailUrl;
  /** 应用ID */
  public String appId;
  /** 应用ID类型 */
  public String appidType;
  /** 深度链接 */
  public String deepLink;
  /** banner图 */
  public String bannerUrl;
  /** 营销链接 */
  private String marketingUrl;
  /** set Marketing Url */
  public void setMarketingUrl(String marketingUrl) {
    this.marketingUrl = marketingUrl;
  }

  /**
   * get Marketing Url
   * @return String
   */
  public String getMarketingUrl() {
    String urlStr = this.marketingUrl;
    // Both values must be non-empty. AdSDK.context is dereferenced below, so it must be set before
    // this call.
    if (!TextUtils.isEmpty(urlStr) && !TextUtils.isEmpty(deepLink)) {
      Uri uri = Uri.parse(deepLink);
      Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
      final PackageManager packageManager = AdSDK.context.getPackageManager();
      ResolveInfo rInfo = packageManager.resolveActivity(intent, 0);
      // "1" when the package manager resolves an activity for the deep link, "2" otherwise.
      String installed = rInfo != null ? "1" : "2";  // 1已经安装 2没安装
      String ad_key = adKey;
      if (!TextUtils.isEmpty(ad_key)) {
        try {
          // If Crypto.encodeKey throws, the raw adKey is used instead.
          ad_key = Crypto.encodeKey(ad_key);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      AccessInfo accessInfo = new AccessInfo(ad_key, installed);
      // Each call gets a new key from Crypto.newKey. access_data is built with that key, and
      // access_key is built from the key itself.
      String pubKey = Crypto.newKey();

      String access_data = null;
      String access_key = null;
      try {
        access_data = Crypto.encrypt(accessInfo, pubKey);
        access_key = Crypto.encryptKey(pubKey);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // If either step threw or gave empty text, no parameters are added and the plain marketing
      // url is returned.
      if (!TextUtils.isEmpty(access_data) && !TextUtils.isEmpty(access_key)) {
        urlStr = Uri.parse(urlStr).buildUpon()
        .appendQueryParameter("access_data", access_data)
        .appendQueryParameter("access_key", access_key)
        .appendQueryParameter("installed", installed)
        .build()
        .toString();
      }
    }
    Logger.d(false, "marketingUrl: %s", urlStr);
    return urlStr;
  }
}
