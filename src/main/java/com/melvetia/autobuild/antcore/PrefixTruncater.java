package com.melvetia.autobuild.antcore;

import java.util.Map;

public class PrefixTruncater implements PropertyTransformationStrategy {
	
	private String [] prefixes;

	public PrefixTruncater(String prefixStringList) {
		// Separators are comma, colon, semicolon, space and tab; a run of them, as in "a, b", is one.
		prefixes = prefixStringList.split("[,:; \\t]+");
	}
	
	public Map.Entry<String, String> transform(Map.Entry<String, String> prop) {
		// The first matching prefix in list order wins; null means the property is left alone.
		for (String prefix : prefixes) {
			if (prop.getKey().startsWith(prefix)) {
				String newPropertyName = prop.getKey().substring(prefix.length());
				Prop<String, String> newProp = new Prop<String, String>(newPropertyName, prop.getValue());
				return newProp;
			}
		}
		return null;
	}

}
