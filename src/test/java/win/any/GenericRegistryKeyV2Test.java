/*
 * Runs the collector end to end: each test fills a parameter table as the host would, calls
 * executeV2 and reads either the table rows or the single message returned. Registry data comes
 * from the file read by the RuntimeHelper class under stubs, so expected rows follow that file's
 * contents. The warnings field is set by execute, so it describes only the latest run and must be
 * read after it.
 */
package win.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Runs the collector as the host does, on the sample registry in stubs/registry.txt.
 */
public class GenericRegistryKeyV2Test
{
  /**
   * Rows print as their column values in order, so every row of the Acme key itself starts with
   * this text.
   */
  private static final String ACME = "[HKLM\\SOFTWARE\\Acme, ";

  /** What the last run wrote to System.err: the warnings the collector logged. */
  private String warnings;

  /**
   * Each argument is NAME=value, split at the first '='. A repeated NAME appends another value to
   * the same Vector. No arguments give an empty table, which makes the required KEY fail its count
   * check.
   */
  private Message[] execute(String... parameters)
  {
    GenericRegistryKeyV2 collector = new GenericRegistryKeyV2();
    Hashtable values = new Hashtable();
    for (String parameter : parameters)
    {
      String name = parameter.substring(0, parameter.indexOf('='));
      if (!values.containsKey(name))
      {
        values.put(name, new Vector());
      }
      ((Vector)values.get(name)).add(parameter.substring(name.length() + 1));
    }
    collector.setParameterValues(values);
    // System.err is swapped only for this run and restored in finally, even if executeV2 throws,
    // so later tests print normally.
    PrintStream err = System.err;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setErr(new PrintStream(buffer, true));
    try
    {
      return collector.executeV2();
    }
    finally
    {
      System.setErr(err);
      warnings = buffer.toString();
    }
  }

  /** The table's rows without the column names, sorted, each as "[KEYNAME, VALUENAME, ...]". */
  private List<String> rows(Message[] messages)
  {
    // Exactly one message is expected, the table, so a run that returns an error fails here.
    assertEquals(1, messages.length);
    Vector data = messages[0].getDataVector();
    List<String> rows = new ArrayList<>();
    for (int i = 1; i < data.size(); i++)
    {
      rows.add(Arrays.toString((Object[])data.get(i)));
    }
    // Row order is not checked. Expected lists are written in sorted string order, for example
    // "(DEFAULT)" ahead of "Blob", since '(' sorts before letters.
    Collections.sort(rows);
    return rows;
  }

  @Test
  public void describesItselfToTheHost()
  {
    GenericRegistryKeyV2 collector = new GenericRegistryKeyV2();
    CollectorTable[] tables = collector.getTables();
    assertEquals(1, tables.length);
    List<String> columns = new ArrayList<>();
    for (Object column : tables[0].getColumns())
    {
      columns.add(((CollectorTable.Column)column).getName());
    }
    assertEquals(Arrays.asList("KEYNAME", "VALUENAME", "STRINGVALUE", "NUMERICVALUE", "EXISTS"), columns);
    assertEquals(Arrays.asList("KEY", "FORCE_32_BIT"), collector.getParameters());
    assertEquals(4, collector.getReleaseNumber());
    assertTrue(collector.getDescription().contains("Collects registry key values"));
    assertArrayEquals(new String[] {"Windows"}, collector.getCompatibleOS());
  }

  @Test
  public void literalKeyGivesEveryValue()
  {
    // There is one row per value string. Paths yields three rows, NUMERICVALUE is filled only when
    // the data reads as a number (0x1F gives 31, Blob's 0102 gives null), and the unnamed default
    // value appears as (DEFAULT).
    assertEquals(Arrays.asList(
      ACME + "(DEFAULT), Acme Tools, null, 1]",
      ACME + "Blob, 0102, null, 1]",
      ACME + "Count, 42, 42, 1]",
      ACME + "Flags, 0x1F, 31, 1]",
      ACME + "Notes, first line\nsecond line, null, 1]",
      ACME + "Paths, 12, 12, 1]",
      ACME + "Paths, a, null, 1]",
      ACME + "Paths, b, null, 1]",
      ACME + "Version, 2.5, null, 1]"), rows(execute("KEY=HKLM\\SOFTWARE\\Acme")));
    // A key with no values still gives one row, with null value columns and EXISTS 1.
    assertEquals(Arrays.asList("[HKLM\\SOFTWARE\\Acme\\Empty, null, null, null, 1]"),
                 rows(execute("KEY=HKLM\\SOFTWARE\\Acme\\Empty")));
  }

  @Test
  public void namedValuesReportTheMissingOnes()
  {
    // After the colon comes a comma list of value names. A name that is not found gives a row with
    // EXISTS 0 and a warning, not an error.
    assertEquals(Arrays.asList(ACME + "Missing, null, null, 0]", ACME + "Version, 2.5, null, 1]"),
                 rows(execute("KEY=HKLM\\SOFTWARE\\Acme:Version,Missing")));
    assertTrue(warnings.contains("HCVWA0052W The requested registry value, Missing, was not found."));
    // A doubled colon is a literal colon in the key and a doubled comma a literal comma in a value
    // name. So this asks for key HKLM\SOFTWARE\Odd:Name and value Size,Max.
    assertEquals(Arrays.asList("[HKLM\\SOFTWARE\\Odd:Name, Size,Max, 7, 7, 1]"),
                 rows(execute("KEY=HKLM\\SOFTWARE\\Odd::Name:Size,,Max")));
  }

  @Test
  public void wildcardLevelsWalkEverySubKey()
  {
    // Other\Settings has no Port and WOW6432Node has no Settings: both are skipped silently.
    assertEquals(Arrays.asList("[HKLM\\SOFTWARE\\Acme\\Settings, Port, 8080, 8080, 1]"),
                 rows(execute("KEY=HKLM\\SOFTWARE\\*\\Settings:Port")));
    // Keys that a wildcard reaches but that lack the named value are skipped without any warning.
    assertEquals("", warnings);
    List<String> rows = rows(execute("KEY=HKLM\\SOFTWARE\\Acme\\*"));
    // Twelve rows are Acme's own nine plus one each for Empty, Server and Settings. So a trailing
    // * level yields the parent key's values as well as its subkeys'. Server's Port 0x1F90 reads
    // as 8080.
    assertEquals(12, rows.size());
    assertTrue(rows.containsAll(Arrays.asList(ACME + "Version, 2.5, null, 1]",
                                              "[HKLM\\SOFTWARE\\Acme\\Empty, null, null, null, 1]",
                                              "[HKLM\\SOFTWARE\\Acme\\Server, Port, 0x1F90, 8080, 1]",
                                              "[HKLM\\SOFTWARE\\Acme\\Settings, Port, 8080, 8080, 1]")));
  }

  @Test
  public void missingKeyOrRootGivesANotFoundRow()
  {
    // A missing key gives a row with EXISTS 0 and an HCVWA0051W warning rather than an error, and
    // an unknown root such as HKXX is reported the same way.
    assertEquals(Arrays.asList("[HKLM\\SOFTWARE\\Nope, null, null, null, 0]"), rows(execute("KEY=HKLM\\SOFTWARE\\Nope")));
    assertTrue(warnings.contains("HCVWA0051W"));
    assertEquals(Arrays.asList("[HKXX\\SOFTWARE, null, null, null, 0]"), rows(execute("KEY=HKXX\\SOFTWARE")));
  }

  @Test
  public void inputMistakesGiveErrorMessages()
  {
    // The cases are an empty level from a doubled backslash, a trailing backslash, no KEY at all,
    // and a boolean that is neither true nor false. ids holds the expected id at the same index.
    String[][] cases = {
      {"KEY=HKLM\\\\A"}, {"KEY=HKLM\\A\\"}, {}, {"KEY=HKLM\\SOFTWARE\\Acme", "FORCE_32_BIT=maybe"}
    };
    String[] ids = {"HCVWA0050E", "HCVWA0050E", "HCVHC0010E", "HCVHC0011E"};
    for (int i = 0; i < cases.length; i++)
    {
      Message[] messages = execute(cases[i]);
      assertEquals(1, messages.length);
      // The message text doubles as the assertion message, so a failure shows what came back.
      assertTrue(messages[0].toString(), messages[0].toString().startsWith(ids[i] + " "));
    }
  }

  @Test
  public void force32BitReadsThe32BitView()
  {
    // With FORCE_32_BIT the same key reads from its 32-bit view, where Version holds other data.
    assertEquals(Arrays.asList(ACME + "Version, 1.0-32bit, null, 1]"),
                 rows(execute("KEY=HKLM\\SOFTWARE\\Acme", "FORCE_32_BIT=true")));
  }

  @Test
  public void unparsableHelperOutputGivesTheRegistryError()
  {
    Message[] messages = execute("KEY=HKLM\\SYSTEM\\Broken");
    assertEquals(1, messages.length);
    // When the helper output cannot be parsed, the run ends with the registry reader's own
    // message, filled with the value and key names.
    assertEquals("HCVWU0007E Type was missing for the value NoType in the key HKLM\\SYSTEM\\Broken.", messages[0].toString());
  }

  @Test
  public void messagesAreRenderedFromTheCatalogs() throws Exception
  {
    // The collector's catalog words this error otherwise than the default text it passes along.
    assertEquals("HCVWA0050E The parameter value specified, HKLM\\Soft*ware, is not a valid registry key.",
                 execute("KEY=HKLM\\Soft*ware")[0].toString());
    // Every quoted HCVWU id in RegistryKey's source must have a catalog entry starting with that
    // id. The path is relative, so the test must run from the project root.
    ResourceBundle bundle = ResourceBundle.getBundle("win.utils.WinRegistryMessages");
    String source = new String(Files.readAllBytes(Paths.get("src/main/java/win/utils/RegistryKey.java")), "UTF-8");
    Matcher ids = Pattern.compile("\"(HCVWU\\d{4}E)\"").matcher(source);
    while (ids.find())
    {
      assertTrue(bundle.getString(ids.group(1)).startsWith(ids.group(1) + " "));
    }
  }

  @Test
  public void patternGrammar() throws Exception
  {
    GenericRegistryKeyV2 collector = new GenericRegistryKeyV2();
    // Commas separate names and a doubled comma is a literal one, so "a,,b,c," gives "a,b", "c"
    // and a trailing empty name. An empty string still gives one empty name.
    assertEquals(Arrays.asList("a,b", "c", ""), collector.parseValues("a,,b,c,"));
    assertEquals(Arrays.asList(""), collector.parseValues(""));

    StringBuffer key = new StringBuffer();
    Vector values = new Vector();
    // The same holders are reused: the second call replaces the key text instead of appending to
    // it, and empties the values left over from the first call.
    collector.extractPartsKeyValues("HKLM\\A::B:x", key, values);
    assertEquals("HKLM\\A:B", key.toString());
    assertEquals(Arrays.asList("x"), values);
    collector.extractPartsKeyValues("HKLM\\A::B", key, values);
    assertEquals("HKLM\\A:B", key.toString());
    assertTrue(values.isEmpty());

    // A lone * level becomes an empty string and ** within a level keeps one literal *. A single *
    // inside a name is rejected, as the Soft*ware case above shows.
    assertEquals(Arrays.asList("HKLM", "", "a*b"), collector.splitKeyPattern("HKLM\\*\\a**b"));
  }
}
