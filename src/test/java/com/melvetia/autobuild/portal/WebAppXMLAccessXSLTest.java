package com.melvetia.autobuild.portal;

import com.melvetia.autobuild.antcore.XSLHelper;

import junit.framework.TestCase;

/**
 * JUnit 3 runs only public methods whose names start with "test", so the underscore-prefixed
 * methods are skipped and only testTestPageXSL runs.
 */
public class WebAppXMLAccessXSLTest extends TestCase {
    // This test will not pass on MACs because file paths differ
    public void  _testJSR168XSL() throws Exception {
        
        String rootDir = "c:/fsabuild/dev/EmployeeView/OutlookPortlet";
        String inFile = rootDir + "/WebContent/WEB-INF/portlet.xml";
        // "con:" is the Windows console device name, so on Windows the result goes to the console
        // rather than a file.
        String outFile = "con:";
        String xslFile = "c:/fsabuild/dev/bdf/build_deploy_portal/deployPortletXMLAccess.xsl";
        XSLHelper.transform(xslFile, inFile, outFile);
    }
    
    // This test will not pass on MACs because file paths differ
    public void  testTestPageXSL() throws Exception {
        
        // Test resources, relative to the test classes directory that the tests run in.
        String rootDir = "com/melvetia/autobuild/portal/helloWorldPortlet";
        String inFile = rootDir + "/WebContent/WEB-INF/portlet.xml";
        String outFile = "con:";
        String xslFile = "com/melvetia/autobuild/portal/testPageXMLAccess.xsl";
        XSLHelper.transform(xslFile, inFile, outFile);
    }

    // This test will not pass on MACs because file paths differ
    public void _testIBMPortletXSL() throws Exception {

        String rootDir = "c:/fsabuild/dev/SamplePortalView/StudentAid/StudentAidPortal";
        String inFile = rootDir + "/PortalContent/WEB-INF/portlet.xml";
        String outFile = "con:";
        String xslFile = "c:/fsabuild/dev/bdf/build_deploy_portal/webAppXMLAccess.xsl";
        XSLHelper.transform(xslFile, inFile, outFile);
    }    
    
}
