/*
 * Writes timestamped lines to the file at the given path; opening a FileOutputStream without
 * append mode empties any existing content. Each line is the formatted local time, the level in
 * brackets and the message, flushed at once.
 */
package com.ixreza.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger
  implements Logger
{
  private final PrintWriter writer;
  /**
   * Levels run 1 to 5 and default to 3: error needs 1 or more, warn 2, info and notice 3, and
   * debug exactly 5.
   */
  private int level = 3;
  /**
   * The formatter and Date are reused on every call, so concurrent calls must be serialised, as
   * DelegatingLogger does.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private Date date = new Date();

  public FileLogger(String paramString) { File localFile = new File(paramString);
    try
    {
      if (!localFile.exists())
        localFile.createNewFile();
      writer = new PrintWriter(new FileOutputStream(paramString));
    } catch (Exception localException) {
      // A file that cannot be created or opened fails construction with an unchecked exception.
      throw new RuntimeException(localException);
    }
  }

  private void writeLine(String paramString1, String paramString2) {
    date.setTime(System.currentTimeMillis());
    writer.write(dateFormat.format(date) + " " + "[" + paramString1 + "]" + " " + paramString2 + "\n");
    writer.flush();
  }

  @Override
public void debug(String paramString) {
    if (level == 5)
      writeLine("debug", paramString);
  }

  @Override
public void info(String paramString) {
    if (level >= 3)
      writeLine("info", paramString);
  }

  @Override
public void notice(String paramString) {
	    if (level >= 3)
	      writeLine("info", paramString);
  }

  @Override
public void warn(String paramString) {
    if (level >= 2)
      writeLine("warn", paramString);
  }

  @Override
public void error(String paramString) {
    if (level > 0)
      writeLine("error", paramString);
  }

  @Override
public void error(String paramString, Throwable paramThrowable) {
    if (level > 0) {
      writeLine("error", paramString);
      paramThrowable.printStackTrace(writer);
      writer.flush();
    }
  }

  @Override
public void setLevel(int paramInt) {
    if ((paramInt > 5) || (paramInt <= 0))
      throw new IllegalArgumentException("Log level is not between ERROR and DEBUG");
    level = paramInt;
  }
}
