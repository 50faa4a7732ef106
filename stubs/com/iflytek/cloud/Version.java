package com.iflytek.cloud;

/** Stand-in for iFlytek MSC's Version class, whose presence callers test to see that the SDK is there. */
public class Version {
}
