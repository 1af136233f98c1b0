package com.melvetia.datapower;

import com.melvetia.autobuild.util.JDomUtil;

import com.Ostermiller.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.xpath.XPath;

public class Import extends DPRequest {

	private Element doImportElement;
	private Configure policy;
	
	public Import(String domain) {
		super(domain);
		createDoImportElement();
	}
	
	/**
	 * Sets the file that contains the contents for upload.
	 * The file will be Base64-encoded and added to the request.
	 */
	public void setFile(String file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fio = null;
		try {
			fio = new FileInputStream(file);
			try {
				Base64.encode(fio, baos);
			} finally {
				fio.close();
			}
			
		} catch (FileNotFoundException e) {
			throw new DPException("DataPower Import task can't find the supplied file " + file, e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Element inputFileElement = createInputFileElement();
		inputFileElement.setText(baos.toString());
	}

	/**
	 * Takes the file that contains the ConfigDeploymentPolicy configuration. This configuration
	 * is sent as a separate request before the import, and the name of the policy is set
	 * as the attribute on the do-import element
	 */
	public void setDeploymentPolicyFile(String file) {
		File f = new File(file);
		if (!f.exists()) {
			throw new DPException("Policy file " + file + " provided to the Import command was not found");
		}
		policy = new Configure(domain);
		policy.addConfiguration(file);
		String policyName = policy.getConfigName();
		setDeploymentPolicyName(policyName);
	}

	/**
	 * Adds the attribute to the do-import element with the name of
	 * the policy to use
	 */
	public void setDeploymentPolicyName(String name) {
		doImportElement.setAttribute("deployment-policy", name);
	}
	
	/**
	 * Takes the file with the policy configuration and inserts all the
	 * policy elements into this request under the policy level.
	 * 
	 * The input file must contain the element matching the following XPATH
	 * "/datapower-configuration/configuration/ConfigDeploymentPolicy"
	 * 
	 * The file will be reparsed in the context of this request and the
	 * elements will be added to this request document.
	 */
	public void embedDeploymentPolicy(String file) {
		Reader input;
		try {
			input = new FileReader(file);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}

		Document doc = JDomUtil.parse(input);
		List resultNodes;
		try {
			String xpath = "/datapower-configuration/configuration/ConfigDeploymentPolicy";
			XPath resultXPath = XPath.newInstance(xpath);
			resultXPath.addNamespace("dp", DP_NS);
			resultNodes = resultXPath.selectNodes(doc);				
			if (resultNodes.size() == 0) {
				throw new DPException("You must provide an XML file containing at " +
						"least one element that matches the following xpath expression: " + xpath);
			}
		} catch (JDOMException e) {
			throw new DPException(e);
		}
		
		Element policyRootElement = createPolicyRootElement();

		Iterator<Element> policyElts = doc.getDescendants(new ElementFilter());
		while (policyElts.hasNext()) {
			Element elt = policyElts.next();
			elt.setNamespace(DP_JDOM_NS);
		}

		for (Object node : resultNodes) {
			Element policyElt = (Element) node;
			List policyChildren = policyElt.cloneContent();
			for (Object nestedPolicyNode : policyChildren) {
				if (nestedPolicyNode instanceof Element) {
					Element nestedPolicyElt = (Element) nestedPolicyNode;
					policyRootElement.addContent(nestedPolicyElt);
				}
			}
		}
	}

	private Element createDoImportElement() {
		doImportElement = new Element("do-import", DPRequest.DP_NS);
		doImportElement.setAttribute("overwrite-files", "true");
		doImportElement.setAttribute("overwrite-objects", "true");
		getRequestElement().addContent(doImportElement);
		return doImportElement;
	}
	
	private Element createInputFileElement() {
		Element inputFileElement = new Element("input-file", DPRequest.DP_NS);
		doImportElement.addContent(inputFileElement);
		return inputFileElement;
	}

	private Element createPolicyRootElement() {
		Element elt = new Element("deployment-policy", DPRequest.DP_NS);
		doImportElement.addContent(elt);
		return elt;
	}

	protected void validate() {
	}
	
	public String toString() {
	    return super.toString();
	}

	public DPResponse execute(String url, String username, String password) {
		DPClient client = new DPClient();
		if (policy != null) {
			// send the deployment policy configuration before the import
			client.executeRequest(url, username, password, policy);
		}
		return client.executeRequest(url, username, password, this);
	}

}
