/*
 * Tracks one captured TCP connection: addresses, connect and SSL timing, byte and packet counters,
 * a status code, error entries, and parsed requests and responses. Payload arrives through
 * onRequestData and onResponseData. Until a parser is chosen, bytes are buffered in reqBuf or
 * respBuf and createParser is retried; once one is chosen, it receives the buffered bytes first
 * and then each new chunk. Parsers report finished records through addRequest and addResponse,
 * which fill the send, receive and ordered transfer queues. Times handed to parsers are relative
 * to the session timestamp.
 */
package com.ixreza.tcp;

import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentConfig;
import com.ixreza.base.BaseRecord;
import com.ixreza.base.DataParser;
import com.ixreza.base.DataSource2;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.http.parser.Http2Parser;
import com.ixreza.http.parser.HttpParser;
import com.ixreza.http.parser.RawHttpParser;
import com.ixreza.http.parser.WebSocketParser;
import com.ixreza.core.SdkBootstrap;
import com.ixreza.transfer.TransferData;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 记录Socket子会话的基本信息和通信数据的详情
 */
public final class TcpSession extends BaseRecord {

    /**
     * Counts sessions created in this process; each constructor increments it and copies it into
     * connectNum, so the first session gets 1.
     */
    private static int connectCount = 0; //Socket子会话序号

    private int socketId;               //SOCKET编号
    private int localIp;                //本地IP地址
    private int localPort;              //本地端口号
    private String targetIp;            //目标IP地址
    private int targetPort;             //目标端口号
    private int connectNum;             //Socket子会话序号
    private int connectTime;            //连接耗时
    private int sslStartTime;           //SSL握手开始时间(相对时间)
    private int sslTime;                //SSL握手耗时
    private int sendSize;               //发送数据包大小
    private int receiveSize;            //接收数据包大小
    private int sendTimes;              //发送数据包次数
    private int receiveTimes;           //接收数据包次数
    /**
     * Null until createParser picks one; while it is null, incoming data is buffered instead of
     * parsed.
     */
    DataParser parser;                  //http/ws数据用的解析器.
    /**
     * Filled by onRequestData while no parser exists; SessionHandler.handleRequest recycles and
     * clears it once a request has been parsed.
     */
    DataSource2 reqBuf;                 //请求数据缓冲区
    DataSource2 respBuf;                //响应数据缓冲区
    /**
     * Incremented once for each chunk buffered while choosing a parser, including the chunk that
     * finally picks one.
     */
    private int makeSureTimes = 0;      //确定解析器时缓冲数据的次数
    private int firstThreadId = 0;      //首包数据的线程ID
    /**
     * Relative to the session timestamp; 0 means not yet recorded.
     */
    private long firstStartTime = 0L;   //首包数据开始时间
    private long firstEndTime = 0L;     //首包数据结束时间
    /**
     * Set by the lifecycle and data callbacks: 4 after SSL completes, 5 after request data, 6
     * after response data. Values 7 to 9 count as closed, and 2 or above as started.
     */
    private short status;               //当前状态

    private boolean sslSocket;          //标识是否为加密连接
    private long sslId;                 //关联的SSL通信ID

    private boolean localData = false;  //是否存在本地传输的数据

    private List<DataChunk> socketErrors = null;//Socket错误信息列表


    private boolean serverAccept = false;//是否由服务器接受连接
    private DataChunk clientClose = null;//客户端关闭信息
    private DataChunk serverClose = null;//服务器关闭信息
    private String hostName = null;
    private boolean push = false;       //是否为推送连接

    private boolean transferData = false; //是否有传输数据

    private final Queue<TransferData> sendQueue = new ConcurrentLinkedQueue<>();     //解析完成的请求
    private final Queue<TransferData> receiveQueue = new ConcurrentLinkedQueue<>();  //解析完成的响应
    private final Queue<TransferData> transferQueue = new ConcurrentLinkedQueue<>(); //请求和响应,按完成顺序
    private TransferData pendingSend = null;  //还没有响应的最后一个请求
    private TransferData lastEvent = null;    //最后一个响应
    private boolean partialReported = false;
    private int nativeErrorCode = 0;          //底层(OS)错误码
    private boolean pendingPacket = true;     //解析器的第一段数据是确定解析器前缓冲的数据包


    /**
     * Passes 2 to BaseRecord as the first argument. reset leaves the parser and both buffers null,
     * so the first data chunk starts parser selection.
     */
    public TcpSession(int socketId, long timestamp, long offset, long relTime, int localIp, int localPort, String targetIp, int targetPort) {
        super((short) 2, timestamp, offset, relTime);

        this.socketId = socketId;
        this.localIp = localIp;
        this.localPort = localPort;
        this.targetIp = targetIp;
        this.targetPort = targetPort;

        connectCount++;
        connectNum = connectCount;//创建序号
        this.reset();
        SdkBootstrap.init();
    }

    /**
     * 重置解析器和请求、响应缓冲区.
     */
    public final void reset() {
        parser = null;
        reqBuf = null;
        respBuf = null;
    }

    //服务器端接受连接.
    public final void onServerAccept(long atTime, int os) {
        // connectTime is set to a fixed 1000 rather than measured. A nonzero os code becomes the
        // error code and is also passed to addError.
        this.serverAccept = true;
        if (os != 0) {//OS级错误码.
            this.setErrorCode(os);
            this.addError(os);
        }
        this.connectTime = 1000;
        this.setElapsed(atTime - getTimestamp());
        this.status = 2;
    }

    /**
     * 客户端断开连接.
     */
    public final void onClientClose(long atTime, int ec) {
        // Only positive codes are recorded. Status ends at 1 whatever the code, and connectTime
        // becomes the elapsed time: a timestamp of 1000 and an atTime of 1250 give 250.
        if (ec > 0) {
            this.setErrorCode(ec);
            this.addError(ec);
            if (ec == 110) {
                this.status = 1;
            }
        }
        this.setElapsed(atTime - getTimestamp());
        this.connectTime = (int) getElapsed();
        this.status = 1;
    }

    //服务器主动关闭
    public final void onServerClose(long atTime, int os) {
        // connectTime is taken from the elapsed time only while status is still 0 or 1. Status
        // becomes 2 unless os is 110. os replaces the error code only when the current code is 0
        // or 110, so an earlier distinct error is kept.
        this.setElapsed(atTime - getTimestamp());
        if (this.status == 1 || this.status == 0) {
            this.connectTime = (int) getElapsed();
        }
        if (os != 110) {
            this.status = 2;
        }
        int errorCode = getErrorCode();
        if (errorCode == 0 || errorCode == 110) {
            this.setErrorCode(os);
            this.addError(os);
        }
    }

    //https/wss传输用的密钥已经协商好.这个阶段只处理数据包时间,不处理数据.
    public final void onSslDone(long startTime, long endTime, int os) {
        // sslTime is computed only while it is 0. sslStartTime defaults to startTime's offset from
        // the timestamp unless already set, and sslTime is the elapsed time minus that offset. For
        // example, timestamp 1000, start 1100 and end 1400 give sslStartTime 100 and sslTime 300.
        // os is recorded even when it is zero.
        this.setElapsed(endTime - getTimestamp());
        if (this.sslTime == 0) {
            if (this.sslStartTime == 0) {
                this.sslStartTime = (int)(startTime - getTimestamp());
            }
            this.sslTime = (int)(getElapsed() - this.sslStartTime);
        }
        this.setErrorCode(os);
        this.addError(os);
        this.status = 4;
    }

    public final void setClientClose(int responseSize, int errorCode, long at) {
        // The close time is stored relative to the timestamp; only a zero error code moves status
        // to 7.
        long time = at - getTimestamp();
        this.clientClose = new DataChunk(time, errorCode, null, responseSize);
        if (errorCode == 0) {
            this.status = 7;
        }
        this.setElapsed(time);
    }

    public final void setServerClose(int responseSize, int errorCode, long at) {
        // Records the close entry relative to the timestamp and leaves status at 9.
        long time = at - getTimestamp();
        this.serverClose = new DataChunk(time, errorCode, null, responseSize);
        this.setElapsed(time);
        this.status = 8;
        this.status = 9;
    }

    ///************************以下是数据部分************************/

    public final void onRequestData(int threadId, long startTime, long endTime, byte[] data) {
        // Null or empty chunks are ignored entirely, counters included.
        if (data != null && data.length != 0) {
            this.sendTimes++;
            this.sendSize += data.length;
            long sTime = startTime - getTimestamp();//相对时间.
            long eTime = endTime - getTimestamp();//相对时间.
            if (this.parser == null) {//还未确定解析器.
                // Client spoke first: request bytes accumulate in reqBuf, and detection is retried
                // on the whole buffer each time.
                if (this.respBuf == null) {//还没有响应数据.
                    if (this.firstStartTime == 0L) {
                        this.firstStartTime = sTime;
                    }
                    if (this.reqBuf == null) {//请求的第一包数据.
                        this.reqBuf = new DataSource2(data);
                    } else {//拼接后面的部分.
                        this.reqBuf.append(data);
                    }
                    // isClient false means only the reqBuf branch of createParser runs, which
                    // needs more than 10 buffered bytes.
                    this.parser = this.createParser(this.reqBuf, false);
                    this.makeSureTimes++;
                    this.firstEndTime = eTime;
                    this.firstThreadId = threadId;
                    if (this.parser == null) {//还不能确定解析器,等待更多数据.
                        return;
                    } else {
                        // The parser receives the whole buffer as one chunk, stamped from the
                        // first packet's start, so bytes seen during detection are not lost.
                        data = this.reqBuf.toByteArray();//把拼接后的请求数据交给解析器.
                        sTime = this.firstStartTime;
                    }
                } else {//服务端先发了数据.
                    // Response data was buffered first. A request now forces a choice with
                    // isClient true, which always yields a parser, and the buffered response is
                    // replayed before this request.
                    this.parser = this.createParser(this.respBuf, true);
                    if (this.parser != null) {//先把缓存的响应数据交给解析器.
                        this.parser.onResponse(this.firstThreadId, this.firstStartTime, this.firstEndTime, this.respBuf.toByteArray());
                    }
                }
            }
            //已确定解析器后的继续处理.
            if (this.parser != null) {
                this.parser.onRequest(threadId, sTime, eTime, data);
            }
            // Elapsed becomes this chunk's relative end time.
            status = 5;
            setElapsed(eTime);
        }
    }

    /**
     * Mirrors onRequestData with the roles of reqBuf and respBuf swapped; status becomes 6 instead
     * of 5.
     */
    public final void onResponseData(int threadId, long startTime, long endTime, byte[] data) {
        if (data != null && data.length != 0) {
            this.receiveTimes++;
            this.receiveSize += data.length;
            long sTime = startTime - getTimestamp();//相对时间.
            long eTime = endTime - getTimestamp();//相对时间.
            if (this.parser == null) {//还未确定解析器.
                if (this.reqBuf == null) {//还没有请求数据.
                    if (this.firstStartTime == 0L) {
                        this.firstStartTime = sTime;
                    }
                    if (this.respBuf == null) {//响应的第一包数据.
                        this.respBuf = new DataSource2(data);
                    } else {//拼接后面的部分.
                        this.respBuf.append(data);
                    }
                    // Here reqBuf is null and isClient is false, so createParser returns null and
                    // the response stays buffered until request data forces a choice.
                    this.parser = this.createParser(this.respBuf, false);
                    this.makeSureTimes++;
                    this.firstEndTime = eTime;
                    this.firstThreadId = threadId;
                    if (this.parser == null) {//还不能确定解析器,等待更多数据.
                        return;
                    } else {
                        data = this.respBuf.toByteArray();//把拼接后的响应数据交给解析器.
                        sTime = this.firstStartTime;
                    }
                } else {//客户端先发了数据.
                    // Request bytes came first. This response forces a parser with isClient true,
                    // and the buffered request is replayed before the response.
                    parser = this.createParser(reqBuf, true);
                    if (parser != null) {//先把缓存的请求数据交给解析器.
                        parser.onRequest(this.firstThreadId, this.firstStartTime, this.firstEndTime, this.reqBuf.toByteArray());
                    }
                }
            }
            //已确定解析器后的继续处理.
            if (this.parser != null) {
                this.parser.onResponse(threadId, sTime, eTime, data);
            }
            status = 6;
            setElapsed(eTime);
        }
    }

    /**
     * With isClient true a parser is always returned: HttpParser when isSamplingAllowed accepts
     * the buffer, otherwise Http2Parser when isCollectionAllowed does, otherwise RawHttpParser.
     * With isClient false only reqBuf is examined, and an HttpParser is returned only for more
     * than 10 bytes that pass isSamplingAllowed; in every other case the result is null.
     */
    private DataParser createParser(DataSource2 parseBuf, boolean isClient) {
        DataParser parser = null;
        if (isClient == true) {
            boolean canSampling = ActivityHandler.isSamplingAllowed(parseBuf);
            if (canSampling) {
                parser = new HttpParser(this);
            } else {
                boolean canCollection = ActivityHandler.isCollectionAllowed(parseBuf);
                if (canCollection) {
                    parser = new Http2Parser(this);
                } else {
                    parser = new RawHttpParser(this);
                }
            }
        } else if (reqBuf != null) {
            if (reqBuf.size() > 10 && ActivityHandler.isSamplingAllowed(reqBuf)) {
                parser = new HttpParser(this);
            }
        } else if (respBuf != null) {
        }
        return parser;
    }

    @Override
    public final String toString() {
        // DnsTime, SslSendSize and SslReceiveSize are written as literal zeros.
        return "TcpSessionDetail{" +
                "mConnectNum=" + this.connectNum +
                ", mSocketId=" + this.socketId +
                ", mLocalIp=" + this.localIp +
                ", mLocalPort=" + this.localPort +
                ", mTargetIp=" + this.targetIp +
                ", mTargetPort=" + this.targetPort +
                ", mDnsTime=" + 0 +
                ", mConnectTime=" + this.connectTime +
                ", mSslTime=" + this.sslTime +
                ", mSendSize=" + this.sendSize +
                ", mReceiveSize=" + this.receiveSize +
                ", mSendTimes=" + this.sendTimes +
                ", mReceiveTimes=" + this.receiveTimes +
                ", mParser=" + this.parser +
                ", mReqMakeSureParserBuf=" + this.reqBuf +
                ", mRespMakeSureParserBuf=" + this.respBuf +
                ", mMakeSureDataTimes=" + this.makeSureTimes +
                ", mFirstDataThreadId=" + this.firstThreadId +
                ", mFirstDataStartTime=" + this.firstStartTime +
                ", mFirstDataEndTime=" + this.firstEndTime +
                ", mStatus=" + this.status +
                ", mIsSslSocket=" + this.sslSocket +
                ", mSslId=" + this.sslId +
                ", mSslStartTime=" + this.sslStartTime +
                ", mSslSendSize=" + 0 +
                ", mSslReceiveSize=" + 0 +
                ", mIsLocalData=" + this.localData +
                ", mSocketErrors=" + this.socketErrors +
                ", mIsServerAccept=" + this.serverAccept +
                ", mClientClose=" + this.clientClose +
                ", mServerClose=" + this.serverClose +
                ", mHostName='" + this.hostName + '\'' +
                ", mIsPush=" + this.push +
                ", mHasTransferData=" + this.transferData +
                '}';
    }

    public final void setConnectTime(int connectTime) {
        this.connectTime = connectTime;
    }

    public final void setSslStartTime(int time) {
        this.sslStartTime = time;
    }

    public final int getSocketId() {
        return this.socketId;
    }

    public final int getLocalPort() {
        return this.localPort;
    }

    public final int getTargetPort() {
        return this.targetPort;
    }

    public final int getLocalIp() {
        return this.localIp;
    }

    public final String getTargetIp() {
        return this.targetIp;
    }

    public final int getConnectNum() {
        return this.connectNum;
    }

    public final int getConnectTime() {
        return this.connectTime;
    }

    public final int getSslStartTime() {
        return this.sslStartTime;
    }

    public final int getSslTime() {
        return this.sslTime;
    }

    public final void setSslTime(int time) {
        this.sslTime = time;
    }

    public final void setStatus(short status) {
        this.status = status;
    }

    public final short getStatus() {
        return this.status;
    }

    /**
     * 0 and 1 are not started; accept, SSL, data and close states all are.
     */
    public final boolean isStarted() {
        return this.status >= 2;
    }

    /**
     * Status 1, set by onClientClose, does not count as closed.
     */
    public final boolean isClosed() {
        return this.status == 9 || this.status == 7 || this.status == 8;
    }

    public final void markClosed() {
        this.status = 9;
    }

    public final boolean isSslSocket() {
        return this.sslSocket;
    }

    public final void markSslSocket(boolean markSsl) {
        this.sslSocket = true;
    }

    public final long getSslId() {
        return this.sslId;
    }

    public final void setSslId(long sslId) {
        this.sslId = sslId;
    }

    /**
     * Null until a parser is chosen; otherwise whatever that parser currently holds as its
     * request.
     */
    public final TransferData getRequestInfo() {
        return this.parser != null ? this.parser.getRequest() : null;
    }

    public final TransferData getResponseInfo() {
        return this.parser != null ? this.parser.getResponse() : null;
    }

    /**
     * The list is created with the first error, and from then on isAborted is true.
     */
    public final void addSocketError(long time, int errorCode, byte[] data, int dataSize) {
        if (this.socketErrors == null) {
            this.socketErrors = new ArrayList<>();
        }
        this.socketErrors.add(new DataChunk(time, errorCode, data, dataSize));
    }

    public final boolean hasTransferData() {
        // Marks the session local when targetIp is blank or contains "127.0"; once set, the flag
        // stays true.
        if (AgentUtils.isBlank((CharSequence) this.targetIp) || this.targetIp.contains("127.0")) {
            this.localData = true;
        }
        return this.localData;
    }

    public final int getMakeSureTimes() {
        return this.makeSureTimes;
    }

    public final void setParser(DataParser o) {
        this.parser = o;
    }

    public final DataParser getParser() {
        return this.parser;
    }

    public final void setHostName(String hostName) {
        // Keeps the first non-empty value; later calls leave it unchanged.
        if(this.hostName == null || this.hostName.isEmpty()) {
            this.hostName = hostName;
        }

    }

    public final String getHostName() {
        // Cuts at the first colon, so "host:443" gives "host"; getFullHostName keeps the port.
        return this.hostName != null && this.hostName.contains(":")?this.hostName.substring(0, this.hostName.indexOf(":")):this.hostName;
    }

    public final String getFullHostName() {
        return this.hostName;
    }

    public final void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    public final boolean isPush() {
        return this.push;
    }

    public final void setPush(boolean push) {
        this.push = true;
    }

    public final void setTransferData(boolean transferData) {
        this.transferData = true;
    }

    public final boolean isStreamParser() {
        // True only when the chosen parser is a WebSocketParser.
        return this.parser != null && this.parser instanceof WebSocketParser;
    }

    public final boolean isHttpParser() {
        // True only when the chosen parser is an Http2Parser.
        return this.parser != null && this.parser instanceof Http2Parser;
    }

    /** A parsed request: queued, and waiting for its response. */
    public final void addRequest(TransferData request) {
        // pendingSend always points at the newest request, so a second request before any response
        // replaces the first.
        this.sendQueue.add(request);
        this.transferQueue.add(request);
        this.pendingSend = request;
    }

    /** A parsed response: queued, and it answers the pending request. */
    public final void addResponse(TransferData response) {
        // Clears pendingSend whichever request this answers; lastEvent keeps the newest response.
        this.receiveQueue.add(response);
        this.transferQueue.add(response);
        this.lastEvent = response;
        this.pendingSend = null;
    }

    public final Queue<TransferData> getSendQueue() {
        return this.sendQueue;
    }

    public final Queue<TransferData> getReceiveQueue() {
        return this.receiveQueue;
    }

    public final Queue<TransferData> getTransferQueue() {
        return this.transferQueue;
    }

    public final TransferData getPendingSend() {
        return this.pendingSend;
    }

    public final TransferData getLastEvent() {
        return this.lastEvent;
    }

    /** A socket error ended the session. */
    public final boolean isAborted() {
        // True as soon as addSocketError has added one entry.
        return this.socketErrors != null && !this.socketErrors.isEmpty();
    }

    public final void setPartialReported(boolean partialReported) {
        this.partialReported = partialReported;
    }

    /** The agent's own traffic to its config or upload server. */
    public final boolean isSelfRequest() {
        // Compares the exact string of targetIp, a colon and the port against both configured
        // address lists.
        String address = this.targetIp + ":" + this.targetPort;
        return AgentConfig.getConfigAddresses().contains(address) || AgentConfig.getUploadAddresses().contains(address);
    }

    public final void setNativeErrorCode(int nativeErrorCode) {
        this.nativeErrorCode = nativeErrorCode;
    }

    public final int getSubErrorCode() {
        return this.nativeErrorCode;
    }

    /** True until the parser has taken the data buffered while it was chosen. */
    public final boolean hasPendingPacket() {
        return this.pendingPacket;
    }

    public final void setPendingPacket(boolean pendingPacket) {
        this.pendingPacket = pendingPacket;
    }

    /** How many captured packets the buffered data came in. */
    public final int getPacketCount() {
        return this.makeSureTimes;
    }
}
