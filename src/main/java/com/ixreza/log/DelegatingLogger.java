/*
 * Forwards each logging call to a replaceable target under this object's lock, so setDelegate
 * never swaps the target mid-call and calls reach it one at a time. It starts with a NoOpLogger,
 * so messages before any setDelegate are dropped.
 */
package com.ixreza.log;

public final class DelegatingLogger implements Logger
{
  private Logger delegate = new NoOpLogger();

  public final void setDelegate(Logger paramLogger) {
    synchronized (this)
    {
      delegate = paramLogger;
    }
  }

  @Override
public void debug(String paramString) {
    synchronized (this)
    {
      delegate.debug(paramString);
    }
  }

  @Override
public void info(String paramString) {
    synchronized (this)
    {
      delegate.info(paramString);
    }
  }

  @Override
public void notice(String paramString) {
	    synchronized (this)
	    {
	      // notice is passed on as info.
	      delegate.info(paramString);
	    }
}
  
  @Override
public void warn(String paramString) {
    synchronized (this)
    {
      delegate.warn(paramString);
    }
  }

  @Override
public void error(String paramString) {
    synchronized (this)
    {
      delegate.error(paramString);
    }
  }

  @Override
public void error(String paramString, Throwable paramThrowable) {
    synchronized (this)
    {
      delegate.error(paramString, paramThrowable);
    }
  }

  @Override
public void setLevel(int paramInt) {
    synchronized (this)
    {
      delegate.setLevel(paramInt);
    }
  }
}
