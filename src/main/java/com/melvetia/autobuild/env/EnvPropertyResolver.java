package com.melvetia.autobuild.env;

import com.melvetia.autobuild.antcore.ValidationErrorContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;

/**
 * Resolve environemnt properties within AutoBuild script.
 * Compile the list of env properties and assign the resolved values
 * from the list of palttern keys. For example for the keys "test" and "lr"
 * an env property
 * <pre>
 * envProp=$env: test->testval, lr->lrval
 * </pre>
 * will be set to "testval"
 *
 */
public class EnvPropertyResolver {
    private List<EnvProp> envProps = new ArrayList<EnvProp>();

    private Project project;
    private String group;
    
    /**
     * Construct and initialize environment property  resolver for a given group 
     * @param project Ant project
     * with the set of env properties for various envrionments
     * @param group property group
     */
    public EnvPropertyResolver(Project project, String group) {
        this.project = project;
        this.group = group;
        // Env props are collected once, here. Properties defined later are not seen by resolve.
        collectEnvProps(project); 
    }

    /**
     * Collects env properties for  a property group matching "group"
     * @param project Ant project
     */
    @SuppressWarnings("unchecked")
    private void collectEnvProps(Project project) {
        Map<String, String>props = project.getProperties();
        for (Map.Entry<String, String>prop : props.entrySet()) {
            // With a null group the prefix looked for is "$null:".
            if (EnvProp.isEnvProp(group, prop.getValue())) {
                //found an env prop
                EnvProp envProp = new EnvProp(group, prop.getKey());
                envProp.parse(prop.getValue());
                envProps.add(envProp);
            }
        }
        
    }

    /**
     * Resolve and instantiate new property values
     * @param envKeysString string containg comma-, space-, semicolon- XOR colon- delimitedd keys
     * which will be used for property values resolution
     */
    public void resolve(String envKeysString) {
        // Each delimiter character splits once, so "a, b" also yields an empty key between them,
        // and that key is passed on.
        String[]envKeys = envKeysString.split("[,:;\\s]");
        
        // Failures are collected for every property before throwing, so one run reports all of
        // them. Properties resolved before the throw stay set.
        ValidationErrorContainer errors = new ValidationErrorContainer();
        
        for (EnvProp envProp : envProps) {
            String val = envProp.getValueForKeys(envKeys);
            
            if (val == null) {
                String msg = "Environment property '" + envProp + "' can't be resolved using keys '" + envKeysString + "'";
                errors.add(msg);
            } else {
                 //init the property value
                project.log("Setting environment property " + envProp.getName()+ " to '" + val +"'", Project.MSG_VERBOSE);
                // As an Ant user property, the value takes precedence over later <property>
                // definitions.
                project.setUserProperty(envProp.getName(), val);
           }
        }
        
        errors.throwIfErrors();
    }
   
   

}
