/*
 * Stand-in for the host client: RunCollector <collector class> [NAME=value ...] creates the
 * collector, hands it the parameter values (a NAME given twice gives two values), calls executeV2()
 * and prints each returned message.
 */
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Hashtable;
import java.util.Vector;

public class RunCollector
{
  public static void main(String[] args) throws Exception
  {
    CollectorV2 collector = (CollectorV2)Class.forName(args[0]).newInstance();
    Hashtable values = new Hashtable();
    for (int i = 1; i < args.length; i++)
    {
      String name = args[i].substring(0, args[i].indexOf('='));
      if (!values.containsKey(name))
      {
        values.put(name, new Vector());
      }
      ((Vector)values.get(name)).add(args[i].substring(name.length() + 1));
    }
    collector.setParameterValues(values);
    Message[] messages = collector.executeV2();
    for (int i = 0; i < messages.length; i++)
    {
      System.out.println(messages[i]);
    }
  }
}
