/*
 * Checks XML, given as text or read from a URL, either for well-formedness alone or for validity
 * against XML schemas. Each public overload wraps its input in an InputSource and passes it to
 * validate, which configures a SAX parser for the chosen mode. The schema locations are turned
 * into URLs through FileUtil.resolveResource on first use and cached in the instance. Parse
 * errors, I/O failures and parser setup failures all become a BuildException carrying only the
 * message, and a null input is skipped.
 */
package com.melvetia.antutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.tools.ant.BuildException;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XmlValidator {
	/** The default schema location. */
	private String iDefaultSchemaLocation = null;

	/** The default schema uri. */
	private String iDefaultSchemaUri = null;

	/**The schema that the xml will be validated against.*/
	private String iSchemaLocation = null;

	/**The schema that the xml will be validated against. */
	private String iSchemaUri = null;

	/**
	 * Rethrows errors and fatal errors, so the parse stops at the first problem and validate
	 * reports it.
	 */
	private static class XmlErrorHandler implements ErrorHandler {
		public void error(SAXParseException anException) throws SAXException {
			throw anException;
		}

		public void fatalError(SAXParseException anException) throws SAXException {
			throw anException;
		}

		public void warning(SAXParseException anException) throws SAXException {
			//warnings are ignored
		}
	}

	/**
	 * Default constructor.
	 */
	public XmlValidator() {
	}

	/**
	 * Constructor.
	 */
	public XmlValidator(String aSchemaLocations, String aDefaultSchemaLocation) {
		// The first argument holds "namespace location" pairs, and the second holds one location
		// for documents that have no namespace.
		iSchemaLocation = aSchemaLocations;
		iDefaultSchemaLocation = aDefaultSchemaLocation;
	}

	public String getDefaultSchemaLocation() {
		return iDefaultSchemaLocation;
	}

	/**
	 * Resolved only on first use and then cached; stays null when there is no default location,
	 * and a lookup that fails throws again on the next call.
	 */
	private String getDefaultSchemaUri()
	throws BuildException {
		if (iDefaultSchemaUri == null && iDefaultSchemaLocation != null) {
			URL theUrl = FileUtil.resolveResource(iDefaultSchemaLocation);
			iDefaultSchemaUri = theUrl.toExternalForm();
		}
		return iDefaultSchemaUri;
	}

	public String getSchemaLocations() {
		return iSchemaLocation;
	}

	private String getSchemaUri()
	throws BuildException {
		// Example: "urn:a a.xsd urn:b b.xsd" splits into four tokens, and indexes 1 and 3 are
		// replaced by their resolved URLs before joining with single spaces; with an odd count,
		// the last namespace is kept unchanged.
		if (iSchemaUri == null && iSchemaLocation != null) {
			// "namespace location" pairs: each location is resolved, the namespaces are kept.
			String[] thePairs = iSchemaLocation.trim().split("\\s+");
			for (int i = 1; i < thePairs.length; i += 2) {
				URL theUrl = FileUtil.resolveResource(thePairs[i]);
				thePairs[i] = theUrl.toExternalForm();
			}
			iSchemaUri = String.join(" ", thePairs);
		}
		return iSchemaUri;
	}

	private void validate(InputSource anInputSrc, boolean aValidateSchema)
	throws BuildException {
		try {
			SAXParserFactory theFactory = SAXParserFactory.newInstance();
			// One flag drives namespaces and validation together, so with false the parser only
			// checks that the XML is well formed.
			theFactory.setNamespaceAware(aValidateSchema);
			theFactory.setValidating(aValidateSchema);
			theFactory.setFeature("http://xml.org/sax/features/validation", aValidateSchema);
			theFactory.setFeature("http://apache.org/xml/features/validation/schema", aValidateSchema);
			theFactory.setFeature("http://xml.org/sax/features/namespaces", aValidateSchema);
			// do not resolve external entities
			theFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			theFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser theParser = theFactory.newSAXParser();
			// Schema properties are set on the parser, not the factory, and only in schema mode;
			// the no-namespace schema is added only when a default location was given.
			if (aValidateSchema) {
				String theDefaultSchemaUri = getDefaultSchemaUri(); 
				if (theDefaultSchemaUri != null) {
					theParser.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", theDefaultSchemaUri);
				}
				theParser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", getSchemaUri());
			}	
			XMLReader theReader = theParser.getXMLReader();
			// Without a registered handler, non-fatal validation errors would not end the parse.
			theReader.setErrorHandler(new XmlErrorHandler());

			theReader.parse(anInputSrc);
		}
		catch (SAXParseException e) {
			throw new BuildException(e.getMessage());
		}
		catch (SAXException e) {
			throw new BuildException(e.getMessage());
		}
		catch (IOException e) {
			throw new BuildException(e.getMessage());
		}
		catch (ParserConfigurationException e) {
			throw new BuildException(e.getMessage());
		}
	}

	private void validateSchema(InputSource anInputSrc)
	throws BuildException {
		validate(anInputSrc, true);
	}

	/**
	 * A null string does nothing and throws nothing.
	 */
	public void validateSchema(String anXmlText)
	throws BuildException {
		if (anXmlText != null) {
			InputSource theInputSource = new InputSource(new StringReader(anXmlText));
			validateSchema(theInputSource);
		}
	}

	public void validateSchema(URL anXmlUrl)
	throws BuildException {
		try {
			if (anXmlUrl != null) {
				// try-with-resources closes the stream even when validation throws; I/O errors
				// from opening or closing become a BuildException.
				try (InputStream theXmlStream = anXmlUrl.openStream()) {
					InputSource theInputSource = new InputSource(theXmlStream);
					validateSchema(theInputSource);
				}
			}
		}
		catch (IOException e) {
			throw new BuildException(e.getMessage());
		}
	}

	private void validateWellFormed(InputSource anInputSrc)
	throws BuildException {
		validate(anInputSrc, false);
	}

	public void validateWellFormed(String anXmlText)
	throws BuildException {
		if (anXmlText != null) {
			InputSource theInputSource = new InputSource(new StringReader(anXmlText));
			validateWellFormed(theInputSource);
		}
	}

	/**
	 * Same stream handling as the URL form of validateSchema, but without schemas.
	 */
	public void validateWellFormed(URL anXmlUrl)
	throws BuildException {
		try {
			if (anXmlUrl != null) {
				try (InputStream theXmlStream = anXmlUrl.openStream()) {
					InputSource theInputSource = new InputSource(theXmlStream);
					validateWellFormed(theInputSource);
				}
			}
		}
		catch (IOException e) {
			throw new BuildException(e.getMessage());
		}
	}
}
