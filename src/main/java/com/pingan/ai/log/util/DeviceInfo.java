package com.pingan.ai.log.util;

/**
 * Time stamps of the detector log: the face log's helper.
 */
public class DeviceInfo extends com.pingan.ai.facelog.util.DeviceInfo {
}
