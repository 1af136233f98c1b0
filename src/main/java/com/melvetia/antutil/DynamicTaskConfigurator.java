package com.melvetia.antutil;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.RuntimeConfigurable;

public class DynamicTaskConfigurator extends RuntimeConfigurable{
	private static final long serialVersionUID = 2365836062851966297L;

	public DynamicTaskConfigurator(Object proxy, String elementTag) {
		// proxy is the component being configured, and elementTag is its XML element name.
		super(proxy, elementTag);
	}
	
	    /**
     * Configure this component if it has never been configured
     * before.
     *
     * @param p the project containing the component.
     * @param configureChildren whether to configure the children.
     * @throws BuildException if the configuration fails
     */
    @Override
    public synchronized void maybeConfigure(Project p, boolean configureChildren)
        throws BuildException {
    	// Prints on every call, even when super skips the work because the component is already
    	// configured.
    	System.out.println("maybeConfigure");
    	super.maybeConfigure(p, configureChildren);
    }

}
