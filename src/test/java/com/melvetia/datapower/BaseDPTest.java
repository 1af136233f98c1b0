package com.melvetia.datapower;

import java.net.URL;

import junit.framework.TestCase;

public class BaseDPTest extends TestCase {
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
		URL fileURL = getClass().getClassLoader().getResource(relativeFilePath);
		if (fileURL == null) {
			throw new RuntimeException("File " + relativeFilePath + " not found");
		}
		return fileURL.getPath();
	}

}
