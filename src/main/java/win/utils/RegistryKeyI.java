/*
 * Declares read access to one registry key: its names, its subkeys, its named and default values,
 * and their counts and enumerations. Apart from the two name getters, every method declares that
 * the key may be missing or that the registry call may fail. Only the lookups of one particular
 * value also declare that the value may be absent.
 */
package win.utils;

import java.util.Enumeration;

public interface RegistryKeyI
{
    public String getName();
    public String getFullName();

    public Enumeration getSubKeys() throws NoSuchKeyException, RegistryException;
    /**
     * Returns the concrete RegistryKey class rather than this interface.
     */
    public RegistryKey getSubKey( String keyName ) throws NoSuchKeyException,
            RegistryException;

    public String getType( String valueName ) throws NoSuchValueException,
            NoSuchKeyException, RegistryException;

    public RegistryValue getValue( String valueName )
        throws NoSuchValueException, NoSuchKeyException, RegistryException;

    public String getStringValue( String valueName )
        throws NoSuchValueException, NoSuchKeyException, RegistryException;

    public RegistryValue getDefaultValue() throws NoSuchValueException,
            NoSuchKeyException, RegistryException;

    public String getDefaultStringValue() throws NoSuchValueException,
            NoSuchKeyException, RegistryException;

    /**
     * Unlike getDefaultValue, this declares no NoSuchValueException, so callers can use it as a
     * check before that call.
     */
    public boolean hasDefaultValue() throws NoSuchKeyException, RegistryException;

    public int getNumberSubkeys() throws NoSuchKeyException, RegistryException;

    public int getNumberValues() throws NoSuchKeyException, RegistryException;

    public Enumeration keyElements() throws NoSuchKeyException, RegistryException;

    public Enumeration valueElements() throws NoSuchKeyException, RegistryException;
}
