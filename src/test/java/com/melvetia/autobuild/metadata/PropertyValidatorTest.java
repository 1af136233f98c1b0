/*
 * Sets Jython's python.path to the scripts directory, then builds sample properties of several
 * kinds for PropertyValidator.
 */
package com.melvetia.autobuild.metadata;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.python.util.PythonInterpreter;

public class PropertyValidatorTest {
    @Test
    public void testValidator() throws Exception {
        Properties pyProps = new Properties();
        pyProps.put("python.path", "/autobuild/autobuild/scripts");
        // Global Jython setup has to run before any interpreter exists, including the one
        // PropertyValidator's constructor creates.
        PythonInterpreter.initialize(System.getProperties(), pyProps, new String[0]);
        
        new PropertyValidator();
        Map props = new HashMap();
        props.put("req.prop","foo/bar");
        props.put("bool.prop","True");
        props.put("enum.prop","parent_first");
        props.put("file.prop","/autobuild/autobuild/scripts/metadata/metadata_validator.py");
    }
    
}
