package com.melvetia.autobuild.antcore;

import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Recursively resolves references between property values both 
 * globally (<property/> tasks) 
 * and locally (if property tasks use non-global prefix 
 * such as a.b.c ). 
 * In some cases this prevents us from preparsing the build script 
 * to replace properties within property values and simplifies the 
 * process of writing the scripts
 * 
 *
 */
public class ResolveReferencesTask 
	extends Task {
	
	private String failIfUnresolved = "false";
	/**
	 * A chain of references may resolve only one level per pass, so chains needing more passes
	 * stay reported as unresolved.
	 */
	private int numberOfPasses = 6;
	
	public ResolveReferencesTask() {
	}
	
	public void setFailIfUnresolved(String failIfUnresolved) {
		this.failIfUnresolved = failIfUnresolved;
	}
	
	@Override
	public void execute() throws BuildException {
		Project antProject = this.getProject();
		
		ValidationErrorContainer errors = null;
		for (int pass = 0; pass < numberOfPasses; pass++) {
			// A fresh container each pass means only the last pass's unresolved properties are
			// reported.
			errors = new ValidationErrorContainer();
			this.performResolvePass(antProject, errors);
			// Continue to run only if there are errors
			if (errors.isEmpty()) {
				break;
			}
		}
		if (! errors.isEmpty()) {
			// Only "true" or "yes", in any case, fail the build; any other value logs the errors
			// at verbose level.
			if ( failIfUnresolved.equalsIgnoreCase("true") 
					|| failIfUnresolved.equalsIgnoreCase("yes") ) {
				errors.throwIfErrors();
			} else {
				antProject.log(errors.toString(), Project.MSG_VERBOSE);
			}
		}
	}
	
	private void performResolvePass(Project antProject, ValidationErrorContainer errors) 
		throws BuildException {
		
		Map<String, String> props = antProject.getProperties();
		for ( Map.Entry<String, String> prop : props.entrySet() ) {
			String value = prop.getValue();
			// A value is replaced only once it is fully resolved; a partly resolved value keeps
			// its original text for the next pass.
			if ( value.contains("${") ) {
				String newValue = antProject.replaceProperties(value);
				if (newValue.contains("${")) {
					errors.add("Property '" + prop.getKey() + "=" + newValue 
							+ "' contains the references that can't be resolved");
				} else {
					// Written as a user property so the resolved value replaces the existing one.
					antProject.setUserProperty(prop.getKey(), newValue);
					antProject.log("Resolved references for property " 
							+ prop.getKey() 
							+ " Old value: '"
							+ value
							+ "' New value: '"
							+ newValue + "'",
							Project.MSG_VERBOSE);
				}
			}
		}
	}

}
