/*
 * Stand-in for the host's exception that carries a message id, its catalog and its parameters.
 */
package com.ibm.jac;

import java.text.MessageFormat;

public class LocalizedException extends Exception
{
  private String key;
  private String catalog;
  private String defaultText;
  private Object[] params;

  public LocalizedException(String key, String catalog, String defaultText, Object[] params)
  {
    super(MessageFormat.format(defaultText, params));
    this.key = key;
    this.catalog = catalog;
    this.defaultText = defaultText;
    this.params = params;
  }

  public String getMessageKey()
  {
    return key;
  }

  public String getMessageCatalog()
  {
    return catalog;
  }

  public String getDefaultMessage()
  {
    return defaultText;
  }

  public Object[] getMessageParameters()
  {
    return params;
  }
}
