/*
 * Uses RegistryKey directly, without the collector, on the sample registry. It checks value and
 * subkey lookups, the 32-bit view, odd helper output, and which exception class and message id
 * each failure raises.
 */
package win.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Reads the sample registry in stubs/registry.txt through RegistryKey as a library.
 */
public class RegistryKeyTest
{

@Test
public void readsAKeyAsALibrary() throws Exception {
	RegistryKey key = new RegistryKey("HKLM\\SOFTWARE\\Acme");
	assertEquals("Acme", key.getName());
	assertEquals("HKLM\\SOFTWARE\\Acme", key.getFullName());
	// Seven counts each value name once, including the unnamed default. Paths, which gives three
	// collector rows, counts as one value here.
	assertEquals(7, key.getNumberValues());
	// Value names match regardless of case, but getName returns the spelling stored in the
	// registry.
	assertEquals("REG_DWORD", key.getType("count"));
	assertEquals("Count", key.getValue("count").getName());
	assertEquals("42", key.getValue("Count").getData());
	assertEquals("first line\nsecond line", key.getStringValue("Notes"));
	assertTrue(key.hasDefaultValue());
	assertEquals("Acme Tools", key.getDefaultValue().getData());
	assertEquals("Acme Tools", key.getDefaultStringValue());
	assertEquals("AcmeClass", key.getClassName());

	assertEquals(3, key.getNumberSubkeys());
	// Subkey names keep the helper's output order, which this list compares exactly.
	assertEquals(Arrays.asList("Settings", "Server", "Empty"), Collections.list(key.keyElements()));
	assertEquals(3, Collections.list(key.getSubKeys()).size());
	// Subkey lookup also ignores case, and the child's full name uses the registry's spelling.
	RegistryKey settings = key.getSubKey("SETTINGS");
	assertEquals("HKLM\\SOFTWARE\\Acme\\Settings", settings.getFullName());
	assertEquals("8080", settings.getStringValue("Port"));
	assertFalse(settings.hasDefaultValue());
	// A key with no class name gives an empty string, not null.
	assertEquals("", settings.getClassName());

	// Each kind of missing item throws its own RegistryException subclass, carrying a
	// WinRegistryMessages id.
	assertEquals("HCVWU0000E", assertThrows(NoSuchKeyException.class, () -> key.getSubKey("Nope")).getMessageKey());
	assertEquals("HCVWU0001E", assertThrows(NoSuchValueException.class, () -> key.getValue("Nope")).getMessageKey());
	assertEquals("HCVWU0002E", assertThrows(NoSuchValueException.class, () -> settings.getDefaultValue()).getMessageKey());

	RegistryKey key32 = new RegistryKey("HKLM\\SOFTWARE\\Acme", true);
	assertTrue(key32.isForcing32BitRegistry());
	assertEquals("1.0-32bit", key32.getStringValue("Version"));
}

@Test
public void parsesTheHelperOutput() throws Exception {
	// An access-denied line stands in the values as one token under the key's own name.
	RegistryKey denied = new RegistryKey("HKLM\\SYSTEM\\Broken\\Denied");
	// The denied key's single value token is its own full name.
	assertEquals(1, denied.getNumberValues());
	assertEquals("HKLM\\SYSTEM\\Broken\\Denied", denied.valueElements().nextElement());

	RegistryKey noType = new RegistryKey("HKLM\\SYSTEM\\Broken");
	// Parse errors appear only when values are first read, not when the key is built.
	assertEquals("HCVWU0007E", assertThrows(RegistryException.class, () -> noType.getNumberValues()).getMessageKey());
	RegistryKey noValue = new RegistryKey("HKLM\\SYSTEM\\Broken\\NoValue");
	assertEquals("HCVWU0008E", assertThrows(RegistryException.class, () -> noValue.getNumberValues()).getMessageKey());
}

@Test
public void missingRootOrKeyThrowsNoSuchKey() {
	// A missing root and a missing path both throw NoSuchKeyException. They differ in id and in
	// the first parameter: the root alone versus the whole path.
	NoSuchKeyException root = assertThrows(NoSuchKeyException.class, () -> new RegistryKey("HKXX\\SOFTWARE").getNumberValues());
	assertEquals("HCVWU0010E", root.getMessageKey());
	assertEquals("HKXX", root.getMessageParameters()[0]);
	NoSuchKeyException key = assertThrows(NoSuchKeyException.class, () -> new RegistryKey("HKLM\\SOFTWARE\\Nope").getNumberValues());
	assertEquals("HCVWU0000E", key.getMessageKey());
	assertEquals("HKLM\\SOFTWARE\\Nope", key.getMessageParameters()[0]);
}

}
