/*
 * Validates the values the host handed a collector and gives them types, one declared parameter at
 * a time, in array order. Each parameter takes its values from the collector's table or falls back
 * to its default. Boolean parameters are converted to Boolean, and the value count is then checked
 * against the limits. The first failure throws a CollectorException from the common catalog, and
 * no table is returned.
 */
package any.common;

import com.ibm.jac.CollectorV2;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Checks the parameter values the host gave a collector against the collector's parameters.
 */
public class ParameterParser
{
  private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

  private CollectorV2 collector;

  public ParameterParser(CollectorV2 collector)
  {
    this.collector = collector;
  }

  /**
   * Returns each parameter's name with a Vector of its values: the values given by the host, or
   * the default value when none were given. Boolean values are returned as Boolean.
   */
  public Hashtable parseParameters(CollectorParameter[] parameters) throws CollectorException
  {
    Hashtable parsed = new Hashtable();
    for (int i = 0; i < parameters.length; i++)
    {
      CollectorParameter parameter = parameters[i];
      // The host's table maps a name to a Vector of String values, and a name the host never set
      // gives null here.
      Vector given = (Vector)collector.getParameterValues().get(parameter.name);
      Vector values = new Vector();

      // The default applies both when the name is absent and when its Vector is empty. It is added
      // as is, without the true/false check below. With no default, a missing or empty Vector
      // leaves values empty, so only cardMin can reject it.
      if (((given == null) || given.isEmpty()) && (parameter.defaultValue != null))
      {
        values.add(parameter.defaultValue);
      }
      else if (given != null)
      {
        for (int j = 0; j < given.size(); j++)
        {
          String value = (String)given.get(j);
          if (parameter.type != CollectorParameter.TYPE_BOOLEAN)
          {
            values.add(value);
          }
          else if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
          {
            // Case is ignored, so "TRUE" becomes Boolean.TRUE.
            values.add(Boolean.valueOf(value));
          }
          else
          {
            throw new CollectorException("HCVHC0011E", COMMON_MESSAGE_CATALOG,
                                         "The value {1} of the parameter {0} is not true or false.",
                                         new Object[] { parameter.name, value });
          }
        }
      }

      // The count is taken after defaults are applied. For example, cardMin 1 with nothing given
      // and no default gives size 0 and fails. cardMax 0 skips the upper check, so any number of
      // values passes.
      if ((values.size() < parameter.cardMin) || ((parameter.cardMax != 0) && (values.size() > parameter.cardMax)))
      {
        throw new CollectorException("HCVHC0010E", COMMON_MESSAGE_CATALOG,
                                     "The parameter {0} was given {1} values, which is not an allowed number of values for it.",
                                     new Object[] { parameter.name, "" + values.size() });
      }
      // A parameter is stored only after it passes both checks.
      parsed.put(parameter.name, values);
    }
    return parsed;
  }
}
