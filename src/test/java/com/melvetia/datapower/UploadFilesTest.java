/*
 * Tests that upload files through UploadFiles and check the result on the appliance, including
 * that directory cleaning removes files left by an earlier upload.
 */
package com.melvetia.datapower;

import com.melvetia.util.LoggingUtil;

/**
 * 
 * This test shows how to compose different calls into a single request.
 * 
 * 
 */
public class UploadFilesTest extends BaseDPTest{

	public void testUploadFile() throws Exception {		
		LoggingUtil.setFinest();
		UploadFiles request = null;
		String file1 = getAbsoluteFilePath("com/melvetia/datapower/dp.test.properties");
		String file2 = getAbsoluteFilePath("com/melvetia/datapower/testDPConfiguration.xml");
		request = new UploadFiles(domain);
		request.setCleanDirectories(true);
		request.addFile(file1, "dir1/dir3");
		request.addFile(file2, "dir");
		request.addFile(file1, "local:///");
		execRequest(request);
		assertTrue(appliance.hasFile(domain, "local:///dp.test.properties"));
		
		
	}
	
	public void testCleanDirectoriesRemovesEarlierFiles() throws Exception {
		String file1 = getAbsoluteFilePath("com/melvetia/datapower/dp.test.properties");
		String file2 = getAbsoluteFilePath("com/melvetia/datapower/testDPConfiguration.xml");
		UploadFiles first = new UploadFiles(domain);
		first.addFile(file1, "clean/old");
		execRequest(first);
		assertTrue(appliance.hasFile(domain, "local:///clean/old/dp.test.properties"));
		// Cleaning is set before addFile so that the removal is queued. The file the first request
		// put under clean/old is expected to be gone afterwards, although only clean/new is named.
		UploadFiles second = new UploadFiles(domain);
		second.setCleanDirectories(true);
		second.addFile(file2, "clean/new");
		execRequest(second);
		assertFalse(appliance.hasFile(domain, "local:///clean/old/dp.test.properties"));
		assertTrue(appliance.hasFile(domain, "local:///clean/new/testDPConfiguration.xml"));
	}

	public void _testDeleteDir() throws Exception {		
		LoggingUtil.setFinest();
		RemoveDir request = null;
		request = new RemoveDir(domain);
		request.setIgnoreErrors(true);
		request.addDir("local://wsdl");
		request.addDir("local://dir");
		execRequest(request);
		
		
	}
	
	/**
	 * An UploadFiles that holds no files is expected to fail with a DPException.
	 */
	public void _testValidateRequest() {
		UploadFiles request = new UploadFiles(domain);		
		try {
			execRequest(request);
			fail("Request was not validated, validation should have failed");
		} catch(DPException dpe) {
			
		}
		
	}

}
