package com.melvetia.autobuild.metadata;

import java.util.Map;

import org.apache.tools.ant.Project;
import org.python.util.PythonInterpreter;

public class PropertyValidator {
    private PythonInterpreter interp;
    
    /**
     * Each validator keeps one interpreter, so names set by one validate call stay in its
     * namespace for the next.
     */
    public PropertyValidator() {
        this.interp = new PythonInterpreter();
    }
    
    @SuppressWarnings("unchecked")
    public String validate(Project project, String metadataModule, Map props) {
        // The snippet reads module_name and antProject and must assign error, which is read back
        // below.
        String pythonCall = 
            "from metadata.metadata_validator import *\n" +
            "mv=MetadataValidator()\n" +
            "mv.load_from_module(module_name)\n" +
            "error=mv.validate_ant_project(antProject)\n";

        // Put big chuck of properties in as single field for convenience of python code
        interp.set("antProject",project);
        interp.set("props", props);
        interp.set("module_name", metadataModule);
        interp.exec(pythonCall);
        // The caller treats a null result as success.
        return interp.get("error", String.class);
        
    }

}
