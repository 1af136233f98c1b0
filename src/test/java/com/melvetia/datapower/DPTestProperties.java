package com.melvetia.datapower;

import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the test properties file from the classpath once, in the static initializer. Every getter
 * then reads a required key through getRequired. A missing file or load error is rethrown as
 * RuntimeException, which surfaces as ExceptionInInitializerError on first use of the class.
 */
public class DPTestProperties {

	public static final String DP_PROPERTIES_FILE = "com/melvetia/datapower/dp.test.properties"; 
	
	private static Properties dpProps = new Properties();
	static {
		// getResourceAsStream returns null when the resource is absent, hence the explicit check;
		// try-with-resources closes the stream after loading.
		try (InputStream is = DPTestProperties.class.getClassLoader().getResourceAsStream(DP_PROPERTIES_FILE)) {
			if (is == null) {
				throw new RuntimeException("File " + DP_PROPERTIES_FILE + " not found");
			}
			dpProps.load(is);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String getXmlMgmURL() {
		return getRequired("dp.xmlmgm.url");
	}

	public static String getUsername() {
		return getRequired("dp.username");
	}

	public static String getDomain() {
		return getRequired("dp.domain");
	}

	public static String getPassword() {
		return getRequired("dp.password");
	}

	/**
	 * An absent key throws; a key present with an empty value is returned as the empty string.
	 */
	public static String getRequired(String name) {
		String val = dpProps.getProperty(name);
		if (val == null) {
			throw new RuntimeException("Required property " + name + " is not defined");
		}
		return val;
	}
}
