package any.common;

import com.ibm.jac.Message;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

/**
 * Writes a collector's trace lines through the host trace, and optionally info, warning and error
 * lines to System.out as well.
 */
public class Logger
{
  private static Logger newest = null;

  private String className;
  private boolean appendToStdout = false;

  public Logger(Object owner)
  {
    // A Class owner logs under its own name; any other object logs under its class's name.
    className = (owner instanceof Class) ? ((Class)owner).getName() : owner.getClass().getName();
    newest = this;
  }

  /**
   * Returns the newest Logger made, so helper classes log as the collector that made it.
   */
  public static Logger getInstance()
  {
    // Before any Logger exists, this makes one named after Logger, which then becomes the newest.
    return (newest != null) ? newest : new Logger(Logger.class);
  }

  public void setAppendToStdout(boolean appendToStdout)
  {
    this.appendToStdout = appendToStdout;
  }

  public void debug(String text)
  {
    write(Level.DEBUG, text);
  }

  public void debug(Throwable e)
  {
    write(Level.DEBUG, e.toString());
  }

  public void info(String text)
  {
    write(Level.INFO, text);
  }

  public void warn(String text)
  {
    write(Level.WARN, text);
  }

  public void error(String text)
  {
    write(Level.ERROR, text);
  }

  public void logCollectorEntryInformation()
  {
    info("Running the " + className + " collector.");
  }

  public void logResultMessages(Message[] messages)
  {
    info("The " + className + " collector returned " + messages.length + " messages.");
    for (int i = 0; i < messages.length; i++)
    {
      debug(messages[i].toString());
    }
  }

  private void write(Level level, String text)
  {
    JL.text(level, className, null, text, null);
    // Debug lines, including each message from logResultMessages, go only to the host trace.
    if (appendToStdout && (level != Level.DEBUG))
    {
      System.out.println(level + ": " + text);
    }
  }
}
