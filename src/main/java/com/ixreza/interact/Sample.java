/*
 * Holds one CPU and memory reading with its timestamp.
 */
package com.ixreza.interact;

public final class Sample
{
  long timestamp;
  float memoryUsage;
  float cpuUsage;

  public Sample(Sampler sampler) {
  }
}
