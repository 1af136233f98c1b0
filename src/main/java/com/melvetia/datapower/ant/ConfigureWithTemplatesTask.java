/*
 * Ant task that reads each configTemplate file, fills Ant property references and the template's
 * inline overrides into its XML, and merges all templates into one configure request for the
 * domain. Resolution happens per template before merging, so an override applies only inside the
 * template it was given for. The request is sent once, and SaveConfig follows when auto-save is
 * on.
 */
package com.melvetia.datapower.ant;

import com.melvetia.autobuild.antcore.TaskParameterValidator;
import com.melvetia.datapower.Configure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/**
 * ANT Task that reconfigures DataPower
 * 
 *
 */

/**
 * 
 * Usage:
 * 		<dp:configure url="${dp.xmlmgm.url}" 
 * 				username="${dp.username}" 
 * 				password="${dp.password}"
 * 				domain="${dp.domain}"
 *              autoSave="false">
 * 			<configTemplate file="${template.file}" />
 * 		</dp:configure>
 *
 */

public class ConfigureWithTemplatesTask extends BaseDPTask {
    	
	private List<ConfigTemplate> configTemplateList = new ArrayList<ConfigTemplate>();
		
    public ConfigureWithTemplatesTask() {
		super();
	}
	
	public void addConfigTemplate(ConfigTemplate configTemplate) {
		this.configTemplateList.add(configTemplate);
	}
		
	@Override
	public void execute() throws BuildException {
        TaskParameterValidator validator = setFromPropsAndValidateBaseAttributes();
        validator.validateRequiredNested(this.configTemplateList, "configTemplate");        
        validator.throwIfErrors();
		
		Configure config = new Configure(domain);
		for (ConfigTemplate configTemplate: this.configTemplateList) {
			// Each template is resolved with its own overrides, then merged into the one request.
			Configure templateConfig = new Configure(domain);
			templateConfig.addConfiguration(configTemplate.getFile());
			resolveAntVarsInXML(templateConfig.getDocument(), configTemplate.getOverridingProperties(), getProject());
			config.addConfigureRequest(templateConfig);
		}
		executeRequest(config);
		saveIfAutoSave();
    }
	
	/**
	 * First walks every descendant element: attribute references are replaced at once, while
	 * elements with ${ in their text or a matching override name are only collected. Their text is
	 * replaced after the walk so the iterator never sees a changed tree. An override wins over the
	 * element's own text, applies to every element of that name and is resolved like any other
	 * text. Override names left unmatched at the end fail the build; the map is a per-call copy,
	 * so removing keys does not affect the configTemplate.
	 */
	private void resolveAntVarsInXML(Document doc, Map<String, String> overridingProps, Project project) {
		List<Element> unresolvedElements = new ArrayList<Element>();
		Set<String> overriddenNames = new HashSet<String>();
		for (Iterator iter = doc.getDescendants(new ElementFilter()); iter.hasNext(); ) {
			Element elt = (Element) iter.next();
			String text = elt.getText();
			if (containsAntVars(text) || overridingProps.get(elt.getName()) != null) {
				unresolvedElements.add(elt);
			}
			List<Attribute> attrs = elt.getAttributes();
			for (Attribute attr: attrs) { 
                if (containsAntVars(attr.getValue())) {
                    attr.setValue(replaceAntVars(attr.getValue(), elt));                
                }
			}
		}
		for (Element elt: unresolvedElements) {
			String newVal = overridingProps.get(elt.getName());
			if (newVal == null) {
				newVal = elt.getText();
			} else { 
				// This will be replaced in template, in every element of this name
				overriddenNames.add(elt.getName());
				log("Overriding element " + elt.getName() + " with the value provided in configTemplate: " + newVal, Project.MSG_VERBOSE);
			}
			elt.setText(replaceAntVars(newVal, elt));
		}
		overridingProps.keySet().removeAll(overriddenNames);
		if (overridingProps.size() > 0 ) {
			String unresolvedKeys = "";
			for (String key : overridingProps.keySet()) {
				unresolvedKeys = unresolvedKeys + " " + key;
			}
			throw new BuildException("Following XML elements specified in configTemplate were not found in the template: " + unresolvedKeys);
		}
	}
	
	/**
	 * Text without ${ is returned unchanged. Project.replaceProperties keeps unknown references as
	 * written, so, for example, ${dp.port} with dp.port undefined still holds ${ and fails. The
	 * empty form ${} is reported separately, as a value expected from configTemplate.
	 */
	private String replaceAntVars(String unresolvedText, Element elt) {
		if (!unresolvedText.contains("${")) {
			return unresolvedText; 
		}
		String resolvedText = this.getProject().replaceProperties(unresolvedText);
		if (resolvedText.contains("${}")) {
			throw new BuildException(new StringBuilder().append("Value for element ").append(elt.getName())
			        .append(" in the template is supposed to be provided as part of ")
			        .append("configTemplate element. You can specify any XML Element as part of")
			        .append("configTemplate").toString());
		} 
		if (resolvedText.contains("${")) {
			throw new BuildException(new StringBuilder().append("Element ").append(elt.getName())
			        .append(" contains unresolved property: ").append(resolvedText)
			        .append(" Please make sure that this property is defined in your Ant script ").toString());
		}
		log("Resolving property: "+ unresolvedText+"   Result: " + resolvedText, Project.MSG_VERBOSE);
		return resolvedText;
	}
	
    /**
     * Returns false for null, empty or whitespace-only text, so blank elements are never
     * collected.
     */
    private boolean containsAntVars(String text) {
        return (text != null && text.trim().length() > 0 && text.contains("${"));
    }
	

	
		
			
}
