package com.melvetia.autobuild.antcore;

import com.melvetia.antutil.TestAntProject;

import java.io.IOException;

import junit.framework.TestCase;

public class BaseAntTasksTest extends TestCase {
	
	private TestAntProject project;
	
	// Use this constructor to pass name of the test script from the subclass
	public BaseAntTasksTest(String testAntScriptPath) {
		super();
		try {
			// A failure to load the script is rethrown unchecked, so subclass constructors need no
			// throws clause.
			project = new TestAntProject(testAntScriptPath);
		} catch ( IOException ioe ) {
			throw new RuntimeException(ioe);
		}
	}
	
	public void testAllAntTasks() throws Exception {
		// The script passed by the subclass must define an "antunit" target.
		project.executeTarget("antunit");
	}
}
