/*
 * Stand-in for the host's entry and exit trace.
 */
package com.ibm.jac.utils;

import com.ibm.log.Level;

public class CommonLog
{
  public static void entryExit(String className, String method)
  {
    JL.text(Level.DEBUG, className, method, "entry/exit", null);
  }
}
