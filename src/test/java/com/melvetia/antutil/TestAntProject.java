/*
 * Ant project for tests that loads a build file at construction time and then prints its log to
 * the console through a DefaultLogger subclass whose output level can be changed later with
 * setLogLevel.
 */
package com.melvetia.antutil;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class TestAntProject extends Project {
    public static final String TEST_ANT_SCRIPT_PATH = "com/melvetia/antutil/tasks_test.xml";

    private TestBuildListener testBuildListener;

    public TestAntProject(String testAntScriptPath) throws IOException {
        // init comes before configureProject, so the parsed file can use the default tasks and
        // types.
        init();
        ProjectHelper.configureProject(this,
                new File(testAntScriptPath));
        testBuildListener = new TestBuildListener();
        // Added after parsing, so messages logged while the file is read do not reach this
        // listener.
        addBuildListener(testBuildListener);
    }

    public void setLogLevel(int logLevel) {
        testBuildListener.setLogLevel(logLevel);
    }

    public static class TestBuildListener extends DefaultLogger {
        public TestBuildListener() {
            super();
            setOutputPrintStream(System.out);
            setErrorPrintStream(System.err);
            setLogLevel(Project.MSG_VERBOSE);
        }

        public void setLogLevel(int logLevel) {
            // Writes the level field of DefaultLogger directly, which decides which messages get
            // printed.
            msgOutputLevel = logLevel;
        }
    }
}
