package com.melvetia.datapower;

/**
 * Checks that XML text given to populateFromXMLString shows up verbatim in the serialized request.
 */
public class DPRequestTest extends BaseDPTest {

	public void testPopulateFromString() throws Exception {
		String testXML = "<get-status xmlns=\"\" class=\"Version\" />";
		DPRequest request = new DPRequest(domain);
		request.populateFromXMLString(testXML);
		System.out.println(request);
		assertTrue(request.toString().contains(testXML));
	}

}
