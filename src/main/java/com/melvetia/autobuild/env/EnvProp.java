package com.melvetia.autobuild.env;

import com.melvetia.autobuild.antcore.Prop;

import java.util.ArrayList;
import java.util.List;

/**
 * Environment property.
 * Provides environment name and values for various environment keys
 * Property value must follow the naming format
 * <pre>
 * propName=$group: key1->value1 , key2->value2...
 * </pre>
 * 
 * For example specify properties for the test environments:
 * 
 * <pre>
 *-------------------------------------------------------
 *test_user=$test_env: default->"root",windows->"adminstrator"
 *-------------------------------------------------------
 *test_domain=$test_env: default->"corp.example", os->"nt.corp.example"
 * </pre>
 *
 */
public class EnvProp {

    private static final String ENV_PROP_VALUE_PREFIX = "$";     
    
    public static final String ENV_KEY_SEPARATOR = "->";

    
    /**
     * Property name 
     */
    private String name;
    
    /**
     * Prop group
     */
    private String group;

    /**
     * List of the key-value pairs
     */
    private List<Prop<String,String>> props = new ArrayList<Prop<String,String>>();
    
    
    public EnvProp(String group, String name) {
        this.name = name;
        this.group = group;
    }
    
    /**
     * Returns true if a string s is in the format accepted by the
     * EnvProp with a given group
     * @param s string to check
     * @return true if a string is in env naming fromat 
     */
    public static boolean isEnvProp(String group, String s) {
        // For group "env" the prefix is "$env:". Leading whitespace in s is ignored.
        return s.trim().startsWith(getPrefix(group));
    }
    
    private static String getPrefix(String group) {
        return ENV_PROP_VALUE_PREFIX +group+":";
        
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Parse the string with an environment property
     * @param envS environment property string with format:
     * $env: win_os->"m drive", unix_os->"/" 
     */
    public void parse(String envS) {

        //clear in case any property was parsed before
        props.clear();
        
        // Leading whitespace is dropped, as isEnvProp does, before the prefix is cut by length.
        envS = envS.trim().substring(getPrefix(group).length());
        
        //Now split envS no env specific properties of type key->name
        //still there is a catch - combination of properties' key-values may have commas
        String[]envSTokens = envS.split("[,]");
        String singleEnvPropS = "";
        int i = 0;
        for (String token : envSTokens) {
            token = token.trim();
            //if the prop key-value pair has commas in it
            //then we would have created two tokens out of one - restore this one property
            //for this it would have to have quotes 
            if (singleEnvPropS.contains("\"")) {
                token = "," + token;
            }
            singleEnvPropS += token;
            //the current property ends with the last token,
            //with a token ending with a quote
            //or if there are no quotes inside the existing prop string
            if (singleEnvPropS.length() > 0 
                    && ( i == (envSTokens.length - 1) || token.endsWith("\"")
                            || !singleEnvPropS.contains("\"")))  {
                Prop<String,String>prop = parseSingleProp(singleEnvPropS);
                props.add(prop);
                singleEnvPropS = ""; //reset before building a new key-value pair
            }  
            i++;
        }
    }

    private Prop<String,String> parseSingleProp(String propS) {
        String[]propTokens = propS.split(ENV_KEY_SEPARATOR);
        if (propTokens.length < 2) {
            throw new IllegalArgumentException("Invalid property format, name/value must be separated by '"
                     + ENV_KEY_SEPARATOR +"'Property name :" + name + " Invalid string: " + propS);
        }
        String envVal = propTokens[1].trim();
        // At most one quote is removed from each end, after trimming.
        if (envVal.startsWith("\"")) { //cut the quotes off if this is the case
            envVal = envVal.substring(1);
        }
        
        if (envVal.endsWith("\"")) { //cut the quotes off if this is the case
            envVal = envVal.substring(0,envVal.length()-1);
        }
        
        Prop<String,String> prop = new Prop<String, String>(propTokens[0].trim(), envVal);
        return prop;
    }

    /**
     * Return a value for keys
     * @param envKeys list of keys 
     * (usually, they are different cases of have or want relationship, 
     * for example, key "windows" may have value "1", key "xp" may have value "2"
     * while key "vista" may have "3".
       The method can be called with [windows, xp] or with [windows, vista] - in both cases the value matches
       Another use can be to pass some criteria with different values iterated through the final call
     * cases
     * @return the first value that matches any on the given keys, otherwise the value
     * of the "default" key or null if there is none
     */
    public String getValueForKeys(String[]envKeys) {
        // Props are scanned in declaration order, so the first declared prop that matches any key
        // wins, not the first key. If an "os" prop is reached first, it returns for any non-empty
        // key list.
        for (Prop<String, String> prop : props) {
            String propName = prop.getKey();
            for (String envKey : envKeys) {
                if (propName.equalsIgnoreCase(envKey.trim())) {
                    return prop.getValue().trim();
                } else if (propName.equals("os")) { //special os key which decides on WIN or *nix usage
                    return convertPathToWindowsFormat(envKeys, prop.getValue()); 
                }
            }  
        }
      
        //return the default key if nothings matched
        return getValueForKey("default");
        
       
        
    }

    /**
     * Converts the slashes of the path to Windows format
     * if the "windows" key is given
     * @param envKeys
     * @param path
     * @return new value
     */
    private String convertPathToWindowsFormat(String[] envKeys, String path) {
        // ensure we have at least unix / windows keys
        boolean osKeyProvided = false;
        String newPath = path;

        for (String envKey : envKeys) {
            if (envKey.equalsIgnoreCase("windows")) {
                // If both "windows" and "unix" are given, the slashes are still converted.
                newPath = path.replace('/', '\\');
                osKeyProvided = true;
            } else if (envKey.equalsIgnoreCase("unix")) {
                osKeyProvided = true;
            }
        }

        if (!osKeyProvided) {
            throw new IllegalArgumentException("Property " + name
                    + " uses 'os' key but the environment does not have 'unix' or 'windows' as one of the keys");
        }

        return newPath.trim();
    }

    private String getValueForKey(String envKey) {
        for (Prop<String, String> prop : props) {
            String propName = prop.getKey();
            if (propName.equalsIgnoreCase(envKey)) {
                return prop.getValue().trim();
            }
        }
        //value not found for the key
        return null;
    }
    
    
    
    
    /**
     * Values are written without quotes or spaces, so a value containing a comma does not parse
     * back into the same pairs.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(name);
        buf.append("=");
        buf.append(getPrefix(group) + " ");
        int propCounter = 0;
        for (Prop<String, String> prop : props) {
            if (propCounter > 0) {
                buf.append(",");
            }
            
            buf.append(prop.getKey()); 
            buf.append(ENV_KEY_SEPARATOR);
            buf.append(prop.getValue()); 
            propCounter++;
        }
       return buf.toString();
    }
}
