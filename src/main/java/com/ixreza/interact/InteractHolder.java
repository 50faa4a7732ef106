/*
 * Holds the single shared InteractTracker, built once at class load.
 */
package com.ixreza.interact;

final class InteractHolder
{
  static final InteractTracker tracker = new InteractTracker((byte) 0);
}
