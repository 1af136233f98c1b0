package com.melvetia.datapower;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.contrib.ssl.EasySSLProtocolSocketFactory;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * A version of the HTTPClient that supports more secure methods of authentication. To use it, simply
 * construct a request, provide credentials, and then pass in a string via postString() or a filename via postFile().
 * The DataPower response is returned to you in a Reader.
 * 
 * A key step is to call acceptAllCerts() before sending the message, this enables your client to accept
 * self-signed certificates from DataPower.
 */
public class SecureHTTPClient {
		
	private String username;
	private String password;
	private String encoding = "text/xml; charset=ISO-8859-1";
	private PostMethod postMethod;
	private HttpClient httpClient;
	

	/**
	 * Cause a SSL connection to be established without certificate validation. This has null-provider
	 * capabilities and shouldn't be used without evaluating the security characteristics. Prior to
	 * being called, the connection will fail on making a https connection because of a self-signed cert.
	 * After being called the connection should succeed.
	 */
	
	public static void acceptAllCerts() {
		try {
			ProtocolSocketFactory easy = new EasySSLProtocolSocketFactory();
			Protocol protocol = new Protocol("https", easy, 443);
			Protocol.registerProtocol("https", protocol);
		}
		catch(Exception e) {
			System.out.println("Error tyring to register EasySSLProtocolSocketFactory as https protocol handler. Self-signed certificates won't be accepted");
			throw new RuntimeException(e);
		}
	}
	

	public SecureHTTPClient(String url) {
		postMethod = new PostMethod(url);
		httpClient = new HttpClient();    
		DefaultHttpMethodRetryHandler retryhandler = new DefaultHttpMethodRetryHandler(0, true);
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryhandler);
	}
	
	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
		configureAuth();
	}
	
	/**
	 * Configure authentication.
	 *
	 */
	protected void configureAuth() {
		HttpState httpState = httpClient.getState();
		httpState.setCredentials(
		    AuthScope.ANY,
		    new UsernamePasswordCredentials(username, password));

		List authPrefs = new ArrayList(3);
		authPrefs.add(AuthPolicy.BASIC);
		authPrefs.add(AuthPolicy.NTLM);
		authPrefs.add(AuthPolicy.DIGEST);
		httpClient.getParams().setParameter(
		    AuthPolicy.AUTH_SCHEME_PRIORITY,
		    authPrefs);

		//preemptively set to true, plus send preemptive BASIC auth request headers
		httpClient.getParams().setAuthenticationPreemptive(true);
		postMethod.setDoAuthentication(true);
	}	
	
	
	public Reader postFile(String fileName) throws IOException {
		File input = new File(fileName);
		RequestEntity entity = new FileRequestEntity(input, encoding);
		return post(entity);
	}
	

	
	public Reader postString(String s) throws HttpException, IOException {
		RequestEntity entity = null;
		try {
			entity = new StringRequestEntity(s, null, null);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return post(entity);
	}
	
	private Reader post(RequestEntity requestEntity) throws HttpException, IOException {
		postMethod.setRequestEntity(requestEntity);
		int statusCode = httpClient.executeMethod(postMethod);
		if (statusCode < 200 || (statusCode >= 300)) {
			String msg = "HTTP Request failed. Code: " + statusCode;
			System.out.println(msg);
			System.out.println("\n" + postMethod.getResponseBodyAsString());
			throw new RuntimeException(msg);
		}
		Reader response = new InputStreamReader(postMethod.getResponseBodyAsStream());
		return response;		
	}

}
