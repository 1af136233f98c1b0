/*
 * Runs EclipseProjectParser on a sample project file located through FileUtil and prints the
 * result, so the test fails only if a call throws.
 */
package com.melvetia.autobuild.eclipse;

import com.melvetia.antutil.FileUtil;

import junit.framework.TestCase;

public class EclipseProjectParserTest extends TestCase {
    
  public void testParsing() throws Exception {
      //TODO
      //only prints the parsed project, nothing is asserted
      EclipseProjectParser parser = new EclipseProjectParser();
      EclipseProject proj = parser.parse(FileUtil.getAbsoluteFilePath("com/melvetia/autobuild/eclipse/test_eclipse_project.xml"));
      
      System.out.println(proj);
      
  }
  
 
  
}
