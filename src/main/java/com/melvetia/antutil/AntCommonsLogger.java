package com.melvetia.antutil;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Commons-logging Log implementation that writes through the Ant project.
 * Call AntCommonsLogger.init(project) before logging; until then a private
 * project is created and messages go to System.out.
 */
public class AntCommonsLogger implements Log, Serializable
{
    private static final long serialVersionUID = 1L;

    /** Creates an AntCommonsLogger */
    public AntCommonsLogger(final String name)
    {
        this.name = name;
    }

    /** Binds the current Ant project to this thread */
    private static ThreadLocal<Project> threadContext = new ThreadLocal<>();

    /** Binds the project to the current thread, makes this class the default Log and returns a logger */
    public static Log init(final Project project)
    {
        threadContext.set(project);
        makeDefault();
        // The name "" reaches the constructor of whatever class the factory attribute now names.
        return LogFactory.getLog("");
    }
    
    private static String previousDefault;
    static void makeDefault()
    {
  		// Saved so deregister can put back the implementation that was configured before this
  		// class took over; a second call keeps the saved one rather than this class's name.
  		String currentDefault = (String) LogFactory.getFactory().getAttribute("org.apache.commons.logging.Log");
  		if (!AntCommonsLogger.class.getName().equals(currentDefault)) previousDefault = currentDefault;
  		// The factory loads the named Log class by class loader, so this class's own loader must
  		// be visible to it.
  		Thread.currentThread().setContextClassLoader(AntCommonsLogger.class.getClassLoader());
        LogFactory.getFactory().setAttribute("org.apache.commons.logging.Log", AntCommonsLogger.class.getName());
    }

    public static void deregister() {
    	LogFactory.getFactory().setAttribute("org.apache.commons.logging.Log", previousDefault);
    }

    /** Returns the project bound to this thread or null if it isn't initialised */
    public static Project getProject()
    {
    	return threadContext.get();
    }

    /**
     * Static, so the warning prints once per loaded class, not once per thread.
     */
    private static boolean warningFlag = true; // to print only once

    private static void printWarning()
    {
        if(warningFlag) System.out.println("WARNING-AntCommonsLogger was not properly initialized. You must initialize AntLogger by calling AntLogger.init before using it.");
        warningFlag = false;
    }

    /** Initialises the default DefaultLogger implementation and creates a Project */
    private Project createProject() throws BuildException
    {
        // Runs on every log call made while no project is bound, so each such message gets a fresh
        // project and listener.
        Project project = new Project();
        project.init();
        DefaultLogger antLogger = new DefaultLogger();
        antLogger.setOutputPrintStream(System.out);
        antLogger.setErrorPrintStream(System.err);
        // At INFO level the fallback listener drops debug and trace output, which map to VERBOSE
        // and DEBUG.
        antLogger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(antLogger);
        return project;
    }

    /** Name of the logger */
    protected String name = null;

    /** Single log() method for all possible logging levels */
    private void log(final int level, final String msg, final Throwable ex)
    {
        Project project = getProject();
        if (project == null) {
        	project = createProject();
        	printWarning();
        }
        String message = msg;
        // Prefixes the name of the task running on this thread, e.g. "[copy] done".
        final Task task = project.getThreadTask(Thread.currentThread());
        if (task != null)
        {
            message = "[" + task.getTaskName() + "] " + message;
        }
        // Added after the task prefix, so a warning reads " WARNING: [copy] done".
        if (level == Project.MSG_WARN) message = " WARNING: " + message;
        if (ex == null) project.log(message, level);
        else project.log(message, ex, level);
    }

    // =============================================================================
    // Implementation of Log
    // =============================================================================
    public void debug(final Object msg)
    {
        // Mapping: debug is VERBOSE, trace is DEBUG, and fatal shares ERR with error.
        // String.valueOf turns a null message into "null".
        log(Project.MSG_VERBOSE, String.valueOf(msg), null);
    }

    public void debug(final Object msg, final Throwable ex)
    {
        log(Project.MSG_VERBOSE, String.valueOf(msg), ex);
    }

    public void error(final Object msg)
    {
        log(Project.MSG_ERR, String.valueOf(msg), null);
    }

    public void error(final Object msg, final Throwable ex)
    {
        log(Project.MSG_ERR, String.valueOf(msg), ex);
    }

    public void fatal(final Object msg)
    {
        log(Project.MSG_ERR, String.valueOf(msg), null);
    }

    public void fatal(final Object msg, final Throwable ex)
    {
        log(Project.MSG_ERR, String.valueOf(msg), ex);
    }

    public void info(final Object msg)
    {
        log(Project.MSG_INFO, String.valueOf(msg), null);
    }

    public void info(final Object msg, final Throwable ex)
    {
        log(Project.MSG_INFO, String.valueOf(msg), ex);
    }

    public void trace(final Object msg)
    {
        log(Project.MSG_DEBUG, String.valueOf(msg), null);
    }

    public void trace(final Object msg, final Throwable ex)
    {
        log(Project.MSG_DEBUG, String.valueOf(msg), ex);
    }

    public void warn(final Object msg)
    {
        log(Project.MSG_WARN, String.valueOf(msg), null);
    }

    public void warn(final Object msg, final Throwable ex)
    {
        log(Project.MSG_WARN, String.valueOf(msg), ex);
    }

    /**
     * Every level reports enabled; filtering is left to the output level of the project's
     * listeners.
     */
    public boolean isDebugEnabled()
    {
        return true;
    }

    public boolean isErrorEnabled()
    {
        return true;
    }

    public boolean isFatalEnabled()
    {
        return true;
    }

    public boolean isInfoEnabled()
    {
        return true;
    }

    public boolean isTraceEnabled()
    {
        return true;
    }

    public boolean isWarnEnabled()
    {
        return true;
    }
}
