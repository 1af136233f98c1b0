package com.melvetia.datapower.ant;

import com.melvetia.antutil.TestAntProject;
import com.melvetia.datapower.BaseDPTest;

import java.util.List;

/**
 * Runs the AntUnit file of the DataPower tasks against the stand-in, then checks what it was sent.
 */
public class DPTasksTest extends BaseDPTest {

	static {
		// Surefire sets basedir to the Maven project; the Ant test file takes its own folder.
		System.clearProperty("basedir");
	}

	public void testTasks() throws Exception {
		new TestAntProject("com/melvetia/datapower/ant/dp-tasks.xml").executeTarget("antunit");
		List<String> log = appliance.log();
		int configured = -1;
		for (int i = 0; i < log.size(); i++) {
			if (log.get(i).matches(".*<LocalPort>8080</LocalPort><RemoteAddress>backend.internal</RemoteAddress>.*<RemoteAddress>backup.internal</RemoteAddress>.*")) {
				configured = i;
			}
		}
		assertTrue("the two templates with their own overriding values were not sent", configured >= 0);
		assertTrue("no SaveConfig after the configuration", log.get(configured + 1).endsWith("do-action SaveConfig"));
	}
}
