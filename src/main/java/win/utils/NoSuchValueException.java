package win.utils;

/**
 * The registry key has no value of the given name.
 */
public class NoSuchValueException
	extends RegistryException
{

/**
 * Covers both a missing named value and a missing default value.
 */
public NoSuchValueException(String key, String catalog, String defaultText, Object[] params) {
	super(key, catalog, defaultText, params);
}

}
