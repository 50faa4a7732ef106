// Stand-in for the vendor's RTC SDK stats report (not served): the type WebRTCInstrumentation.onStatsDelivered takes.
package com.pingan.hapsdk;

public class RTCStatsReport {
}
