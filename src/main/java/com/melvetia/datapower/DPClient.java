/*
 * Sends one request to the device and returns the checked reply. The request is validated,
 * serialized and posted over an HTTP client built with the given credentials. The reply is parsed
 * into a DPResponse and validated with the request's ignoreErrors flag. performSave wraps this
 * path for a SaveConfig action.
 */
package com.melvetia.datapower;

import java.io.IOException;
import java.io.Reader;
import java.net.ConnectException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DPClient {
	private static Log logger = LogFactory.getLog(DPClient.class.getName());

	public DPClient() {
		super();
	}

	/**
	 * Executes the given request against the device at the given URL
	 * and validates the response.
	 */
	public DPResponse executeRequest(String url, String username, String password, DPRequest request) {
		// Runs first, so an invalid request fails without opening a connection.
		request.validate();
		
		SecureHTTPClient httpClient = new SecureHTTPClient(url);
		httpClient.setCredentials(username, password);
		String msg = "Executing request '" + request.getDisplayName() +
			"' against '" + request.getDomain() + "' domain";
		logger.info(msg);
		
		String requestString = request.toXMLString();
		if (logger.isDebugEnabled()) {
			logger.debug("Connecting to URL " + url + "\tUsername: " + username);
		}
		logger.debug("Request:\n" + requestString);

		Reader responseReader = null;
		try {
			responseReader = httpClient.postString(requestString);
		} catch (IOException e) {
			// ConnectException is a subclass of IOException, so it is tested here only to choose
			// the more specific message.
			if (e instanceof ConnectException) {
				throw new DPException("Can't connect to DataPower at " + url, e);
			}
			throw new DPException("Error communicating with DataPower at " + url, e);
		}
		DPResponse response = new DPResponse(responseReader);
		if (logger.isDebugEnabled()) {
			logger.debug("Response:\n" + response.toString());
		}
		// Throws DPException on a failed result unless the request asked for errors to be ignored.
		response.validate(request.isIgnoreErrors());
		return response;
	}

	public DPResponse performSave(String url, String username, String password, String domain) {
		// Pass a null domain to leave the domain attribute off the request.
		DPRequest saveRequest = new ActionRequest(domain, "SaveConfig");
		return executeRequest(url, username, password, saveRequest);
	}

}
