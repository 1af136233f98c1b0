package com.melvetia.autobuild.antcore;

import java.util.Map;

/**
 * 
 * Strategy to transform 
 * a property name into another property name
 * 
 *
 */

public interface PropertyTransformationStrategy {
	
	/**
	 * Returns the renamed entry, or null when the property is not transformed; callers skip null.
	 */
	public Map.Entry<String, String> transform(Map.Entry<String, String> prop);
}
