package com.tendcloud.tenddata;

import java.util.List;

/** 广告数据更新监听回调.
 */
public interface EventCallback {

  /**
   * 当广告数据刷新时,会调用
   * @param ads 广告数据集合
   */
  void onAdsUpdate(List<AdData> ads);
}
