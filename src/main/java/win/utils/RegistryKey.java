package win.utils;

import any.common.Logger;
import any.common.RuntimeHelper;

import com.ibm.jac.client.CollectorClassLoader;
import com.ibm.jac.utils.CommonLog;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a Windows registry key by running helper executables that
 * report the key's values, sub keys and class name.
 */
public class RegistryKey
	implements RegistryKeyI
{

	private static final String DEFAULT_VALUE_HASH_KEY = "(default)";

	// parsing tokens
	private static final String KEY_DELIM = "!K=";
	private static final String NAME_DELIM = "!N=";
	private static final String TYPE_DELIM = "!T=";
	private static final String VALUE_DELIM = "!V=";
	private static final String ERROR_DELIM = "!E=";
	private static final String KEY_CLASS_NAME_DELIM = "!C=";

	// instance fields
	private String topLevelKeyName = null;
	private String subLevelKeyName = null;
	private String keyName = null;
	private String collectorName = null;
	private Hashtable values = null;
	private Hashtable subkeys = null;
	private Vector subkeyNames = null;
	private String keyClassName = null;

	// Use the WinRegistry message catalog
	private static final String WIN_REGISTRY_MESSAGE_CATALOG = "win.utils.WinRegistryMessages";

	// Use the messages under com.ibm.jac.msg.CollectorMessages
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private static final String CLASS_NAME_EXECUTABLE = "GetRegistryKeyClassName.exe";
	private static final String NAME_VALUES_EXECUTABLE = "GetRegistryNameValues.exe";
	private static final String SUB_KEYS_EXECUTABLE = "GetRegistrySubKeys.exe";

	// Return codes of the executables
	private static final int ERROR_SUCCESS = 0;
	private static final int ERROR_ACCESS_DENIED = 5;
	
// Other constants
	private static final int ERROR_SET_MODE = -1;
	private static final int ERROR_INSUFFICIENT_MEMORY = -3;
	private static final int ERROR_ROOT_NOT_FOUND = -5;
	private static final int ERROR_KEY_NOT_FOUND = -6;
	private static final int ERROR_OPENING = -7;

	protected boolean force32BitRegistry=false;
    protected Logger logger;

public RegistryKey(String keyName)
{
	this(keyName, false);
}

public RegistryKey(String keyName, boolean forcing32)
{
	super();
    // setup must run first, because it assigns the logger that the debug call below uses.
    setup(keyName);
    
	force32BitRegistry = forcing32;
	if (force32BitRegistry) {
		logger.debug("Forcing the 32-bit view of the Windows Registry.");
	}
	
}

/**
 * This method performs the setup required for a RegistryKey. The method should
 * be invoked prior to using the RegistryKey class with a valid registry keyname.
 */
private void setup(String registryKeyname)
{
	logger = Logger.getInstance();
	logger.debug("RegistryKey setup for: "+registryKeyname);
	
	keyName = registryKeyname;

	// Only the first backslash splits the root from the rest. For example, "HKLM\A\B" gives root
	// "HKLM" and path "A\B". A trailing lone backslash, as in "HKLM\", leaves subLevelKeyName
	// null.
	int subKeyNameStart = keyName.indexOf("\\");

	if (subKeyNameStart < 0) {
		topLevelKeyName = keyName;
	}
	else {
		topLevelKeyName = keyName.substring(0, subKeyNameStart);
		int subKeyNameEnd = subKeyNameStart + 1;
		if (subKeyNameEnd < keyName.length()) {
			subLevelKeyName = keyName.substring(subKeyNameEnd);
		}
	}

	ClassLoader loader = getClass().getClassLoader();

	// The collector class name becomes a folder in the logged command path. Outside a collector
	// class loader it is empty.
	if (loader instanceof CollectorClassLoader) {
		collectorName =
			((CollectorClassLoader) loader).getCollectorClassName();
	}
	else {
		collectorName = "";
	}
	
	logger.debug("keyname is " + keyName);
	logger.debug("topLevelKeyname is " + topLevelKeyName);
	logger.debug("subLevelKeyname is " + subLevelKeyName);
	logger.debug("collectorName is " + collectorName);
}

public String getName() {

	String name = null;
	// Returns the text after the last backslash. For example, "HKLM\A\B" gives "B", and a name
	// with no backslash is returned whole.
	int lastSlash = keyName.lastIndexOf("\\");
	if (lastSlash < 0) {
		name = keyName;
	}
	else {
		name = keyName.substring(lastSlash + 1);
	}
	return name;
}

public String getFullName()
{
	return keyName;
}

public Enumeration getSubKeys() throws NoSuchKeyException, RegistryException {

	if (subkeys == null) {
		populateSubkeys();
	}
	return subkeys.elements();
}

public RegistryKey getSubKey(String subKeyName) throws NoSuchKeyException, RegistryException {

	RegistryKey key = null;

	if (subkeys == null) {
		populateSubkeys();
	}

	// An empty table falls through to key == null, so a missing name and a key with no sub keys
	// both raise the same exception.
	if (!subkeys.isEmpty()) {
		key = (RegistryKey) subkeys.get(subKeyName.toLowerCase());
	}
	if (key == null) {
		throw new NoSuchKeyException(
			"HCVWU0000E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"The registry key {0} was not found in the Windows registry.",
			new Object[]{subKeyName});
	}
	return key;
}

public String getType(String valueName) throws NoSuchValueException, NoSuchKeyException, RegistryException {

	String type = null;

	if (values == null) {
		populateValues();
	}

	// Values are filled once per instance and never refreshed. Later calls see the first snapshot.
	if (!values.isEmpty()) {
		String[] entry = (String[]) values.get(valueName.toLowerCase());
		if (entry == null) {
			throw new NoSuchValueException(
				"HCVWU0001E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"The value {0} does not exist for the key {1} in the Windows registry.",
				new Object[] { valueName, keyName });
		}
		else {
			type = entry[1];
		}
	}
	else {
		throw new NoSuchValueException(
			"HCVWU0001E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"The value {0} does not exist for the key {1} in the Windows registry.",
			new Object[] { valueName, keyName });
	}

	return type;
}

public RegistryValue getValue(String valueName) throws NoSuchValueException, NoSuchKeyException, RegistryException {

	RegistryValue registryValue = null;

	if (values == null) {
		populateValues();
	}

	if (!values.isEmpty()) {
		String[] entry = (String[]) values.get(valueName.toLowerCase());
		if (entry == null) {
			throw new NoSuchValueException(
				"HCVWU0001E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"The value {0} does not exist for the key {1} in the Windows registry.",
				new Object[] { valueName, keyName });
		}
		else {
			registryValue = new RegistryValue(keyName, entry[0], entry[1], entry[2]);
		}
	}
	else {
		throw new NoSuchValueException(
			"HCVWU0001E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"The value {0} does not exist for the key {1} in the Windows registry.",
			new Object[] { valueName, keyName });
	}

	return registryValue;

}

public String getStringValue(String valueName) throws NoSuchValueException, NoSuchKeyException, RegistryException {

	if (values == null) {
		populateValues();
	}

	if(!values.isEmpty()) {
		String[] entry = (String[]) values.get(valueName.toLowerCase());
		if (entry == null) {
			throw new NoSuchValueException(
				"HCVWU0001E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"The value {0} does not exist for the key {1} in the Windows registry.",
				new Object[] { valueName, keyName });
		}
		else {
			return entry[2];
		}
	} else {
		throw new NoSuchValueException(
			"HCVWU0001E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"The value {0} does not exist for the key {1} in the Windows registry.",
			new Object[] { valueName, keyName });
	}

}

public RegistryValue getDefaultValue() throws NoSuchValueException, NoSuchKeyException, RegistryException {

	RegistryValue keyValue = null;

	if (values == null) {
		populateValues();
	}

	if (!values.isEmpty()) {
		// The default value is found only if the helper reports its name as "(default)". The
		// lookup key is already lower case.
		String[] entry = (String[]) values.get(DEFAULT_VALUE_HASH_KEY);
		if (entry == null) {
			throw new NoSuchValueException(
				"HCVWU0002E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"No default value exists for the registry key {0}.",
				new Object[] { keyName });
		}
		else {
			keyValue = new RegistryValue(keyName, entry[0], entry[1], entry[2]);
		}
	}
	else {
		throw new NoSuchValueException(
			"HCVWU0002E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"No default value exists for the registry key {0}.",
			new Object[] { keyName });
	}

	return keyValue;

}


public String getDefaultStringValue() throws NoSuchValueException, NoSuchKeyException, RegistryException {

	if (values == null) {
		populateValues();
	}

	if (!values.isEmpty()) {
		String[] entry = (String[]) values.get(DEFAULT_VALUE_HASH_KEY);
		if (entry == null) {
			throw new NoSuchValueException(
				"HCVWU0002E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"No default value exists for the registry key {0}.",
				new Object[] { keyName });
		}
		else {
			return entry[2];
		}
	}
	else {
		throw new NoSuchValueException(
			"HCVWU0002E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"No default value exists for the registry key {0}.",
			new Object[] { keyName });
	}
}

public boolean hasDefaultValue() throws NoSuchKeyException, RegistryException {

	boolean keyValue = false;

	if (values == null) {
		populateValues();
	}

	if (!values.isEmpty()) {
		String[] entry = (String[]) values.get(DEFAULT_VALUE_HASH_KEY);
		if (entry == null) {
			keyValue = false;
		}
		else {
			keyValue = true;
		}
	}
	else {

		keyValue = false;

	}

	return keyValue;
}

public int getNumberSubkeys() throws NoSuchKeyException, RegistryException
{
	int numSubkeys = 0;

	if (subkeyNames == null) {
		populateSubkeyNames();
	}

	if (!subkeyNames.isEmpty()) {
		numSubkeys = subkeyNames.size();
	}

	return numSubkeys;
}

public int getNumberValues() throws NoSuchKeyException, RegistryException {
	int numValues = 0;

	if (values == null) {
		populateValues();
	}

	if (!values.isEmpty()) {
		numValues = values.size();
	}

	return numValues;
}

public Enumeration keyElements() throws NoSuchKeyException, RegistryException {

	if (subkeyNames == null) {
		populateSubkeyNames();
	}
	return subkeyNames.elements();
}

public Enumeration valueElements() throws NoSuchKeyException, RegistryException {

	if (values == null) {
		populateValues();
	}
	return values.keys();
}

/**
 * Invokes the GetRegistryNameValues.exe program to retrieve all of the value names,
 * value types and their corresponding values for the Registry Key represented by
 * this class.
 */
private void populateValues() throws NoSuchKeyException, RegistryException
{

	values = new Hashtable();
	Process procExe = null;
	Vector exeLines = new Vector();

	try {
		StringBuffer sb = new StringBuffer();
		sb.append(".\\scripts\\");
		sb.append(collectorName);
		sb.append("\\");
		sb.append(NAME_VALUES_EXECUTABLE);
		sb.append(" | ");
		sb.append(topLevelKeyName);
		sb.append(" | ");
		if (subLevelKeyName != null) {
			sb.append(subLevelKeyName);
		}
		logger.debug("Command is: " + sb.toString());

		procExe = RuntimeHelper.exec(NAME_VALUES_EXECUTABLE, null,force32BitRegistry);
		procPassStringByPipe(procExe, topLevelKeyName);
		if (subLevelKeyName != null) {
			procPassStringByPipe(procExe, subLevelKeyName);
		} else {
			// The helper always expects two strings on stdin, the root and the path. An empty path
			// is sent as a lone two-byte terminator, so the helper does not block waiting for a
			// second string.
			procPassStringByPipe(procExe,""); // passes 1 null to exe
		}

		BufferedReader stdOut =
			new BufferedReader(new InputStreamReader(procExe.getInputStream(), "Unicode"));

		String exeLine = null;

                // The helper writes UTF-16 text, and "Unicode" decoding consumes the byte-order
                // mark itself, so this read drops the first character of the first line. The
                // parser still matches that line's "!N=" prefix because of that. Do not remove
                // this read without checking the parse.
                stdOut.read(); // strip off the first 16-bit byte-order character
		while ((exeLine = stdOut.readLine()) != null) {
                        if (exeLine.trim().length() > 0) {
                           exeLines.addElement(exeLine.trim());
                        }
		}
		// Drain stderr before waitFor so a full error pipe cannot stall the child. Stdout has
		// already been read to its end by this point.
		flushProcessErrorStream(procExe);

		// Wait for the process to complete and get the return code.

		int returnCode = procExe.waitFor();

		// If the return value is ERROR_SUCCESS then parse the return information.
		// Otherwise throw an exception according to the return code.

		if (returnCode == ERROR_SUCCESS) {
			populateValueData(exeLines, NAME_VALUES_EXECUTABLE);
		}
		else {
			throwExceptionFromExe(returnCode, exeLines);
		}
	}
	catch (RegistryException re) {
		throw re;
	}
	catch (Exception e) {
		JL.stackTrace(e, this.getClass().getName(), "populateValues");
		throw new RegistryException(
			"HCVWU0003E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"An error occurred while running the {0} executable file.",
			new Object[] { NAME_VALUES_EXECUTABLE });
	}
	finally {
		// Closes both streams and destroys the process on every path, including after an
		// exception, so no child process outlives the call.
		closeProcessStreams(procExe);
	}
}

/**
 * Invokes the GetRegistrySubKeys.exe program to retrieve the names of all of 
 * the sub keys of the current Registry Key represented by this class.
 */
private void populateSubkeyNames() throws NoSuchKeyException, RegistryException
{
	Vector exeLines = null;
	subkeyNames = new Vector();
	Process procExe = null;
	String line = null;
	
	try {
		StringBuffer sb = new StringBuffer();
		sb.append(".\\scripts\\");
		sb.append(collectorName);
		sb.append("\\");
		sb.append(SUB_KEYS_EXECUTABLE);
		sb.append(" | ");
		sb.append(topLevelKeyName);
		sb.append(" | ");
		if (subLevelKeyName != null) {
			sb.append(subLevelKeyName);
		}
		logger.debug("Command is: " + sb.toString());


		procExe = RuntimeHelper.exec(SUB_KEYS_EXECUTABLE, null, force32BitRegistry);
		procPassStringByPipe(procExe, topLevelKeyName);
		if (subLevelKeyName != null) {
			procPassStringByPipe(procExe, subLevelKeyName);
		} else {
			procPassStringByPipe(procExe,""); // passes 1 null to exe
		}

		exeLines = new Vector();
		line = null;
		BufferedReader stdOut =
			new BufferedReader(new InputStreamReader(procExe.getInputStream(), "Unicode"));

		stdOut.read(); // strip off the first 16-bit byte-order character
		while ((line = stdOut.readLine()) != null) {
			// Unlike populateValues, blank lines are kept here. Each one becomes an empty-string
			// sub key name and adds to getNumberSubkeys.
			exeLines.addElement(line.trim());
		}
		flushProcessErrorStream(procExe);

		// Wait for the process to complete and get the return code.

		int returnCode = procExe.waitFor();

		// If the return value is ERROR_SUCCESS then parse the return information.
		// Otherwise throw an exception according to the return code.

		if (returnCode == ERROR_SUCCESS) {
			// Replace the empty vector only on success. After an error the field keeps its empty
			// vector, so a later call does not rerun the helper.
			subkeyNames = exeLines;
		}
		else {
			throwExceptionFromExe(returnCode, exeLines);
		}
	}
	catch (RegistryException re) {
		throw re;
	}
	catch (Exception e) {
		JL.stackTrace(e, this.getClass().getName(), "populateSubkeyNames");
		throw new RegistryException(
			"HCVWU0003E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"An error occurred while running the {0} executable file.",
			new Object[] { SUB_KEYS_EXECUTABLE });
	}
	finally {
		closeProcessStreams(procExe);
	}

}

/**
 * Invokes the GetRegistrySubKeys.exe program to retrieve all of the sub keys
 * of the current Registry Key represented by this class, together with their values.
 */
private void populateSubkeys() throws NoSuchKeyException, RegistryException
{

	Vector exeLines = null;
	subkeys = new Hashtable();
	Process procExe = null;
	String line = null;

	try {
		StringBuffer sb = new StringBuffer();
		sb.append(".\\scripts\\");
		sb.append(collectorName);
		sb.append("\\");
		sb.append(SUB_KEYS_EXECUTABLE);
		sb.append(" | ");
		sb.append(topLevelKeyName);
		sb.append(" | ");
		if (subLevelKeyName != null) {
			sb.append(subLevelKeyName);
		}
		logger.debug("Command is "+sb.toString());

		procExe = RuntimeHelper.exec(SUB_KEYS_EXECUTABLE, null, force32BitRegistry);

		// The "-values" flag must be the first string written, ahead of the root and path. With
		// it, the helper emits "!K=" blocks that carry each sub key's values.
		procPassStringByPipe(procExe, "-values");
		
		procPassStringByPipe(procExe, topLevelKeyName);
		if (subLevelKeyName != null) {
			procPassStringByPipe(procExe, subLevelKeyName);
		} else {
			procPassStringByPipe(procExe,""); // passes 1 null to exe
		}

		exeLines = new Vector();
		line = null;
		BufferedReader stdOut =
			new BufferedReader(new InputStreamReader(procExe.getInputStream(), "Unicode"));

		stdOut.read(); // strip off the first 16-bit byte-order character
		while ((line = stdOut.readLine()) != null) {
			exeLines.addElement(line);
		}
		flushProcessErrorStream(procExe);

		// Wait for the process to complete and get the return code.

		int returnCode = procExe.waitFor();

		// If the return value is ERROR_SUCCESS then parse the return information.
		// Otherwise throw an exception according to the return code.

		if (returnCode == ERROR_SUCCESS) {

			int size = exeLines.size();
			logger.debug("Number of return lines is: "+size);
			int index = 0;
			while (index < size) {
				line = (String) exeLines.elementAt(index);
				logger.debug(""+index+". "+line);
				++index;

				if (line.startsWith(RegistryKey.KEY_DELIM)) {
					String name = line.substring(RegistryKey.KEY_DELIM.length());
					StringBuffer fullname = new StringBuffer();
					fullname.append(keyName);
					fullname.append("\\");
					fullname.append(name);
					RegistryKey subkey =
						new RegistryKey(fullname.toString(), force32BitRegistry);
					Vector subkeyLines = new Vector();
					line = null;
					boolean populating = true;

					// Collect the lines up to the next key delimiter.
					while ((index < size) && populating) {
						line = (String) exeLines.elementAt(index);
						// The nested "!K=" line is not consumed, so the outer loop sees it and
						// starts the next sub key.
						if (line.startsWith(RegistryKey.KEY_DELIM)) {
							populating = false;
						}
						else {
							subkeyLines.addElement(line);
							++index;
						}
					}
					// Each child's values are filled from this output, so the child never runs its
					// own helper for them. Its subkeys, subkey names and class name are still
					// fetched lazily.
					subkey.populateValueData(subkeyLines, "GetRegistrySubKeys");
					// Sub keys are stored under lower-cased names. getSubKey lower-cases its
					// argument to match, and duplicates differing only in case overwrite.
					subkeys.put(name.toLowerCase(), subkey);
				}
			}
		}
		else {
			throwExceptionFromExe(returnCode, exeLines);
		}
	}
	catch (RegistryException re) {
		throw re;
	}
	catch (Exception e) {
		JL.stackTrace(e, this.getClass().getName(), "populateSubkeys");
		throw new RegistryException(
			"HCVWU0003E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"An error occurred while running the {0} executable file.",
			new Object[] { SUB_KEYS_EXECUTABLE });
	}
	finally {
		closeProcessStreams(procExe);
	}

}

/**
 * Parses the data in the given objects and populate values image.
 */
private void populateValueData(Vector exeLines, String scriptName)
	throws RegistryException
{
	values = new Hashtable();
	String name = null;

	int size = exeLines.size();
	int index = 0;
	String line = null;
	while (index < size) {
		line = (String) exeLines.elementAt(index++);
		logger.debug("Parsing line: "+line);

		String type = null;
		String value = null;

		// The value name must always be present before the type or actual value. 
		// Otherwise throw an exception.

		if (line.startsWith(RegistryKey.NAME_DELIM)) {

			name = line.substring(RegistryKey.NAME_DELIM.length());
			logger.debug("The registry value name is: '"+name+"'");
			// The value type must always be present after the value name. Otherwise
			// throw an exception.

			if (index < size) {

				line = (String) exeLines.elementAt(index++);
				logger.debug("Parsing line: "+line);
				if (line.startsWith(RegistryKey.TYPE_DELIM)) {

					// The type text is trimmed, but value text is kept exactly as received.
					type = line.substring(RegistryKey.TYPE_DELIM.length()).trim();
					logger.debug("The registry value type is: '"+type+"'");
					// It is possible that the value may contain multiple lines.

					boolean complete = false;

					while ((index < size) && !complete) {
						//Haven't finished reading all lines

						line = (String) exeLines.elementAt(index);
						logger.debug("Parsing line: "+line);
						// A value delim indicates the start of a value.

						if (line.startsWith(RegistryKey.VALUE_DELIM)) {
							try {
								value = line.substring(RegistryKey.VALUE_DELIM.length());
								logger.debug("The registry value '"+name+"' is: "+value);
							}
							catch (IndexOutOfBoundsException e) {
								//no value found - expect exception degenerate case.
								value = "";
								logger.debug("The registry value '"+name+"' has null value");
							}
							++index;

						}
						else if (line.startsWith(RegistryKey.NAME_DELIM)) {
							// The next "!N=" line is left unconsumed so the outer loop starts the
							// next value from it.
							complete = true;
						}
						else {
							// A line without a delimiter continues the previous value, and it is
							// joined with "\n". If no "!V=" line came first, value is still null
							// here and the text begins with "null".
							value = value + "\n" + line;
							++index;
							logger.debug("The registry value '"+name+"' contains newlines, parsed value: "+value);
						}
					}
					if (value == null) {
						throw new RegistryException(
							"HCVWU0008E",
							WIN_REGISTRY_MESSAGE_CATALOG,
							"Value was missing for the {0} value in the key {1}.",
							new Object[] { name, keyName });
					}
					else {
						// This is a valid value.
						String[] dataArray = new String[3];
						dataArray[0] = name;
						dataArray[1] = type;
						dataArray[2] = value;

						// Lookups lower-case the name, so case-variant names collide and the last
						// one wins. The original spelling is kept in element 0.
						values.put(name.toLowerCase(), dataArray);
					}
				}
				else {

					throw new RegistryException(
						"HCVWU0006E",
						WIN_REGISTRY_MESSAGE_CATALOG,
						"Incorrect data was encountered by the {0} executable file while parsing the type delimiter: {1}.",
						new Object[] { scriptName, line });
				}
			}
			else {
				throw new RegistryException(
					"HCVWU0007E",
					WIN_REGISTRY_MESSAGE_CATALOG,
					"Type was missing for the value {0} in the key {1}.",
					new Object[] { name, keyName });
			}
		}
                else if ((line.startsWith(RegistryKey.ERROR_DELIM)) &&
                         (line.indexOf("Access is denied") > -1)) {

                    String dataArray[] = new String[3];

                    dataArray[0] = "";
                    dataArray[1] = "ACCESS_DENIED";
                    dataArray[2] = "";
                    // Put the special token token in the values hashtable to signal the 
                    // incomplete registry scan.
                    values.put(keyName, dataArray);
                } 
		else {
			throw new RegistryException(
				"HCVWU0005E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"Incorrect data was encountered by the {0} executable file while parsing the key name delimiter: {1}.",
				new Object[] { scriptName, line });
		}
	}

}

public String getClassName() throws NoSuchKeyException, RegistryException {

	if (keyClassName == null) {
		populateClassName();
	}

	return keyClassName;
}

/**
 * Invokes the GetRegistryKeyClassName.exe program to retrieve the class name of
 * the current Registry Key represented by this class.
 */
private void populateClassName() throws NoSuchKeyException, RegistryException
{
	Vector exeLines = null;
	Process procExe = null;

	try {
		StringBuffer sb = new StringBuffer();
		sb.append(".\\scripts\\");
		sb.append(collectorName);
		sb.append("\\");
		sb.append(CLASS_NAME_EXECUTABLE);
		sb.append(" | ");
		sb.append(topLevelKeyName);
		sb.append(" | ");

                if (subLevelKeyName != null) {
			sb.append(subLevelKeyName);
		}

		logger.debug("Command is: "+sb.toString());

		procExe = RuntimeHelper.exec(CLASS_NAME_EXECUTABLE, null, force32BitRegistry);
		procPassStringByPipe(procExe,topLevelKeyName);

		if (subLevelKeyName != null) {
			procPassStringByPipe(procExe, subLevelKeyName);
		} else {
			procPassStringByPipe(procExe,""); // passes 1 null to exe
		}
		exeLines = new Vector();
		String line = null;
		BufferedReader stdOut =
			new BufferedReader(new InputStreamReader(procExe.getInputStream(), "Unicode"));

		stdOut.read(); // strip off the first 16-bit byte-order character
		while ((line = stdOut.readLine()) != null) {
			exeLines.addElement(line);
		}
		flushProcessErrorStream(procExe);

		// Wait for the process to complete and get the return code.

		int returnCode = procExe.waitFor();

		// If the return value is ERROR_SUCCESS then parse the return information.
		// Otherwise throw an exception according to the return code.

		if (returnCode == ERROR_SUCCESS) {

			int size = exeLines.size();
			for (int index = 0; index < size; ++index) {
				line = (String) exeLines.elementAt(index);
				logger.debug("Parsing line: "+line);

				if (line.startsWith(RegistryKey.KEY_CLASS_NAME_DELIM)) {
					// If several "!C=" lines appear, the last one wins. If none appear,
					// keyClassName stays null, and the next getClassName call runs the helper
					// again.
					keyClassName = line.substring(RegistryKey.KEY_CLASS_NAME_DELIM.length()).trim();
				}
				else {
					throw new RegistryException(
						"HCVWU0012E",
						WIN_REGISTRY_MESSAGE_CATALOG,
						"Incorrect data encountered by the {0} executable file while parsing the key class name delimiter: {1}.",
						new Object[] { CLASS_NAME_EXECUTABLE, line });
				}
			}
		}
		else {
			throwExceptionFromExe(returnCode, exeLines);
		}
	}
	catch (RegistryException re) {
		throw re;
	}
	catch (Exception e) {
		JL.stackTrace(e, this.getClass().getName(), "populateClassName");
		throw new RegistryException(
			"HCVWU0003E",
			WIN_REGISTRY_MESSAGE_CATALOG,
			"An error occurred while running the {0} executable file.",
			new Object[] { CLASS_NAME_EXECUTABLE });
	}
	finally {
		closeProcessStreams(procExe);
	}
}

/*
* Flush out the error stream of the process for which the concerned
* instance of this class is waiting for
* 
* @return void
*/
private void flushProcessErrorStream(Process p) {

	BufferedReader stdErr = null;
	try {
		stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));

		String line = null;
		while ((line = stdErr.readLine()) != null) {
			logger.warn("Error line read: "+line);
		}
	}
	catch (Exception e1) {
		JL.stackTrace(e1, this.getClass().getName(), "flushProcessErrorStream");
	}
}

/*
* Close the STDIN, STDOUT and STDERR streams for the process for which the concerned
* instance of this class is waiting for, and destroy the process.
* 
* @return void
*/
private void closeProcessStreams(Process p) {

	BufferedReader stdErr = null;
	BufferedReader stdOut = null;

	try {
		// Any stderr output still unread is logged before closing. If a stream cannot be opened,
		// the remaining steps still run.
		stdErr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		stdOut =
			new BufferedReader(new InputStreamReader(p.getInputStream(), "Unicode"));

		String line = null;
		while ((line = stdErr.readLine()) != null) {
			logger.warn("Error line read: "+line);
		}
	}
	catch (Exception e) {
		//ignore...
	}

	try {
		if (stdOut != null) {
			stdOut.close();
		}
	}
	catch (Exception e) {
		//ignore...
	}

	try {
		if (stdErr != null) {
			stdErr.close();
		}
	}
	catch (Exception e) {
		//ignore...
	}

	try {
		p.getOutputStream().close();
	}
	catch (Exception e) {
		//ignore...
	}

	if (p != null) {
		p.destroy();
	}

}

/**
 * Determine the Level for any associated Message.
 */
private static Level mapLevel(String MsgID, Level defaultLevel) {
    // Only the last character of the id is checked. For example, "HCVWU0003E" maps to ERROR, and
    // any other ending falls back to defaultLevel.
    if (MsgID.endsWith("I")) {
        return Level.INFO;
    } else if (MsgID.endsWith("W")) {
        return Level.WARN;
    } else if (MsgID.endsWith("E")) {
        return Level.ERROR;
    } else {
        return defaultLevel;
    }
}
/**
 * Logs the given message text at the level derived from the message id.
 */
private final void logMsg(String ID, String MsgGroup, String Text, Object[] args) {
    CommonLog.entryExit("win.utils.RegistryKey",
        "logMsg(String, String, String, Object[])");
    JL.text(mapLevel(ID, Level.ERROR), this.getClass().getName(), null, Text, args);
}

/**
 * Passes the given string via the exe's STDIN in raw bytes and
 * terminates it with two zeroes.
 */
private void procPassStringByPipe(Process pExe, String s)
	throws IOException
{
	OutputStream os = pExe.getOutputStream();

        // convert this java unicode string to a raw widechar string

	byte[] bA = s.getBytes("UTF-16LE");
	os.write(bA);

	// write two null bytes at the end of it

	os.write(0);
	os.write(0);
	os.flush();
}

/**
 * Throw an exception based on the return code from the exe.
 */
private void throwExceptionFromExe(int returnCode, Vector exeLines)
	throws RegistryException
{

	// The default case reports the helper's last output line as its message. Error messages here
	// always name the name-values helper, even when another helper failed.
	switch (returnCode) {
		case ERROR_SUCCESS :
			break;
		case ERROR_SET_MODE :
			throw new RegistryException(
				"HCVHC0016E",
				COMMON_MESSAGE_CATALOG,
				"An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
				new Object[] { "STDOUT", NAME_VALUES_EXECUTABLE });
		case ERROR_KEY_NOT_FOUND :
			throw new NoSuchKeyException(
				"HCVWU0000E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"The registry key {0} was not found in the Windows registry.",
				new Object[] { getFullName()});
		case ERROR_OPENING :
			throw new NoSuchKeyException(
				"HCVWU0011E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"An error occurred opening the registry key {0}.",
				new Object[] { getFullName()});
		case ERROR_ROOT_NOT_FOUND :
			throw new NoSuchKeyException(
				"HCVWU0010E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"The root key {0} was not found in the Windows registry.",
				new Object[] { topLevelKeyName });
		case ERROR_INSUFFICIENT_MEMORY :
			throw new RegistryException(
				"HCVHC0025E",
				COMMON_MESSAGE_CATALOG,
				"A memory allocation error occurred in the {0} executable file.",
				new Object[] { NAME_VALUES_EXECUTABLE });
		// Access denied is reported as NoSuchKeyException, and it reuses the ERROR_OPENING message
		// id.
		case ERROR_ACCESS_DENIED :
			throw new NoSuchKeyException(
				"HCVWU0011E",
				WIN_REGISTRY_MESSAGE_CATALOG,
				"An error occurred opening the registry key {0}. Access denied.",
				new Object[] { getFullName()});
		default :
			if (!exeLines.isEmpty()) {
				String msg = (String) exeLines.lastElement();
				throw new RegistryException(
					"HCVWU0004E",
					WIN_REGISTRY_MESSAGE_CATALOG,
					"The executable file {0} returned the following error: {1}.",
					new Object[] { NAME_VALUES_EXECUTABLE, msg });
			}
			else {
				throw new RegistryException(
					"HCVWU0003E",
					WIN_REGISTRY_MESSAGE_CATALOG,
					"An error occurred while running the {0} executable file.",
					new Object[] { NAME_VALUES_EXECUTABLE });
			}
	}
}


   /**
    * Returns true if the collector should force the RegistryKey 
    * reading utility to use the 32-bit view of the Windows registry.
    */
  public boolean isForcing32BitRegistry() {
      return this.force32BitRegistry;
  }

}
