package com.melvetia.datapower;

import datapower.DataPowerAppliance;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import junit.framework.TestCase;

/**
 * Base for tests that talk to a local DataPowerAppliance. The appliance is created once, when the
 * class loads, on the port of the configured URL and with the configured credentials. Each test
 * instance reads the same properties into fields, and execRequest sends a request through the
 * request's own execute method.
 */
public class BaseDPTest extends TestCase {
	/** The DataPower stand-in, on the port of the url in dp.test.properties, shared by the tests. */
	protected static final DataPowerAppliance appliance = startAppliance();

	private static DataPowerAppliance startAppliance() {
		try {
			// URL.getPort returns -1 when the configured URL has no explicit port.
			return new DataPowerAppliance(new URL(DPTestProperties.getXmlMgmURL()).getPort(),
					DPTestProperties.getUsername(), DPTestProperties.getPassword());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected String username = DPTestProperties.getUsername();
	protected String password = DPTestProperties.getPassword();
	protected String url = DPTestProperties.getXmlMgmURL();
	protected String domain = DPTestProperties.getDomain();

	protected DPResponse execRequest(DPRequest request) {
		SecureHTTPClient.acceptAllCerts();
		DPResponse response = request.execute(url, username, password);
		return response;
	}

	protected String getAbsoluteFilePath(String relativeFilePath) {
		// The path is resolved from the classpath root; File(URI) accepts only file URIs, so a
		// resource inside a jar would fail here.
		URL fileURL = getClass().getClassLoader().getResource(relativeFilePath);
		if (fileURL == null) {
			throw new RuntimeException("File " + relativeFilePath + " not found");
		}
		try {
			return new File(fileURL.toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

}
