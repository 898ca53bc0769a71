package win.any;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.Logger;
import any.common.ParameterParser;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import win.utils.NoSuchKeyException;
import win.utils.NoSuchValueException;
import win.utils.RegistryException;
import win.utils.RegistryKey;
import win.utils.RegistryValue;

/**
 * A collector that collects registry key values
 * using the registry key parameter.
 */
public class GenericRegistryKeyV2 extends CollectorV2 
{
  private static final int RELEASE = 4;
  private static final String[] TABLENAME = {"WIN_REGISTRY_KEY_V2"};
  private static final String DESCRIPTION = "Description: Collects registry key values. \n Registry Key: [specified as input]";

  private static final String[] PARAMETERS = {
    "KEY",
    "FORCE_32_BIT"
  };

  private final String COLLECTOR_NAME = getClass().getName();
  private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
  private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

  private static final int KEYNAME_LENGTH = 1024;
  private static final int VALUENAME_LENGTH = 256;
  private static final int STRINGVALUE_LENGTH = 3000;

  /*
   * Column(name, java.sql.Types type, int width)
   */
  private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
    {
      // KEYNAME
      new CollectorV2.CollectorTable.Column("KEYNAME",java.sql.Types.VARCHAR, KEYNAME_LENGTH),
      // VALUENAME
      new CollectorV2.CollectorTable.Column("VALUENAME",java.sql.Types.VARCHAR, VALUENAME_LENGTH),
      // STRINGVALUE
      new CollectorV2.CollectorTable.Column("STRINGVALUE",java.sql.Types.VARCHAR, STRINGVALUE_LENGTH),
      // NUMERICVALUE
      new CollectorV2.CollectorTable.Column("NUMERICVALUE",java.sql.Types.BIGINT, 0),
      // EXISTS
      new CollectorV2.CollectorTable.Column("EXISTS",java.sql.Types.SMALLINT, 0)
    }
  };

  private static final String[] COMPATIBLE_OS = {"Windows"};
  private Logger log = new Logger(this);

  private static final String EXISTS = "1";
  private static final String NOT_EXISTS = "0";
  private static final String DEFAULT_FOUND = "(default)";
  private static final String DEFAULT_RETURNED = "(DEFAULT)";

  boolean isForce32Bit = false;

  public GenericRegistryKeyV2()
    {
        super();
    }

  /**
   * getTables() 
   *
   * @return CollectorV2.CollectorTable[]
   */
  public CollectorTable[] getTables() 
  {
      CollectorTable[] tables = new CollectorTable[TABLENAME.length];
      for (int i = 0; i < TABLENAME.length; i++)
      {
        tables[i] = new CollectorTable(TABLENAME[i]);
        for (int j = 0; j < TABLE_DEFINITION[i].length; j++)
        {
          tables[i].addColumn(TABLE_DEFINITION[i][j]);
        }
      }
      return tables;
  }

  /**
   * Returns the release number of this collector. Returns 4 for this collector.
   *
   * @return int - release number of this collector.
   */
  public int getReleaseNumber()
  {
    return RELEASE;
  }

  /**
   * Returns a description of the collector and what it does.
   *
   * @return a description of the collector
   */
  public String getDescription()
  {
      return DESCRIPTION;
  }

  /**
   * Returns a vector of parameters for this collector.
   *
   * @return Vector- List of the collector parameters
   */
  public Vector getParameters()
  {
      Vector params = new Vector();
      params.addAll(Arrays.asList(PARAMETERS));
      return params;
  }

  /**
   * Returns the list of compatible operating systems for the collector.
   *
   * @return List of compatible operating systems
   */
  public String[] getCompatibleOS()
  {
    return COMPATIBLE_OS;
    }

  /**
   * executeV2 - Returns registry configuration information for the specified
   * registry key patterns and values.
   * <p>
   * Depending on the sort of value, the returned information may be in either
   * the stringvalue or numericvalue fields.
   * </p> 
   * <p>The exists field contains a constant to indicate if the specified
   * registry key was found. 1 = exists, 0 = not found</p>
   * 
   * @return Message[] - collector return table information
   */
  public Message[] executeV2()
  {
    Message[] result = null;

    log.setAppendToStdout(true);
    log.logCollectorEntryInformation();
    try
    {
      result = internalExecute();
    }
    catch (CollectorException e)
    {
      stackTrace(e, this, "executeV2()");
      exit(this, "executeV2()");
      return e.getErrorMessages(this);
    }
    catch (Exception e)
    {
      stackTrace(e, this, "executeV2()");
      exit(this, "executeV2()");
      return new Message[] {errorMessage("HCVHC0000E",COMMON_MESSAGE_CATALOG,
                            "The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}",
                            new Object[] { COLLECTOR_NAME, "executeV2()", e.getClass().getName() })};
    }
    catch (Throwable e)
    {
      stackTrace(e, this, "executeV2()");
      exit(this, "executeV2()");
      return new Message[] {errorMessage("HCVHC0000E",COMMON_MESSAGE_CATALOG,
                            "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
                            new Object[] { COLLECTOR_NAME, "executeV2()", e.getClass().getName() })};
    }
    log.logResultMessages(result);
    exit(this, "executeV2()");
    return result;
  }

  private Message[] internalExecute() throws CollectorException
  {
      String methodName = "internalExecute()";
      entry(this, methodName);

      CollectorTable[] tables = getTables();

      Vector[] v_col_list = new Vector[TABLENAME.length];
      Message[] messages = new Message[TABLENAME.length];

      for (int i=0; i < TABLENAME.length; i++)
      {
        messages[i] = new Message(TABLENAME[i]);
        v_col_list[i] = tables[i].getColumns();
        String[] column_names = new String[v_col_list[i].size()];

        for (int j=0; j < v_col_list[i].size(); j++)
        {
          column_names[j] = ((CollectorTable.Column)v_col_list[i].elementAt(j)).getName();
        }

        messages[i].getDataVector().addElement(column_names);
      }

      ParameterParser parser = new ParameterParser(this);
      Hashtable keys = parser.parseParameters(new CollectorParameter[] {
        /*
              * Parameter(java.lang.String name,
              *   AbstractCollector collector, int card_Min, int card_Max, int paramtype,
              *   java.lang.Object defaultValue)
              */
          new CollectorParameter(PARAMETERS[0], this, 1, 0, 10, null),
          new CollectorParameter(PARAMETERS[1], this, 0, 1, 11, new Boolean(false))
      });

      this.isForce32Bit = ((Boolean)((Vector)keys.get(PARAMETERS[1])).get(0)).booleanValue();
      
      Vector patternKeys = (Vector)keys.get(PARAMETERS[0]);

      for (int i=patternKeys.size()-1; i>=0; i--)
      {
        String key = (String)patternKeys.get(i);
        if ((key == null) || (key.trim().length() == 0))
        {
          patternKeys.remove(i);
        }
      }

      Vector rows = messages[0].getDataVector();
      for (Enumeration patternKeysEnum = patternKeys.elements(); patternKeysEnum.hasMoreElements();)
      {
        processPatternKey((String)patternKeysEnum.nextElement(), rows);
      }

      exit(this, methodName);
      return messages;
  }

  /**
   * Checks whether the character at position index is immediately followed
   * by the same character.
   *
   * @return boolean
   */
  public boolean hasFollower(String key, int index)
  {
    String methodName = "hasFollower(String, int)";
    entry(this, methodName);

    int len = key.length();
    char sign = key.charAt(index);

    if (index == len-1)
    {
      // It has no next
      exit(this, methodName);
      return false;
    }

    exit(this, methodName);
    return (key.charAt(index+1) == sign);
  }

  /**
   * Splits the string c into values at single commas. A pair of
   * consecutive commas stands for one literal comma inside a value.
   */
  public Vector parseValues(String c)
  {
    String methodName = "parseValues(String)";
    entry(this, methodName);

    log.debug("Parsing values string '"+c+"'.");
    Vector values = new Vector();

    int len = c.length();
    if (len == 0)
    {
      // An empty string still yields one empty value, so "key:" asks for the value whose name is
      // empty rather than for all values.
      values.add("");
      exit(this, methodName);
      return values;
    }

    // copyStart marks the first character of c not yet copied into buffer, so every append copies
    // c from copyStart up to the current position.
    int copyStart = 0;
    StringBuffer buffer = new StringBuffer();

    for (int i=0; i<len; i++)
    {
      if (c.charAt(i) == ',')
      {
        // Peek at the character after the comma; the loop's own increment then moves past it when
        // it forms a pair.
        i++;

        if ((i >= len) || (c.charAt(i) != ','))
        {
          // This comma goes alone
          values.add(buffer.toString());
          buffer.delete(0, buffer.length());
          // For a single comma i already points past it, so the next value starts at i; the
          // decrement below undoes the peek so that character is scanned next.
          copyStart = i;
          i--;
        }
        else
        {
          // Two consecutive commas: write all part of c that weren't parsed yet,
          // but skip one comma, since they form a pair
          buffer.append(c.substring(copyStart, i));
          // Skip the second comma of the pair. For "a,,b,c" the values are "a,b" and "c".
          copyStart = i+1;
        }
      }
      else
      {
        // Process this character
        buffer.append(c.substring(copyStart, i+1));
        copyStart=i+1;
      }
    }

    // Process the tail
    values.add(buffer.toString());

    exit(this, methodName);
    return values;
  }

  /**
   * Separates the key part and the values from the pattern. The first single
   * colon ends the key part; double colons stand for a literal colon in the key.
   * The text after the single colon is split into values by parseValues.
   *
   * @param pattern String containing the full pattern including multiple values
   * @param keyPartPattern receives the key part of the pattern
   * @param values receives the values separated
   */
  public void extractPartsKeyValues(String pattern, StringBuffer keyPartPattern, Vector values)
  {
    String methodName = "extractPartsKeyValues(String, StringBuffer, Vector)";
    entry(this, methodName);

    /*
     * Current position to continue the search for ':'
     */
    int posSep = -1;

    /*
     * During the extraction, double colons found are
     * converted to single colons in the key pattern.
     * colonsRemoved keeps the difference between the position
     * in the pattern and the key pattern. It is
     * checked to maintain correctness of searches
     * and append operations
     */
    int colonsRemoved = 0;

    /*
     * Clear last results from caller and initialize
     * key pattern with pattern
     */
    keyPartPattern.delete(0, keyPartPattern.length());
    keyPartPattern.append(pattern);

    do
    {
      /*
       * Search next colon from current point
       */
      posSep = pattern.indexOf(':', posSep+1);

      if (posSep != -1)
      {
        if (hasFollower(pattern, posSep))
        {
          // Process the substring pattern
          keyPartPattern.delete(posSep-colonsRemoved, posSep-colonsRemoved+1);
          colonsRemoved++;

          // Continue the search
          posSep++;
        }
        else
        {
          // Do full processing to the tail
          keyPartPattern.delete(posSep-colonsRemoved, pattern.length()-colonsRemoved);

          values.addAll(parseValues(pattern.substring(posSep+1)));

          break;
        }
      }
    }
    while (posSep != -1);

    // No single colon was found, so the pattern names only a key and values stays empty, meaning
    // all values of the key.
    if (posSep == -1)
    {
      values.clear();
    }

    log.debug("Pattern '"+pattern+"' separated to key: '"+keyPartPattern+"', pattern: '"+values+"'.");

    exit(this, methodName);
    return;
  }

  /**
   *  Split the registry key pattern into its individual parts at
   *  backslashes. A part consisting of a single '*' is returned as an
   *  empty string, meaning all subkeys. Inside other parts, '**' stands
   *  for a literal '*'; a single '*' makes the pattern invalid.
   *
   *  @param key String containing registry key to be opened.
   *  @return Vector containing the individual parts of the key
   */
  public Vector splitKeyPattern(String key) throws CollectorException
  {
    String methodName = "splitKeyPattern(String)";
    entry(this, methodName);

    log.debug("Splitting key path '"+key+"'");

    Vector keyParts = new Vector();
    // posSep is the start of the current part; it becomes 0 after the last part because posNext is
    // then -1, which ends the loop.
    int posSep = 0;
    do
    {
      int posNext = key.indexOf('\\', posSep);
      String part;

      if (posNext != -1)
      {
        // Extract the part
        part = key.substring(posSep, posNext);
      }
      else
      {
        // This is the last part
        part = key.substring(posSep);
      }

      StringBuffer partKeyPattern = new StringBuffer(part);

      // Set the next token
      posSep = posNext + 1;

        // A part that is exactly "*" is stored as the empty string; later code treats an empty
        // part as "every subkey at this level".
        if ("*".equals(part))
      {
        //this is an all subkeys wildcard
        part = "";

                log.debug("Key part: '"+part+"'");
        keyParts.add(part);
      }
      else
      {
        int keySeparator = -1;
        // asterisksRemoved counts the asterisks already removed, keeping positions in partKeyPattern
        // in step with part, as in extractPartsKeyValues.
        int asterisksRemoved = 0;

        do
        {
          keySeparator = part.indexOf('*', keySeparator+1);

          if (keySeparator != -1)
          {        
            // A "**" pair becomes one literal '*'; any unpaired '*' inside a longer part is
            // rejected, so partial-name wildcards such as "Soft*" are not supported.
            if (hasFollower(part, keySeparator))
            {
              // Process the substring pattern
              partKeyPattern.delete(keySeparator-asterisksRemoved, keySeparator-asterisksRemoved+1);
              asterisksRemoved++;

              // Continue the search
              keySeparator++;
            }
            else
            {
              CollectorException er = new CollectorException("HCVWA0050E", 
                                                             COLLECTOR_MESSAGE_CATALOG, 
                                                             "The parameter value specified, {0}, is not a valid pattern of registry key.", 
                                                             new Object[] { key });

              stackTrace(er, this, methodName);
              exit(this,methodName);
              throw er;
            }
          }
        }
        while (keySeparator != -1);

                log.debug("Key part: '"+partKeyPattern+"'.");
        keyParts.add(partKeyPattern.toString());
      }
    }
    while (posSep != 0);

    exit(this, methodName);
    return keyParts;
  }

  /**
   * Processes the registy key with the given values. If values is empty, the full values list of
   * the registry key will be considered. Else, only the values within the given list will be 
   * considered.
   *
   * @param patternKey Key pattern to be searched
   * @param rows receives the rows for the found registry keys and values
   */
  public void processPatternKey(String patternKey,
                                Vector rows) throws CollectorException
  {
    String methodName = "processPatternKey(String, Vector)";
    entry(this, methodName);
    log.info("Processing pattern \""+patternKey+"\".");

    // Separate key and values (if any)
    StringBuffer keyPattern = new StringBuffer();
    Vector values = new Vector();
    extractPartsKeyValues(patternKey, keyPattern, values);

    String pattern = keyPattern.toString();
    // An empty part between or around backslashes is rejected here, because splitKeyPattern would
    // otherwise turn it into an empty string and treat it as the "*" wildcard.
    if ((pattern.indexOf("\\\\") != -1) || pattern.endsWith("\\") || pattern.startsWith("\\"))
    {
      CollectorException e = new CollectorException("HCVWA0050E", COLLECTOR_MESSAGE_CATALOG, "The parameter value specified, {0}, is not a valid pattern of registry key.", new Object[] { patternKey });
      log.error("The parameter value specified, "+patternKey+", is not a valid pattern of registry key.");
      exit(this, methodName);
      throw e;
    }
    // Separate the keys
    Vector keys = splitKeyPattern(pattern);

    // Process the whole subtree
    String basePath = (String)keys.get(0);

    // wildcard starts false and turns true once any "*" level has been expanded; it then
    // suppresses not-found rows for keys and values below it.
    processSubtree(new RegistryKey(basePath, isForce32Bit), basePath, keys, 0, values, false, rows);

    exit(this, methodName);
  }

  private void processSubtree(RegistryKey parentKey,
                              String parentPath,
                              Vector keyParts,
                              int keyPartIndex,
                              Vector values,
                              boolean wildcard,
                              Vector rows) throws CollectorException
  {
    String methodName = "processSubtree(RegistryKey, Vector, int, Vector, boolean, Vector)";
    entry(this, methodName);

    // Cut to the KEYNAME column width so rows fit the table; the shortened path is also the one
    // passed to child levels.
    if ((parentPath != null) && (parentPath.length() > KEYNAME_LENGTH))
    {
      parentPath = parentPath.substring(0, KEYNAME_LENGTH);
    }

    log.debug("Processing subtree of "+parentPath+".");

    try
    {
      // The last part has been reached, so rows are produced only for the key that matches the
      // full pattern.
      if (keyPartIndex+1 == keyParts.size())
      {
        // This is the last part of the key
        // Just process it
        processKey(parentKey, parentPath, values, rows, wildcard);
      }
      else
      {
        // Process this key part
        if (notWildcardAndExactlyOneWildcardAfter(keyPartIndex, keyParts))
        {
          processKey(parentKey, parentPath, values, rows, wildcard);
        }

        // Check if the part is singular wildcard
        String path = (String)keyParts.get(keyPartIndex+1);
        // An empty part is the "*" wildcard: recurse into every existing subkey, and do not try to
        // open a subkey named "".
        if (path.length() <= 0)
        {
          // Process all keys, still considering wildcard
          for(Enumeration keys = parentKey.getSubKeys(); keys.hasMoreElements();)
          {
            RegistryKey subkey = (RegistryKey)keys.nextElement();
            processSubtree(subkey, parentPath+"\\"+subkey.getName(), keyParts, keyPartIndex+1, values, true, rows);
          }
          // Return straight away; the exit trace call is skipped on this path.
          return;
        }

        try
        {
          // Process the subkey
          RegistryKey subkey = parentKey.getSubKey(path);
          processSubtree(subkey, parentPath+"\\"+path, keyParts, keyPartIndex+1, values, wildcard, rows);
        }
        catch (NoSuchKeyException e) 
        {
          // A key missing beneath a wildcard level is silently skipped; only a missing key on a
          // fully literal path produces a not-found row.
          if (!wildcard) {
            String message = (String)e.getMessageParameters()[0];
            
            // If the exception does not name the parent key, or names a path without a backslash,
            // the reported path is rebuilt from the pattern parts up to the first wildcard.
            if (!message.equals(parentKey.getFullName()) || message.indexOf('\\') < 0)
            {
              // Report the key path up to the first wildcard part
              path = (String)keyParts.get(0);
              for(int i=0; (i+1 < keyParts.size()) && (((String)keyParts.get(i+1)).length() != 0); i++)
              {
                path += "\\"+ keyParts.get(i+1);
              }
              message = path;
            } 
            logMessage("HCVWA0051W",COLLECTOR_MESSAGE_CATALOG, "The requested registry key, {0}, was not found.  The error occurred while running the {1} collector. The method that was running when the exception occurred was: {2}.", new Object[] { message, COLLECTOR_NAME, methodName });
            rows.add(new Object[] {message, null, null, null, NOT_EXISTS});

            log.info("The requested registry key, "+message+", was not found.  The error "+
                     "occurred while running the "+COLLECTOR_NAME+" collector. The method "+
                     "that was running when the exception occurred was: "+methodName+".");

            // Log the underlying cause exception stacktrace
            log.debug(e);

            exit(this, methodName);
            return;
          }
        }
      }
      return;
    }
    catch(NoSuchKeyException e)
    {
      String message = (String)e.getMessageParameters()[0];
      logMessage("HCVWA0051W",COLLECTOR_MESSAGE_CATALOG, "The requested registry key, {0}, was not found.  The error occurred while running the {1} collector. The method that was running when the exception occurred was: {2}.", new Object[] { message, COLLECTOR_NAME, methodName });
      rows.add(new Object[] {message, null, null, null, NOT_EXISTS});

      log.info("The requested registry key, "+message+", was not found.  The error "+
               "occurred while running the "+COLLECTOR_NAME+" collector. The method "+
               "that was running when the exception occurred was: "+methodName+".");

      // Log the underlying cause exception stacktrace
      log.debug(e);

      exit(this, methodName);
      return;
    }
    catch (RegistryException e)
    {
      // Log the error and rethrow it as a collector exception
      logMessage(e.getMessageKey(), e.getMessageCatalog(), e.getDefaultMessage(), e.getMessageParameters());

      CollectorException newException = new CollectorException(e.getMessageKey(), e.getMessageCatalog(), e.getDefaultMessage(), e.getMessageParameters());

      stackTrace(e, this, methodName);
      exit(this, methodName);
      throw newException;
    }
  }

  /**
   * True when the current part is literal and the only remaining part is a final "*", such as
   * "A\B\*" at the part "B".
   */
  private boolean notWildcardAndExactlyOneWildcardAfter(int keyPartIndex, Vector keyParts)
  {
    String part = (String)keyParts.get(keyPartIndex);
    String nextPart = (String)keyParts.get(keyPartIndex+1);
    boolean nextTailNotExists = ((keyPartIndex+2)==keyParts.size());
    return (part.length()>0 && nextPart.length()==0 && nextTailNotExists);
  }

  private void processKey(RegistryKey key, 
                          String path, 
                          Vector patternValues, 
                          Vector rows, 
                          boolean wildcard) throws RegistryException, CollectorException
  {
    String methodName = "processKey(RegistryKey, Vector, Vector, boolean)";
    entry(this, methodName);

    log.debug("Processing key '"+path+"' with values '"+patternValues+"'.");

    /* if the subkey has no values skip the details of the value types
     *  In the case that values were provided by the caller and this key
     *  pattern was wildcarded, don't add this key to the results.
     */
    if (key.getNumberValues() == 0)
    {
      log.debug("No values for key found in registry.");
      if (patternValues.size() == 0)
      {
        log.debug("No explicitly values given to search.");
        rows.add(new Object[] {path, null, null, null, EXISTS});
        exit(this, methodName);
        return;
      }
      else
      {
        log.debug("Values explicitly given to search.");

        // Under a wildcard, a key with no values is dropped when particular values were requested;
        // on a literal path it goes on so each requested value is reported as not found.
        if (wildcard)
        {
          log.debug("Key pattern wildcarded - skipping row generating.");
          exit(this, methodName);
          return;
        }
        else
        {
          log.debug("Key pattern not wildcarded - go to regular processing.");
        }
      }
    }
    // Process the values (leaves)
    log.debug("Values for key found in registry.");

    if (patternValues.isEmpty())
    {
      log.debug("No explicitly values given to search.");
      for(Enumeration e2=key.valueElements(); e2.hasMoreElements();)
      {
        // Each existing value is listed with valueWasSetByUser false, so its name is taken from
        // the registry.
        processValue(key, path, (String)e2.nextElement(), false, rows, wildcard);
      }
    }
    else
    {
      log.debug("Values explicitly given to search.");
      for(int i=0; i<patternValues.size(); i++)
      {
        processValue(key, path, (String)patternValues.get(i), true, rows, wildcard);
      }
    }
    exit(this, methodName);
    return;
  }

  private void processValue(RegistryKey key, 
                            String path, 
                            String v, 
                            boolean valueWasSetByUser,
                            Vector rows, 
                            boolean wildcard) throws NoSuchKeyException,RegistryException
  {
    String methodName = "processValue(RegistryKey, String, Vector, boolean)";
    entry(this, methodName);

    log.debug("Trying to process value '"+v+"'.");

    RegistryValue value;
    try
    {
      value = key.getValue(v);
      if (!valueWasSetByUser)
      {
        //assign the proper value (it should be the same, but..)
        v = value.getName();
      }
      // The registry's "(default)" name is reported as "(DEFAULT)"; a user-given "(default)" is
      // changed the same way.
      if (DEFAULT_FOUND.equals(v))
      {
        v = DEFAULT_RETURNED;
      }
    }
    catch(NoSuchValueException e)
    {
      // This error should be recoverable - but the error
      // should be logged so the user knows the value was not found
      log.debug("Value '"+v+"' not found for key '"+path+"'");

      // Log informational message and continue processing for this key
      if (!wildcard)
      {
        logMessage("HCVWA0052W",COLLECTOR_MESSAGE_CATALOG, 
                   "The requested registry value, {0}, was not found. The error occurred running the {1} collector. The method that was running when the exception occurred was: {2}.", 
                   new Object[] { v, COLLECTOR_NAME, "processKey()" });
        rows.add(new Object[] {path, v, null, null, NOT_EXISTS});
        exit(this, methodName);
        return;
      }

      exit(this, methodName);
      return;
    }

    // The type is looked up with the name before truncation, so truncating v below does not affect
    // the lookup.
    String type = key.getType(v);
    String uneditedData = value.getData();
    String data = uneditedData;

    if ((v != null) && (v.length() > VALUENAME_LENGTH))
    {
      v = v.substring(0,VALUENAME_LENGTH);
    }

    log.debug("Found value='"+v+"', type = '"+type+"', data = '"+data+"'");

    if ("REG_BINARY".equalsIgnoreCase(type))
    {
      // Binary data is only cut to the column width; NUMERICVALUE is never filled for it.
      if ((data != null) && (data.length() > STRINGVALUE_LENGTH))
      {
        data = data.substring(0,STRINGVALUE_LENGTH);
      }
      rows.add(new Object[] {path,
        v,
        data,
        null,
        EXISTS}
            );
    }
    else if ("REG_MULTI_SZ".equalsIgnoreCase(type))
    {
      // The multi-string data is split on ';' into one row per entry; empty entries produce no
      // rows.
      StringTokenizer splits = new StringTokenizer(uneditedData, ";");
      if (splits.countTokens() > 0)
      {
        while(splits.hasMoreElements())
        {
          data = splits.nextToken();
          if ((data != null) && (data.length() > STRINGVALUE_LENGTH))
          {
            data = data.substring(0,STRINGVALUE_LENGTH);
          }
          Object[] fields = new Object[] {path, 
            v, 
            data, 
            null, 
            EXISTS};
          try
          {
            // A "0x" or "0X" prefix is read as hex, for example "0x1F" gives 31; anything else is
            // tried as decimal.
            if (data.startsWith("0x") || data.startsWith("0X"))
            {
              fields[3] = Long.valueOf(data.substring(2), 16);
            }
            else
            {
              fields[3] = Long.valueOf(data);
            }
          }
          catch (NumberFormatException e)
          {
          }  
          rows.add(fields);
        }
      }
      else
      {
        // A multi-string with no entries still reports the value as existing, with an empty
        // string.
        rows.add(new Object[] {path, v, "", null, EXISTS});
      }
    }
    else
    {
      if ((data != null) && (data.length() > STRINGVALUE_LENGTH))
      {
        data = data.substring(0,STRINGVALUE_LENGTH);
      }
      Object[] fields = new Object[] {path, 
        v, 
        data, 
        null, 
        EXISTS};

      try
      {
        // Same numeric rule as for multi-strings: a value such as "42" is stored in both
        // STRINGVALUE and NUMERICVALUE.
        if (data.startsWith("0x") || data.startsWith("0X"))
        {
          fields[3] = Long.valueOf(data.substring(2), 16);
        }
        else
        {
          fields[3] = Long.valueOf(data);
        }
      }
      catch (NumberFormatException e)
      {
      }

      rows.add(fields);
    }
    exit(this, methodName);
  }
}
