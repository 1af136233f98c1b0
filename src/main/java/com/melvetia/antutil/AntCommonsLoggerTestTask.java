/*
 * Ant task that exercises AntCommonsLogger by binding its own project and then logging at info,
 * verbose and debug level, so the console shows which levels the run's listeners let through.
 */
package com.melvetia.antutil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class AntCommonsLoggerTestTask extends Task {
    /**
     * Fetched through commons-logging when the class loads; execute replaces it with the logger
     * that init returns.
     */
    private static Log logger = LogFactory.getLog(AntCommonsLoggerTestTask.class.getName());

    public void execute() throws BuildException
    {
        // Binds this task's project, so the lines below follow its listeners' output level.
        logger = AntCommonsLogger.init(getProject());
		logger.info("Info message, prints always");
		logger.debug("Verbose message, prints only with -verbose and -debug");
		logger.trace("Debug message, prints only with -debug");
    }

}
