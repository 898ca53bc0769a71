package win.utils;

/**
 * The registry key, or its root, does not exist.
 */
public class NoSuchKeyException
	extends RegistryException
{

/**
 * Covers both an unknown root key and a key missing under a known root.
 */
public NoSuchKeyException(String key, String catalog, String defaultText, Object[] params) {
	super(key, catalog, defaultText, params);
}

}
