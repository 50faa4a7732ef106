// Stand-in for the vendor's live player SDK play options (not served): the type MediaInfo.StartPlay takes.
package com.pingan.palivesdk.framework.sdk.model;

public class PlayOption {
}
