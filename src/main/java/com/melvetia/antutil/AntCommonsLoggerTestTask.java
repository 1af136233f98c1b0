package com.melvetia.antutil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class AntCommonsLoggerTestTask extends Task {
    /**
     * Created at class load, before any init; execute replaces it.
     */
    private static Log logger = LogFactory.getLog(AntCommonsLoggerTestTask.class.getName());

    public void execute() throws BuildException
    {
        // Binding null leaves the thread without a project, so each call below uses a private
        // INFO-level project. The debug and trace lines are therefore dropped.
        logger = AntCommonsLogger.init(null);
		logger.info("Info message, prints always");
		logger.debug("Verbose message, prints only with -verbose and -debug");
		logger.trace("Debug message, prints only with -debug");
    }

}
