/*
 * Decides whether periodic CPU and memory sampling should continue and stores readings in a
 * concurrent queue other threads can read. state starts at 0, so isSampling is false until
 * enableSampling or resumeSampling runs.
 */
package com.ixreza.interact;

import android.os.SystemClock;

import com.ixreza.config.AgentConfig;
import com.ixreza.device.DeviceInfo2;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class Sampler
{
  private Logger logger;
  private Queue<Sample> samples;
  // 1 = paused, 2 = sampling, 3 = stopped after a timeout
  private char state;
  private long timeoutMs;
  long lastEventTime;
  boolean enabled;

  Sampler()
  {
    logger = null;
    state = '\000';
    timeoutMs = 60000L;
    enabled = false;
    logger = LogManager.getLogger();
    samples = new ConcurrentLinkedQueue();
  }

  public final long getTimeoutMs() {
    return timeoutMs * 1000L;
  }

  public final Queue<Sample> getSamples() {
    return samples;
  }

  /**
   * When disabled it only reports state. Otherwise, with lastMetaTime above 0, it moves to state 3
   * if more than 500 ms passed since the later of lastEventTime and lastMetaTime, or, when
   * lastMetaTime is the later, more than timeoutMs since lastEventTime. Example: lastMetaTime
   * 1000, lastEventTime 900, now 1300 records a sample. A newer lastEventTime within 500 ms keeps
   * state but adds no sample.
   */
  public final boolean tryRecordSample() {
    if (!(enabled))
      return state == 2;
    long mtStamp = MetaMethod.getLastMetaTime();
    long current = SystemClock.uptimeMillis();
    if (mtStamp > 0L) {
      if (lastEventTime > mtStamp) {
        if (current - lastEventTime > 500L) {
          logger.error("current - PTstamp > 500");
          state = 3;
        }
      } else if (current - mtStamp > 500L) {
        logger.error("current - MTstamp > 500");
        state = 3;
      } else if (current - lastEventTime > timeoutMs) {
        logger.error("current - PTstamp > " + timeoutMs);
        state = 3;
      } else {
        samples.add(createSample(SystemClock.uptimeMillis()));
        state = 2;
      }
    }
    return state == 2;
  }

  public final void queueSample(long paramLong) {
    samples.add(createSample(paramLong));
  }

  private Sample createSample(long paramLong) {
    Sample localSample = new Sample(this);
    localSample.cpuUsage = DeviceInfo2.getCpuUsage();
    localSample.memoryUsage = DeviceInfo2.getMemoryUsage();
    localSample.timestamp = AgentConfig.uptimeToMicros(paramLong);
    return localSample;
  }

  public final boolean isSampling()
  {
    return state == 2;
  }

  public final void enableSampling() {
    state = 2;
  }

  public final void resumeSampling() {
    state = 2;
  }

  public final void pauseSampling() {
    state = 1;
  }
}
