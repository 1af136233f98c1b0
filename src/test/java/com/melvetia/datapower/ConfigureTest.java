package com.melvetia.datapower;

import java.util.regex.Pattern;

/**
 * Tests that merging Configure requests copies their configuration items, using an XML file loaded
 * from the classpath.
 */
public class ConfigureTest extends BaseDPTest {

	String testFile = getAbsoluteFilePath("com/melvetia/autobuild/datapower/testDPconfiguration.xml"); 
	
	/**
	 * The leading underscore keeps JUnit 3 from running this method, because it discovers only
	 * methods whose names start with "test".
	 */
	public void _testUploadConfiguration() throws Exception {
		Configure request = new Configure(domain);
		request.addConfiguration(testFile);
		System.out.println("Request: " + request);
		assertTrue(request.toString().contains("<StylePolicyAction"));
	}
	
	public void testMergeConfiguration() throws Exception {
		Configure request = new Configure(domain);
		request.addConfiguration(testFile);
		
		Configure containingRequest = new Configure(domain);
		containingRequest.addConfigureRequest(request);
		
		Configure anotherRequest = new Configure(domain);
		anotherRequest.addConfiguration(testFile);
		containingRequest.addConfigureRequest(anotherRequest);
		
		System.out.println("containingRequest: " + containingRequest);
		// DOTALL lets .* cross line breaks, so the pattern matches whenever two occurrences appear
		// anywhere in the output.
		Pattern p = Pattern.compile(".*StylePolicyAction.*StylePolicyAction.*", 
				Pattern.MULTILINE + Pattern.DOTALL);
		assertTrue(p.matcher(containingRequest.toString()).matches());
		// Each merge clones all items and keeps duplicates, so merging the same file twice doubles
		// the name count.
		assertEquals(2 * request.getConfigNames().size(), containingRequest.getConfigNames().size());
	}
}
