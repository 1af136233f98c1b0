/*
 * Creates a SOAP 1.1 Envelope element with an empty Body already attached, so any content added
 * through getBody() is carried by the element that getEnvelope() returns.
 */
package com.melvetia.datapower;

import org.jdom.Element;

public class SOAPEnvelope {
		
	public final static String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	
	private Element envelope;
	
	private Element body;
	
	
	public SOAPEnvelope() {
		envelope = new Element("Envelope", SOAP_NS);
		body = new Element("Body", SOAP_NS);
		envelope.addContent(body);		
	}

	/**
	 * @return the body
	 */
	public Element getBody() {
		return body;
	}

	/**
	 * @return the envelope
	 */
	public Element getEnvelope() {
		return envelope;
	}
	

	
}
