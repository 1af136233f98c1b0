package com.melvetia.antutil;

import junit.framework.TestCase;

public class DynamicTargetTest extends TestCase {
	/**
	 * A test resource, relative to the test classes directory that the tests run in.
	 */
	private String testProjectFile =  "com/melvetia/antutil/dynamic_target_test.xml";
	// test entry point
	public void testDynamicTarget() throws Exception {
		TestAntProject antProject = new TestAntProject(testProjectFile);
		// "dtest" must exist as a target once the file has been parsed.
		antProject.executeTarget("dtest");
	}
}
