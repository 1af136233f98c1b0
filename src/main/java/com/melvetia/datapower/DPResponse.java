package com.melvetia.datapower;

import com.melvetia.autobuild.util.JDomUtil;

import java.io.Reader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Parses a device reply and turns failures into DPException. validate first looks for dp:import
 * anywhere in the document. If one is found, it checks the import results, the cfg-result
 * elements. Otherwise it requires at least one dp:result and checks each one's text. Error-log and
 * log events are flattened into the exception text by logEventsToStr.
 */
public class DPResponse extends BaseDPMessage {

	Document doc;
	private static Log logger = LogFactory.getLog(DPResponse.class.getName());

	/**
	 * Package-private, so only code in this package, such as DPClient and the tests, can create
	 * one.
	 */
	DPResponse(Reader reader) {
		doc = JDomUtil.parse(reader);
	}

	/**
	 * Checks that all result elements
	 * contain string "OK". Otherwise
	 * throws an exception with the entries
	 * of the error log.
	 */
	public void validate() {
		validate(false);
	}

	/**
	 * Checks that all result elements
	 * contain string "OK". Otherwise
	 * throws an exception with the entries
	 * of the error log.
	 * @param ignoreStatusErrors set to true if status errors
	 * in request should be ignored
	 */
	public void validate(boolean ignoreStatusErrors) {
		
		try {
			// The import check comes first; when any dp:import is present the dp:result checks are
			// skipped entirely.
			XPath importXPath = XPath.newInstance("//dp:import");
			importXPath.addNamespace("dp", DP_NS);
			List importNodes = importXPath.selectNodes(doc);
			if (importNodes.size() > 0) {
				logger.debug("Found dp:import element in the response");
				validateImportResponse(doc);
				return;
			}

			XPath resultXPath = XPath.newInstance("//dp:result");
			resultXPath.addNamespace("dp", DP_NS);
			List resultNodes = resultXPath.selectNodes(doc);				
			// A reply with no result is rejected even when status errors are ignored.
			if (resultNodes.size() == 0) {
				throw new DPException("Received invalid response from the device. " +
					"The response has to contain at least one 'result' element. " +
					"Please check the device logs." +
					"XML of the response:\n" + toString());
			}
			for (Object node : resultNodes) {
				Element resultElt = (Element) node;
				// Surrounding whitespace is trimmed, but the match is case-sensitive, so "ok"
				// counts as a failure.
				String status = resultElt.getText().trim();
				if (status.equals("OK")) {
					continue;
				}
				
				String logStr = null;
				Element logElt = resultElt.getChild("error-log");
				if (logElt != null) {
					logStr = logEventsToStr(logElt);
				}
				String errMsg;
				// When log events are found, the message lists them; otherwise it falls back to
				// the status and the full response text.
				if (logStr != null && logStr.length() > 0) {
					errMsg = "Request failed with the following information:\n" + logStr;
				} else {
					errMsg = "Request failed with the status '" + status + "'. " +
						"Full response from the device:\n" + toString();
				}
				// Example: results OK then error give a debug log and a normal return when
				// ignoring; without ignoring, it throws on the first non-OK result and later
				// results are not checked.
				if (ignoreStatusErrors) {
					logger.debug("Request failed but the error is ignored because of ignoreStatusErrors==true:\n" + errMsg);
					continue;
				} else {
					throw new DPException(errMsg);
				}
			}
		} catch (JDOMException e) {
			throw new DPException(e);
		}
	}

	private void validateImportResponse(Document doc) {
		try {
			// No namespace is bound here, so this matches only cfg-result elements that are in no
			// namespace.
			XPath resultXPath = XPath.newInstance("//cfg-result");
			
			String updatedObjectNames = "";
			String skippedObjectNames = "";
			List resultNodes = resultXPath.selectNodes(doc);
			if (resultNodes.size() == 0) {
				throw new DPException("Received invalid response from the device. " +
					"The response has to contain at least one 'cfg-result' element. " +
					"XML of the response:\n" + toString());
			}
			StringBuilder errorStr = new StringBuilder();
			
			for (Object node : resultNodes) {
				Element resultElt = (Element) node;
				String name = resultElt.getAttributeValue("name");
				String status = resultElt.getAttributeValue("status");
				String nameFormat = " '%s'";
				// SUCCESS must match exactly, while skipped matches in any case; every other
				// status is collected, so all failed objects are reported together in one
				// exception.
				if (status.equals("SUCCESS")) {
					updatedObjectNames += String.format(nameFormat, name);
					continue;
				}
				if (status.equalsIgnoreCase("skipped")) {
					skippedObjectNames += String.format(nameFormat, name);
					continue;
				}
				
				Element logElt = resultElt.getChild("log");
				String msg = "\nImport of object '" + name + "' failed with the status '" + status + "'";
				if (logElt != null) {
					String logStr = logEventsToStr(logElt);
					if (logStr != null && logStr.length() > 0) {
						msg += "\nLog entries:\n" + logStr; 
					}
				}
				errorStr.append(msg);
			}
			if (updatedObjectNames.length() > 0) {
				logger.info("Successfully imported the following objects:" + updatedObjectNames);
			}
			if (skippedObjectNames.length() > 0) {
				logger.info("Following objects were skipped during import: " + skippedObjectNames);
			}
			// Example: a SUCCESS, b skipped, c ERROR logs " 'a'" and " 'b'" at info, then throws
			// with "Import of object 'c' failed with the status 'ERROR'".
			if (errorStr.length() > 0) {
				throw new DPException(errorStr.toString());
			}
		} catch (JDOMException e) {
			throw new DPException(e);
		}
	}

	/**
	 * Each log-event child becomes one tab-indented, trimmed line; with no events the result is
	 * empty, which callers treat as no log.
	 */
	public String logEventsToStr(Element logElt) {
		List<Element> logEvents = logElt.getChildren("log-event");
		StringBuilder buf = new StringBuilder();
		for (Element logEvent : logEvents) {
			buf.append("\t" + logEvent.getTextTrim() + "\n");
		}
		return buf.toString();
	}

	public String toString() {
		return JDomUtil.docToString(doc);
	}
}
