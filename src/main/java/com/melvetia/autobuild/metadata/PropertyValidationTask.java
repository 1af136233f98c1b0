/*
 * Ant task that checks the project's properties against metadata loaded from a named Python
 * module, logging progress at verbose level and failing the build with the collected error text.
 */
package com.melvetia.autobuild.metadata;

import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class PropertyValidationTask extends Task {
    private String metadataModule;


    public void setMetadataModule(String metadataModule) {
        this.metadataModule = metadataModule;
    }
    

    @SuppressWarnings("unchecked")
    @Override
    public void execute() throws BuildException {
        // metadataModule is filled only through setMetadataModule, so an unset attribute stops the
        // task before any Python runs.
        if (metadataModule == null) {
            throw new BuildException("You must provide the name of the python module containing metadata");
        }
        
        PropertyValidator v = new PropertyValidator();
        Map props = getProject().getProperties();
        getProject().log("Validating metadata from module " + metadataModule, Project.MSG_VERBOSE);
        String errorMsgs = v.validate(getProject(), metadataModule, props);
        // validate returns null on success; any other returned string, even an empty one, fails
        // the build.
        if (errorMsgs != null) {
            throw new BuildException("Errors validating properties:\n" + errorMsgs);
        } else {
            getProject().log("Validated successfully", Project.MSG_VERBOSE);
        }
        
        
    }

}
