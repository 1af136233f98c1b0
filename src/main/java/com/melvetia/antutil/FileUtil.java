package com.melvetia.antutil;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.tools.ant.BuildException;

public class FileUtil
{
	public static String getAbsoluteFilePath(String relativeFilePath)
	{
		// Resolved from the class path root. The URL is decoded, so a space stays a space.
		URL fileURL = FileUtil.class.getClassLoader().getResource(relativeFilePath);
		if (fileURL == null)
		{
			throw new RuntimeException("File " + relativeFilePath + " not found");
		}
		try {
			return new File(fileURL.toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	* Converts path into a Unix like path: "\" becomes "/" and ";" becomes ":"
     * @param path the path to convert
     */
	public static String toUnixPath(String path)
	{
		String nPath = path;
        // Example: "C:\a;D:\b" becomes "C:/a:D:/b". Drive colons are left as they are.
        if (nPath.contains("\\")) {
            nPath = nPath.replace("\\", "/");
        }
        if (nPath.contains(";")) {
            nPath = nPath.replace(";", ":");
        }
        return nPath;
	}
	
    /**
     * Loads a resource from a given resource name.
     * 
     * @param aResourceName Resource name to load.
     * @throws BuildException If the resource cannot be found.
     * @return Associated URL to resource.
     * @see java.lang.Class#getResource(String)
     * @see java.lang.ClassLoader#getResource(String)
     */
    public static URL resolveResource(String aResourceName)
    throws BuildException
    {
        // A name without a leading "/" is resolved relative to com/melvetia/antutil here. The class
        // loader lookup below resolves it from the root.
        URL theResourceURL = FileUtil.class.getResource(aResourceName);
        //Cannot load resource directly, try loading from the classloader.
        if (theResourceURL == null)
        {
            theResourceURL = FileUtil.class.getClassLoader().getResource(aResourceName);
        }
        //Fall back to the thread context classloader.
        if (theResourceURL == null)
        {
            theResourceURL = Thread.currentThread().getContextClassLoader().getResource(aResourceName);
        }
        if (theResourceURL == null)
        {
            throw new BuildException("Resource could not be found: " + aResourceName);
        }
        return theResourceURL;
    }

    public static String getRoot(String path) {
   		String prot = null;
   		int protIdx = path.indexOf("://");
   		if (protIdx >= 0) {
   			prot = path.substring(0, protIdx);
   			// Cutting one past the index keeps "//", which the loop below skips.
   			path = path.substring(protIdx+1);
   		}

   		int startRootPos=0;
   		while (startRootPos < path.length() && path.charAt(startRootPos) == '/') startRootPos++;

   		int endRootPos = path.indexOf('/', startRootPos);
   		if (endRootPos < 0) endRootPos = path.length();
   		
   		String newPath = "";
   		if (prot != null) newPath=prot+"://";
   		newPath += path.substring(startRootPos, endRootPos);
		return newPath;
	}
}
