/*
 * Turns callbacks from a video-call engine into calls on the stats collector and report helper,
 * and converts raw stats report batches into StatsRecord samples. The lifecycle and setting hooks
 * forward straight to VideoCallStatsCollector or ReportHelper. The room id and phone stored
 * through ReportHelper are read back each time a sample is built. onComplete keeps only the send
 * and receive reports of the configured stats type and builds one sample per report.
 * mergeReceiveStats then collapses the receive samples into at most one audio and one video sample
 * before the list goes to the collector.
 */
package com.ixreza.agent.android.instrumentation;

import com.pingan.hapsdk.RTCStatsReport;
import com.pingan.hapsdk.StatsReport;
import com.pingan.pfmcbase.state.PFMCErrCode;
import com.pingan.pfmcwebrtclib.engine.HangupCode;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;
import com.ixreza.rtcstats.StatsRecord;
import com.ixreza.videocall.ReportHelper;
import com.ixreza.videocall.VideoCallStatsCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebRTCInstrumentation {
    private static Logger logger = LogManager.getLogger();

    /*
        --------------------  RTC Observer  --------------------
    */

    public static void onStatsDelivered(RTCStatsReport rr) {
    }

    /*
        --------------------  Public API  --------------------
    */

    public static void joinMeeting(String roomId) {
        logger.info("WebRTCInstrumentation joinMeeting : " + roomId);
        // Joining a meeting flushes whatever the collector has buffered; leaving resets it.
        VideoCallStatsCollector.flush();
    }

    public static void leaveMeeting(HangupCode hangupCode) {
        // hangupCode must be non-null, because getCode is called for this log line before the
        // reset runs.
        logger.info("WebRTCInstrumentation leaveMeeting : " + hangupCode.getCode());
        VideoCallStatsCollector.reset();
    }

    public static boolean setLocalNetType(int type) {
        VideoCallStatsCollector.setMode(type);
        // Always reports success whatever type is passed; the collector alone decides what the
        // mode value means.
        return true;
    }

    public static void switchCamera() {
        VideoCallStatsCollector.stopReporting();
    }

    public static void openMicrophone(boolean enable) {
        VideoCallStatsCollector.setEnabled(enable);
    }

    public static void openSpeaker(boolean enable) {
        VideoCallStatsCollector.setDebugMode(enable);
    }

    public static void onPFMCErrCode(PFMCErrCode errCode, String msg) {
        // A null error code is ignored, and msg is never used.
        if (errCode != null) {
            VideoCallStatsCollector.setErrorCode(errCode.getCode());
        }
    }

    public static void setRoomID(String roomID) {
        // Blank room ids are dropped, so a previously stored id stays in ReportHelper; setPhone
        // follows the same rule.
        if (AgentUtils.isBlank(roomID)) return;
        ReportHelper.setRoomId(roomID);
    }

    public static void setPhone(String phone) {
        if (AgentUtils.isBlank(phone)) return;
        ReportHelper.setPhone(phone);
    }

    /*
        --------------------  HAP SDK Observer  --------------------
    */

    public static void onComplete(StatsReport[] statsReports) {
        // Any exception thrown while building samples is swallowed here, so the whole batch is
        // lost and nothing is logged.
        try {
            // Both the global reporting switch and the video-call switch must be on; otherwise the
            // batch is discarded silently.
            if (AgentConfig.getInstance().isReportingEnabled() && AgentConfig.getInstance().isReportVideoCall()) {
                if (statsReports != null && statsReports.length > 0) {
                    List<StatsRecord> rptSamples = new ArrayList<>();
                    // Null entries and reports with a blank id or type are skipped one by one
                    // without ending the loop.
                    for (StatsReport sr : statsReports) {
                        if (sr == null) continue;
                        String sr_id = sr.id;
                        String sr_type = sr.type;
                        if (!AgentUtils.isBlank(sr_id) && !AgentUtils.isBlank(sr_type)) {
                            // A report becomes a sample only if its type equals
                            // ReportHelper.statsType and its id contains "send" or "recv". An id
                            // containing both is treated as send, because that check comes first
                            // below.
                            if (sr_type.equals(ReportHelper.statsType) && (sr_id.contains("send") || sr_id.contains("recv"))) {
                                if (sr.values != null && sr.values.length > 0) {
                                    // Values are copied into a name-to-value map so fields can be
                                    // looked up by name. Entries with a null name or value are
                                    // skipped because ConcurrentHashMap rejects nulls, and a
                                    // repeated name keeps its last value.
                                    Map<String, String> tmpMap = new ConcurrentHashMap<>();
                                    for (StatsReport.Value v : sr.values) {
                                        if (v == null || v.name == null || v.value == null) continue;
                                        tmpMap.put(v.name, v.value);
                                    }

                                    // A report whose values were all null yields no sample but
                                    // does not stop the batch, unlike a matching report with no
                                    // values at all.
                                    if (tmpMap.isEmpty()) {
                                        logger.info("WebRTCInstrumentation error tmpMap null");
                                    } else {
                                        StatsRecord sample = new StatsRecord();
                                        sample.setPhone(ReportHelper.getPhone());
                                        sample.setRoomId(ReportHelper.getRoomId());
                                        // Phone and room id are whatever setPhone and setRoomID
                                        // last stored in ReportHelper when this batch is
                                        // processed.
                                        sample.setTimestamp(ReportHelper.toTimestamp(sr.timestamp));

                                        if (sr_id.contains("send")) { /* SEND STATS'_ !!! */
                                            sample.setDirection("send");
                                            String mt = AgentUtils.getMapValue(tmpMap, "mediaType");
                                            // A send report whose mediaType is neither audio nor
                                            // video is still added, carrying only direction,
                                            // phone, room id and timestamp.
                                            if (mt.equals("audio")) { /* Send Audio Stats! */
                                                sample.setMediaType("audio");
                                                sample.setBytesSent(ReportHelper.parseValue(tmpMap, "bytesSent"));
                                                sample.setPacketsSent(ReportHelper.parseValue(tmpMap, "packetsSent"));
                                                sample.setPacketsLost(ReportHelper.parseValue(tmpMap, "packetsLost"));
                                                // The audio level is parsed by the same numeric
                                                // helper as the counters and then narrowed to float.
                                                sample.setAudioLevel((float) ReportHelper.parseValue(tmpMap, "audioInputLevel"));
                                                sample.setRtt(ReportHelper.parseValue(tmpMap, "googRtt"));
                                            } else if (mt.equals("video")) { /* Send Video Stats! */
                                                sample.setMediaType("video");
                                                sample.setBytesSent(ReportHelper.parseValue(tmpMap, "bytesSent"));
                                                sample.setPacketsSent(ReportHelper.parseValue(tmpMap, "packetsSent"));
                                                sample.setPacketsLost(ReportHelper.parseValue(tmpMap, "packetsLost"));
                                                sample.setFrameHeight(ReportHelper.parseValue(tmpMap, "googFrameHeightSent"));
                                                sample.setFrameWidth(ReportHelper.parseValue(tmpMap, "googFrameWidthSent"));
                                                sample.setFrameRate(ReportHelper.parseValue(tmpMap, "googFrameRateSent"));
                                                sample.setRtt(ReportHelper.parseValue(tmpMap, "googRtt"));
                                            }
                                            rptSamples.add(sample);
                                        } else { /* RECV STATS'_ !!*/
                                            sample.setDirection("receive");
                                            String mt = AgentUtils.getMapValue(tmpMap, "mediaType");
                                            if (mt.equals("audio")) { /* Receive Audio Stats! */
                                                sample.setMediaType("audio");
                                                sample.setBytesReceived(ReportHelper.parseValue(tmpMap, "bytesReceived"));
                                                sample.setPacketsReceived(ReportHelper.parseValue(tmpMap, "packetsReceived"));
                                                sample.setPacketsLost(ReportHelper.parseValue(tmpMap, "packetsLost"));
                                                sample.setAudioLevel((float) ReportHelper.parseValue(tmpMap, "audioOutputLevel"));
                                            } else if (mt.equals("video")) { /* Receive Video Stats! */
                                                sample.setMediaType("video");
                                                sample.setBytesReceived(ReportHelper.parseValue(tmpMap, "bytesReceived"));
                                                sample.setPacketsReceived(ReportHelper.parseValue(tmpMap, "packetsReceived"));
                                                sample.setPacketsLost(ReportHelper.parseValue(tmpMap, "packetsLost"));
                                                sample.setFrameHeight(ReportHelper.parseValue(tmpMap, "googFrameHeightReceived"));
                                                sample.setFrameWidth(ReportHelper.parseValue(tmpMap, "googFrameWidthReceived"));
                                                sample.setFrameRate(ReportHelper.parseValue(tmpMap, "googFrameRateReceived"));
                                            }

                                            // Receive samples are kept only when both the byte
                                            // count and the packet count are positive, so a stream
                                            // that has received nothing is left out.
                                            if (sample.getBytesReceived() > 0 && sample.getPacketsReceived() > 0) {
                                                rptSamples.add(sample);
                                            }
                                        }
                                    }
                                } else {
                                    // a matching report without values drops the whole batch
                                    return;
                                }
                            }
                        }
                    }

                    // Merging runs once per batch, after every report has been turned into a
                    // sample.
                    rptSamples = mergeReceiveStats(rptSamples);
                    VideoCallStatsCollector.addSamples(rptSamples);
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Keeps send samples unchanged in input order and folds all receive samples into one per media
     * type. The first video and the first audio receive sample serve as accumulators, and later
     * samples are added into them. Output order is sends, then merged audio, then merged video.
     * Example: two video receive samples with 1000 and 500 bytes and frame rates 15 and 12 come
     * out as one sample with 1500 bytes and frame rate 27. That sample keeps the first one's frame
     * height, width and timestamp.
     */
    private static List<StatsRecord> mergeReceiveStats(List<StatsRecord> src) {
        List<StatsRecord> dst = new ArrayList<>();
        // An empty input gives an empty new list.
        if (src.size() > 0) {
            StatsRecord receiveVideoSampleTmp = null;
            // index and index2 count the video and audio receive samples seen so far. Zero means
            // there is no accumulator yet, so the first sample of each kind becomes the
            // accumulator unchanged.
            int index = 0;

            StatsRecord receiveAudioSampleTmp = null;
            int index2 = 0;
            for (StatsRecord elesample2 : src) {
                if (elesample2 == null) continue;
                if (elesample2.getDirection().equals("send")) {
                    dst.add(elesample2);
                } else if (elesample2.getDirection().equals("receive")) {
                    if (elesample2.getMediaType().equals("video")) {
                        if (index != 0) {
                            // Video sums bytes, packets received, packets lost and frame rate. The
                            // first sample object is modified in place, so any holder of that
                            // object sees the totals.
                            receiveVideoSampleTmp.setBytesReceived(receiveVideoSampleTmp.getBytesReceived() + elesample2.getBytesReceived());
                            receiveVideoSampleTmp.setPacketsReceived(receiveVideoSampleTmp.getPacketsReceived() + elesample2.getPacketsReceived());
                            receiveVideoSampleTmp.setPacketsLost(receiveVideoSampleTmp.getPacketsLost() + elesample2.getPacketsLost());

                            int allL = receiveVideoSampleTmp.getFrameRate();
                            receiveVideoSampleTmp.setFrameRate(elesample2.getFrameRate() + allL);
                            elesample2 = receiveVideoSampleTmp;
                        }

                        receiveVideoSampleTmp = elesample2;
                        index++;
                    } else if (elesample2.getMediaType().equals("audio")) {
                        if (index2 != 0) {
                            // Audio sums bytes, packets received and packets lost; its audio level
                            // stays that of the first audio receive sample.
                            receiveAudioSampleTmp.setBytesReceived(receiveAudioSampleTmp.getBytesReceived() + elesample2.getBytesReceived());
                            receiveAudioSampleTmp.setPacketsReceived(receiveAudioSampleTmp.getPacketsReceived() + elesample2.getPacketsReceived());

                            int allL = receiveAudioSampleTmp.getPacketsLost();
                            receiveAudioSampleTmp.setPacketsLost(elesample2.getPacketsLost() + allL);
                            elesample2 = receiveAudioSampleTmp;
                        }

                        receiveAudioSampleTmp = elesample2;
                        index2++;
                    }
                }
            }
            // Only media types that had at least one receive sample are appended.
            if (receiveAudioSampleTmp != null) dst.add(receiveAudioSampleTmp);
            if (receiveVideoSampleTmp != null) dst.add(receiveVideoSampleTmp);
        }
        return dst;
    }
}
