package com.melvetia.autobuild.wasadmin;

import com.melvetia.jython.JythonException;
import com.melvetia.jython.JythonInitTask;

import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.RuntimeConfigurable;
import org.apache.tools.ant.Task;
import org.python.core.PyException;
import org.python.util.PythonInterpreter;

/**
 * A stub that catches the 'wasadmin' ant task and passes it to the real wasadmin implementation
 * written in python.
 */
public class WasadminTask extends Task {

    // Attribute configuration is skipped; execute reads the attributes directly from the runtime wrapper
    public void maybeConfigure() throws BuildException {
        // Returning without configuring means Ant never maps attributes to setters, so any
        // attribute name is accepted; execute reads them all from the wrapper.
        return;
    }
    
    
    @Override
    public void execute() throws BuildException {
        JythonInitTask.validateWasInvoked();
        
        // Need to get attributes right out of runtime object since they're not in
        // the task class/bean
        RuntimeConfigurable configurator = getRuntimeConfigurableWrapper();
        // The whole attribute map, including action, is handed to the Python side unchanged as
        // attrs.
        Map attributes = configurator.getAttributeMap();
        String action = (String) attributes.get("action");
        if (action == null) {
            throw new BuildException ("You must specify 'action' attribute for wasadmin task, e.g. 'deploy'");
        }
        
        // Sanity check
        String pyHome = System.getProperty("python.home");
        // Checked before the interpreter is constructed below, which depends on the Jython setup
        // done by JythonInit.
        if (pyHome == null) {
            throw new BuildException("You must set pythonHome using JythonInit prior to using WasAdmin task.");
        }
        
        // A new interpreter on every execute, so no Python names carry over between task runs.
        PythonInterpreter interp = new PythonInterpreter();
        String pythonCall = 
            "from wasadmin.launcher_ant import *\n"+
            "run_wasadmin(antProject, action, attrs)";
            
        interp.set("antProject",getProject());
        interp.set("action", action);
        interp.set("attrs", attributes);
          try {
              interp.exec(pythonCall);
          } catch (PyException pye) {
              // The full Python trace is logged only at verbose level; the build failure carries
              // only the message.
              JythonException je = new JythonException(pye);
              getProject().log("Jython exception:\n" + je.getMessageWithTrace(), Project.MSG_VERBOSE);
              throw new BuildException (je.getMessage());
          }
    }

}
