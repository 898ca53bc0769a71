/*
 * Stand-in for the host's collector type, which every collector implements.
 */
package com.ibm.jac;

public interface Collector
{
}
