package win.utils;

import com.ibm.jac.LocalizedException;

/**
 * An error reading the Windows registry, with its message id in a message catalog.
 */
public class RegistryException
	extends LocalizedException
{

public RegistryException(String key, String catalog, String defaultText, Object[] params) {
	super(key, catalog, defaultText, params);
}

}
