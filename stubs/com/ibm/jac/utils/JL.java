/*
 * Stand-in for the host's trace: WARN and ERROR lines go to System.err, DEBUG and INFO are dropped.
 */
package com.ibm.jac.utils;

import com.ibm.log.Level;

import java.text.MessageFormat;

public class JL
{
  public static void text(Level level, String className, String method, String text, Object[] args)
  {
    if ((level == Level.WARN) || (level == Level.ERROR))
    {
      System.err.println(level + " " + className + " " + ((args == null) ? text : MessageFormat.format(text, args)));
    }
  }

  public static void stackTrace(Throwable e, String className, String method)
  {
    text(Level.ERROR, className, method, e.toString(), null);
  }
}
