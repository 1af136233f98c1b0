package com.melvetia.autobuild.antcore;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * 
 * Sets a property to 'true'  if another property is set to 'true'.
 * If no new property name is given, it is the property name plus a suffix
 * ('.true' by default, can be changed with the suffix attribute)
 * 
 *
 */
public class SetIfTrueTask 
	extends Task {

    private String propName;
    private String newProperty;
    private String suffix = ".true";
    

    public void setProperty(String property) {
        propName = property;
    }
    
    public void setNewProperty(String newProperty) {
    	this.newProperty = newProperty;
    }
    
    public void setSuffix(String suffix) {
    	this.suffix = suffix;
    }

    public void execute() throws BuildException {
        TaskParameterValidator validator = new TaskParameterValidator(this);
        // Make sure user described the property
        validator.validateRequired(propName, "property", null);
        validator.throwIfErrors();
        
        // If the new property is not provided, generate it
        if (newProperty == null) {
        	// The default name is the property plus the suffix, e.g. "debug" becomes "debug.true".
        	newProperty = propName + this.suffix;
        }
        
        String propVal = getProject().getProperty(propName);
        // The value is trimmed and compared ignoring case, so " TRUE " counts. Any other value, or
        // no value, leaves the new property undefined rather than "false".
        if ( propVal != null && ( propVal.trim().equalsIgnoreCase("true") ) ) {
        	// setNewProperty leaves an already defined property unchanged.
        	getProject().setNewProperty(newProperty, "true");
        }
    }
}
