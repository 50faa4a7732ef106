/*
 * Runs tracker work on the worker thread's looper by message code: 0 begins a method call from its
 * Bundle, 1 ends one by key, 2 takes a sample tick and 3 cancels queued ticks. The Bundle keys
 * read here must match those the sender writes, and a message without data does nothing.
 */
package com.ixreza.interact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class InteractMessageHandler extends Handler {
	
    private InteractTracker tracker;
    
    InteractMessageHandler(InteractTracker paramInteractTracker, Looper paramLooper)
    {
      super(paramLooper);
      tracker = paramInteractTracker;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
      InteractTracker localInteractTracker = tracker;
      switch(paramMessage.what)
      {
      default:
        return;
      case 0:
    	  Bundle calBundle  = paramMessage.getData();
    	  if (calBundle != null){
    		  long time = calBundle.getLong("mmTimeMs");
    		  MetaMethod mm = (MetaMethod) calBundle.getParcelable("metaMethod");
    		  localInteractTracker.beginMetaMethod(time, mm);
    	  }
    	  break;
      case 1:
    	  Bundle localBundle = paramMessage.getData();
    	  if (localBundle != null) {
    		  long time = localBundle.getLong("mmTimeMs");
    		  String metaMethodKey = localBundle.getString("mmKey");
    		  localInteractTracker.endMetaMethodByKey(time, metaMethodKey);
    	  }
    	  break;
      case 2:
    	  localInteractTracker.handleSample();
    	  break;
      case 3:
    	  // Removing queued code-2 messages ends the self-reposting sample loop in handleSample.
    	  removeMessages(2);
    	  break;
      }
    }
}
