/*
 * Stand-in for the host's collector base class: parameter values, tables, trace and messages.
 */
package com.ibm.jac;

import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.util.Hashtable;
import java.util.Vector;

public abstract class CollectorV2 implements Collector
{
  private Hashtable parameterValues = new Hashtable();

  public abstract Message[] executeV2();

  public void setParameterValues(Hashtable parameterValues)
  {
    this.parameterValues = parameterValues;
  }

  public Hashtable getParameterValues()
  {
    return parameterValues;
  }

  public void entry(Object owner, String method)
  {
    JL.text(Level.DEBUG, owner.getClass().getName(), method, "entry", null);
  }

  public void exit(Object owner, String method)
  {
    JL.text(Level.DEBUG, owner.getClass().getName(), method, "exit", null);
  }

  public void stackTrace(Throwable e, Object owner, String method)
  {
    JL.stackTrace(e, owner.getClass().getName(), method);
  }

  public Message errorMessage(String key, String catalog, String defaultText, Object[] params)
  {
    return new Message(key, catalog, defaultText, params);
  }

  public void logMessage(String key, String catalog, String defaultText, Object[] params)
  {
    Level level = key.endsWith("I") ? Level.INFO : key.endsWith("W") ? Level.WARN : Level.ERROR;
    JL.text(level, getClass().getName(), null, errorMessage(key, catalog, defaultText, params).toString(), null);
  }

  public static class CollectorTable
  {
    private String name;
    private Vector columns = new Vector();

    public CollectorTable(String name)
    {
      this.name = name;
    }

    public void addColumn(Column column)
    {
      columns.add(column);
    }

    public Vector getColumns()
    {
      return columns;
    }

    public static class Column
    {
      private String name;

      public Column(String name, int sqlType, int width)
      {
        this.name = name;
      }

      public String getName()
      {
        return name;
      }
    }
  }
}
