/*
 * Common base for the DataPower Ant tasks: it holds the connection attributes, fills any left
 * unset from the matching dp.* project properties, sends requests and can save the domain
 * configuration. A subclass's execute calls setFromPropsAndValidateBaseAttributes first, then
 * executeRequest and saveIfAutoSave. saveIfAutoSave unboxes autoSave, which only that first call
 * or setAutoSave fills in. An explicit attribute takes precedence over a property, because each
 * fallback runs only while its field is still null.
 */
package com.melvetia.datapower.ant;

import com.melvetia.autobuild.antcore.TaskParameterValidator;
import com.melvetia.datapower.ActionRequest;
import com.melvetia.datapower.DPRequest;
import com.melvetia.datapower.DPResponse;
import com.melvetia.datapower.SecureHTTPClient;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class BaseDPTask extends Task {

    protected String url;
    protected String username;
    protected String password;
    protected String domain;
    private String ignoreCertError;
    private Boolean autoSave;

    /**
     * Property names that this task could extract values from. These same property names are also used as attribute names (to be 
     * consistent).
     */
    public static final String usernamePropertyName = "dp.username";
    public static final String passwordPropertyName = "dp.password";
    public static final String urlPropertyName = "dp.xmlmgm.url";
    public static final String domainPropertyName = "dp.domain";
    public static final String ignoreCertErrorPropertyName = "dp.trust.all.certs";
    public static final String autoSavePropertyName = "dp.auto.save";
    
    
    
    public BaseDPTask() {
        super();
    }

    /**
     * A null value counts as false, and Project.toBoolean treats true, yes and on as true.
     * Accepting all certificates registers the https handler for the whole process, so it affects
     * every later https connection and not only this task. Storing the string marks the setting as
     * given, so the property fallback skips it.
     */
    public void trustAllCerts(String ignoreCertError) {
        if (ignoreCertError == null) {
            ignoreCertError = "false";
        }
        if (Project.toBoolean(ignoreCertError)) {
            SecureHTTPClient.acceptAllCerts();
        }
        this.ignoreCertError = ignoreCertError;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setUserName(String username) {
        this.username = username;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Null means true, so saving stays on unless the attribute or dp.auto.save turns it off with a
     * value such as false or no.
     */
    public void setAutoSave(String autoSave) {
        if (autoSave == null) {
            autoSave = "true";
        }
        this.autoSave = Boolean.valueOf(Project.toBoolean(autoSave));
    }


    /**
     * Sets Task's base attributes (username, password, url, domain) and validates them. If attribute is null tries to read it 
     * from corresponding property name. 
     * @return Validator (with validation errors if there have been failures) 
     */
    protected TaskParameterValidator setFromPropsAndValidateBaseAttributes() throws BuildException {
        if (this.username == null) {
            setUserName(getProject().getProperty(usernamePropertyName));
        }
        if (this.password == null) {
            setPassword(getProject().getProperty(passwordPropertyName));
        }
        if (this.domain == null) {
            setDomain(getProject().getProperty(domainPropertyName));
        }
        if (this.url == null) {
            setUrl(getProject().getProperty(urlPropertyName));
        }
        if (this.ignoreCertError == null) {
            trustAllCerts(getProject().getProperty(ignoreCertErrorPropertyName));
        }
        if (this.autoSave == null) {
            setAutoSave(getProject().getProperty(autoSavePropertyName));
        }
        // Only url, username, domain and password are required. Errors are collected rather than
        // thrown, so the caller must still call throwIfErrors.
        TaskParameterValidator validator = new TaskParameterValidator(this);
        validator.validateRequired(this.url, urlPropertyName, "DataPower url for XML management interface");
        validator.validateRequired(this.username, usernamePropertyName, "Valid DataPower user name");
        validator.validateRequired(this.domain, domainPropertyName,"Domain name for DataPower request");
        validator.validateRequired(this.password, passwordPropertyName, "Valid DataPower password");
        return validator;
    }

    protected DPResponse executeRequest(DPRequest request) {
        DPResponse response = null;
        try {
            response = request.execute(this.url, this.username, this.password);
        } catch (RuntimeException e) {
            throw new BuildException(e.getMessage(), e);
        }
        return response;
    }

    protected void saveIfAutoSave() {
        if (this.autoSave) {
            DPRequest saveRequest = new ActionRequest(domain, "SaveConfig");
            executeRequest(saveRequest);
        }
    }

}
