/*
 * Builds a set-config request. The constructor adds set-config under the request element.
 * Configuration items then come either from parsed XML, whose root must have a "configuration"
 * child, or as clones of another Configure's items. Names and types are read back from the direct
 * children of set-config. DPClient calls validate before sending, so an empty request is rejected
 * there.
 */
package com.melvetia.datapower;

import com.melvetia.autobuild.util.JDomUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Wrapper for 'set-config' messages
 */
public class Configure extends DPRequest {

	private Element setConfigElement;
	
	public Configure(String domain) {
		super(domain);
		createSetConfigElement();
	}
	
	public void addConfigurationFromString(String content) {
		parseConfiguration(new StringReader(content));
	}
	
	/**
	 * The reader is closed in finally even when parsing throws; a missing file becomes a
	 * DPException, and other I/O errors are wrapped in RuntimeException.
	 */
	public void addConfiguration(String file) {
		try {
			FileReader fileReader = new FileReader(file);
			try {
				parseConfiguration(fileReader);
			} finally {
				fileReader.close();
			}
		} catch (FileNotFoundException e) {
			throw new DPException("DataPower 'Configure' task can't find the supplied file " + file, e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Example: set-config children named A and B give "set-config/A, B"; with no children the
	 * result is "set-config/".
	 */
	public String getDisplayName() {
		List<String> types = getConfigTypes();
		StringBuilder typesStr = new StringBuilder();
		for (String name : types) {
			if (typesStr.length() > 0) {
				typesStr.append(", ");
			}
			typesStr.append(name);
		}
		return setConfigElement.getName() + "/" + typesStr.toString();
	}
	
	/**
	 * Returns the config name. If the configuration
	 * contain multiple configurations, throws an exception.
	 */
	public String getConfigName() {
		// Goes through getConfigNames, so an item without a name attribute throws DPException
		// before the size checks run.
		List<String> names = getConfigNames();
		if (names.size() == 0) {
			throw new IllegalStateException("No configuration XML has been added to the Configure object");
		}
		if (names.size() > 1) {
			throw new IllegalStateException("Configure object contains multiple configurations. We don't know what name to return");
		}
		return names.get(0);
	}
	
	/**
	 * Names come back in document order, and duplicates are kept; every child must carry a name
	 * attribute.
	 */
	public List<String> getConfigNames() {
		List<Element> configRoots = setConfigElement.getChildren();
		List<String> names = new ArrayList<String>();
		for (Element config : configRoots) {
			String name = config.getAttributeValue("name");
			if (name == null) {
				throw new DPException("Configuration " + config.getName() + " is missing 'name' attribute." +
					" This attributed is required as per DataPower schema.");
			}
			names.add(name);
		}
		return names;
	}

	public List<String> getConfigTypes() {
		List<Element> configRoots = setConfigElement.getChildren();
		List<String> types = new ArrayList<String>();
		for (Element config : configRoots) {
			types.add(config.getName());
		}
		return types;
	}

	private void parseConfiguration(Reader input) {
		Document inputConfigDoc = JDomUtil.parse(input);
		
		Element rootConfigElement = inputConfigDoc.getRootElement();
		// Only a direct child of the root, matched without a namespace, is accepted, so the root
		// must wrap a configuration element rather than be one.
		rootConfigElement = rootConfigElement.getChild("configuration");
		if (rootConfigElement == null) {
			throw new DPException("You must provide 'configuration' element that contains all configuration items");
		}
		// Clones are detached from the parsed document, which lets them be attached to set-config;
		// text and comment nodes are dropped by the instanceof check.
		List configChildren = rootConfigElement.cloneContent();
		for (Object configuration : configChildren) {
			if (configuration instanceof Element) {
				Element configElement = (Element) configuration;
				setConfigElement.addContent(configElement);
			}
		}
	}

	/**
	 * Takes the configuration from the supplied request and copies it into this 
	 */
	public void addConfigureRequest(Configure conf) {
		// Cloning leaves the source request's items in place; the copies are appended after any
		// items already here, so merging the same content twice duplicates it.
		Element fromRoot = conf.getSetConfigElement();
		for (Object elt : fromRoot.getChildren()) {
			Element configElt = (Element) elt;
			setConfigElement.addContent((Element) configElt.clone());
		}
	}

	private Element createSetConfigElement() {
		setConfigElement = new Element("set-config", DPRequest.DP_NS);
		getRequestElement().addContent(setConfigElement);
		return setConfigElement;
	}
	
	private Element getSetConfigElement() {
		return setConfigElement;
	}
	
	/**
	 * Called by DPClient.executeRequest before any connection is made.
	 */
	protected void validate() {
		if (setConfigElement.getChildren().size() == 0) {
			throw new DPException("You must provide at least one configuration item");
		}
	}

	public DPResponse execute(String url, String username, String password) {
		DPClient client = new DPClient();
		return client.executeRequest(url, username, password, this);
	}
}
