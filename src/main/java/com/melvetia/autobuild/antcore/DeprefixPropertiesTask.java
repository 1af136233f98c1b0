package com.melvetia.autobuild.antcore;

import java.util.Iterator;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task searches through the build file properties and searches for the ones with a certain prefix.  
 * It then creates new properties, with the prefix removed.  Useful for running near the top of a project 
 * to promote properties that are different in each environment (since you only want the one environment 
 * that will be specified on the command line).  This task can also set a property to the number of 
 * properties whose prefix was removed.
 * 
 */
public class DeprefixPropertiesTask extends Task {

	private String prefix;
	private String prefixCounter;

	public DeprefixPropertiesTask() {
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setPrefixCounter(String prefixCounter) {
		this.prefixCounter = prefixCounter;
	}

	public void execute() throws BuildException {
		if (prefix == null) {
			throw new BuildException("The prefix attribute is required.");
		}
		Map properties = getProject().getProperties();
		Iterator i = properties.entrySet().iterator();
		int counter = 0;
		while (i.hasNext()) {
			Map.Entry property = (Map.Entry) i.next();
			String propertyName = (String) property.getKey();
			// The prefix is matched literally, with no separator added. Prefix "dev." turns
			// "dev.db.url" into "db.url", while prefix "dev" gives ".db.url".
			if (propertyName.startsWith(prefix)) {
				counter++;
				String newPropertyName = propertyName.substring(prefix
						.length());
				// setNewProperty does not override, so an already defined unprefixed name keeps
				// its value but is still counted.
				getProject().setNewProperty(newPropertyName, (String)property.getValue());
			}
		}
		// When nothing matches, the counter property stays undefined rather than "0".
		if (counter > 0 && prefixCounter != null) {
			getProject().setNewProperty(prefixCounter, Integer.toString(
					counter));
		}
	}
}
