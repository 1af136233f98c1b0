/*
 * Tests of autobuild helpers as outside code uses them. XSLHelper.transform is run through a class
 * loader that has no Ant classes, CanooReport builds its link from a publish directory, and
 * FileNameUtil's string functions are checked on small paths.
 */
package com.melvetia.autobuild;

import com.melvetia.autobuild.antcore.XSLHelper;
import com.melvetia.autobuild.dependency.FileNameUtil;
import com.melvetia.autobuild.luntbuild.CanooReport;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import junit.framework.TestCase;

public class AutobuildCallsTest extends TestCase {

	public void testTransformToFile() throws Exception {
		File out = File.createTempFile("xmlaccess", ".xml");
		out.deleteOnExit();
		// Called as a library user calls it, with the project's classes but no Ant on the class path.
		URL classes = XSLHelper.class.getProtectionDomain().getCodeSource().getLocation();
		// With the platform class loader as parent, only JDK classes and the project's own classes
		// are visible. Any Ant class that loading or running transform needs would therefore fail
		// with NoClassDefFoundError.
		try (URLClassLoader noAnt = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
			// The call goes through reflection because the class loaded by noAnt is a different
			// class from the XSLHelper the test was compiled against. invoke with a null target
			// calls the static method.
			noAnt.loadClass(XSLHelper.class.getName()).getMethod("transform", String.class, String.class, String.class)
					.invoke(null, "com/melvetia/autobuild/portal/testPageXMLAccess.xsl",
							"com/melvetia/autobuild/portal/helloWorldPortlet/WebContent/WEB-INF/portlet.xml", out.getPath());
		}
		String result = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(result, result.contains("<portlet action=\"update\" name=\"HelloWorld\" title=\"Hello World\"/>"));
	}

	public void testCanooReportUrl() throws Exception {
		File publishDir = Files.createTempDirectory("publish").toFile();
		CanooReport report = new CanooReport();
		// The report link depends on the HTML file existing. With an empty publish directory the
		// result is null, and once canoo_report/webtestResults.html exists the result is that path
		// relative to the publish directory.
		assertNull(report.getReportUrl(publishDir.getPath()));
		File html = new File(publishDir, "canoo_report/webtestResults.html");
		html.getParentFile().mkdirs();
		html.createNewFile();
		assertEquals("canoo_report/webtestResults.html", report.getReportUrl(publishDir.getPath()));
	}

	public void testFileNameUtil() {
		// Blank input gives null. A missing leading slash is added, so "a" becomes "/a", while
		// "a/" becomes "a".
		assertNull(FileNameUtil.normalizeRoot(" "));
		assertEquals("/", FileNameUtil.normalizeRoot("/"));
		assertEquals("/a", FileNameUtil.normalizeRoot("a"));
		assertEquals("a", FileNameUtil.normalizeRoot("a/"));
		assertEquals("/share", FileNameUtil.cutRoot("//host/share"));
		assertEquals("", FileNameUtil.cutRoot("a"));
		assertEquals("a", FileNameUtil.getRootElement("//a/b"));
		StringBuffer page = new StringBuffer("page?x=1");
		// The default extension goes before the query string, so "page?x=1" becomes
		// "page.html?x=1".
		FileNameUtil.setDefaultExt(page, "html");
		assertEquals("page.html?x=1", page.toString());
		StringBuffer link = new StringBuffer("a/");
		// Joining "a/" and "/b" keeps a single slash between them.
		FileNameUtil.appendWithSlash(link, "/b");
		assertEquals("a/b", link.toString());
		assertEquals(3, FileNameUtil.getNumberOfPathElements("a/b/"));
	}
}
