package com.melvetia.datapower;

import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Parses replies from strings and checks DPResponse.validate. A reply with only OK results passes,
 * while a reply with error results or with no result must throw DPException. It needs no
 * appliance, so it extends TestCase directly.
 */
public class DPResponseTest extends TestCase {

	public void testValidateOK() throws Exception {
		String okResponseS = "" + 
		"<dp:response xmlns:dp=\"http://www.datapower.com/schemas/management\">" +
			"<dp:timestamp>2007-08-18T13:25:08-04:00</dp:timestamp>" +
			"<dp:result>OK</dp:result>" +
			"<dp:result>OK</dp:result>" +
		"</dp:response>";
		
		DPResponse response = new DPResponse(new StringReader(okResponseS));
		System.out.println(response);
		response.validate();
		
		String errorResponseS = "" +
		"<dp:response xmlns:dp=\"http://www.datapower.com/schemas/management\">" +
			"<dp:timestamp>2007-08-18T13:25:08-04:00</dp:timestamp>" +
			"<dp:result>error</dp:result>" +
			"<dp:result>error</dp:result>" +
		"</dp:response>";

		
		// Neither result carries an error-log, so the exception text includes the full response;
		// validate stops at the first error.
		validateInvalidResponse(errorResponseS);
		
		String noResultResponseS = "" +
		"<dp:response xmlns:dp=\"http://www.datapower.com/schemas/management\">" +
			"<dp:timestamp>2007-08-18T13:25:08-04:00</dp:timestamp>" +
		"</dp:response>";
		// With neither dp:result nor dp:import, validate reports an invalid response.
		validateInvalidResponse(noResultResponseS);
	}

	private void validateInvalidResponse(String responseS) {
		DPResponse response;
		response = new DPResponse(new StringReader(responseS));
		try {
			response.validate();
			// fail throws AssertionFailedError, not DPException, so it escapes the catch below and
			// fails the test.
			fail("Validation did not fail");
		} catch(DPException dpe) {
			System.out.println(dpe);
		}
	}

}
