/*
 * Tests of the antutil helpers: XmlValidator checks strings against a schema on the class path,
 * DynamicTaskConfigurator fills a task from attribute strings, and FileUtil handles resource paths
 * and the roots of paths.
 */
package com.melvetia.antutil;

import com.melvetia.autobuild.antcore.FileNameTask;

import java.io.File;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class AntUtilTest extends TestCase {

	public void testValidateSchema() {
		XmlValidator validator = new XmlValidator(null, "com/melvetia/antutil/order.xsd");
		validator.validateSchema("<order><item>book</item></order>");
		try {
			validator.validateSchema("<order><price>1</price></order>");
			fail("An order with a price passed the schema");
		} catch (BuildException e) {
			// The failure message must name the element that broke the schema, here "price".
			assertTrue(e.getMessage(), e.getMessage().contains("price"));
		}
	}

	public void testDynamicTaskConfigurator() {
		Project project = new Project();
		project.init();
		FileNameTask task = new FileNameTask();
		task.setProject(project);
		// The attributes are given by name, as in a build file, and maybeConfigure applies them to
		// FileNameTask. After execute, the property named by fileNameProperty holds the last
		// element of filePath, so "lib/app.jar" gives "app.jar".
		DynamicTaskConfigurator configurator = new DynamicTaskConfigurator(task, "fileName");
		configurator.setAttribute("filePath", "lib/app.jar");
		configurator.setAttribute("fileNameProperty", "name");
		configurator.maybeConfigure(project, true);
		task.execute();
		assertEquals("app.jar", project.getProperty("name"));
	}

	public void testGetAbsoluteFilePath() {
		// The resource sits in a folder whose name contains a space, and the returned string must
		// still name that file on disk.
		assertTrue(new File(FileUtil.getAbsoluteFilePath("com/melvetia/antutil/with space/note.txt")).isFile());
	}

	public void testGetRoot() {
		// A protocol prefix is kept, and extra slashes after "://" are dropped. Without a
		// protocol, leading slashes are skipped and the first path element is returned, so "//a/b"
		// gives "a".
		assertEquals("local://dir1", FileUtil.getRoot("local://dir1/dir3"));
		assertEquals("local://dir1", FileUtil.getRoot("local:///dir1/dir3/"));
		assertEquals("a", FileUtil.getRoot("//a/b"));
		assertEquals("a", FileUtil.getRoot("a"));
	}
}
