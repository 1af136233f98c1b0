/*
 * Ant task that checks one XML file: it always checks that the file is well formed, and only when
 * a schema attribute is set does it also validate the file against the schemas through
 * XmlValidator.
 */
package com.melvetia.antutil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class XmlValidatorTask extends Task {
	/**
	 * Set by Ant from the xmlFile, defaultSchema and schema attributes.
	 */
	private String xmlFile, defaultSchemaLocation, schemaLocations;

	public void setXmlFile(String aXmlFile) {
		xmlFile = aXmlFile;
	}

	public void setDefaultSchema(String aDefaultSchema) {
		defaultSchemaLocation = aDefaultSchema;
	}

	public void setSchema(String aSchema) {
		schemaLocations = aSchema;
	}

	public void execute()
	throws BuildException {
		XmlValidator theXmlValidator = new XmlValidator(schemaLocations, defaultSchemaLocation);
		URL theXmlUrl;
		try {
			// The URL overloads read the file. A null value skips both checks.
			theXmlUrl = xmlFile == null ? null : new File(xmlFile).toURI().toURL();
		}
		catch (MalformedURLException e) {
			throw new BuildException(e.getMessage());
		}
		// Runs first, so a malformed file fails before any schema location is resolved.
		theXmlValidator.validateWellFormed(theXmlUrl);
		if (schemaLocations != null || defaultSchemaLocation != null) {
			theXmlValidator.validateSchema(theXmlUrl);
		}
	}
}
