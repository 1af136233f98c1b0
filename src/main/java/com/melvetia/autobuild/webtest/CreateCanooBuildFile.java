package com.melvetia.autobuild.webtest;

import com.melvetia.autobuild.antcore.TaskParameterValidator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Ant task for generating canoo framework top level build  file
 * 
 * The generated directory is deleted and recreated on every run and contains:
 * build.xml (top level build file)
 * build.properties
 * includes/config.xml
 * definitions.xml (entities for the definitions found in ${bdf.dir}/canoo/definitions)
 * tests/testSuite.xml (one ant call for each .xml test in the canootest directory)
 * results directory (where the results get put)
 */
public class CreateCanooBuildFile extends Task {

    ////////////////////////////////////////////////////////////////
    //
    // Instance variables
    //
    ////////////////////////////////////////////////////////////////

    /**
     * Path to the current directory
     */
    private String strCurrentDir = null;
    /**
     * Relative to currentDir, e.g. currentDir "/work/shop" gives "/work/shop/canootest". Property
     * canoo.test.dir overrides it in execute and overwrites this field.
     */
    private String strTestInputDir = "canootest";
    /**
     * Default output directory under currentDir, used when canoo.build.dir is not set.
     */
    private final String strTestOutputDirLastLeg = "canootest_generated";
    /**
     * Platform line separator, used in build.properties and definitions.xml.
     */
    private final String newline = System.getProperty("line.separator");

    ////////////////////////////////////////////////////////////////
    //
    // Main functions
    //
    ////////////////////////////////////////////////////////////////

    /**
     * Main entry point into task
     */
    public void execute() throws BuildException {
    	
    	// Incapsulate current project for convenience
    	Project project = getProject();
    
    	// Validate basic inputs
    	TaskParameterValidator validator = new TaskParameterValidator(this);
    	// Only webapp.host goes through the validator. The other required properties are checked
    	// one at a time later, so a failure can leave the output directory deleted or partly
    	// regenerated.
    	validator.validateRequiredProperty("webapp.host");
    	validator.throwIfErrors();
        
    	String webappProtocol = project.getProperty("webapp.protocol");
    	if (webappProtocol == null) {
    		webappProtocol = "http";
    	}
    	// Only 'https' uses the ssl port, any other protocol uses the plain port
    	String webappPort;
		// Comparison ignores case, so "HTTPS" also selects webapp.ssl.port.
		if (webappProtocol.equalsIgnoreCase("https")) {
			webappPort = project.getProperty("webapp.ssl.port");
			log("'https' was specified in webapp.protocol, using ssl port", Project.MSG_VERBOSE);
    	} else {
    		webappPort = project.getProperty("webapp.port");
    	}
    	if (webappPort == null) {
    		// The message names both properties because either one may be the missing one,
    		// depending on protocol.
    		throw new BuildException("'webapp.port' and 'webapp.ssl.port' properties must be defined");
    	}
    	
    	String webappHost = project.getProperty("webapp.host");
    	
	    // Even an absolute value is joined under currentDir below.
	    strTestInputDir = project.getProperty("canoo.test.dir") == null?strTestInputDir:project.getProperty("canoo.test.dir");
	    // canoo.build.dir is used as given and not joined with currentDir.
	    String strTestOutputDir = project.getProperty("canoo.build.dir") == null?
            new File(strCurrentDir, strTestOutputDirLastLeg).toString():
	    		project.getProperty("canoo.build.dir");
	    log("Creating Canoo framework. Current directory: '"+strCurrentDir+"', script location: '" + strTestInputDir + "', framework location: '" + strTestOutputDir + "'");
    	
    	////////////////////////////////////////////////////////////////
        // 								Initialization
        ////////////////////////////////////////////////////////////////
    	if (strCurrentDir == null) {
    		// Checked only after the log above, which may print "null" for currentDir.
    		throw new BuildException("currentdir is a required property, not specified");
    	}

    	// Convenience variables
    	String strProjectName = new File(strCurrentDir).getName(); 
    	//  Directory where the canootest files are located
    	File fileTestInputDir = new File(strCurrentDir, strTestInputDir);
    	// A missing test directory is not an error, and the previous generated output is left in
    	// place because deletion comes after this check.
    	if (!fileTestInputDir.exists()) {
        	log("Test directory "+fileTestInputDir+" does not exist, skipping test generation");
        	return;
    	}
		File fileTestOutputDir = new File(strTestOutputDir);
		log("Deleting old generated test directory '" + fileTestOutputDir + "'");
		// The whole output tree is removed so files from earlier runs never survive; results of
		// earlier runs are lost too.
		deleteDirectory(fileTestOutputDir);

    	// Create all directories
    	File fileTestOutputDirIncludes = new File(fileTestOutputDir, "includes");
    	File fileTestOutputDirResults = new File(fileTestOutputDir, "results");
    	File fileTestOutputDirTests = new File(fileTestOutputDir, "tests");
    	
    	// Create the proper subdirectories, idempotent
    	fileTestOutputDirIncludes.mkdirs();
    	fileTestOutputDirResults.mkdirs();
    	fileTestOutputDirTests.mkdirs();

        ////////////////////////////////////////////////////////////////
        // Create config.xml (overwritten)
        ////////////////////////////////////////////////////////////////
    	Element elementConfig = new Element("config");
    	Document documentConfig = new Document(elementConfig);

    	elementConfig.setAttribute("host", webappHost);
    	elementConfig.setAttribute("port", webappPort);
    	elementConfig.setAttribute("protocol", webappProtocol);
    	elementConfig.setAttribute("basepath", "");
    	elementConfig.setAttribute("summary", "true");
    	elementConfig.setAttribute("saveresponse", "true");
        
	    String strResultFile = project.getProperty("wt.resultfile");
	    if (strResultFile == null) {
	        throw new BuildException("Property 'wt.resultfile' not found, required");
	    }
    	elementConfig.setAttribute("resultfile", strResultFile);
        
        String strResultPath = project.getProperty("wt.resultpath");
        if (strResultPath == null) {
            throw new BuildException("Property 'wt.resultpath' not found, required");
        }
        elementConfig.setAttribute("resultpath", strResultPath);
    	// Attribute values are fixed literals; only host, port, protocol, resultfile and
    	// resultpath come from properties.
    	elementConfig.setAttribute("haltonerror", "true");
    	elementConfig.setAttribute("haltonfailure", "false");
    	elementConfig.setAttribute("defaultpropertytype", "ant");
	    			
		// Both JavaScript options default to "false" and are passed into config.xml as text
		// without checking.
		String enableJS = project.getProperty("canoo.JavaScriptEnabled");
		if (enableJS == null) {
			enableJS = "false";
		}
		String failIfJSError = project.getProperty("canoo.ThrowExceptionOnScriptError");
		if (failIfJSError == null) {
			failIfJSError = "false";
		}

    	elementConfig.addContent(new Element("header")
    	.setAttribute("name","User-Agent")
    	.setAttribute("value","Mozilla/4.0 (Compatible;MSIE 6.0;Windows)"));
    	elementConfig.addContent(new Element("option")
    	.setAttribute("name","ThrowExceptionOnScriptError")
    	.setAttribute("value",failIfJSError));
    	elementConfig.addContent(new Element("option")
    	.setAttribute("name","JavaScriptEnabled")
    	.setAttribute("value",enableJS));
    	elementConfig.addContent(new Element("option")
    	.setAttribute("name","RedirectEnabled")
    	.setAttribute("value","true"));
    	writeXml(new File(fileTestOutputDirIncludes, "config.xml"), documentConfig);

        ////////////////////////////////////////////////////////////////
        // TEST DIRECTORY USER FILES
        ////////////////////////////////////////////////////////////////

        // Find all the test files
    	File fileListTest[] = fileTestInputDir.listFiles(new FilenameFilter() {
    		public boolean accept(File fileDir, String strName) {
    			return strName.endsWith(".xml");
    		}
    	});
    	// if none, throw exception
    	if (fileListTest.length==0){
    		throw new BuildException("No test scripts found in '"+fileTestInputDir+"', required for test generation");
    	}
        ///////////////////////////////////////////////////////////////
        // 						Write tests/testSuite.xml (overwritten)
        ////////////////////////////////////////////////////////////////

    	Element elementProject = new Element("project");
    	Document documentTestSuite = new Document(elementProject);

    	// Project name is the currentDir leaf plus "Test", e.g. "/work/shop" gives "shopTest";
    	// build.xml uses the same name.
    	elementProject.setAttribute("name", strProjectName + "Test");
    	elementProject.setAttribute("default", "execute");
    	/*<target name="execute">*/
    	Element elementTarget = new Element("target");
    	elementProject.addContent(elementTarget);

    	elementTarget.setAttribute("name", "execute");
    	// <ant antfile="..."/> for each test script
    	for (File testFile:fileListTest) {
    	// Absolute paths let testSuite.xml run regardless of the directory Ant is started from.
    	elementTarget.addContent(new Element("ant")
    	.setAttribute("antfile", new File(fileTestInputDir, testFile.getName()).getAbsolutePath()));
    	}
    	
    	writeXml(new File(fileTestOutputDirTests, "testSuite.xml"), documentTestSuite);

    	////////////////////////////////////////////////////////////////////////////
    	// 		build.properties (overwritten)
    	////////////////////////////////////////////////////////////////////////////
        
        // Get the bdf directory from the project properties, this holds the canoo definitions
        String bdfDir = project.getProperty("bdf.dir");
        if (bdfDir == null) {
            throw new BuildException("Property 'bdf.dir' not found, required");
        }
        
    	StringBuffer sbProperties= new StringBuffer();

        sbProperties.append("version = ").append("0.1").append(newline);
        sbProperties.append("product.name=\"\"").append(newline);
        sbProperties.append("bdf.dir=").append(bdfDir + newline);

        // This hand-built file is replaced just below; Properties.store escapes values such as
        // backslashes in bdf.dir and writes a comment and timestamp header.
        writeFile(new File(fileTestOutputDir, "build.properties"), sbProperties.toString());
        // The file just written is replaced by the stored Properties version
        Properties properties = new Properties();
        properties.setProperty("version", "0.1");
        properties.setProperty("product.name", "");
        properties.setProperty("bdf.dir", bdfDir);
        File fileProperties = new File (fileTestOutputDir, "build.properties");
        
        try (FileOutputStream fosProperties = new FileOutputStream(fileProperties)) {
            properties.store(fosProperties, "This file was automatically generated by by Ant custom task createTests");
        } catch (FileNotFoundException ex) {
            throw new BuildException("Unable to create file '"+fileProperties+"': "+ex.getMessage());
        } catch (IOException ex) {
            throw new BuildException("Unable to write file '"+fileProperties+"': "+ex.getMessage());
        }
        
        ////////////////////////////////////////////////////////////////////////////
        // 							definitions.xml (overwritten)
        ////////////////////////////////////////////////////////////////////////////
        StringBuffer sbDefinitions = new StringBuffer("<?xml version=\"1.0\"?>");
        // An internal DTD subset declares one external entity per definition file; the entity
        // references below paste each file's contents into the wt.defineMacros target.
        sbDefinitions.append(newline).append("<!DOCTYPE project ").append("[").append(newline);

        // Definitions are looked up in bdf.dir/canoo/definitions, which must exist.
        File fileDefinitions = new File(new File(bdfDir, "canoo"), "definitions");
        if (!fileDefinitions.exists() || !fileDefinitions.isDirectory()) { 
            throw new BuildException("Directory '" + fileDefinitions + "' does not exist");
        }
        File fileDefinitionsListing[] = fileDefinitions.listFiles(new FilenameFilter () {
            public boolean accept(File fileDir, String fileName) {
                return fileName.endsWith(".xml");
            }
        });
        ArrayList<String> alDefinitonTransformed = new ArrayList<String>();
        for (int iCounter=0; iCounter < fileDefinitionsListing.length; iCounter++) {
            // .xml -> ""
            String strDefinitionFile = fileDefinitionsListing[iCounter].getName();
            // The filter guarantees the ".xml" suffix, so lastIndexOf is never -1. Example:
            // "my.login-steps.xml" becomes "definition__my_login_steps". Both "a.b.xml" and
            // "a-b.xml" map to "definition__a_b"; XML keeps the first declaration of a duplicate
            // entity, and the reference is written twice.
            String strDefinitionFileMinusExtention = strDefinitionFile.substring(0,strDefinitionFile.lastIndexOf(".xml"));
            // . -> _
            String strDefinitionFileTransformed1 = strDefinitionFileMinusExtention.replace('.','_');
            // - -> _
            String strDefinitionFileTransformed2 = strDefinitionFileTransformed1.replace('-','_');
            // prefix
            String strDefinitionFileTransformed3 = "definition__" + strDefinitionFileTransformed2;
            alDefinitonTransformed.add(strDefinitionFileTransformed3);
            // The entity URI joins the definitions directory path and the file name with '/'.
            sbDefinitions.append(" <!ENTITY ").append(strDefinitionFileTransformed3).append(" SYSTEM \"file:"+fileDefinitions+"/").
                append(strDefinitionFile).
                append("\">").append(newline);
        }
        
        sbDefinitions.append("]").append(newline);
        sbDefinitions.append(">").append(newline);
        sbDefinitions.append("<project name=\"WebTest-projectDefinitions\" basedir=\".\" default=\"wt.nothing\">").append(newline);
        // The target sets macroDefined itself, so with unless="macroDefined" its body runs at most
        // once per Ant run.
        sbDefinitions.append("<target name=\"wt.defineMacros\" description=\"Defines macros and project specific Steps\" unless=\"macroDefined\">").append(newline);
        sbDefinitions.append("<property name=\"macroDefined\" value=\"true\"/>").append(newline);
        sbDefinitions.append("<echo message=\"Defining project macros and custom steps (if any)\"/>").append(newline);

        
        // Reference each definition entity inside the macro target
        for (int iCounter=0; iCounter < alDefinitonTransformed.size(); iCounter++) {
            // References are written in the same order the entities were declared.
            sbDefinitions.append("&").append(alDefinitonTransformed.get(iCounter)).append(";").append(newline);
        }
        
        sbDefinitions.append("</target>").append(newline);
        sbDefinitions.append("<target name=\"wt.nothing\">").append(newline);
        sbDefinitions.append("</target>").append(newline);
        sbDefinitions.append("</project>").append(newline);
        
        String reposDir = project.getProperty("repos.dir");
        // A missing repos.dir fails after build.properties is written but before definitions.xml.
        if (reposDir == null) {
            throw new BuildException("Property 'repos.dir' not found, required");
        }
        writeFile(new File(fileTestOutputDir, "definitions.xml"), sbDefinitions.toString());
        
        //////////////////////////////////////
        // build.xml
        //////////////////////////////////////
        Element elementBuildProject = new Element("project");
        Document documentBuild = new Document(elementBuildProject);
        elementBuildProject
            .setAttribute("name", strProjectName + "Test")
            .setAttribute("default", "testSetup");
        
        // <import file="definitions.xml" description="Import any custom definitions"/>
        elementBuildProject.addContent(new Element("import")
            .setAttribute("file", "definitions.xml")
            .setAttribute("description", "Import any custom definitions"));
        
        // <import file="${webtest.home}/webtest.xml" description="Import all functionalities for a full build"/>
        elementBuildProject.addContent(new Element("import")
            .setAttribute("file", "${webtest.home}/webtest.xml")
            .setAttribute("description", "Import all functionalities for a full build"));

        // <property name="wt.testInWork" value="tests/testSuite.xml"/>
        elementBuildProject.addContent(new Element("property")
            .setAttribute("name","wt.testInWork")
            .setAttribute("value", "tests/testSuite.xml"));
        
        // <target name="testSetup" depends="wt.generateDtd, wt.generateDefinitions,wt.full" description="Run all the tests and generate the html reports"/>
        elementBuildProject.addContent(new Element("target")
            .setAttribute("name", "testSetup")
            .setAttribute("description", "Run all the tests and generate the html reports")
            .setAttribute("depends", "wt.generateDtd, wt.generateDefinitions,wt.full"));
        
        // ${webtest.home} is written literally, so it is resolved only when the generated
        // build.xml runs.
        writeXml(new File(fileTestOutputDir, "build.xml"), documentBuild);
    }

    ////////////////////////////////////////////////////////////////
    //
    // "Set" methods
    //
    ////////////////////////////////////////////////////////////////


    /**
     * Configures the current directory path.  Required.
     */
    public void setCurrentDir(String strCurrentDirArg) {
    	strCurrentDir = strCurrentDirArg;
    }

    ////////////////////////////////////////////////////////////////
    //
    // "Compound" Utilities
    //
    ////////////////////////////////////////////////////////////////

    /**
     * Write the given string into the given file.
     */
    private void writeFile(File file, String strContents) throws BuildException {
	    // FileWriter writes in the platform default encoding. Each open, write or close failure
	    // becomes a BuildException naming the file.
	    BufferedWriter bw = null;

	    // Open file for output
	    try {
	    	bw = new BufferedWriter(new FileWriter(file));
	    } catch (IOException ex) {
	    	throw new BuildException("Creating file '" + file + "': " + ex.getMessage());
	    }
	
	    try {
	    	// Write the strBody
	    	bw.write(strContents);
   	   	} catch (IOException ex) {
	    	FileUtils.close(bw);
	    	throw new BuildException("Writing to file '" + file + "': " + ex.getMessage());
	    }

	    // Close the buffered writer
	    try {
    		bw.close();
    	} catch (IOException ex) {
	    	throw new BuildException("Closing file '" + file + "': " + ex.getMessage());
	    }
	}
 
    /**
     * Delete one file, or tree of files/directories
     * @param file
     * @return true if the top level file was deleted
     */
    private static boolean deleteDirectory(File file) {
        // Recurse into the contents if it exists
        if ( file.exists() ) {

            // Child delete results are ignored; only the outcome of deleting the top-level file is
            // returned. A nonexistent file returns false.
            File[] files = file.listFiles();

            for(int i=0; i<files.length; i++) {
                // Go one level deeper
            	if (files[i].isDirectory()) {
            		deleteDirectory(files[i]);
            	} else {
            		files[i].delete();
            	}
            }
        }

        return file.delete();
    }
       

    private static void writeXml(File fileOutput, Document document) {
    	// Pretty format indents the output, written in UTF-8 as its declaration says. As in
    	// writeFile, every I/O failure becomes a BuildException, here keeping the cause.
    	XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
    	BufferedWriter bw = null;

    	// Open the output file
    	try {
    		bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutput), "UTF-8"));
    	} catch (IOException ex) {
    		throw new BuildException("Error opening output file '"+fileOutput+"': "+ex.getMessage(), ex);
    	}
    
    	// Write the document to the file
    	try {
    		xmlOutputter.output(document, bw);
    	} catch (IOException ex) {
    		FileUtils.close(bw);
    		throw new BuildException("Error writing output file '"+fileOutput+"': "+ex.getMessage(), ex);
    	}

    	// Close the buffered writer
    	try {
    		bw.close();
    	} catch (IOException ex) {
    		throw new BuildException("Error closing output file '"+fileOutput+"': "+ex.getMessage(), ex);
    	}
    }

}
