package win.utils;

import java.util.ListResourceBundle;

/**
 * Message texts for RegistryKey, found through the catalog name "win.utils.WinRegistryMessages".
 */
public class WinRegistryMessages
	extends ListResourceBundle
{

	/**
	 * These keys must match the message IDs that RegistryKey passes with its message catalog.
	 */
	public static final String HCVWU0000E = "HCVWU0000E";
	public static final String HCVWU0001E = "HCVWU0001E";
	public static final String HCVWU0002E = "HCVWU0002E";
	public static final String HCVWU0003E = "HCVWU0003E";
	public static final String HCVWU0004E = "HCVWU0004E";
	public static final String HCVWU0005E = "HCVWU0005E";
	public static final String HCVWU0006E = "HCVWU0006E";
	public static final String HCVWU0007E = "HCVWU0007E";
	public static final String HCVWU0008E = "HCVWU0008E";
	/**
	 * Every ID here needs a row in contents_ below, or looking it up through the bundle throws
	 * MissingResourceException.
	 */
	public static final String HCVWU0010E = "HCVWU0010E";
	public static final String HCVWU0011E = "HCVWU0011E";
	public static final String HCVWU0012E = "HCVWU0012E";

/**
 * The tests require each text to start with its own ID followed by a space.
 */
public Object[][] getContents() {
	return contents_;
}

	/**
	 * Each entry starts with its own ID, and {0} and {1} are filled from the parameter arrays given
	 * by RegistryKey, in the same order.
	 */
	private static final Object[][] contents_ = {
		{ HCVWU0000E, HCVWU0000E + " The registry key {0} was not found in the Windows registry." },
		{ HCVWU0001E, HCVWU0001E + " The value {0} does not exist for the key {1} in the Windows registry." },
		{ HCVWU0002E, HCVWU0002E + " No default value exists for the registry key {0}." },
		{ HCVWU0003E, HCVWU0003E + " An error occurred while running the {0} executable file." },
		{ HCVWU0004E, HCVWU0004E + " The executable file {0} returned the following error: {1}." },
		{ HCVWU0005E, HCVWU0005E + " Incorrect data was encountered by the {0} executable file while parsing the key name delimiter: {1}." },
		{ HCVWU0006E, HCVWU0006E + " Incorrect data was encountered by the {0} executable file while parsing the type delimiter: {1}." },
		{ HCVWU0007E, HCVWU0007E + " Type was missing for the value {0} in the key {1}." },
		{ HCVWU0008E, HCVWU0008E + " Value was missing for the {0} value in the key {1}." },
		{ HCVWU0010E, HCVWU0010E + " The root key {0} was not found in the Windows registry." },
		{ HCVWU0011E, HCVWU0011E + " An error occurred opening the registry key {0}." },
		{ HCVWU0012E, HCVWU0012E + " Incorrect data encountered by the {0} executable file while parsing the key class name delimiter: {1}." }
	};

}
