package com.melvetia.antutil;

import junit.framework.TestCase;

public class DynamicTargetTest extends TestCase {
	/**
	 * An absolute file system path; the test needs this file to exist.
	 */
	private String testProjectFile =  "/autobuild/autobuild/build_bdf/tests/dynamic_target_test.xml";
	// test entry point
	public void testDynamicTarget() throws Exception {
		TestAntProject antProject = new TestAntProject(testProjectFile);
		// "dtest" must exist as a target once the file has been parsed.
		antProject.executeTarget("dtest");
	}
}
