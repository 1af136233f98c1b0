package com.melvetia.autobuild.antcore;

import java.util.Map;

import org.apache.tools.ant.Project;

/**
 * Applies a given transformation strategy to 
 * properties. The transformtion strategy performs 
 * a transformation such as remove a certain prefix
 * from property names, or changing the property name 
 * suffix from <suffix1> to <suffix2>
 * 
 *
 */
public class PropertiesTransformer {
	
	public void transformProperties(Project antProject, PropertyTransformationStrategy strategy) {
		Map<String, String> props = antProject.getProperties();
		for (Map.Entry<String, String> prop : props.entrySet()) {
			// Strategies return null for properties they do not touch, and those are skipped.
			Map.Entry<String, String> newProp = strategy.transform(prop);
			if (newProp != null) {
				// setNewProperty never overrides, so an existing property of the new name keeps
				// its old value; this only logs it.
				if (antProject.getProperty(newProp.getKey()) != null) {
					antProject.log("New property " + newProp.getKey() + " is being created based on existing propery " + prop.getKey(), Project.MSG_VERBOSE);
				}
				antProject.setNewProperty(newProp.getKey(), newProp.getValue());
			}
		}		
	}
	
}
