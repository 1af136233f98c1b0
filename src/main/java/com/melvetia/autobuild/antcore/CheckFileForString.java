package com.melvetia.autobuild.antcore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;

public class CheckFileForString 
	extends Task {

	/**
	 * Attribute fields
	 */
	private File file = null;
	private String strSearch = null;
	private String strFailMessage = null;
	private String strSuccessMessage = null;
	private boolean bFailOnFound = false;
	private String strFailProperty = null;
	
	// Setters for the values from the ant script...
    public void setFile(String fileArg) {
        file = new File(fileArg);
    }

    public void setSearchString(String strSearchArg) {
        strSearch = strSearchArg;
    }
    
    public void setFailMessage(String strFailMessageArg) {
        strFailMessage = strFailMessageArg;
    }
    
    public void setSuccessMessage(String strSuccessMessageArg) {
        strSuccessMessage = strSuccessMessageArg;
    }
    
    public void setFailOnFound(boolean bFailOnFoundArg) {
        bFailOnFound = bFailOnFoundArg;
    }
    
    public void setFailProperty(String strFailPropertyArg) {
        strFailProperty = strFailPropertyArg;
    }

	@Override
	public void execute() throws BuildException {
		// Check the required attributes...
		if (file == null) {
			throw new BuildException("filename is a required property");
		} else if (strSearch == null) {
			throw new BuildException("searchString is a required property");
		}
		
		// Open the file...
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException ex) {
			throw new BuildException("File '" + file + "' does not exist");
		}
		
		// Loop through all the lines of the file...
		Pattern pattern = Pattern.compile(strSearch);
		String strLine = null;
		boolean bFound = false;
		try {
			while ((strLine = br.readLine()) != null) {
				bFound = pattern.matcher(strLine).find();
				if (bFound) {
					// Stopping at the first match keeps bFound true; without the break a later
					// line would reset it.
					break;
				}
			}
		} catch (IOException ex) {
			throw new BuildException(
					"Error reading file '" + file + "': " + ex.getMessage());
		} finally {
			FileUtils.close(br);
		}
		
		// Figure out if we failed
		// Two cases to test 1) if the bFailOnFound is set and found is true (error)
		// 2) if bFailOnFound is false and bFound is false (error)
		// Failure if they are the same
		boolean bFailure = bFound == bFailOnFound;
		
		// Failed
		if (bFailure) {			
			// What message to print?
			String strFailMessageToPrint = null;
			if (strFailMessage != null) {
				strFailMessageToPrint = strFailMessage;
			} else {
				strFailMessageToPrint = "Search string '" + strSearch 
					+ (bFound ? "' found in file '" : "' not found in file '") + file + "'";
			}
			
			// How to report the error?
			if (strFailProperty == null) {
				throw new BuildException(strFailMessageToPrint);
			} else {
				getProject().setProperty(strFailProperty, "true");
				System.out.println(strFailMessageToPrint);
			}
		} else {
			// Success
			if (strFailProperty != null) {
				getProject().setProperty(strFailProperty, "false");
			}
			System.out.println(strSuccessMessage != null ? strSuccessMessage
					: "Search string '" + strSearch + (bFound ? "' found in file '" : "' not found in file '")
							+ file + "'");
		}
	}

}
