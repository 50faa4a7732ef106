/*
 * User tag parameters, flattened by toMap into a string map; UserInfo sends this object as userTag
 * through toParamString.
 */
package com.tendcloud.tenddata;

import java.util.HashMap;
import java.util.Map;

/**
 * UserTag参数
 */
@SuppressWarnings("javadoc") public class UserTag extends ParamBase {
  /**
   * 年龄
   */
  public int age;
  /**
   * 学历
   */
  public int education;
  /**
   * 性别
   */
  public int gender;
  /**
   * 生肖
   */
  public int zodiac;
  /**
   * 星座
   */
  public int starsign;
  public int isgat;
  /**
   * 职业
   */
  public int career;
  /**
   * 资产
   */
  public int assets;
  /**
   * 收入
   */
  public int income;
  /**
   * 省份
   */
  public String province;
  /**
   * 城市
   */
  public String city;
  /**
   * 金融
   */
  public int finance;
  public int parole;

  @Override public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<String, String>();
    // Every int field becomes its decimal text, so a field that was never set is sent as "0".
    map.put("age", String.valueOf(age));
    map.put("education", String.valueOf(education));
    map.put("gender", String.valueOf(gender));

    map.put("zodiac", String.valueOf(zodiac));
    map.put("starsign", String.valueOf(starsign));
    map.put("isgat", String.valueOf(isgat));

    map.put("career", String.valueOf(career));
    map.put("assets", String.valueOf(assets));
    map.put("income", String.valueOf(income));

    // province and city go in unchanged and may be null.
    map.put("province", province);
    map.put("city", city);
    map.put("finance", String.valueOf(finance));

    map.put("parole", String.valueOf(parole));

    return map;
  }
}
