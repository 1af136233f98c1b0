package com.melvetia.autobuild.env;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Resolve environemnt properties within AutoBuild script for a given environment.
 * Compile the list of env properties and assign the resolved values
 * from the keys listed in the property "envName.env.keys". For example for the keys "test" and "lr"
 * an env property
 * <pre>
 * machineClass=$env: test->testval, lr->lrval
 * </pre>
 * will be set to "testval"
 *
 */
public class EnvPropertyResolverTask extends Task {
    
    private String envName;
    private String group;

    public void setEnvName(String envName) {
        this.envName = envName;
    }
    
    /**
     * Group is optional. If it is not set, only values starting with "$null:" are treated as env
     * props.
     */
    public void setGroup(String group) {
        this.group = group;
    }
    


    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
        if (envName == null) {
            throw new BuildException("You must provide an envName attribute");  
        }
        
        String envKeysPropName = envName + ".env.keys";
        // For envName "test", the keys come from property "test.env.keys".
        String envKeysString = getProject().getProperty(envKeysPropName);
        
        if (envKeysString == null) {
            throw new BuildException("You must define property " + envKeysPropName + " with the list of keys for the environment");
        }
        
        log("Resolving environment properties for the environment " + envName + " with keys " + envKeysString, Project.MSG_VERBOSE);
        
        // The resolver scans the project's properties again on each execute.
        EnvPropertyResolver resolver = new EnvPropertyResolver(getProject(), group);
        resolver.resolve(envKeysString);
        
    }
}
