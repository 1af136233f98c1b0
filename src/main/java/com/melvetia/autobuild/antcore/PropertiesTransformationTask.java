/*
 * Strips name prefixes from project properties for each listed rule key: the key names a property
 * '<key>.transformation.rule' holding a prefix list, which PrefixTruncater and
 * PropertiesTransformer use to create unprefixed copies.
 */
package com.melvetia.autobuild.antcore;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class PropertiesTransformationTask 
	extends Task {
	
	private String [] ruleKeys;
	
	public void setRuleKeys(String ruleKeyStringList) {
		// Splits on runs of comma, colon, semicolon, space or tab, so 'a, b' gives keys 'a' and
		// 'b'.
		ruleKeys = ruleKeyStringList.split("[,:; \\t]+");
	}

	@Override
	public void execute() throws BuildException {
		// Validate the input
		if (ruleKeys == null) {
			throw new BuildException("You must provide a ruleKeys property");
		}
		// Apply the rules one by one
		for (String ruleKey : ruleKeys) {
			// Each key makes its own pass over the current properties, so copies made for one key
			// can match a later key's prefixes.
			transformForRuleKey(ruleKey);
		}
	}
	
	private void transformForRuleKey(String ruleKey) {
		Project project = this.getProject();
		String rulePropName = ruleKey + ".transformation.rule";
		String rule = project.getProperty(rulePropName);
		if ( rule == null ) {
			throw new BuildException("You must provide " + rulePropName + " property for rule key " + ruleKey);
		}
		project.log("Transforming properties using rule '" + rule + "'", Project.MSG_VERBOSE);
		PrefixTruncater truncater = new PrefixTruncater(rule);
		PropertiesTransformer transformer = new PropertiesTransformer();
		transformer.transformProperties(project, truncater);
	}

}
