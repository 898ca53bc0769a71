package win.utils;

/**
 * One value of a registry key: its name as spelled in the registry and its data as text.
 */
public class RegistryValue
{

	private String name = null;
	private String data = null;

public RegistryValue(String keyName, String name, String type, String data) {
	this.name = name;
	this.data = data;
}

public String getName() {
	return name;
}

public String getData() {
	return data;
}

}
