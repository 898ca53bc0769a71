package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

/**
 * An error that ends a collector run; it is returned to the host as the collector's error message.
 */
public class CollectorException extends LocalizedException
{
  public CollectorException(String key, String catalog, String defaultText, Object[] params)
  {
    super(key, catalog, defaultText, params);
  }

  /**
   * Returns one message, built by the collector from this exception's id, catalog, default text
   * and parameters.
   */
  public Message[] getErrorMessages(CollectorV2 collector)
  {
    return new Message[] {collector.errorMessage(getMessageKey(), getMessageCatalog(), getDefaultMessage(), getMessageParameters())};
  }
}
