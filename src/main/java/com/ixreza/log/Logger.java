/*
 * Logging contract with five message kinds; the file and logcat implementations accept levels 1 to
 * 5, higher logging more.
 */
package com.ixreza.log;

public interface  Logger
{
  public abstract void debug(String paramString);

  public abstract void info(String paramString);

  public abstract void notice(String paramString);

  public abstract void error(String paramString);

  public abstract void error(String paramString, Throwable paramThrowable);

  public abstract void warn(String paramString);

  public abstract void setLevel(int paramInt);
}
