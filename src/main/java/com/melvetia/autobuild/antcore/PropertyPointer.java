/*
 * Copies the value of the property named by pointer into the property named by property; an unset
 * pointer fails the build only when required is true, otherwise nothing is set.
 */
package com.melvetia.autobuild.antcore;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Sets a property to a value of 
 * another property. Useful to define
 * properties inside antcallable targets 
 * 
 *
 */
public class PropertyPointer 
	extends Task {

    private String propertyToSet;
    private String pointer;
    /**
     * Defaults to false, so a missing pointer target is skipped silently.
     */
    private boolean isRequired;

    public PropertyPointer() {
    }

    public void setProperty(String property) {
        propertyToSet = property;
    }

    public void setPointer(String pointer) {
        this.pointer = pointer;
    }

    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void execute() throws BuildException {
        if (propertyToSet == null) {
            throw new BuildException("The property attribute is required.");
        }
        if (pointer == null) {
            throw new BuildException("The pointer attribute is required.");
        }
        // The pointer is a property name, not a value: pointer 'db.url' copies the current value
        // of db.url.
        String targetPropertyValue = getProject().getProperty(pointer);
        if (isRequired && targetPropertyValue == null) {
        	throw new BuildException("The target property " + pointer + " is not defined");
        }
        if (targetPropertyValue != null) {
        	// setNewProperty leaves propertyToSet untouched if it already has a value.
        	getProject().setNewProperty(propertyToSet, targetPropertyValue);
        }
    }
}
