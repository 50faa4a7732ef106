package com.fintech.h5container.utils;

/**
 * 既存接口乃不被混淆之类
 */
public interface NoProguard {
}
