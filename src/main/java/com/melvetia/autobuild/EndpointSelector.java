package com.melvetia.autobuild;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * 
 * Utility class for selecting application's endpoints depending on
 * the project name. The methods in this class 
 * rely on hierarchical property definitions, with the most important property
 * defined in the beginning of the list
 * 
 */

public class EndpointSelector {

	/**
	 * Reference to the current build
	 */
    Project project;

    public EndpointSelector(Project project) {
        this.project = project;
    }
    
    /**
     * 
     * Method called when we do not have explicit name of the application. Relies on the
     * project.name property
     */
    public String getAppURL() {
    	// Without project.name the build fails here, so "default.app.url" is never consulted on
    	// this path.
    	String appName = project.getProperty("project.name");
        if (appName == null) {
            throw new BuildException("Property 'project.name' is not defined. " +
            		"This property is needed in order to determine the URL of the application " +
            		"specified in the format <project.name>.app.url");
        }
        return getAppURL(appName);
    }
    
    /**
     * 
     * Method called when we have the application name
     */
    public String getAppURL(String appName) {
    	// Lookup order is "<appName>.app.url" first, then "default.app.url"; for appName "shop"
    	// this reads "shop.app.url" and falls back only when it is undefined.
    	String urlPropName = appName + ".app.url";
    	String defaultUrlPropName = "default.app.url";
        String url = project.getProperty(urlPropName);
        if  (url == null) {
        	url = project.getProperty(defaultUrlPropName);
        }
        if (url == null) {
            throw new BuildException("Properties '" + urlPropName + "' or '" + defaultUrlPropName + "' are not defined. These properties are used to specify host and port of Web applications");
        }
        return url;
    }

}
