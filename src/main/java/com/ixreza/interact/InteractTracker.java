/*
 * Records start and end times of instrumented method calls and takes periodic CPU and memory
 * samples, moving the work onto one worker looper. start launches the worker thread and builds the
 * handler; until then addMetaMethod and the sampler calls return early. addMetaMethod posts a
 * begin message, the handler calls beginMetaMethod to park the call in pendingMethods, an end call
 * moves it into finishedMethods, and drainFinishedMethods empties that list. Sampling runs on
 * code-2 messages that handleSample reposts every 100 ms while sampling continues.
 */
package com.ixreza.interact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ixreza.agent.android.util.LooperThread;
import com.ixreza.agent.android.util.NamedLooperThread;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

final class InteractTracker {
  private Logger logger;
  private Handler handler;
  private LooperThread handlerThread;
  /**
   * Calls begun but not yet ended, keyed as className + "_" + methodName; a key already present
   * makes a second begin skip insertion, so only one call per key is open at a time.
   */
  private Map<String, MetaMethod> pendingMethods = Collections.synchronizedMap(new LinkedHashMap());
  /**
   * Ended calls waiting to be drained; its own monitor guards the copy in drainFinishedMethods.
   */
  private List<MetaMethod> finishedMethods;
  /**
   * Most recent call given to beginMetaMethod, used to keep consecutive sequence-0 start times
   * distinct.
   */
  private MetaMethod lastMetaMethod;
  /**
   * Set by stop so canSendMessage refuses new messages even though the handler object remains.
   */
  private boolean stopped;
  private Sampler sampler;

  InteractTracker(byte unused) {
    this();
  }

  private InteractTracker()
  {
    logger = null;
    handler = null;
    handlerThread = null;
    finishedMethods = null;
    lastMetaMethod = null;
    sampler = null;
    logger = LogManager.getLogger();
    handlerThread = new NamedLooperThread("InteractWorker");
    finishedMethods = Collections.synchronizedList(new ArrayList());
    sampler = new Sampler();
  }

  public final void setSamplingEnabled(boolean paramBoolean) {
    sampler.enabled = paramBoolean;
  }

  public final void setLastSampleTime(long paramLong) {
    sampler.lastEventTime = paramLong;
  }

  public final boolean isSampling() {
    return sampler.isSampling();
  }

  /**
   * Clears stopped, recreates the worker thread if stop dropped it, starts it if not alive, then
   * builds a fresh handler on its looper; a start failure is only logged, and no handler is made
   * while the looper is null.
   */
  public final void start() {
    stopped = false;
    if (handlerThread == null)
      handlerThread = new NamedLooperThread("InteractWorker");
    synchronized (handlerThread) {
      try {
        if (!handlerThread.isAlive()) {
          handlerThread.start();
          if (AgentConfig.getInstance().configLoaded.get())
            logger.info("Interact started successed!");
        }
      }
      catch (Throwable localThrowable) {
        logger.error("InteractHandler startHandlerThread", localThrowable);
      }if (handlerThread.getLooper() != null)
        handler = new InteractMessageHandler(this, handlerThread.getLooper());
    }
  }

  /**
   * The thread is dropped only when quit reports success, so the next start builds a new one;
   * undrained finished calls are discarded, pending ones are kept.
   */
  public final void stop() {
    stopped = true;
    if (handlerThread != null)
      synchronized (handlerThread) {
        if (handlerThread.quit())
          handlerThread = null;
      }
    if ((finishedMethods != null) && (finishedMethods.size() > 0))
      finishedMethods.clear();
  }

  /**
   * Returns without sending when the handler or thread is missing or dead, and rechecks liveness
   * under the thread's lock because another thread may quit it in between.
   */
  public final void addMetaMethod(MetaMethod paramMetaMethod, long timeMs) {
    LooperThread thread = handlerThread;
    if ((handler == null) || (thread == null) || (!thread.isAlive())) {
      if (AgentConfig.getInstance().configLoaded.get()) {
        logger.warn("add method exception," + "handler:" + handler + ",mHandlerThread is dead:" + (thread == null ? null : Boolean.valueOf(!thread.isAlive())));
      }
      return;
    }
    synchronized (thread) {
      try {
        if (!thread.isAlive()) {
          if (AgentConfig.getInstance().configLoaded.get())
            logger.warn("Interect handler thread  is dead when add method");
        }
        else
        {
          Message msg = handler.obtainMessage(0);
          Bundle bundle = new Bundle();
          // Only exactly 0 becomes the current uptime here; negative times pass through and
          // beginMetaMethod replaces them on the worker.
          if (timeMs == 0L)
            timeMs = SystemClock.uptimeMillis();
          bundle.putLong("mmTimeMs", timeMs);
          bundle.putParcelable("metaMethod", paramMetaMethod);
          msg.setData(bundle);
          boolean isHandle = canSendMessage();
          if (isHandle)
            handler.sendMessage(msg);
        }
      }
      catch (Exception localException) {
        logger.error("The addMetaMethod  has an exception!  " + localException);
      }
    }
  }

  /**
   * True only when the thread is alive, both thread and handler have a looper, and stop has not
   * been called since the last start.
   */
  private boolean canSendMessage() {
    boolean bool = false;
    if ((handlerThread != null) && 
      (handlerThread.isAlive()) && 
      (handlerThread.getLooper() != null) && 
      (handler != null) && 
      (handler.getLooper() != null) && 
      (!stopped))
      bool = true;
    return bool;
  }

  /**
   * Same work as endMetaMethodByKey but run on the caller's thread; class "Foo" and method "bar"
   * end the entry stored under "Foo_bar".
   */
  final void endMetaMethod(String paramString1, String paramString2, long paramLong) {
    try {
      String str = paramString1 + "_" + paramString2;
      MetaMethod localMetaMethod = (MetaMethod)pendingMethods.get(str);
      if (localMetaMethod != null) {
        if (paramLong <= 0L)
          paramLong = SystemClock.uptimeMillis();
        localMetaMethod.setEndTime(paramLong);
        finishedMethods.add(localMetaMethod);
        pendingMethods.remove(str);
        // Only calls with a non-zero sequence move the shared lastMetaTime that tryRecordSample
        // compares against.
        if (localMetaMethod.getSequence() != 0)
          MetaMethod.setLastMetaTime(paramLong);
      }
    }
    catch (Throwable localThrowable) {
      logger.error("updateMetaMethod:" + localThrowable.toString());
    }
  }

  /**
   * Returns a copy of the finished calls and empties the list, or null when nothing waits; holding
   * the list's monitor keeps adds from interleaving with the copy.
   */
  public final List<MetaMethod> drainFinishedMethods() {
    synchronized (finishedMethods) {
      List localArrayList3;
      if (!finishedMethods.isEmpty()) {
        List localArrayList1 = new ArrayList(finishedMethods.size());
        try {
          for (MetaMethod localObject3 : finishedMethods)
          {
            MetaMethod localMetaMethod = localObject3;
            localArrayList1.add(localMetaMethod);
          }
          finishedMethods.clear();
        }
        catch (Throwable localThrowable) {
          // The list is cleared even on failure, so only the partial copy is returned.
          finishedMethods.clear();
        }
        localArrayList3 = localArrayList1;
      }
      else {
        localArrayList3 = null;
      }
      return localArrayList3;
    }
  }

  /**
   * Marks the sampler paused and sends code 3, which removes any queued sample tick.
   */
  public final void stopSampler() {
    LooperThread thread = handlerThread;
    if ((handler == null) || (thread == null) || (!thread.isAlive())) {
      return;
    }
    synchronized (thread) {
      sampler.pauseSampling();
      try {
        boolean isHandle = canSendMessage();
        if (isHandle)
          handler.sendEmptyMessage(3);
      }
      catch (Exception localException) {
        logger.error("The stopSampler  has an exception!  " + localException);
      }
    }
  }

  /**
   * Marks the sampler as sampling and sends code 2 to start the 100 ms tick loop.
   */
  public final void startSampler() {
    LooperThread thread = handlerThread;
    if ((handler == null) || (thread == null) || (!thread.isAlive())) {
      return;
    }
    synchronized (thread) {
      sampler.resumeSampling();
      try {
        boolean isHandle = canSendMessage();
        if (isHandle)
          handler.sendEmptyMessage(2);
      }
      catch (Exception localException) {
        logger.error("The startSampler  has an exception!  " + localException);
      }
    }
  }

  protected final void handleSample() {
    LooperThread thread = handlerThread;
    if ((handler == null) || (thread == null) || (!thread.isAlive())) {
      return;
    }
    synchronized (thread) {
      // Clearing queued ticks first keeps a tick from startSampler and one reposted here from
      // running as two loops.
      handler.removeMessages(2);
      // The next tick is posted only while tryRecordSample reports sampling, so a pause or timeout
      // ends the loop.
      if (sampler.tryRecordSample()) {
        try {
          boolean isHandle = canSendMessage();
          if (isHandle)
            handler.sendEmptyMessageDelayed(2, 100L);
        }
        catch (Exception localException) {
          logger.error("The handleSample  has an exception!  " + localException);
        }
      }
    }
  }

  /**
   * Runs on the worker; the start time is stamped even when the key was already open, in which
   * case the new object is stamped but not stored. Any exception is swallowed.
   */
  protected final void beginMetaMethod(long paramLong, MetaMethod paramMetaMethod) {
    if (paramMetaMethod == null) {
      return;
    }
    try {
      if (paramLong <= 0L) {
        paramLong = SystemClock.uptimeMillis();
      }
      String str = paramMetaMethod.getClassName() + "_" + paramMetaMethod.getMethodName();
      if (!(pendingMethods.containsKey(str))) {
        pendingMethods.put(str, paramMetaMethod);
        if (paramMetaMethod.getSequence() == 0) {
          // Equal start times would queue two samples at one instant; a sequence-0 start at 5000
          // right after another at 5000 becomes 5001.
          if ((lastMetaMethod != null) && (paramLong == lastMetaMethod.getStartTime())) {
            paramLong += 1L;
          }
          sampler.queueSample(paramLong);
        }
        else {
          MetaMethod.setLastMetaTime(paramLong);
        }
      }
      paramMetaMethod.setStartTime(paramLong);
      lastMetaMethod = paramMetaMethod;
    }
    catch (Throwable localThrowable) {
    }
  }

  /**
   * The key must have the className_methodName form built in beginMetaMethod; an unknown key is
   * ignored and a time of 0 or less becomes the current uptime.
   */
  protected final void endMetaMethodByKey(long paramLong, String paramString) {
    if (paramString == null)
      return;
    try
    {
      MetaMethod localMetaMethod = (MetaMethod)pendingMethods.get(paramString);
      if (localMetaMethod != null) {
        if (paramLong <= 0L)
          paramLong = SystemClock.uptimeMillis();
        localMetaMethod.setEndTime(paramLong);
        finishedMethods.add(localMetaMethod);
        pendingMethods.remove(paramString);
        if (localMetaMethod.getSequence() != 0)
          MetaMethod.setLastMetaTime(paramLong);
      }
    }
    catch (Throwable localThrowable) {
      logger.error("updateMetaMethod:" + localThrowable.toString());
    }
  }

  public final long getTimeoutMs() {
    return sampler.getTimeoutMs();
  }

  public final Queue<Sample> getSamples() {
    return sampler.getSamples();
  }

  public final void enableSampling() {
    sampler.enableSampling();
  }
}
