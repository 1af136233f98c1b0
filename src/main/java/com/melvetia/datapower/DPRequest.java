package com.melvetia.datapower;

import com.melvetia.autobuild.util.JDomUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builds a SOAP envelope document with a request element, in the management namespace, inside its
 * body. Subclasses and populateFromXMLString add the actual operation as children of that request
 * element. The whole document is serialized for sending. DPClient calls the validate hook before
 * sending, and execute delegates to a new DPClient.
 */
public class DPRequest extends BaseDPMessage {

	private SOAPEnvelope envelope;
	private Document doc;
	
	private Element requestElement;
	
	protected String domain;
	private boolean ignoreErrors = false;
	
	/**
	 * With a null domain no domain attribute is written, but the field still holds null.
	 */
	public DPRequest(String domain) {
		envelope = new SOAPEnvelope();
		doc = new Document(envelope.getEnvelope());
		requestElement = new Element("request", DP_NS);
		if (domain != null) {
			requestElement.setAttribute("domain", domain);
		}
		this.domain = domain;
		envelope.getBody().addContent(requestElement);
	}
	
	public boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	public void setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}

	public void populateFromXMLString(String requestXMLS) {
		getRequestElement().addContent(parseIn(requestXMLS));
	}
	
	/**
	 * The root is detached so it can be given the request element as its new parent.
	 */
	protected Element parseIn(String xmlS) {
		return JDomUtil.parse(xmlS).detachRootElement();
	}
	
	public String toString() {
		return JDomUtil.docToString(doc);
	}
		
	public String toXMLString() {
		return JDomUtil.docToString(doc);
	}

	public Element getRequestElement() {
		return requestElement;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Example: after populateFromXMLString with a get-status element this gives "get-status"; with
	 * no children it gives null.
	 */
	public String getDisplayName() {
		List<Element> children = requestElement.getChildren();
		if (children.size() == 0) {
			return null;
		}
		return children.get(0).getName();
	}

	/**
	 * Subclasses override this to throw DPException when their content is incomplete.
	 */
	protected void validate() {
		// NO-OP
	}

	public DPResponse execute(String url, String username, String password) {
		DPClient client = new DPClient();
		return client.executeRequest(url, username, password, this);
	}
	
	public Document getDocument() {
		return doc;
	}
}
