/*
 * Stand-in for the host's message: a table of rows, or an error rendered from a message catalog.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class Message
{
  private String tableName;
  private Vector dataVector = new Vector();
  private String key;
  private String catalog;
  private String defaultText;
  private Object[] params;

  public Message(String tableName)
  {
    this.tableName = tableName;
  }

  Message(String key, String catalog, String defaultText, Object[] params)
  {
    this.key = key;
    this.catalog = catalog;
    this.defaultText = defaultText;
    this.params = params;
  }

  public Vector getDataVector()
  {
    return dataVector;
  }

  public String toString()
  {
    if (key == null)
    {
      StringBuffer text = new StringBuffer(tableName);
      for (int i = 0; i < dataVector.size(); i++)
      {
        Object[] fields = (Object[])dataVector.get(i);
        text.append("\n");
        for (int j = 0; j < fields.length; j++)
        {
          text.append((j == 0) ? "" : " | ").append(fields[j]);
        }
      }
      return text.toString();
    }
    String pattern;
    try
    {
      pattern = ResourceBundle.getBundle(catalog).getString(key);
    }
    catch (MissingResourceException e)
    {
      pattern = key + " " + defaultText;
    }
    return MessageFormat.format(pattern, params);
  }
}
