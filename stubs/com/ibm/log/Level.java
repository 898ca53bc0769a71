/*
 * Stand-in for the host's trace levels.
 */
package com.ibm.log;

public enum Level
{
  DEBUG, INFO, WARN, ERROR
}
