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
	
	static {
		// Surefire sets basedir to the Maven project; each Ant test file takes its own folder.
		System.clearProperty("basedir");
	}

	public CoreTasksTest() {
		super(TEST_ANT_SCRIPT_PATH);
	}
}
