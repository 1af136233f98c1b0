package com.melvetia.autobuild.antcore;

/**
 * Test runner for all core Ant tasks
 * 
 *
 */
public class CoreTasksTest extends BaseAntTasksTest {
	
	/**
	 * testAllAntTasks in the base class runs the "antunit" target of this script.
	 */
	public static final String TEST_ANT_SCRIPT_PATH = "com/melvetia/autobuild/antcore/coreTasksTestRunner.xml";
	
	public CoreTasksTest() {
		super(TEST_ANT_SCRIPT_PATH);
	}
}
