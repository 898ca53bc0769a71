/*
 * Supplies the message texts for the registry key collector as a ListResourceBundle, whose name
 * equals that collector's class name plus "Messages", the catalog it passes with HCVWA0050E,
 * HCVWA0051W and HCVWA0052W when it logs warnings or throws. Each entry pairs a lookup key with
 * its text.
 */
package win.any;

import java.util.ListResourceBundle;

public class GenericRegistryKeyV2Messages extends ListResourceBundle
{
  private final static String COPYRIGHT = "IBM Confidential OCO Source Materials " +
                                          "5724-F82 " +
                                          "(C) Copyright IBM Corp. 2003, 2004 " +
                                          "The source code for this program is not published " +
                                          "or otherwise divested of its trade secrets, " +
                                          "irrespective of what has been deposited with the " +
                                          "U.S. Copyright Office.";

  /**
   * Must stay equal to this class's fully qualified name, since the collector builds its catalog
   * name from its own class name.
   */
  public static final String CLASS_NAME = "win.any.GenericRegistryKeyV2Messages";

  public static final String description = "description";

  /**
   * Each message id is both the lookup key and the first word of its own text.
   */
  public static final String HCVWA0050E = "HCVWA0050E";
  public static final String HCVWA0051W = "HCVWA0051W";
  public static final String HCVWA0052W = "HCVWA0052W";

  public Object[][] getContents ()
  {
    return contents_;
  }

  /**
   * The placeholders {0}, {1} and {2} are filled in order from the collector's arguments: the key,
   * value or pattern, then the collector name, then the method name.
   */
  private static final Object[][] contents_ =
  {
    {
      description,
      "Description: Collects registry key values.\n" +
      "Registry key: [specified as input]"
    },
    {
      HCVWA0050E,
      HCVWA0050E + " The parameter value specified, {0}, is not a valid registry key."
    },
    {
      HCVWA0051W,
      HCVWA0051W + " The requested registry key, {0}, was not found. The error " +
      "occurred while running the {1} collector. The method that was running " +
      "when the exception occurred was: {2}."
    },
    {
      HCVWA0052W,
      HCVWA0052W + " The requested registry value, {0}, was not found. The error " +
      "occurred running the {1} collector. The method that was running " +
      "when the exception occurred was: {2}."
    }
  };
}
