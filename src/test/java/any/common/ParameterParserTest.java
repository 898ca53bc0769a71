/*
 * Drives ParameterParser with a real GenericRegistryKeyV2 whose parameter table is filled by hand,
 * checking boolean conversion, pass-through of strings, default filling and the error for too many
 * values.
 */
package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import win.any.GenericRegistryKeyV2;

public class ParameterParserTest
{
  @Test
  public void cardinalityAndBooleans() throws Exception
  {
    GenericRegistryKeyV2 collector = new GenericRegistryKeyV2();
    Hashtable given = new Hashtable();
    given.put("FLAG", new Vector(Arrays.asList("TRUE")));
    given.put("NAMES", new Vector(Arrays.asList("a", "b")));
    collector.setParameterValues(given);
    ParameterParser parser = new ParameterParser(collector);

    // OTHER is absent, so it gets its default TRUE. FLAG's "TRUE" converts despite its case. NAMES
    // has cardMax 0, so its two values pass.
    Hashtable parsed = parser.parseParameters(new CollectorParameter[] {
      new CollectorParameter("FLAG", collector, 0, 1, 11, Boolean.FALSE),
      new CollectorParameter("NAMES", collector, 1, 0, 10, null),
      new CollectorParameter("OTHER", collector, 0, 1, 11, Boolean.TRUE)
    });
    assertEquals(Arrays.asList(Boolean.TRUE), parsed.get("FLAG"));
    assertEquals(Arrays.asList("a", "b"), parsed.get("NAMES"));
    assertEquals(Arrays.asList(Boolean.TRUE), parsed.get("OTHER"));

    // The same two NAMES values with cardMax 1 make the count check throw, naming the parameter
    // first.
    CollectorException e = assertThrows(CollectorException.class, () -> parser.parseParameters(new CollectorParameter[] {
      new CollectorParameter("NAMES", collector, 0, 1, 10, null)
    }));
    assertEquals("NAMES", e.getMessageParameters()[0]);
  }
}
