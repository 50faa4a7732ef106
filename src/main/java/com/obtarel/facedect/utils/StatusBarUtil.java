package com.obtarel.facedect.utils;

/**
 * Status bar of the face screens: the telravo screen's helper.
 */
public class StatusBarUtil extends com.telravo.intelligentcertify.utils.StatusBarUtil {
}
