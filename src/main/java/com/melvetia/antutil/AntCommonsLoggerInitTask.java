package com.melvetia.antutil;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task must be called before any other tasks that log through
 * AntCommonsLogger. Loading it also makes AntCommonsLogger the default
 * commons-logging implementation.
 */
public class AntCommonsLoggerInitTask extends Task {
	static {
		// Runs once, when the class is first loaded, so the default is switched before execute
		// binds a project.
		AntCommonsLogger.makeDefault();
	}
    public void execute() throws BuildException
    {
        // Binds this task's project to the thread that runs it; other threads stay unbound.
        AntCommonsLogger.init(getProject());
    }
}
