/*
 * Ant task that sends one named action to the configured domain and then saves the configuration
 * when auto-save is on. The base attributes and actionName are validated before any request is
 * built. A failed request surfaces as a BuildException from executeRequest, so the save step and
 * the success message only follow an action that completed.
 */
package com.melvetia.datapower.ant;

import com.melvetia.antutil.AntCommonsLogger;
import com.melvetia.autobuild.antcore.TaskParameterValidator;
import com.melvetia.datapower.ActionRequest;

import org.apache.commons.logging.Log;
import org.apache.tools.ant.BuildException;

/**
 * ANT Task that posts some action commands to DataPower
 * 
 *
 */

/**
 * 
 * Usage:
 * 		<dp:action actionName="ResetDomain" />
 *
 */

public class ActionTask extends BaseDPTask {
	
	private Log logger;
	private String actionName;
	
	public ActionTask() {
		super();
	}
	
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	
	public void execute() throws BuildException {
        TaskParameterValidator validator = setFromPropsAndValidateBaseAttributes();
        validator.validateRequired(actionName, "actionName", "Name of the action - this is the name of the nested XML element inside do-action");
        validator.throwIfErrors();
		
		logger = AntCommonsLogger.init(getProject());
		logger.info("Executing DataPower '" + actionName + "' action...");
		
		ActionRequest actionRequest = new ActionRequest(domain);
		actionRequest.setActionName(actionName);
		executeRequest(actionRequest);
		saveIfAutoSave();
			
		logger.info("Successfully executed '" + actionName + "' action");
		AntCommonsLogger.deregister();
		
	}
	
		
	
		
			
}
