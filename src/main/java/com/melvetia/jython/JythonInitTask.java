package com.melvetia.jython;

import java.io.File;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.python.core.Py;
import org.python.core.PyList;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

/**
 * Initialises Jython for the tasks that run Python code, such as wasadmin.
 * 
 * Usage:
 *      <JythonInit pythonHome="${jython.home}" pythonPath="${basedir}/python" />
 */
public class JythonInitTask extends Task {

    private static boolean invoked = false;

    private String pythonHome;
    private String pythonPath;

    public void setPythonHome(String pythonHome) {
        this.pythonHome = pythonHome;
    }

    /**
     * Directories with the Python modules that the build uses, separated by the path separator.
     */
    public void setPythonPath(String pythonPath) {
        this.pythonPath = pythonPath;
    }

    public void execute() throws BuildException {
        if (pythonHome == null) {
            throw new BuildException("You must provide the pythonHome attribute of JythonInit");
        }
        System.setProperty("python.home", pythonHome);
        Properties props = new Properties();
        props.setProperty("python.home", pythonHome);
        if (pythonPath != null) {
            props.setProperty("python.path", pythonPath);
        }
        PythonInterpreter.initialize(System.getProperties(), props, new String[0]);
        // Jython is initialised once per JVM, so the path is also added to the running one.
        if (pythonPath != null) {
            PyList sysPath = Py.getSystemState().path;
            for (String dir : pythonPath.split(File.pathSeparator)) {
                if (!sysPath.contains(dir)) {
                    sysPath.append(new PyString(dir));
                }
            }
        }
        invoked = true;
    }

    /**
     * Fails unless JythonInit has run in this JVM.
     */
    public static void validateWasInvoked() throws BuildException {
        if (!invoked) {
            throw new BuildException("JythonInit must be executed before this task, e.g. <JythonInit pythonHome=\"...\"/>");
        }
    }
}
