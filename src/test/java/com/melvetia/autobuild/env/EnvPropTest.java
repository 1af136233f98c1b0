/*
 * Checks that each EnvProp.parse call replaces the earlier pairs and trims keys and values,
 * comparing through toString.
 */
package com.melvetia.autobuild.env;

import junit.framework.TestCase;

public class EnvPropTest extends TestCase {
    
    public void testEnvProp() throws Exception {
        
        EnvProp envProp = new EnvProp("env", "envName");
        
        envProp.parse("$env: env1 -> foo ,  env2 ->bar ");
        System.out.println(envProp);
        assertEquals("envName=$env: env1->foo,env2->bar", envProp.toString());
        envProp.parse("$env: env1-> bar");
        System.out.println(envProp);
        assertEquals("envName=$env: env1->bar", envProp.toString());
        // Each comma-split token is trimmed, so "p1,  p2" becomes p1,p2. The env2 value has no
        // closing quote and ends only as the last token.
        envProp.parse("$env: env1-> \"p1,  p2\" , env2->\"p3,p4");
        System.out.println(envProp);
        assertEquals("envName=$env: env1->p1,p2,env2->p3,p4", envProp.toString());
    }

}
