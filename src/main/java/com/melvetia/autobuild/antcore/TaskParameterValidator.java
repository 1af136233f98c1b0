package com.melvetia.autobuild.antcore;

import java.util.List;

import org.apache.tools.ant.Task;

/**
 * This class is used by custom Ant
 * tasks to validate parameters passed to them via
 * script and set as attributes to the Task objects.
 * 
 *
 */


public class TaskParameterValidator {
	
	/**
	 * Reference to the task to be validated
	 */
	private Task task;
	
	public TaskParameterValidator(Task task) {
		this.task = task;
	}
	
	/**
	 * Errors found in the task
	 */
	private ValidationErrorContainer errors = new ValidationErrorContainer();

	public boolean validateRequiredProperty(String name) {
		return validateRequiredProperty(name, null);
	}
	
	/**
	 * Checks if the property is present, records an error if it is not
	 * or if its value still contains unresolved references
	 * @param name of the property
	 * @param desc user-friendly text describing the property
	 * @return true if the property has a non-empty, fully resolved value, false otherwise
	 */
	public boolean validateRequiredProperty(String name, String desc) {
		// The name is looked up in the project's properties, so an undefined property arrives as
		// null and is recorded as missing.
		return validateRequired(task.getProject().getProperty(name), name, desc);
	}
	
	/**
	 * Validates that the value is not null. Allows to validate
	 * properties that have already been given a value or a variable 
	 * that has been initialized in any way
	 * @param value to be checked
	 * @param name name of the parameter or property
	 * @param desc description of the param
	 * @return true if the value is valid, false otherwise
	 */
	public boolean validateRequired(String value, String name, String desc) {
		boolean passed = true;
		// With no description the message simply ends after the quoted name.
		String descMsg = "";
		if (desc != null) {
			descMsg = "(" + desc + ")";
		}
		// A whitespace-only value counts as missing.
		if (value == null || value.trim().length() == 0) {
			errors.add("You must specify property '" + name + "' "+ descMsg);
			passed = false;
		} else if ( value.contains("${") ) {
			errors.add("Property or attribute '" + name + "' "+ descMsg + " must be fully resolved");
			passed = false;
		}
		return passed;
	}
	
	public boolean validateRequiredNested(List nestedList, String name) {
		boolean passed = true;
		// A null list and an empty list both fail.
		if (nestedList == null || nestedList.size() == 0) {
			errors.add("You must specify at least one nested element \"" + name + "\" ");
			passed = false;
		}
		return passed;
	}
	
	public ValidationErrorContainer getErrors() {
		return errors;
	}
	
	/**
	 * Call only after every validation, so all problems are collected before anything is thrown.
	 */
	public void throwIfErrors() throws ValidationErrorContainer {
		errors.throwIfErrors();
	}
}
