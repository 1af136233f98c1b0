package com.melvetia.autobuild.antcore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;

/**
 * Copies files named by property pairs. "<prefix>.from.<key>" lists comma-separated sources
 * relative to srcBaseDir, and "<prefix>.to.<key>" names the target directory relative to
 * targetBaseDir. With "bdf.copy.from.lib=a.jar, conf" and "bdf.copy.to.lib=lib", a.jar and the
 * contents of conf go into <targetBaseDir>/lib.
 */
public class CopyFilesUsingProperties 
	extends Task {
	
	public static final String DEFAULT_PROPERTY_PREFIX = "bdf.copy";
	
	// Fail on error
	private boolean bFailOnError = true;
	private String strPrefix = DEFAULT_PROPERTY_PREFIX;
	private String strSrcBaseDir = null;
	private String strTargetBaseDir = null;
	
	String strTargetDirCanonical = null;
	
	public void setFailOnError(boolean bFailOnErrorArg) {
		bFailOnError = bFailOnErrorArg;
	}
	
	public void setPrefix(String strPrefixArg) {
		strPrefix = strPrefixArg;
	}
	
	public void setSrcBaseDir(String strSrcBaseDirArg) {
		strSrcBaseDir = strSrcBaseDirArg;
	}
	
	public void setTargetBaseDir(String strTargetBaseDirArg) {
		strTargetBaseDir = strTargetBaseDirArg;
	}
	
	@Override
	public void execute() throws BuildException {
		// Call process to do the work
		try {
			// With failOnError false, any BuildException from process() is only logged at error
			// level and the task completes.
			process();
		} catch ( BuildException ex ) {
			if (bFailOnError) {
				throw ex;
			} else {
				log(ex.getMessage(), Project.MSG_ERR);
			}
		}
	}
	
	public void process() throws BuildException {
		// Check some properties
		if (strSrcBaseDir == null || strSrcBaseDir.length() == 0) {
			throw new BuildException("Property 'srcBaseDir' not specified, required");
		}
		if (strTargetBaseDir == null || strTargetBaseDir.length() == 0) {
			throw new BuildException("Property 'targetBaseDir' not specified, required");
		}
		log("Source base dir is '" + strSrcBaseDir 
			+ "', target base dir is '" + strTargetBaseDir 
			+ "', property prefix is '" + strPrefix + "'");
		// The period is added only when missing, so "bdf.copy" and "bdf.copy." both become
		// "bdf.copy.".
		String strPrefixPeriod = strPrefix.endsWith(".") ? strPrefix : strPrefix + ".";
		
		// Get the canonical path of the target directory
		try {
			// Must be set before any copy: copyFileOrDir skips this directory and every source
			// inside it, so a target inside the source tree is not copied into itself.
			strTargetDirCanonical = new File(strTargetBaseDir).getCanonicalPath();
		} catch (IOException ex) {
			throw new BuildException("Unexpected error getting canonical name "
					+ "of directory '" + strTargetBaseDir + "': " 
					+ ex.getMessage());
		}
		
		// Loop through the properties and find from properties that start with the prefix
		Project projectCurrent = this.getProject();
		for (Object oPropertyName : projectCurrent.getProperties().keySet()) {
			String strPropertyName = (String)oPropertyName;
			if (!strPropertyName.startsWith(strPrefixPeriod)) {
				continue;
			}
			String strFrom = null;
			String strTo = null;
			// Only "from" properties drive copying; a "to" property is read through its matching
			// key, and without one the files go to targetBaseDir itself.
			if (strPropertyName.startsWith(strPrefixPeriod + "from.")) {
				// Rewrite the property
				String strFromRaw = projectCurrent.getProperty(strPropertyName);
				strFrom = projectCurrent.replaceProperties(strFromRaw);
				// Split it up
		        StringTokenizer stFrom = new StringTokenizer(strFrom, ",");
		        
		        // Get the corresponding to
		        String strPropertyToName = strPrefixPeriod + "to." + strPropertyName.substring((strPrefixPeriod + "from.").length());
		        String strPropertyToValueRaw = projectCurrent.getProperty(strPropertyToName);
		        String strPropertyToValue = projectCurrent.replaceProperties(strPropertyToValueRaw);
		        strTo = strPropertyToValueRaw == null ? "" : strPropertyToValueRaw;
		        
		        log("Copying using properties '" + strPropertyName + "=" + strFrom 
		        	+ "' and '" + strPropertyToName + "=" + strPropertyToValue);
		        
		        // Prepare the target directory for the copying
				File fileTo = new File(strTargetBaseDir, strTo);
				fileTo.mkdirs();

				// Loop through all the from tokens
				while (stFrom.hasMoreTokens()) {
					// Tokens are trimmed, so "a.jar, conf" names a.jar and conf.
					String strFromSingle = stFrom.nextToken().trim();
					
					File fileSrc = new File(strSrcBaseDir, strFromSingle);
					copyFileOrDir(fileSrc, fileTo);
				}
			}
		}
	}
	
	/**
	 * A directory's contents, not the directory itself, go into fileOutputDir; subdirectories are
	 * recreated by name and existing files are overwritten.
	 */
	public void copyFileOrDir(File fileInput, File fileOutputDir) 
		throws BuildException {

		if (fileInput.isDirectory()) {
			log("Copying directory '" + fileInput + "' to '" + fileOutputDir + "'", Project.MSG_VERBOSE);
			
			// Loop through all the files in the input file directory 
			// Copy files (recursively)
			for ( File fileInputCurrent : fileInput.listFiles() ) {
				// Get the current directory canonical name
				String strFileInputCanonical = null;
				try {
					strFileInputCanonical = fileInputCurrent.getCanonicalPath();
				} catch (IOException ex) {
					throw new BuildException("Unexpected error getting canonical name "
							+ "of directory '" + fileInputCurrent + "': " 
							+ ex.getMessage());
				}
				
				// Check if we are copying the directory onto itself
				if ( (strFileInputCanonical + File.separator).startsWith(strTargetDirCanonical + File.separator) ) {
					log("Did not copy directory '" + fileInput + "' onto itself", Project.MSG_VERBOSE);
				} else if (fileInputCurrent.isFile()) {
					copyFileOrDir(fileInputCurrent, fileOutputDir);
				} else if ( fileInputCurrent.getName().equals("CVS") ) {
					// Skip copying in the CVS directory
					log("Did not copy directory '" + fileInputCurrent + "' because it is a CVS directory", Project.MSG_VERBOSE);
				} else {
					// Create output directory and recursively
					File fileOutputDirNew = new File(fileOutputDir, fileInputCurrent.getName());
					// mkdir creates one level only; fileOutputDir already exists from mkdirs or
					// the enclosing recursion.
					fileOutputDirNew.mkdir();
					copyFileOrDir(fileInputCurrent, fileOutputDirNew);
				}
			}
		} else if (fileInput.isFile()) {
			// Get the file input canonical name
			String strFileInputCanonical = null;
			try {
				strFileInputCanonical = fileInput.getCanonicalPath();
			} catch (IOException ex) {
				throw new BuildException("Unexpected error getting canonical name "
						+ "of directory '" + fileInput + "': " 
						+ ex.getMessage());
			}
			
			// Check if we are copying the directory onto itself
			if ( (strFileInputCanonical + File.separator).startsWith(strTargetDirCanonical + File.separator) ) {
				log("Did not copy directory '" + fileInput + "' onto itself", Project.MSG_VERBOSE);
				return;
			}

			log("Copying file '" + fileInput + "' to '" + fileOutputDir + "'", Project.MSG_VERBOSE);
			
			// Open input file stream (a stream copies binary content unchanged)
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fileInput);
			} catch (FileNotFoundException ex) {
				throw new BuildException("File '" + fileInput + "' not found");
			}
			
			// Open the output stream
			File fileOutputFile = new File(fileOutputDir, fileInput.getName());
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileOutputFile);
			} catch (FileNotFoundException ex) {
				FileUtils.close(fis);
				throw new BuildException("Opening file '" + fileInput 
						+ "' for writing: " + ex.getMessage());
			}
			
			// Loop over the input until read returns -1 (EOF)
			byte [] byteaBuffer = new byte[4096];
			int iRead = 0;
			try {
				while ( (iRead = fis.read(byteaBuffer)) != -1 ) {
					try {
						fos.write(byteaBuffer, 0, iRead);
					} catch (IOException ex) {
						FileUtils.close(fis);
						FileUtils.close(fos);
						throw new BuildException("Writing file '" + fileOutputFile + "': " 
								+ ex.getMessage());
					}
				}
			} catch (IOException ex) {
				FileUtils.close(fis);
				FileUtils.close(fos);
				throw new BuildException("Reading file '" + fileInput + "': " 
						+ ex.getMessage());
			}
			
			// Close the input
			try {
				fis.close();
			} catch (IOException ex) {
				throw new BuildException("Closing file '" + fileInput + "': " 
						+ ex.getMessage());
			}
			
			// Close the output
			try {
				fos.close();
			} catch (IOException ex) {
				throw new BuildException("Closing file '" + fileOutputFile + "': " 
						+ ex.getMessage());
			}
		} else if ( fileInput.exists() ) {
			throw new BuildException("File '" + fileInput + "' is neither a regular "
					+ "file nor a directory. It cannot be copied");
		} else {
			throw new BuildException("File '" + fileInput + "' not found");
		}
	}

}
