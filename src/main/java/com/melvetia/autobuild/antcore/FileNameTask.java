package com.melvetia.autobuild.antcore;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task can either set a filename (without path) to a property or it can 
 * set that filename minus the extension to a property, useful when the filename 
 * and extension are unknown
 * 
 *
 */
public class FileNameTask 
	extends Task {

	private String filePath;
	private String fileNameProperty;
	private String bareFileNameProperty;

    public FileNameTask() {
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileNameProperty(String fileNameProperty) {
        this.fileNameProperty = fileNameProperty;
    }

    public void setBareFileNameProperty(String bareFileNameProperty) {
        this.bareFileNameProperty = bareFileNameProperty;
    }

    public void execute() throws BuildException
    {
        if (filePath == null)
        {
            throw new BuildException("The filePath attribute is required.");
        }
    	File file = new File(filePath);
    	// Only the last path element is kept: "build/lib/app.tar.gz" gives "app.tar.gz".
    	String fileName = file.getName();
        if (fileNameProperty != null)
        {
        	// setNewProperty leaves an already defined property unchanged.
        	getProject().setNewProperty(fileNameProperty, fileName);
        }
        if (bareFileNameProperty != null)
        {
        	String bareFileName = fileName;
        	// Cuts at the first dot, so "app.tar.gz" gives "app", and ".profile" gives an empty
        	// name.
        	int dotI = fileName.indexOf('.');
        	if (dotI >= 0)
        	{
        		bareFileName = fileName.substring(0, dotI);
        	}
        	getProject().setNewProperty(bareFileNameProperty, bareFileName);
        }
    }

}
