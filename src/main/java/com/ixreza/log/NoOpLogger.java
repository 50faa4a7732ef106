/*
 * Drops every message and ignores level changes; DelegatingLogger starts with it, so output before
 * a real logger is set goes nowhere.
 */
package com.ixreza.log;

public final class NoOpLogger
  implements Logger
{
  @Override
public void debug(String paramString)
  {
  }

  @Override
public void info(String paramString) {
  }

  @Override
public void notice(String paramString) {
	  
  }
  @Override
public void error(String paramString) {
  }

  @Override
public void error(String paramString, Throwable paramThrowable) {
  }

  @Override
public void warn(String paramString) {
  }

  @Override
public void setLevel(int paramInt)
  {
  }
}
