/*
 * Stand-in for the host's class loader, which loads one collector and knows its class name.
 */
package com.ibm.jac.client;

public class CollectorClassLoader extends ClassLoader
{
  private String collectorClassName;

  public CollectorClassLoader(String collectorClassName, ClassLoader parent)
  {
    super(parent);
    this.collectorClassName = collectorClassName;
  }

  public String getCollectorClassName()
  {
    return collectorClassName;
  }
}
