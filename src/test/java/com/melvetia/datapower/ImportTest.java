package com.melvetia.datapower;

import com.melvetia.util.LoggingUtil;

import java.util.regex.Pattern;

/**
 * 
 * This test shows how to compose different calls into a single request.
 * 
 * 
 */
public class ImportTest extends BaseDPTest {
	
	String testXMLFile = getAbsoluteFilePath("com/melvetia/autobuild/datapower/EFAST2DEV_Base.xml");
	String testZipFile = getAbsoluteFilePath("com/melvetia/autobuild/datapower/export.zip");
	String policyFile = getAbsoluteFilePath("com/melvetia/autobuild/datapower/DeploymentPolicy-DevTestCat.xml");
	
	
	public void testImport() throws Exception {
		LoggingUtil.setFinest();
		ActionRequest reset = new ActionRequest(domain, "ResetThisDomain");
		execRequest(reset);
	}
	
	public void _testMergeConfiguration() throws Exception {				
		Configure request = new Configure(domain);
		request.addConfiguration(testXMLFile);
		Configure containingRequest = new Configure(domain);
		containingRequest.addConfigureRequest(request);
		Configure anotherRequest = new Configure(domain);
		anotherRequest.addConfiguration(testZipFile);
		containingRequest.addConfigureRequest(anotherRequest);
		System.out.println("containingRequest: " + containingRequest);
		Pattern p = Pattern.compile(".*StylePolicyAction.*StylePolicyAction.*", Pattern.MULTILINE | Pattern.DOTALL);
		assertTrue(p.matcher(request.toString()).matches());
	}
}
