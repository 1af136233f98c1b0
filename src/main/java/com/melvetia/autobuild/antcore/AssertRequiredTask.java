package com.melvetia.autobuild.antcore;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Asserts that the list of properties is not null
 * 
 *
 */
public class AssertRequiredTask extends Task {

	private String propName;
	/**
	 * Name of the property to assert
	 */
	public void setProperty(String property) {
		propName = property;
	}

	public void execute() throws BuildException {
		if ( propName == null ) {
			throw new BuildException("You must provide a property name or a list of properties");
		}
		TaskParameterValidator validator = new TaskParameterValidator(this);
		// Names may be separated by comma, colon or semicolon and are trimmed, so "a, b;c" checks
		// a, b and c.
		String [] props = propName.split("[,:;]");
		for (String propFromTheList : props) {
			String prop = propFromTheList.trim();
			validator.validateRequiredProperty(prop);
		}
		// Every name is validated before this single check, so one missing property does not hide
		// the others.
		validator.throwIfErrors();
	}

}
