/*
 * Nested configTemplate element that names a template file and carries inline XML whose child
 * elements override template values by element name.
 */
package com.melvetia.datapower.ant;

import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.util.XMLFragment;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ConfigTemplate extends XMLFragment {
	
	private String file;
	private String name;

    public String getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Builds a new map on each call from the fragment's direct child elements, using each
	 * element's first child as its text, e.g. <Port>8080</Port> gives Port=8080. Other node types
	 * such as whitespace are skipped, an element with no leading text child fails the build, and a
	 * repeated name keeps the last value.
	 */
	public Map<String, String> getOverridingProperties() {
		Map<String, String> props = new HashMap<String, String>();
		DocumentFragment docFragment = getFragment();
		NodeList nodes = docFragment.getChildNodes();
		for (int i=0; i<nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Node textCandidate = node.getFirstChild();
				if (textCandidate == null || textCandidate.getNodeType() != Node.TEXT_NODE) {
					throw new BuildException("All elements provided within template must have text value. Template name: " + this.name + " Offending element: " + node);
				}
				Text text = (Text)textCandidate;
				String name = node.getNodeName();
				String val = text.getData();
				props.put(name, val);
				log("Parsed property for overriding template XML element: " + name + "=" + val, Project.MSG_VERBOSE);
			}
		}
		return props;
	}	
}
