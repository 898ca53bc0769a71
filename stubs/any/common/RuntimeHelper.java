/*
 * Stand-in for starting the native Windows registry helpers GetRegistryNameValues.exe,
 * GetRegistrySubKeys.exe and GetRegistryKeyClassName.exe, which cannot run here. It answers them in
 * this JVM from a registry file (system property registry.file, default stubs/registry.txt), read on
 * each call. A line [FULL\KEY\PATH] starts a key; the lines under it are the key's body in the
 * helpers' own line form: !C=class, then !N=name, !T=type, !V=data and continuation lines, or !E=.
 */
package any.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RuntimeHelper
{
  private static final String NAME_VALUES = "GetRegistryNameValues.exe";
  private static final String SUB_KEYS = "GetRegistrySubKeys.exe";
  private static final String CLASS_NAME = "GetRegistryKeyClassName.exe";
  // Each root as a pair: short name, full name.
  private static final String[] ROOTS = {"HKLM", "HKEY_LOCAL_MACHINE", "HKCU", "HKEY_CURRENT_USER",
    "HKCR", "HKEY_CLASSES_ROOT", "HKU", "HKEY_USERS", "HKCC", "HKEY_CURRENT_CONFIG"};

  public static Process exec(String command, String[] envp, boolean force32Bit) throws IOException
  {
    if (!command.equals(NAME_VALUES) && !command.equals(SUB_KEYS) && !command.equals(CLASS_NAME))
    {
      throw new IOException("Cannot run " + command);
    }
    return new HelperProcess(command, force32Bit);
  }

  /**
   * Collects what the caller writes, and answers when the caller first asks for the output.
   */
  private static class HelperProcess extends Process
  {
    private String command;
    private boolean force32Bit;
    private ByteArrayOutputStream stdin = new ByteArrayOutputStream();
    private InputStream stdout = null;
    private int returnCode = 0;

    HelperProcess(String command, boolean force32Bit)
    {
      this.command = command;
      this.force32Bit = force32Bit;
    }

    /**
     * Unlike a real Process, whose output stream feeds a running program, bytes are only kept here
     * and are read once, when output is first asked for. Anything written after that is never
     * seen.
     */
    public OutputStream getOutputStream()
    {
      return stdin;
    }

    public InputStream getInputStream()
    {
      if (stdout == null)
      {
        try
        {
          stdout = new ByteArrayInputStream(answer());
        }
        catch (IOException e)
        {
          throw new UncheckedIOException(e);
        }
      }
      return stdout;
    }

    /**
     * A real Process gives the program's standard error stream, but this always gives a new empty
     * stream.
     */
    public InputStream getErrorStream()
    {
      return new ByteArrayInputStream(new byte[0]);
    }

    /**
     * java.lang.Process.waitFor blocks until the program ends, but this builds the whole answer at
     * once and returns its code.
     */
    public int waitFor()
    {
      getInputStream();
      return returnCode;
    }

    /**
     * java.lang.Process.exitValue throws IllegalThreadStateException while the program runs, but
     * this never does, since it answers first.
     */
    public int exitValue()
    {
      return waitFor();
    }

    /**
     * Does nothing, unlike Process.destroy, as no operating-system process exists.
     */
    public void destroy()
    {
    }

    private byte[] answer() throws IOException
    {
      // The strings written are UTF-16LE, each ended by a zero character: an optional "-values",
      // the root, then the path.
      List<String> args = new ArrayList<>(Arrays.asList(new String(stdin.toByteArray(), StandardCharsets.UTF_16LE).split("\0", -1)));
      boolean withValues = command.equals(SUB_KEYS) && args.get(0).equals("-values");
      if (withValues)
      {
        args.remove(0);
      }
      String root = null;
      for (int i = 0; i < ROOTS.length; i++)
      {
        if (ROOTS[i].equalsIgnoreCase(args.get(0)))
        {
          root = ROOTS[i | 1];
        }
      }
      if (root == null)
      {
        returnCode = -5;
        return new byte[0];
      }
      String path = (args.size() > 1) ? args.get(1) : "";
      if (force32Bit && root.equals("HKEY_LOCAL_MACHINE") && path.toUpperCase().matches("SOFTWARE(\\\\.*)?"))
      {
        path = path.substring(0, 8) + "\\WOW6432Node" + path.substring(8);
      }
      String key = (path.length() == 0) ? root : root + "\\" + path;

      Map<String, List<String>> registry = readRegistry();
      Map<String, String> subKeys = new LinkedHashMap<>();
      boolean exists = path.length() == 0;
      for (String name : registry.keySet())
      {
        if (name.equalsIgnoreCase(key))
        {
          exists = true;
        }
        else if (name.toLowerCase().startsWith(key.toLowerCase() + "\\"))
        {
          exists = true;
          String subKey = name.substring(key.length() + 1).split("\\\\")[0];
          subKeys.putIfAbsent(subKey.toLowerCase(), subKey);
        }
      }
      if (!exists)
      {
        returnCode = -6;
        return new byte[0];
      }

      StringBuffer out = new StringBuffer("\uFEFF");
      if (command.equals(CLASS_NAME))
      {
        String className = "";
        for (String line : body(registry, key))
        {
          className = line.startsWith("!C=") ? line.substring(3) : className;
        }
        out.append("!C=").append(className).append("\r\n");
      }
      else if (command.equals(NAME_VALUES))
      {
        appendValues(out, body(registry, key));
      }
      else
      {
        for (String subKey : subKeys.values())
        {
          out.append(withValues ? "!K=" : "").append(subKey).append("\r\n");
          if (withValues)
          {
            appendValues(out, body(registry, key + "\\" + subKey));
          }
        }
      }
      // The "Unicode" encoder writes its own byte-order mark ahead of the one above.
      return out.toString().getBytes("Unicode");
    }

    private static void appendValues(StringBuffer out, List<String> body)
    {
      for (String line : body)
      {
        if (!line.startsWith("!C="))
        {
          out.append(line).append("\r\n");
        }
      }
    }

    private static List<String> body(Map<String, List<String>> registry, String key)
    {
      for (Map.Entry<String, List<String>> entry : registry.entrySet())
      {
        if (entry.getKey().equalsIgnoreCase(key))
        {
          return entry.getValue();
        }
      }
      return new ArrayList<>();
    }

    private static Map<String, List<String>> readRegistry() throws IOException
    {
      Map<String, List<String>> registry = new LinkedHashMap<>();
      List<String> body = null;
      for (String line : Files.readAllLines(Paths.get(System.getProperty("registry.file", "stubs/registry.txt")), StandardCharsets.UTF_8))
      {
        if (line.startsWith("[") && line.endsWith("]"))
        {
          body = new ArrayList<>();
          registry.put(line.substring(1, line.length() - 1), body);
        }
        else if ((body != null) && (line.trim().length() > 0))
        {
          body.add(line);
        }
      }
      return registry;
    }
  }
}
