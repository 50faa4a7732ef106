/*
 * Turns the byte stream of one TCP session into frames. Each chunk is written into the newest
 * unfinished frame for its direction, or into a new frame from createFrame. A finished frame is
 * wrapped by createEvent and handed to the session queues when the event reports done. Request and
 * response frames live in separate lists created lazily. Bytes left after a frame completes are
 * copied into a new array and fed back through the session's parser, which then starts the next
 * frame.
 */
package com.ixreza.tcp;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.transfer.TransferCallback;
import com.ixreza.transfer.TransferData;
import com.ixreza.transfer.TransferStream;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 流数据解析工具
 */
public abstract class StreamParser extends SessionHandler {

  //请求、响应传输事件列表
  private List<TransferCallback> requestEvents;
  private List<TransferCallback> responseEvents;

  //请求、响应流数据解析后的帧对象集合
  private List<TransferStream> requestParsers;
  private List<TransferStream> responseParsers;


  public StreamParser(TcpSession socket) {
    super(socket);
  }

  @Override
  public void onRequest(int threadId, long startTime, long endTime, byte[] data) {
    this.parseData(true, threadId, startTime, endTime, data, 0);
  }

  @Override
  public void onResponse(int threadId, long startTime, long endTime, byte[] data) {
    this.parseData(false, threadId, startTime, endTime, data, 0);
  }

  public final void parseData(boolean request, int threadId, long startTime, long endTime, byte[] data, int start) {
    try {

      //取出最后一个未完成的帧,用于多帧拼接.
      TransferStream stream = request ?
              findLastIncomplete(this.getRequestParsers()) : findLastIncomplete(this.getResponseParsers());
      // A new request frame is stamped with startTime, a new response frame with endTime; the
      // contains check keeps a frame returned twice by createFrame from being listed twice.
      if (stream == null) {//没有未完成的帧,新建一帧.
        stream = createFrame(request ? startTime : endTime, endTime, threadId);
        if (request) {
          List<TransferStream> parsers = this.getRequestParsers();
          if (!parsers.contains(stream)) {
            parsers.add(stream);
          }
        } else {
          List<TransferStream> parsers = this.getResponseParsers();
          if (!parsers.contains(stream)) {
            parsers.add(stream);
          }
        }
      } else {
        // A continuing frame only has its end time moved forward.
        stream.setTime(endTime);
      }
      int nextStart = stream.write(start, data);
      // The first call on this handler only clears the open flag; every later call runs
      // setState(1) on the frame just written.
      if (this.isOpen()) {//首次解析只清除打开标志.
        close(false);
      } else {
        stream.setState(1);
      }

      if (stream.isReady()) {//帧已完整,可以生成事件.
        TransferCallback event = createEvent(request, stream);
        // Only events whose isDone is true reach the session queues, cast to TransferData.
        if (event.isDone()) {
          if(request) {
            handleRequest(((TransferData) event));
          } else {
            handleResponse(((TransferData)event));
          }
        }
      }

      int dataCount = data.length;
      // Leftover bytes are reparsed only when fewer than 104857600 remain. For example, a 10-byte
      // chunk with nextStart 6 yields a 4-byte copy, which is passed on with endTime as both its
      // start and its end time.
      if (nextStart < dataCount && dataCount - nextStart < 104857600) {//还有剩余数据,继续解析.
        // Also stops here when nextStart is negative.
        if (nextStart < 0 || nextStart >= dataCount) {
          ActivityHandler.logNetInfo("去掉数据末尾的尾零字符后,不需要再次解析剩余字符!");
          return;
        }
        SoftReference<byte[]> tmp = new SoftReference<byte[]>(new byte[dataCount - nextStart]);
        System.arraycopy(data, nextStart, tmp.get(), 0, tmp.get().length);
        if(request) {
          // Goes through the session's current parser rather than this instance, so the remainder
          // reaches whichever parser the session holds now.
          getDetail().parser.onRequest(threadId, endTime, endTime, tmp.get());
        } else {
          getDetail().parser.onResponse(threadId, endTime, endTime, tmp.get());
        }
      }
    } catch (Throwable e) {
      // Any throwable during parsing is printed and not rethrown, so a bad chunk doesn't propagate
      // to the capture callback.
      e.printStackTrace();
    }
  }

  /**
   * 根据解析后的数据内容创建流事件回调对象供进一步处理
   */
  public abstract TransferCallback createEvent(boolean request, TransferStream stream);

  /**
   * 创建用于解析流数据的帧对象
   */
  public abstract TransferStream createFrame(long startTime, long endTime, int threadId);

  /**
   * 获取请求流数据的转换事件回调类对象集合
   */
  public final List<TransferCallback> getRequestEvents() {
    // Created on first use; later calls return the same list.
    if(this.requestEvents == null) {
      this.requestEvents = new ArrayList<>();
    }

    return this.requestEvents;
  }

  /**
   * 获取响应流数据的转换事件回调类对象集合
   */
  public final List<TransferCallback> getResponseEvents() {
    if(this.responseEvents == null) {
      this.responseEvents = new ArrayList<>();
    }

    return this.responseEvents;
  }

  /**
   * 获取请求流数据的帧对象集合
   */
  private List<TransferStream> getRequestParsers() {
    if(this.requestParsers == null) {
      this.requestParsers = new ArrayList<>();
    }

    return this.requestParsers;
  }

  /**
   * 获取响应流数据的帧对象集合
   */
  private List<TransferStream> getResponseParsers() {
    if(this.responseParsers == null) {
      this.responseParsers = new ArrayList<>();
    }

    return this.responseParsers;
  }

  /**
   * Scans from the end and returns the newest frame whose isReady is false, skipping finished
   * frames behind it. Returns null for a null list or one in which every frame is finished.
   */
  private static TransferStream findLastIncomplete(List<TransferStream> list) {
    if (list != null) {
      int i = list.size() - 1;
      while(i >= 0) {
        TransferStream stream = list.get(i);
        if (!stream.isReady()) {//找到最后一个未完成的帧.
          return stream;
        }
        i--;
      }
      return null;
    } else {
      return null;
    }
  }
}
