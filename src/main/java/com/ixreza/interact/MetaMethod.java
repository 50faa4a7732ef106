/*
 * Holds one instrumented method call: class and method names, descriptor, category, two codes, a
 * sequence number and start and end times. The static lastMetaTime is shared by every instance and
 * holds the latest begin or end time of a call with a non-zero sequence, which Sampler reads to
 * judge whether sampling is still fresh.
 */
package com.ixreza.interact;

import android.os.Parcel;
import android.os.Parcelable;

public final class MetaMethod implements Parcelable
{
  public static String onCreateName = "onCreate";
  public static String onStartName = "onStart";
  public static String onResumeName = "onResume";
  public static String onCreateViewName = "onCreateView";
  private String className;
  private String methodName;
  private String methodDesc;
  private String category;
  private long startTime;
  private long endTime;
  private int typeCode;
  private int levelCode;
  private int sequence;
  private static long lastMetaTime;

  /**
   * Fields get defaults and are then overwritten, so null arguments stay null; a null className
   * makes getDisplayName throw.
   */
  public MetaMethod(String clsName, String mName, String md, String cate, int tc, int lc, int seq) {
    className = "";
    methodName = "";
    methodDesc = "";
    category = "";
    startTime = 0L;
    endTime = 0L;
    typeCode = 0;
    levelCode = 0;
    sequence = 0;
    className = clsName;
    methodName = mName;
    methodDesc = md;
    category = cate;
    typeCode = tc;
    levelCode = lc;
    sequence = seq;
  }

  public static long getLastMetaTime()
  {
    return lastMetaTime;
  }

  public static void setLastMetaTime(long paramLong) {
    lastMetaTime = paramLong;
  }

  public final String getClassName() {
    return className;
  }

  public final int getSequence() {
    return sequence;
  }

  public final void setEndTime(long paramLong) {
    endTime = paramLong;
  }

  public final void setStartTime(long paramLong) {
    startTime = paramLong;
  }

  public final long getStartTime() {
    return startTime;
  }

  public final long getEndTime() {
    return endTime;
  }

  public final String getMethodName() {
    return methodName;
  }

  public final String getMethodDesc() {
    return methodDesc;
  }

  public final int getTypeCode() {
    return typeCode;
  }

  public final int getLevelCode() {
    return levelCode;
  }

  public final String getCategory() {
    return category;
  }

  /**
   * Keeps only the last dot-separated part of the class name: "a.b.Foo" with method "bar" gives
   * "Foo/bar"; a name with a hyphen but no dot gives just "bar"; otherwise "Foo/bar".
   */
  public String getDisplayName() {
    String result = "";
    if (className.contains(".")) {
      String array[] = className.split("\\.");
      result = array[(array.length - 1)];
      result = result + "/" + methodName;
    } else if (className.contains("-")) {
      result = methodName;
    } else {
      result = className + "/" + methodName;
    }
    return result;
  }

  public String toString() {
    return getClass().getSimpleName() + "{" + className + "_" + methodName + "_" + methodDesc + "_" + typeCode + "_" + levelCode + "_" + startTime + "_" + endTime + "}";
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Writes every field in declaration order; any reader must read them back in this same order.
   */
  public void writeToParcel(Parcel paramParcel, int paramInt) {
    paramParcel.writeString(className);
    paramParcel.writeString(methodName);
    paramParcel.writeString(methodDesc);
    paramParcel.writeString(category);
    paramParcel.writeLong(startTime);
    paramParcel.writeLong(endTime);
    paramParcel.writeInt(typeCode);
    paramParcel.writeInt(levelCode);
    paramParcel.writeInt(sequence);
  }
}
