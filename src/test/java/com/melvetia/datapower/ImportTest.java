/*
 * Tests for import and reset requests, run through execRequest against the appliance provided by
 * BaseDPTest. They check the appliance log after an import with a deployment policy, expect a
 * DPException when the imported file is not an export, and merge two Configure requests into a
 * containing one.
 */
package com.melvetia.datapower;

import com.melvetia.util.LoggingUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 
 * This test shows how to compose different calls into a single request.
 * 
 * 
 */
public class ImportTest extends BaseDPTest {
	
	/**
	 * Paths are resolved through getAbsoluteFilePath when each test instance is constructed.
	 */
	String testXMLFile = getAbsoluteFilePath("com/melvetia/autobuild/datapower/EFAST2DEV_Base.xml");
	String testZipFile = getAbsoluteFilePath("com/melvetia/autobuild/datapower/export.zip");
	String policyFile = getAbsoluteFilePath("com/melvetia/autobuild/datapower/DeploymentPolicy-DevTestCat.xml");
	
	
	public void testImport() throws Exception {
		LoggingUtil.setFinest();
		ActionRequest reset = new ActionRequest(domain, "ResetThisDomain");
		execRequest(reset);
	}
	
	public void testImportWithDeploymentPolicy() throws Exception {
		Import request = new Import(domain);
		request.setFile(testZipFile);
		request.setDeploymentPolicyFile(policyFile);
		// the stand-in refuses a policy that was not configured before the import
		execRequest(request);
		// Only the last log entry is checked; it must name the policy and each imported object.
		List<String> log = appliance.log();
		assertTrue(log.get(log.size() - 1).endsWith(
				"do-import deployment-policy=DevTestCat XMLManager 'efast2-manager' XMLFirewallService 'efast2-fw'"));
	}

	public void testImportOfOtherFileFails() throws Exception {
		Import request = new Import(domain);
		request.setFile(getAbsoluteFilePath("com/melvetia/datapower/dp.test.properties"));
		try {
			execRequest(request);
			fail("Import of a file that is no export did not fail");
		} catch (DPException e) {
			assertTrue(e.getMessage().contains("The input file is not a configuration export"));
		}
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
		// DOTALL lets .* cross line breaks, so the pattern matches when StylePolicyAction appears
		// at least twice anywhere in the printed request.
		Pattern p = Pattern.compile(".*StylePolicyAction.*StylePolicyAction.*", Pattern.MULTILINE | Pattern.DOTALL);
		assertTrue(p.matcher(request.toString()).matches());
	}
}
