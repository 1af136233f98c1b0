/*
 * The test method fills a map with eclipse.var entries like the Ant properties that
 * EclipseClasspathDependenciesReader looks up.
 */
package com.melvetia.autobuild.dependency;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class EclipseClasspathParserTest extends TestCase {
    
    public void testParsing() throws Exception {
        Map<String,String> props = new HashMap<String, String>();
        props.put("eclipse.var.REPOS_DIR", "/repos");
        props.put("eclipse.var.org.eclipse.jst.j2ee.internal.web.container", "web-inf.lib.classpath");
    }

}
