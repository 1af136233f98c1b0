/*
 * Ant task that rebuilds a Canoo WebTest working directory for one application from the test
 * scripts in a source directory. execute works out the target URL and the input and output
 * directories from task attributes and project properties. It then empties the output directory
 * with deleteDirectory and writes config.xml, testSuite.xml, build.properties, definitions.xml and
 * build.xml into it. Documents built with JDOM go through writeXml, and text built by hand goes
 * through writeFile. The optional url attribute and the required currentdir attribute reach
 * execute only through their setters, and execute keeps on the instance any values it assigns to
 * url and strTestInputDir.
 */
package com.melvetia.autobuild.canoo;

import com.melvetia.autobuild.EndpointSelector;
import com.melvetia.autobuild.URLParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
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

public class CanooScaffoldingGenerator extends Task {
	/**
	 * Target application URL. When Ant leaves it unset, execute fills it from EndpointSelector and
	 * keeps that value.
	 */
	private String url;
	/**
	 * Project directory. Its last path element names the generated Ant projects, and the default
	 * input and output directories are resolved against it.
	 */
	private String strCurrentDir                    = null;
	/**
	 * Default script directory, relative to strCurrentDir. execute replaces it with
	 * canoo.source.dir when that property is set, and then uses the value as given rather than
	 * under strCurrentDir.
	 */
	private String strTestInputDir                  = "canootest";
	/**
	 * Output directory name under strCurrentDir, used only when canoo.build.dir is unset.
	 */
	private final String strTestOutputDirLastLeg    = "canootest_generated";
	
	/**
	 * Platform line separator used in the hand-built build.properties and definitions.xml text.
	 */
	private final String 	newline = System.getProperty("line.separator");
	
	/**
	 * Ant calls this for the task's url attribute.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Ant calls this for the currentdir attribute, which execute requires.
	 */
	public void setCurrentDir(String strCurrentDirArg) {
		strCurrentDir    = strCurrentDirArg;

	}

	/**
	 * Every failure is reported as a BuildException. The only quiet exit is a missing input
	 * directory, which returns before anything is deleted.
	 */
	public void execute() throws BuildException {
		
		Project project = getProject();
		// Get the URL for the target application
		if (url == null) {
			// No URL specified in the <canootests> element
			EndpointSelector endpointer = new EndpointSelector(project);
			url = endpointer.getAppURL();
		}
		// Get the source directory for the Canoo test scripts

		strTestInputDir = project.getProperty("canoo.source.dir") == null ? strTestInputDir : project.getProperty("canoo.source.dir");

		// Get the output directory
		String strTestOutputDir = project.getProperty("canoo.build.dir") == null ? new File(strCurrentDir, strTestOutputDirLastLeg).toString(): project.getProperty("canoo.build.dir");

		log("Generating Canoo scaffolding files for target URL " + url);
		log("Canoo  tests location: '" + strTestInputDir + "', generated files location: '" + strTestOutputDir + "'", Project.MSG_VERBOSE);
		// another redundant check 
		if ( strCurrentDir == null )
			throw new BuildException ("currentdir is a required property, not specified");
		
		// For a currentdir of /work/shop, both generated projects are named shopTest.
		String strProjectName = (new File (strCurrentDir)).getName();
		
		
		// Validate the setup before proceeding
		File fileTestInputDir = null;
		// The same property test as above decides whether the script directory sits under
		// strCurrentDir or is a path in its own right.
		if (project.getProperty("canoo.source.dir") == null) {		
			fileTestInputDir = new File(strCurrentDir, strTestInputDir);
		} else {
			fileTestInputDir = new File (strTestInputDir);
		}
		if ( !fileTestInputDir.exists() ) {
			log ("Test directory " + fileTestInputDir + " does not exist, skipping test generation");
			return;
		}
		// First delete the directory contents as not a copy operation
		File fileTestOutputDir = new File (strTestOutputDir);
		log ("Deleting old generated test directory '" + fileTestOutputDir +"'", Project.MSG_VERBOSE);
		// The delete result is ignored. If it fails, files from an earlier run stay beside the new
		// ones, because mkdirs below does not fail on existing directories.
		deleteDirectory(fileTestOutputDir);
		// Now recreate the entire directory
		File fileTestOutputDirIncludes = new File (fileTestOutputDir, "includes");
		File fileTestOutputDirResults  = new File (fileTestOutputDir, "results");
		File fileTestOutputDirTests	   = new File (fileTestOutputDir, "tests");
		
		// results is created empty, and this task writes nothing into it.
		fileTestOutputDirIncludes.mkdirs();
		fileTestOutputDirResults.mkdirs();
		fileTestOutputDirTests.mkdirs();


		// First create the config file, a single file
		// We use JDOM to do the work for us
		Element elementConfig = new Element("config");
		Document documentConfig = new Document(elementConfig);
		URLParser urlParser = null;
		try {
			// A malformed URL stops the build here, after the output directory has already been
			// emptied and recreated.
			urlParser = new URLParser (url);
		} catch (MalformedURLException mue) {
			throw new BuildException("URL '" + url+"' which was going to be used for Canoo tests is malformed. This URL could be specified using '<appname>.app.url property");
		}
		// Set the attributes
		
		elementConfig.setAttribute("host", urlParser.getHost());
		elementConfig.setAttribute("port", urlParser.getPort());
		elementConfig.setAttribute("protocol", urlParser.getProtocol());
		elementConfig.setAttribute("basepath", urlParser.getPath());
		elementConfig.setAttribute("summary", "true");
		elementConfig.setAttribute("saveresponse", "true");
		// These required-property checks, like the one for bdf.dir, run after the output directory
		// was wiped. A missing property therefore leaves it partly generated.
		String strResultFile = project.getProperty("wt.resultfile");
		if (strResultFile == null)
			throw new BuildException("Property 'wt.resultfile' not found, required");

		elementConfig.setAttribute("resultfile", strResultFile);
		String strResultPath = project.getProperty("wt.resultpath");
		if (strResultPath == null)
			throw new BuildException("Property 'wt.resultpath' not found, required");

		elementConfig.setAttribute("resultpath", strResultPath);
		// another set of hard coded config info
		elementConfig.setAttribute("haltonerror", "false");
		elementConfig.setAttribute("haltonfailure", "false");
		elementConfig.setAttribute("defaultpropertytype", "ant");
		// Now add the child elements
		elementConfig.addContent(new Element("header").setAttribute("name", "User-Agent").setAttribute("value", "Mozilla/4.0 (Compatible;MSIE 6.0;Windows)"));
		
		elementConfig.addContent(new Element("option").setAttribute("name", "ThrowExceptionOnScriptError").setAttribute("value", "false"));
		elementConfig.addContent(new Element("option").setAttribute("name", "JavaScriptEnabled").setAttribute("value", "true"));

		// Now write to a file
		writeXml(new File(fileTestOutputDirIncludes, "config.xml"), documentConfig);

		// Now parse the directory to find test scripts
		File[] fileListTest = fileTestInputDir .listFiles(new FilenameFilter() {
			public boolean accept(File fileDir, String strName) {
				return strName.endsWith(".xml");
			}
		});
		// A script directory with no .xml files aborts the build, and config.xml has already been
		// written by then.
		if (fileListTest.length == 0)
			throw new BuildException("No test scripts found in '"+fileTestInputDir +"', required for test generation");

		// Now create the testsuite file
		Element elementProject = new Element("project");
		Document documentTestSuite = new Document(elementProject);
		// The suite is an Ant project whose only target, execute, runs each script through an ant
		// element.
		elementProject.setAttribute("name",strProjectName + "Test");
		elementProject.setAttribute("default", "execute");

		Element elementTarget = new Element("target");
		elementProject.addContent(elementTarget);
		elementTarget.setAttribute("name", "execute");
		// Now visit each file and add it to the testsuite

		for (File testFile : fileListTest) {
			// Scripts are referenced by absolute path, so the suite works from whatever directory
			// Ant runs it in. Their order follows listFiles, which guarantees no order.
			elementTarget.addContent(new Element("ant").setAttribute("antfile", new File(fileTestInputDir, testFile.getName()).getAbsolutePath()));
		}
		//Now write the file
		writeXml (new File(fileTestOutputDirTests, "testSuite.xml"), documentTestSuite);
		
		// The file build.properties
		String bdfDir = project.getProperty("bdf.dir");
		if (bdfDir == null)
			throw new BuildException("Property 'bdf.dir' not found, required");

		writeFile(new File (fileTestOutputDir, "build.properties") , new StringBuffer ("version = 0.1").
				append(newline).append ("product.name=\"\"").
				append(newline).append("bdf.dir=").append(bdfDir +newline).toString());
	
		Properties propertiesBuild = new Properties();
		propertiesBuild.setProperty("version", "0.1");
		propertiesBuild.setProperty("product.name","");
		propertiesBuild.setProperty("bdf.dir",bdfDir);
		
		File fileBuildProperties = new File(fileTestOutputDir, "build.properties");
		// Properties.store writes a header comment, a timestamp line and escaped key=value pairs
		// in ISO 8859-1. The stream truncates whatever build.properties held before, and
		// product.name is stored as an empty value.
		try (FileOutputStream fosBuildProperties = new FileOutputStream(fileBuildProperties)) {
			propertiesBuild.store(fosBuildProperties, "This file was automatically generated by by Ant custom task createTests");
		} catch (FileNotFoundException ex) {
			throw new BuildException ("Unable to create file '" + fileBuildProperties + "': "+ ex.getMessage());
		} catch (IOException ex) {
			throw new BuildException ("Unable to write file '" + fileBuildProperties + "': "+ ex.getMessage());
		}
		
		
		// Decode the definitions directories
		StringBuffer sbDefinitions = new StringBuffer ("<?xml version=\"1.0\"?>");
		sbDefinitions.append(newline).append("<!DOCTYPE project ").append(
				"[").append(newline);

		// Macro definitions are read from bdf.dir/canoo/definitions, which must exist as a
		// directory.
		File fileDefinitions = new File (new File (bdfDir,"canoo"), "definitions");
		if (! (fileDefinitions.exists() && fileDefinitions.isDirectory()) )
			throw new BuildException ("Directory '" + fileDefinitions + "' does not exist");

		//So far so good, build the actual code fragment
		File[] fileListDefinition = fileDefinitions.listFiles(new FilenameFilter() {
			// Only files with a.xml extension
			public boolean accept(File fileDir, String strName) {
				return strName.endsWith(".xml");
			}
		});
		ArrayList<String> alDefinitonTransformed = new ArrayList<String>();
		for (int iCounter = 0; iCounter < fileListDefinition.length; iCounter++) {
			// First get the filename
            String strDefinitionFile = fileListDefinition[iCounter].getName();
            // That's the logical Canoo macro name i.e mixed case, '.', '-' etc.
            // Create the internal Canoo name.
            String strDefinitionFileMinusExtention = strDefinitionFile.substring(0,strDefinitionFile.lastIndexOf(".xml"));
            // Each file becomes an entity name. For example, login.form-fill.xml loses its
            // extension to give login.form-fill, then its dots and hyphens become underscores, and
            // the prefix gives definition__login_form_fill. Note that a.b.xml and a-b.xml map to
            // the same name.
            String strDefinitionFileTransformed1 = strDefinitionFileMinusExtention.replace('.' , '_');
            String strDefinitionFileTransformed2 = strDefinitionFileTransformed1.replace('-' , '_');
            String strDefinitionFileTransformed3 = "definition__" + strDefinitionFileTransformed2;
            // The names are kept so that the second loop references each entity in the same order
            // it was declared.
            alDefinitonTransformed.add(strDefinitionFileTransformed3);
			//Now build the part of the entity declaration
            sbDefinitions.append(" <!ENTITY ").append(strDefinitionFileTransformed3).
				append(" SYSTEM \"file:"+fileDefinitions+"/").append(strDefinitionFile).append("\">").append(newline);
		}
		// Now close the entity declarations
		sbDefinitions.append("]").append(newline);
		// This closes the internal DTD subset. Entities must be declared there before the project
		// body that references them.
		sbDefinitions.append(">").append(newline);

	    //Canoo's definition file 
		sbDefinitions.append("<project name=\"WebTest-projectDefinitions\" basedir=\".\" default=\"wt.nothing\">").append(newline).
			append("<target name=\"wt.defineMacros\" description=\"Defines macros and project specific Steps\" unless=\"macroDefined\">").append(newline).
			append("<property name=\"macroDefined\" value=\"true\"/>").append(newline).
			append("<echo message=\"Defining project macros and custom steps (if any)\"/>").append(newline);
		// Now generate the entity substitutions
		for (int iCounter = 0; iCounter < alDefinitonTransformed.size(); iCounter++) {
			// Each entity reference makes the XML parser splice the matching definition file's
			// content into wt.defineMacros, so its macros are defined when that target runs. The
			// macroDefined property, set at the start of the target, makes later calls skip it.
			sbDefinitions.append("&").append(alDefinitonTransformed.get(iCounter)).append(";").append(newline);
		}
		sbDefinitions.append("</target>").append(newline);
		// wt.nothing is the empty default target, so running definitions.xml on its own does
		// nothing.
		sbDefinitions.append("<target name=\"wt.nothing\">").append(newline);
		sbDefinitions.append("</target>").append(newline);
		sbDefinitions.append("</project>").append(newline);
		// And write things out
		
		writeFile (new File (fileTestOutputDir, "definitions.xml") , sbDefinitions.toString());

		// Finally create the ant file that ties this all together
		// The file build.xml
		Element elementBuildProject = new Element("project");
		Document documentBuild = new Document(elementBuildProject);
		elementBuildProject.setAttribute("name",strProjectName + "Test" ).setAttribute("default", "testSetup");
		elementBuildProject.addContent(new Element("import").setAttribute("file", "definitions.xml").setAttribute("description", "Import any custom definitions"));
		// ${webtest.home} is written literally and is expanded by Ant when build.xml runs, not by
		// this task.
		elementBuildProject.addContent(new Element("import").setAttribute("file", "${webtest.home}/webtest.xml").setAttribute("description", "Import all functionalities for a full build"));
		// This relative path points at the suite written above, resolved against the directory
		// holding build.xml, since the generated project sets no basedir.
		elementBuildProject.addContent(new  Element("property").setAttribute("name", "wt.testInWork").setAttribute("value", "tests/testSuite.xml"));
		// None of the targets listed in depends is declared in any generated file, so they must
		// come from the imported files.
		elementBuildProject.addContent(new Element("target").setAttribute("name", "testSetup").setAttribute("description", "Run all the tests and generate the html reports").setAttribute("depends", "wt.generateDtd, wt.generateDefinitions,wt.full"));
		// Write file
		writeXml (new File(fileTestOutputDir, "build.xml"), documentBuild);
		
	} //end-of-method-execute
	
	
	/**
	 * Writes text in the platform default encoding through FileWriter. Failures when opening,
	 * writing or closing each become a BuildException carrying only the message, and a write
	 * failure closes the writer quietly first.
	 */
	private void writeFile ( File file, String strContents ) throws BuildException {
		BufferedWriter bw = null;
		try {
			bw =  new BufferedWriter (new FileWriter(file));
		} catch (IOException ex) {
			throw new BuildException("Creating file '" +file+"': "+ ex.getMessage());
		}
		try {
			bw.write(strContents);
		} catch (IOException ex) {
			FileUtils.close(bw);
			throw new BuildException("Writing to file '" + file +"': "+ ex.getMessage());
		}
		try {
			bw.close();
		} catch (IOException ex) {
			throw new BuildException("Closing file '" + file +"': "+ ex.getMessage());
		}

	} // end-of-method-writeFile
	
	
	// Delete a directory and all it's contents
	private static boolean deleteDirectory (File file) {
		// Works depth first, removing files and subdirectories before the directory itself,
		// because File.delete fails on a non-empty directory. Only the top-level result is
		// returned, and a missing path returns false.
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i =0; i < files.length; i++) {
				if ( files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return(file.delete());
	}
	
	/**
	 * Unlike writeFile, each failure here keeps the IOException as the cause of the
	 * BuildException. A write failure closes the writer quietly before throwing.
	 */
	private static void writeXml (File fileOutput, Document document ) {
		// Pretty format indents the generated XML for readability. It does not change the content.
		// The file is written in UTF-8, as its declaration says.
		XMLOutputter xmlOutputter = new XMLOutputter ( Format.getPrettyFormat() );
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter ( new OutputStreamWriter ( new FileOutputStream (fileOutput), "UTF-8" ) );
		} catch (IOException ex) {
			// we keep the original exception
			throw new BuildException("Error opening output file '" + fileOutput + "': " + ex.getMessage(), ex);
		}
		try {
			xmlOutputter.output(document, bw);
		} catch (IOException ex) {
		// we keep the original exception
			FileUtils.close(bw);
			throw new BuildException("Error writing output file '" + fileOutput + "': " + ex.getMessage(), ex);
		}
		try {
			bw.close();
		} catch (IOException ex) {
			// we keep the original exception
			throw new BuildException("Error closing output file '" + fileOutput + "': " + ex.getMessage(), ex);
		}

	}
}
