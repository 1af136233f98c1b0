package com.melvetia.autobuild;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Splits an application URL into the parts that a Canoo WebTest config names.
 */
public class URLParser {

	private URL url;

	public URLParser(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	public String getHost() {
		return url.getHost();
	}

	/**
	 * The URL's port, or the default port of its protocol when it names none.
	 */
	public String getPort() {
		int port = url.getPort();
		if (port < 0) {
			port = url.getDefaultPort();
		}
		return Integer.toString(port);
	}

	public String getProtocol() {
		return url.getProtocol();
	}

	/**
	 * The path without its leading "/", as Canoo's basepath.
	 */
	public String getPath() {
		String path = url.getPath();
		return path.startsWith("/") ? path.substring(1) : path;
	}
}
