/*
 * Builds a management request whose body holds a do-action element with named action elements
 * under it. The constructor adds do-action to the request element at once, and each later
 * setActionName or createActionChildElement call appends another action element under it. Only the
 * most recently added action is remembered, so getActionName and getDisplayName report that one.
 */
package com.melvetia.datapower;

import org.jdom.Element;

public class ActionRequest extends DPRequest {

	private Element doActionElement;
	private Element actionNameElement;
	
	public ActionRequest(String domain) {
		super(domain);
		doActionElement = createDoActionElement();
	}
	
	public ActionRequest(String domain, String actionName) {
		this(domain);
		setActionName(actionName);
	}
	
	/**
	 * Each call appends a new action element and repoints actionNameElement at it; earlier action
	 * elements stay in the document.
	 */
	public Element setActionName(String actionName) {
		return createActionNameElement(actionName);
	}

	private Element createDoActionElement() {
		Element doActionElement = new Element("do-action", DPRequest.DP_NS);
		getRequestElement().addContent(doActionElement);
		return doActionElement;
	}
	
	private Element createActionNameElement(String actionName) {
		actionNameElement = new Element(actionName);
		doActionElement.addContent(actionNameElement);
		return actionNameElement;
	}
	
	/**
	 * A fresh action element is created on every call, so two calls give two separate actions with
	 * one child each, not one action with two children.
	 */
	public Element createActionChildElement(String actionName, String childName, String childText) {
		Element actionElt = setActionName(actionName);
		Element actionChildElt = new Element(childName);
		actionChildElt.addContent(childText);
		actionElt.addContent(actionChildElt);
		return actionElt;
	}
	
	public String getActionName() {
		if (actionNameElement != null) {
			return actionNameElement.getName();
		}
		return null;
	}
	
	/**
	 * Example: after setActionName("SaveConfig") this gives "do-action/SaveConfig"; with no action
	 * set it gives "do-action/null".
	 */
	public String getDisplayName() {
		return doActionElement.getName() + "/" + getActionName();
	}
}
