package com.melvetia.antutil;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class XmlValidatorTask extends Task {
	private String xmlFile, defaultSchemaUri, schemaUri;

	public void setXmlFile(String aXmlFile) {
		xmlFile = aXmlFile;
	}

	public void setDefaultSchema(String aDefaultSchema) {
		defaultSchemaUri = aDefaultSchema;
	}

	public void setSchema(String aSchema) {
		schemaUri = aSchema;
	}

	public void execute()
	throws BuildException {
		// Argument order is schema first, default schema second.
		XmlValidator theXmlValidator = new XmlValidator(schemaUri, defaultSchemaUri);
		try {
			// The String overload parses xmlFile's value as XML text. A null value skips both
			// checks.
			theXmlValidator.validateWellFormed(xmlFile);
		}
		catch (BuildException e) {
			//well-formedness check failed, run schema validation instead
			theXmlValidator.validateSchema(xmlFile);
		}
	}
}
