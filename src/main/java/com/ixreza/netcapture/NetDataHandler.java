/*
 * Collects DNS and socket events on a dedicated looper thread and turns them into report records
 * kept in one shared list. Once start() has run, producers call postDnsEvent or postSocketEvent;
 * each queued event becomes a Message (code 0 for DNS, 1 for socket) that NetMessageHandler hands
 * back to handleDnsEvent or handleSocketEvent on that thread. A DNS event becomes a ReportRecord
 * directly. A socket event either creates a TcpSession record or updates the newest matching
 * session, found by scanning the list backwards by ports, pid or SSL id. Timestamps are in
 * microseconds, and offsets are measured from earliestStartTime, the earliest start seen so far.
 */
package com.ixreza.netcapture;

import android.os.Handler;
import android.os.Message;

import com.ixreza.agent.android.net.backup.NetBackupWriter;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.LooperThread;
import com.ixreza.agent.android.util.NamedLooperThread;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;
import com.ixreza.net.format.DnsEventData;
import com.ixreza.net.format.SocketEventData;
import com.ixreza.base.BaseRecord;
import com.ixreza.netdata.HeaderUtil;
import com.ixreza.report.ReportRecord;
import com.ixreza.tcp.TcpSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetDataHandler {
    private Logger logger = null;

    /**
     * Wall-clock time of start() in microseconds (milliseconds times 1000), exposed only through
     * getStartTime.
     */
    private long startTimestamp;
    /**
     * Baseline for every reqTime and startOffset. start() seeds it from the launch uptime, and
     * handleDnsEvent lowers it whenever a lookup began earlier.
     */
    private long earliestStartTime; // 最小的启动时间

    /**
     * Shared output list that getRecords callers read. Copy-on-write lets readers iterate while
     * the looper thread appends. The lookup methods also lock it while scanning backwards, so the
     * newest matching session wins.
     */
    private List<BaseRecord> records = new CopyOnWriteArrayList<>();
    /**
     * Every handle* call runs on this thread. handler is non-null only after start() has bound a
     * NetMessageHandler to its looper.
     */
    private LooperThread netThread;
    private Handler handler;

    /**
     * Package-private so it can be built from within the package, as NetDataHandlerHolder does.
     * The thread is created here but not started until start().
     */
    NetDataHandler() {
        this.logger = LogManager.getLogger();
        this.netThread = new NamedLooperThread("NetDataHandler");
    }

    /**
     * Must run before any post call. It seeds both time baselines, starts the looper thread and
     * only then creates the handler on that thread's looper; the post methods return false while
     * handler is null. It recreates the thread if stop() cleared it.
     */
    public final boolean start() {
        // Launch uptime is scaled by 1000 so it compares directly with the microsecond stamps
        // built from the event sec/usec fields.
        this.earliestStartTime = AgentConfig.getInstance().getLaunchUptime() * 1000L;
        this.startTimestamp = System.currentTimeMillis() * 1000L;
        try {
            if (this.netThread == null) {
                this.netThread = new NamedLooperThread("NetDataHandler");
            }
            this.netThread.start();
            if (AgentConfig.getInstance().configLoaded.get()) {
                this.logger.info("Net started successed!");
            }
        } catch (Throwable th) {
            this.logger.error("NetDataHandler startHandler", th);
            return true;
        }
        // Ensures the thread is running before its looper is requested below.
        if (!this.netThread.isAlive()) {
            this.netThread.start();
        }
        // Messages are processed on netThread's looper, so the handle* methods below all run on
        // that one thread.
        this.handler = new NetMessageHandler(this, this.netThread.getLooper());
        return true;
    }

    /**
     * Quits the looper thread and drops it, so a later start() builds a fresh one. handler is left
     * set, but the post methods return false because netThread is null. Nothing happens if start()
     * never created the handler.
     */
    public final void stop() {
        if (this.handler != null && this.netThread != null && this.netThread.quit()) {
            this.netThread = null;
        }
    }

    /**
     * Queues a DNS event as message code 0. It returns false without queuing when start() has not
     * run, stop() has cleared the thread, or the thread is no longer alive; otherwise it returns
     * whatever sendMessage reports.
     */
    final boolean postDnsEvent(DnsEventData dnsEventData) {
        boolean blResult = false;
        if (!(this.handler == null || this.netThread == null)) {
            if (this.netThread.isAlive()) {
                Message obtainMessage = this.handler.obtainMessage(0, dnsEventData);
                blResult = this.handler.sendMessage(obtainMessage);
            }
        }
        return blResult;
    }

    /**
     * Same as postDnsEvent but with message code 1, which NetMessageHandler routes to
     * handleSocketEvent.
     */
    final boolean postSocketEvent(SocketEventData socket) {
        boolean blResult = false;
        if (!(this.handler == null || this.netThread == null)) {
            if (this.netThread.isAlive()) {
                Message obtainMessage = this.handler.obtainMessage(1, socket);
                blResult = this.handler.sendMessage(obtainMessage);
            }
        }
        return blResult;
    }

    /**
     * Drops socket events still waiting in the queue; an event already being handled is not
     * affected.
     */
    final void removeSocketMessages() {
        if (this.handler != null) {
            this.handler.removeMessages(1);
        }
    }

    /**
     * Drops DNS events still waiting in the queue under code 0.
     */
    final void removeDnsMessages() {
        if (this.handler != null) {
            this.handler.removeMessages(0);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see records as they are added, and any change
     * they make affects later session lookups.
     */
    public final List<BaseRecord> getRecords() {
        return this.records;
    }

    /**
     * Runs on the looper thread and turns one DNS event into a ReportRecord. It moves an optional
     * CNAME suffix from the host name into tags and skips blank or excluded hosts. It then
     * computes start, offset and duration in microseconds and appends the record. Any exception,
     * such as a failed cast, is printed and the event is dropped.
     */
    public final void handleDnsEvent(Object dnsEventObj) {
        if (dnsEventObj != null) {
            DnsEventData dnsEventData = (DnsEventData) dnsEventObj;
            // When the dirty flag is on, every non-null event is copied to the backup writer
            // before any filtering.
            if (AgentConfig.getInstance().dirty.get()) {
                NetBackupWriter.getInstance().addDnsEvent(dnsEventData);
            }
            try {
                String hostname = dnsEventData.getHostname();
                String str = "";
                String[] tags = null;
                if (!(hostname == null || hostname.trim().length() == 0)) {
                    // Example: for "a.com(CNAME: b.com#c.com)" the first ':' is the one after
                    // CNAME. The substring skips it and the next character and stops before the
                    // closing ')', giving "b.com#c.com", and the host name is cut at '(' to
                    // "a.com". With no '(' present, indexOf returns -1, substring throws and the
                    // catch drops the event.
                    if (hostname.contains("CNAME:")) {
                        int iIndexOfFirst = hostname.indexOf(":");
                        // Needs at least one character between the two skipped ones and the
                        // trailing one; otherwise str stays empty and no tags are set.
                        if (hostname.length() > iIndexOfFirst + 3) {
                            str = hostname.substring(iIndexOfFirst + 2, hostname.length() - 1);
                        }
                        hostname = hostname.substring(0, hostname.indexOf("("));
                    }
                    if (!HeaderUtil.isExcludedHost(hostname)) {
                        // Start time in microseconds; for example, 12 s and 500 usec give
                        // 12,000,500.
                        long usec = (dnsEventData.getStart_sec() * 1000000L) + dnsEventData.getStart_usec();
                        // Zero means no baseline yet. An earlier DNS start moves the baseline
                        // back, so reqTime below is never negative for this record.
                        if (this.earliestStartTime == 0 || usec < this.earliestStartTime) {
                            this.earliestStartTime = usec;
                        }
                        if (hostname != null && hostname.length() > 0) {
                            long dnsTime = ((dnsEventData.getEnd_sec() * 1000000L) + dnsEventData.getEnd_usec()) - usec;
                            // Durations below zero or above 60,000,000 usec (60 s) are logged and
                            // replaced by 1000 usec. For example, an end stamp earlier than the
                            // start gives a negative value, which becomes 1000.
                            if (dnsTime < 0 || dnsTime > 60000000) {
                                this.logger.info("异常 dnsTime:" + dnsTime);
                                dnsTime = 1 * 1000L;
                            }
                            // Offset of this lookup from the earliest start seen so far; it is 0
                            // when this lookup set the baseline.
                            long reqTime = usec - this.earliestStartTime;
                            String ip = dnsEventData.getIp();
                            ReportRecord recordDetailDnsReport;
                            recordDetailDnsReport = new ReportRecord(
                                    usec, reqTime, dnsTime,
                                    hostname,
                                    ip,
                                    dnsEventData.getErrCode());
                            dnsEventData.getTid();
                            recordDetailDnsReport.setPid(dnsEventData.getPid());
                            dnsEventData.getErrMsg();
                            recordDetailDnsReport.setBackground(dnsEventData.isBackground());
                            // Tags stay null when no CNAME part was found; otherwise "b.com#c.com"
                            // becomes the two tags "b.com" and "c.com".
                            if (!"".equals(str)) {
                                tags = str.split("#");
                            }
                            recordDetailDnsReport.setTags(tags);
                            if (AgentConfig.getInstance().configLoaded.get()) {
                                this.logger.info("hostname:" + dnsEventData.getHostname() + ",cname:" + str);
                            }
                            this.records.add(recordDetailDnsReport);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Runs on the looper thread and dispatches on the event type code. Types 2, 3 and 24 normally
     * create a fresh TcpSession and append it. Data, close, error and SSL types update the newest
     * matching session, and some of them create or re-tag one through createTcpSessionDetail when
     * none matches. Types 0, 1, 10, 11, 16 and 17 and unknown types are ignored, and any exception
     * is printed and the event dropped.
     */
    public final void handleSocketEvent(Object socket) {
        if (socket != null) {
            TcpSession sessionDetail;
            try {
                SocketEventData socketEventData = (SocketEventData) socket;
                if (AgentConfig.getInstance().dirty.get()) {
                    NetBackupWriter.getInstance().addSocketEvent(socketEventData);
                }
                int errCode = socketEventData.getErrCode();
                // Events with code 113 are dropped right after the backup copy, before the address
                // is normalized or any session is touched.
                if (errCode == 113) {
                    if (AgentConfig.getInstance().configLoaded.get()) {
                        this.logger.info("NetDataHandler" + socketEventData.getSocketId() + ",113 will return! FlutterErrCode:" + errCode + "localPort" + socketEventData.getLocalPort() + ", targetIp:" + socketEventData.getRemoteIP() + " , targetPort " + socketEventData.getRemotePort() + " type: " + socketEventData.getType());
                        return;
                    }
                    return;
                }
                // Normalized before the switch so that every lookup and every new session uses the
                // same address form; see normalizeIp.
                socketEventData.setRemoteIP(normalizeIp(socketEventData.getRemoteIP()));

                switch (socketEventData.getType()) {
                    case 0:
                    case 1:
                    case 10:
                    case 11:
                    case 16:
                    case 17:
                        return;
                    case 2:
                    case 3:
                    case 24:
                        String remoteIP = socketEventData.getRemoteIP();
                        int localPort = socketEventData.getLocalPort();
                        int remotePort = socketEventData.getRemotePort();
                        // Needs both ports and an address; otherwise the event is ignored.
                        if (localPort != 0 && remotePort != 0 && !AgentUtils.isBlank(remoteIP)) {
                            int socketId = socketEventData.getSocketId();
                            int type = socketEventData.getType();
                            // A type 3 event with an error code only annotates the newest session
                            // on these ports, closed ones included. The code is stored only if
                            // that session is still open with status 1, and no new session is
                            // created when any match exists.
                            if (type == 3 && errCode > 0) {
                                TcpSession sessionDetail2 = findSessionByPorts(localPort, remotePort, false);
                                if (sessionDetail2 != null) {
                                    if (!sessionDetail2.isClosed() && sessionDetail2.getStatus() == 1) {
                                        sessionDetail2.setErrorCode(errCode);
                                        sessionDetail2.setNativeErrorCode(errCode);
                                    }
                                    return;
                                }
                            }
                            // Otherwise the newest open session on the same port pair is marked
                            // closed first. Later lookups that skip closed sessions then resolve
                            // to the session created next.
                            TcpSession sessionDetail3 = findSessionByPorts(localPort, remotePort, true);
                            if (sessionDetail3 != null) {
                                sessionDetail3.markClosed();
                                logDebug("Socket ResultRecordClosed, setClosed!");
                            }
                            long usec = (socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec();
                            // For types 2, 3 and 24 this always builds a new session and appends
                            // it to records. Its start is the event start, and its connectTime is
                            // end minus start.
                            TcpSession detailTcpReport = createTcpSessionDetail(socketEventData);
                            // Type 3 calls onClientClose, 24 calls onServerAccept and 2 calls
                            // onServerClose, each with the end time in microseconds.
                            if (type == 3) {
                                detailTcpReport.onClientClose(usec, errCode);
                                return;
                            } else if (type == 24) {
                                detailTcpReport.onServerAccept(usec, errCode);
                                return;
                            } else {
                                detailTcpReport.onServerClose(usec, errCode);
                                return;
                            }
                        }
                        return;
                    // Types 4 and 32 share handleTcpConnectEnd, as do receive events that carry
                    // error 111.
                    case 4:
                        handleTcpConnectEnd(socketEventData);
                        return;
                    case 5:
                    case 6:
                    case 12:
                    case 14:
                    case 18:
                    case 20:
                        // Finds the newest session on these ports, or creates one with origin 5 if
                        // there is none. Null comes back when the newest match is already closed.
                        TcpSession sessionDetail4 = findOrCreateSessionDetail(socketEventData);
                        // Send data is kept only while no error is recorded and the session is not
                        // SSL; SSL sessions take request data from type 30 events instead.
                        if (sessionDetail4 != null && sessionDetail4.getErrorCode() == 0) {
                            if (!sessionDetail4.isSslSocket()) {
                                sessionDetail4.onRequestData(socketEventData.getTid(), (socketEventData.getStart_sec() * 1000000L) + socketEventData.getStart_usec(), (socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec(), socketEventData.getContent());
                                return;
                            }
                            return;
                        }
                        logDebug(new StringBuilder().append("Socket TcpSendData, give up! may serversocket msg, socketid:").append(socketEventData.getSocketId()).append(" local port:").append(socketEventData.getLocalPort()).append(" data size:").append(socketEventData.getContent() == null ? 0 : socketEventData.getContent().length).append(", errId:").append(socketEventData.getErrCode()).toString());
                        return;
                    case 7:
                    case 8:
                    case 13:
                    case 15:
                    case 19:
                    case 21:
                        // Error 111 on a receive is treated as a connect end, so the session gets
                        // the error rather than response data.
                        if (errCode == 111) {
                            logDebug("TCP_RECV Connection refused! errorCode 111, localPort:" + socketEventData.getLocalPort() + " targetIp:" + socketEventData.getRemoteIP());
                            handleTcpConnectEnd(socketEventData);
                            return;
                        }
                        int localPort2 = socketEventData.getLocalPort();
                        int socketId2 = socketEventData.getSocketId();
                        // Only an open session on the exact port pair takes response data; receive
                        // events never create a session.
                        TcpSession sessionDetail5 = findSessionByPorts(localPort2, socketEventData.getRemotePort(), true);
                        if (sessionDetail5 != null) {
                            if (!sessionDetail5.isSslSocket()) {
                                sessionDetail5.onResponseData(socketEventData.getTid(), (socketEventData.getStart_sec() * 1000000L) + socketEventData.getStart_usec(), (socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec(), socketEventData.getContent());
                                return;
                            }
                            return;
                        }
                        logDebug("Socket TcpReceiveData, give up! socketid:" + socketId2 + " local port:" + localPort2);
                        return;
                    case 9:
                    case 23:
                        int localPort3 = socketEventData.getLocalPort();
                        int socketId3 = socketEventData.getSocketId();
                        // Close events also match on pid and include closed sessions, so a close
                        // that arrives after markClosed still reaches its session.
                        TcpSession sessionDetail6 = findSessionByPortsAndPid(localPort3, socketEventData.getRemotePort(), false, socketEventData.getPid());
                        if (sessionDetail6 != null) {
                            // Status 1 sets error 652 and status 3 sets 653, with the event's own
                            // code kept as the native code. Any other status keeps the current
                            // error code.
                            if (sessionDetail6.getStatus() == 1) {
                                sessionDetail6.setErrorCode(652);
                                sessionDetail6.setNativeErrorCode(socketEventData.getErrCode());
                            } else if (sessionDetail6.getStatus() == 3) {
                                sessionDetail6.setErrorCode(653);
                                sessionDetail6.setNativeErrorCode(socketEventData.getErrCode());
                            }
                            int type2 = socketEventData.getType();
                            int tid = socketEventData.getTid();
                            int errCode2 = socketEventData.getErrCode();
                            long usec2 = (socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec();
                            // Type 9 records a client close and 23 a server close, each with
                            // thread id, error code and end time in microseconds.
                            if (type2 == 9) {
                                sessionDetail6.setClientClose(tid, errCode2, usec2);
                                logDebug("Socket Client CloseData, socketId:" + socketId3 + ",localPort:" + localPort3);
                                return;
                            } else if (type2 == 23) {
                                sessionDetail6.setServerClose(tid, errCode2, usec2);
                                logDebug("Socket Server CLOSE_PEER CloseData, socketId:" + socketId3 + ",localPort:" + localPort3 + ",close time:" + (usec2 - sessionDetail6.getStartTime()));
                                return;
                            } else {
                                logDebug("Socket Server CloseData, socketId:" + socketId3 + ",localPort:" + localPort3);
                                return;
                            }
                        } else {
                            logDebug("Socket CloseData, give up!");
                            return;
                        }
                    case 22:
                        int localPort4 = socketEventData.getLocalPort();
                        int socketId4 = socketEventData.getSocketId();
                        // Socket errors go to the newest open session on the port pair and never
                        // create one.
                        TcpSession sessionDetail7 = findSessionByPorts(localPort4, socketEventData.getRemotePort(), true);
                        if (sessionDetail7 != null) {
                            int tid2 = socketEventData.getTid();
                            int errCode3 = socketEventData.getErrCode();
                            byte[] content = socketEventData.getContent();
                            // Elapsed is the end time minus the session start, cast to int; for
                            // example, start 5,000,000 and end 5,250,000 give 250,000 usec.
                            int elapsed = (int) (((socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec()) - sessionDetail7.getStartTime());
                            // The first error on a session with no connect time sets both the
                            // connect time and the error code. Later errors are appended as extra
                            // socket errors.
                            if (sessionDetail7.getConnectTime() == 0) {
                                sessionDetail7.setConnectTime(elapsed);
                                sessionDetail7.setErrorCode(errCode3);
                                sessionDetail7.setNativeErrorCode(errCode3);
                            } else {
                                sessionDetail7.addSocketError(elapsed, errCode3, content, tid2);
                            }
                            // A non-positive elapsed value leaves the stored elapsed time
                            // unchanged.
                            if (elapsed > 0) {
                                sessionDetail7.setElapsed((long) elapsed);
                            }
                            logDebug("Socket SocketError, socketId:" + socketId4 + ",errorCode:" + errCode3);
                            return;
                        }
                        logDebug("Socket SocketError, give up! ");
                        return;
                    case 25:
                    case 26:
                        int socketId5 = socketEventData.getSocketId();
                        int localPort5 = socketEventData.getLocalPort();
                        int type3 = socketEventData.getType();
                        // Type 25 matches the event's local port against a session's local port,
                        // and type 26 matches it against the session's target port. Either way
                        // only open, non-SSL sessions qualify, and the socket id becomes the SSL
                        // id that findSslSession later matches.
                        if (type3 == 25) {
                            sessionDetail = findSessionByLocalPort(localPort5);
                        } else {
                            sessionDetail = type3 == 26 ? findSessionByPeerPort(localPort5) : null;
                        }
                        if (sessionDetail != null) {
                            sessionDetail.markSslSocket(true);
                            sessionDetail.setSslId((long) socketId5);
                            return;
                        }
                        logDebug("SSLSocket sslid:" + socketId5 + ", localPort:" + localPort5 + " has not found ResultRecord!");
                        return;
                    case 27:
                    case 28:
                    case 29:
                        int socketId6 = socketEventData.getSocketId();
                        int localPort6 = socketEventData.getLocalPort();
                        socketEventData.getRemotePort();
                        socketEventData.getPid();
                        // Looks up the session by SSL id and port. When none exists,
                        // createTcpSessionDetail re-tags the newest open session on the local port
                        // as SSL. The result is null if that also fails or if the match is closed.
                        TcpSession sessionDetail8 = findOrCreateSslSession(socketEventData);
                        if (sessionDetail8 != null) {
                            long usec3 = (socketEventData.getStart_sec() * 1000000L) + socketEventData.getStart_usec();
                            long usec4 = (socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec();
                            int errCode4 = socketEventData.getErrCode();
                            int type4 = socketEventData.getType();
                            // Types 27 and 29 both complete the handshake through onSslDone, with
                            // start and end in microseconds.
                            if (type4 == 27) {
                                sessionDetail8.onSslDone(usec3, usec4, errCode4);
                                return;
                            } else if (type4 == 28) {
                                // The handshake start offset, relative to the session start, is
                                // set only once. Later type 28 events keep that value but still
                                // overwrite the error code, origin and elapsed time.
                                if (sessionDetail8.getSslStartTime() == 0) {
                                    sessionDetail8.setSslStartTime((int) (usec3 - sessionDetail8.getStartTime()));
                                }
                                sessionDetail8.setErrorCode(errCode4);
                                sessionDetail8.setNativeErrorCode(errCode4);
                                sessionDetail8.setOrigin((short) 3);
                                sessionDetail8.setElapsed(usec3 - sessionDetail8.getStartTime());
                                return;
                            } else if (type4 == 29) {
                                sessionDetail8.onSslDone(usec3, usec4, errCode4);
                                return;
                            } else {
                                if (AgentConfig.getInstance().configLoaded.get()) {
                                    this.logger.info("NetDataHandler" + socketId6 + " 无效的SSLSocket 握手类型..");
                                    return;
                                }
                                return;
                            }
                        } else if (AgentConfig.getInstance().configLoaded.get()) {
                            logDebug("sslId:" + socketId6 + ", sourcePort:" + localPort6 + ",threadId:" + socketEventData.getTid() + ", can not find tcp sslsocket record");
                            return;
                        } else {
                            return;
                        }
                    case 30:
                        socketEventData.getSocketId();
                        socketEventData.getLocalPort();
                        socketEventData.getRemotePort();
                        // SSL write data goes to onRequestData regardless of the session's error
                        // code, unlike plain sends.
                        TcpSession sessionDetail9 = findOrCreateSslSession(socketEventData);
                        if (sessionDetail9 != null) {
                            sessionDetail9.onRequestData(socketEventData.getTid(), (socketEventData.getStart_sec() * 1000000L) + socketEventData.getStart_usec(), (socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec(), socketEventData.getContent());
                            return;
                        }
                        return;
                    case 31:
                        int socketId8 = socketEventData.getSocketId();
                        // SSL reads only update an open session with this SSL id and never create
                        // one.
                        sessionDetail = findSslSession(socketId8, socketEventData.getLocalPort(), socketEventData.getRemotePort(), true);
                        if (sessionDetail != null) {
                            sessionDetail.onResponseData(socketEventData.getTid(), (socketEventData.getStart_sec() * 1000000L) + socketEventData.getStart_usec(), (socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec(), socketEventData.getContent());
                            return;
                        }
                        return;
                    case 32:
                        handleTcpConnectEnd(socketEventData);
                        return;
                    default:
                        if (AgentConfig.getInstance().configLoaded.get()) {
                            this.logger.info("NetDataHandler 未知类型数据:" + socketEventData.getSocketId() + "--type:" + socketEventData.getType() + "---localPort:" + socketEventData.getLocalPort());
                            return;
                        }
                        return;
                }
            } catch (IncompatibleClassChangeError e7) {
                e7.printStackTrace();
            } catch (Exception e8) {
                e8.printStackTrace();
            }
        }
    }

    /**
     * Builds or recovers a session for an event with no match. Connect, close, accept and send
     * types construct a new TcpSession, and only these are appended to records with pid and
     * background flag. SSL handshake and write types instead reuse the newest open session on the
     * local port; it is reset and marked SSL but, already being in records, is not added again.
     * Receive, SSL marker, SSL read and unknown types return null.
     */
    private TcpSession createTcpSessionDetail(SocketEventData socketEventData) {
        TcpSession sessionDetail;
        boolean blCreate = false;
        int localPort = socketEventData.getLocalPort();
        int remotePort = socketEventData.getRemotePort();
        int socketId = socketEventData.getSocketId();
        String remoteIP = socketEventData.getRemoteIP();
        // Start and duration in microseconds; connectTime is end minus start, truncated to int.
        long usec = (socketEventData.getStart_sec() * 1000000L) + socketEventData.getStart_usec();
        int connectTime = (int) (((socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec()) - usec);
        int localIP = socketEventData.getLocalIP();
        // Offset from the shared baseline, which socket events never lower.
        long startOffset = usec - this.earliestStartTime;
        switch (socketEventData.getType()) {
            case 2:
            case 3:
            case 4:
            case 24:
            case 32:
                sessionDetail = new TcpSession(socketId, usec, startOffset, connectTime, localIP, localPort, remoteIP, remotePort);
                blCreate = true;
                break;
            case 5:
            case 6:
            case 12:
            case 14:
            case 18:
            case 20:
                // A send with no prior session still gets one, marked origin 5 and given a fixed
                // connect time of 1000.
                logDebug("Lose Tcp Message , createTcpSessionDetail By TCP_SEND localPort:" +localPort + ", socketId:" + socketId);
                sessionDetail = new TcpSession(socketId, usec, startOffset, connectTime, localIP, localPort, remoteIP, remotePort);
                sessionDetail.setOrigin((short) 5);
                sessionDetail.setConnectTime(1000);
                blCreate = true;
                break;
            case 7:
            case 8:
            case 13:
            case 15:
            case 19:
            case 21:
                sessionDetail = null;
                break;
            case 25:
            case 26:
                sessionDetail = null;
                break;
            case 27:
                logDebug("Lose Tcp Message , createTcpSessionDetail By SSL_HANDSHARKE localPort:" + localPort + ", socketId:" + socketId);
                sessionDetail = null;
                break;
            // Case 28 has no break and falls into 29; the type check below keeps the type 29 log
            // line from also printing for 28.
            case 28:
                logDebug("Lose Tcp Message , createTcpSessionDetail By SSL_HANDSHARKE_START localPort:" + localPort + ", socketId:" + socketId);
            case 29:
                if (socketEventData.getType() == 29) {
                    logDebug("Lose Tcp Message , createTcpSessionDetail By SSL_HANDSHARKE_END localPort:" + localPort + ", socketId:" + socketId);
                }
                // Remote port 0 is a wildcard here, so this takes the newest open session with the
                // same local port.
                sessionDetail = findSessionByPorts(localPort, 0, true);
                if (sessionDetail != null) {
                    logDebug("getTcpSessionDetailBySocketKey and initParser localPort:" + localPort + ", socketId:" +socketId);
                    // Reset before reuse, then tagged as SSL with origin 3 and this socket id as
                    // its SSL id. Only type 29 also gets a fixed SSL time of 1000.
                    sessionDetail.reset();
                    sessionDetail.setOrigin((short) 3);
                    sessionDetail.setConnectTime(1000);
                    sessionDetail.markSslSocket(true);
                    sessionDetail.setSslId((long) socketId);
                    if (socketEventData.getType() == 29) {
                        sessionDetail.setSslTime(1000);
                    }
                } else {
                    logDebug("Lose Tcp Message , getTcpSessionDetailBySocketKey is null, give up! wait next send message" + localPort + ", socketId:" +socketId);
                }
                break;
            case 30:
                logDebug("Lose Tcp Message , createTcpSessionDetail By SSL_WRITE localPort:" + localPort + ", socketId:" +socketId);
                sessionDetail = findSessionByPorts(localPort, 0, true);
                if (sessionDetail != null) {
                    sessionDetail.reset();
                    // Same reuse as the handshake case, but with origin 4, and the SSL time is
                    // always set.
                    sessionDetail.setOrigin((short) 4);
                    sessionDetail.setConnectTime(1000);
                    sessionDetail.markSslSocket(true);
                    sessionDetail.setSslId((long) socketId);
                    sessionDetail.setSslTime(1000);
                } else {
                    logDebug("Lose Tcp Message , getTcpSessionDetailBySocketKey is null, give up! wait next send message" + localPort + ", socketId:" +socketId + ", " + new String(socketEventData.getContent()));
                }
                break;
            case 31:
                sessionDetail = null;
                break;
            default:
                sessionDetail = null;
                break;
        }
        // blCreate is set only for newly constructed sessions, so reused ones are not added to
        // records a second time.
        if (blCreate && sessionDetail != null) {
            sessionDetail.setPid(socketEventData.getPid());
            sessionDetail.setBackground(socketEventData.isBackground());
            this.records.add(sessionDetail);
        }
        return sessionDetail;
    }

    /**
     * Applies a connect-end event. It finds or creates the session, records a close at the end
     * time and reconciles the error code. A blank address with no error sets 652. A later event on
     * a session already at 652 replaces that with its own code and takes the connect time from the
     * elapsed time. A missing target address is filled in from the event.
     */
    private void handleTcpConnectEnd(SocketEventData socketEventData) {
        int localPort = socketEventData.getLocalPort();
        int socketId = socketEventData.getSocketId();
        TcpSession sessionDetail = findOrCreateSessionDetail(socketEventData);
        if (sessionDetail != null) {
            int errCode = socketEventData.getErrCode();
            long end = (socketEventData.getEnd_sec() * 1000000L) + socketEventData.getEnd_usec();
            String remoteIP = socketEventData.getRemoteIP();
            sessionDetail.onServerClose(end, errCode);
            if (AgentUtils.isBlank(remoteIP) && errCode == 0) {
                sessionDetail.setErrorCode(652);
                sessionDetail.setNativeErrorCode(errCode);
            } else if (sessionDetail.getErrorCode() == 652) {
                sessionDetail.setErrorCode(errCode);
                sessionDetail.setNativeErrorCode(errCode);
                sessionDetail.setConnectTime((int) sessionDetail.getElapsedTime());
            }
            if (AgentUtils.isBlank(sessionDetail.getTargetIp()) && !AgentUtils.isBlank(remoteIP)) {
                sessionDetail.setTargetIp(remoteIP);
            }
            return;
        }
        logDebug("Socket TcpConnectEnd, give up! socketId:" + socketId + ",localPort:" + localPort);
    }

    /**
     * The lookup includes closed sessions. When the newest session on these ports is closed, the
     * result is null and no new session is created.
     */
    private TcpSession findOrCreateSessionDetail(SocketEventData socketEventData) {
        TcpSession sessionDetail = findSessionByPorts(socketEventData.getLocalPort(), socketEventData.getRemotePort(), false);
        if (sessionDetail == null) {
            return createTcpSessionDetail(socketEventData);
        }
        if (!sessionDetail.isClosed()) {// 已经关闭的session不再处理
            return sessionDetail;
        }
        logDebug("getTcpSessionDetailBySocketEventData tcpSessionDetail is Closed!!" + socketEventData.getLocalPort() + socketEventData.getSocketId());
        return null;
    }

    /**
     * Scans records from newest to oldest and returns the first TcpSession that matches. pid 0
     * matches any pid, and blCheckClose true skips closed sessions. A zero port is a wildcard:
     * remotePort 0 matches on local port only, localPort 0 on target port only, and both zero
     * match a session whose local or target port is 0.
     */
    private TcpSession findSessionByPortsAndPid(int localPort, int remotePort, boolean blCheckClose, int pid) {
        TcpSession sessionDetail = null;
        if (this.records != null) {
            synchronized (this.records) {
                for (int size = this.records.size() - 1; size >= 0; size--) {
                    BaseRecord record = this.records.get(size);
                    // Only record type 2 entries are cast to TcpSession; other record types are
                    // passed over.
                    if (record.getRecordType() == 2) {
                        TcpSession tcp = (TcpSession) record;
                        if (pid == 0 || tcp.getPid() == pid) {
                            if (!blCheckClose || !tcp.isClosed()) {
                                if (localPort == 0 || remotePort == 0) {
                                    if (remotePort == 0 && tcp.getLocalPort() == localPort) {
                                        sessionDetail = tcp;
                                    } else if (localPort == 0 && tcp.getTargetPort() == remotePort) {
                                        sessionDetail = tcp;
                                    }
                                    if (sessionDetail != null) {
                                        break;
                                    }
                                } else if (tcp.getLocalPort() == localPort && tcp.getTargetPort() == remotePort) {
                                    sessionDetail = tcp;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return sessionDetail;
    }

    /**
     * Same lookup with pid 0, which matches any pid.
     */
    private TcpSession findSessionByPorts(int localPort, int remotePort, boolean blCheckClose) {
        return findSessionByPortsAndPid(localPort, remotePort, blCheckClose, 0);
    }

    /**
     * Returns the newest open, non-SSL session whose target port equals peerPort; type 26 events
     * use it.
     */
    private TcpSession findSessionByPeerPort(int peerPort) {
        TcpSession sessionDetail = null;
        if (this.records != null) {
            synchronized (this.records) {
                for (int size = this.records.size() - 1; size >= 0; size--) {
                    BaseRecord record = this.records.get(size);
                    if (record.getRecordType() == 2) {
                        TcpSession tcp = (TcpSession) record;
                        if (!(tcp.isClosed() || tcp.isSslSocket() || tcp.getTargetPort() != peerPort)) {
                            sessionDetail = tcp;
                            break;
                        }
                    }
                }
            }
        }
        return sessionDetail;
    }

    /**
     * A closed match gives null instead of a new session, while no match at all falls through to
     * createTcpSessionDetail.
     */
    private TcpSession findOrCreateSslSession(SocketEventData socketEventData) {
        TcpSession sessionDetail = findSslSession(socketEventData.getSocketId(), socketEventData.getLocalPort(), socketEventData.getRemotePort(), false);
        if (sessionDetail == null) {
            return createTcpSessionDetail(socketEventData);
        }
        if (sessionDetail.isClosed()) {
            return null;
        }
        return sessionDetail;
    }

    /**
     * Returns the newest SSL session with this SSL id. It is narrowed by local port when that is
     * positive, otherwise by remote port when that is positive, and otherwise taken as is when
     * both are zero. isClose true skips closed sessions.
     */
    private TcpSession findSslSession(int socketId, int localPort, int remotePort, boolean isClose) {

        TcpSession sessionDetail = null;
        if (this.records != null) {
            synchronized (this.records) {
                for (int size = this.records.size() - 1; size >= 0; size--) {
                    BaseRecord record = this.records.get(size);
                    if (record.getRecordType() == 2) {
                        TcpSession tcp = (TcpSession) record;
                        if (!isClose || !tcp.isClosed()) {
                            if (tcp.isSslSocket() && socketId == tcp.getSslId()) {
                                if (localPort > 0) {
                                    if (localPort == tcp.getLocalPort()) {
                                        sessionDetail = tcp;
                                        break;
                                    }
                                } else if (remotePort > 0) {
                                    if (remotePort == tcp.getTargetPort()) {
                                        sessionDetail = tcp;
                                        break;
                                    }
                                } else if (localPort == 0 && remotePort == 0) {
                                    sessionDetail = tcp;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return sessionDetail;
    }

    private TcpSession findSessionByLocalPort(int localPort) {
        TcpSession sessionDetail = null;
        if (this.records != null) {
            synchronized (this.records) {
                for (int size = this.records.size() - 1; size >= 0; size--) {
                    BaseRecord record = this.records.get(size);
                    if (record.getRecordType() == 2) {
                        TcpSession tcp = (TcpSession) record;
                        if (!(tcp.isClosed() || tcp.isSslSocket() || localPort != tcp.getLocalPort())) {
                            sessionDetail = tcp;
                            break;
                        }
                    }
                }
            }
        }
        return sessionDetail;
    }

    // 只保留最后一个冒号之后的地址部分（包括 ::ffff: 映射的 IPv4 地址）
    private static String normalizeIp(String ip) {
        try {
            // A missing address stays null; the branches below check for a blank one.
            if (ip == null) {
                return null;
            }
            if (!HeaderUtil.isIpv6(ip)) {
                return ip.substring(ip.lastIndexOf(":") + 1);
            }
            if (ip.startsWith("::ffff:")) {
                return ip.substring(ip.lastIndexOf(":") + 1);
            }
            return ip;
        } catch (Exception e) {
            // If the IPv6 check fails, only the IPv4-mapped prefix is stripped.
            if (ip.startsWith("::ffff:")) {
                return ip.substring(ip.lastIndexOf(":") + 1);
            }
            return ip;
        }
    }

    /**
     * Debug lines go to standard output only while the dirty flag is set, the same flag that turns
     * on backup copies.
     */
    private static void logDebug(String debugMsg) {
        if (AgentConfig.getInstance().dirty.get()) {
            System.out.println("-------" + debugMsg);
        }
    }

    /**
     * In microseconds; it may have moved below the start() value after DNS events.
     */
    public final long getEarliestStartTime() {
        return this.earliestStartTime;
    }

    /**
     * Wall-clock start in microseconds, set by start().
     */
    public final long getStartTime() {
        return this.startTimestamp;
    }
}
