/*
 * User parameters, flattened into a string map by toMap.
 */
package com.tendcloud.tenddata;

import java.util.HashMap;
import java.util.Map;

/**
 * UserInfo参数
 */
public class UserInfo extends ParamBase {

  /**
   * 用户ID
   */
  public String id;
  /**
   * 用户标签 see {@link UserTag}
   */
  public UserTag tag;
  /**
   * 经度
   */
  public double longitude;
  /**
   * 纬度
   */
  public double latitude;
  public String partyno;

  /**
   * Instantiates a new User info.
   */
  public UserInfo() {
    super();
  }

  @Override public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<String, String>();
    // Longitude comes first, so 116.4 and 39.9 give "116.4,39.9".
    map.put("gps", String.format("%s,%s", longitude, latitude));
    map.put("partyno", partyno);
    if (tag != null) {
      map.put("userTag", tag.toParamString());
    }
    // userId and partyno are put even when null, while userTag is present only when tag is set.
    map.put("userId", id);
    return map;
  }
}
