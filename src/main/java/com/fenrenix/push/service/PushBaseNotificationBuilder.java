package com.fenrenix.push.service;

import java.io.Serializable;

/**
 * The notification style an app saves as its default through PushManager.setNotificationBuilder.
 */
public class PushBaseNotificationBuilder implements Serializable {
}
