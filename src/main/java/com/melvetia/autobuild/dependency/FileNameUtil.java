package com.melvetia.autobuild.dependency;

import java.io.File;
import java.net.MalformedURLException;

/**
 * File/link name processing util.
 * Works on the file names and links as strings with "/" separators,
 * so the names don't have to be complete or fixed up yet.
 */
public class FileNameUtil {
	
	/** Trim a root separator (slash) in the end
	 * if there is one
	 * @param dirName path, made of URL separated with "/"
	 * @return normalized root (without the trailing slash)
	 */
	public static String normalizeRoot(String dirName)
	{
	    // Examples: null or blank gives null; "/" stays "/"; "a" gives "/a"; "a/" gives "a"; "/a/"
	    // gives "/a".
	    String newName = dirName;
	    //remove the trailing slash if there is one, otherwise insert a leading slash
	    if (dirName == null || dirName.trim().length() == 0)
	    {
	        newName = null;
	    } else if (!dirName.equals("/")) {
	        newName = insertSlash(dirName);
	        if (dirName.endsWith("/"))
	        {
	            newName = dirName.substring(0, dirName.length()-1);
	        }	    
	    }
	    return newName;
	}

	/** 
	 * Replace old "root" part of the file name
	 * @param buf StringBuffer with the file name. If a new root is specified,
	 * thw old root is replaced. If this root is a root, it is substituted by the new one.
	 * if it is just a partial path, then replacement of root means inserting the root.
	 * @param oldRootDir root dir of a file
     * @param newRootDir new root of the file
	 */	
	public static void replaceRootDir(StringBuffer buf, String oldRootDir, String newRootDir)
	{
	    if (newRootDir == null)
	    {
	        newRootDir = "";
	    }
	    // The first oldRootDir.length() characters are replaced without comparing them to
	    // oldRootDir. With buf "/old/x", old "/old" and new "/new", the result is "/new/x". A null
	    // new root just removes the prefix.
	    buf.replace(0, oldRootDir.length(), newRootDir);
	}

    /** 
     * Replace old "root" part of the file name
     * @param buf StringBuffer with the file name. If a new root is specified,
     * thw old rootposition is taken by index and is replaced with the new root
     * @param newRootDir new root of the ile
     */ 
    public static void replaceRootDir(StringBuffer buf, String newRootDir)
    {
        int slashPos = -1;
        
        // The search starts at index 1 so a leading slash is not taken as the end of the root. For
        // example, "/a/b" with "/z" gives "/z/b". If newRootDir is null or there is no later
        // slash, buf is left unchanged.
        if (newRootDir != null && (slashPos = buf.toString().indexOf('/',1)) >= 0)
        {
            buf.replace(0, slashPos, newRootDir);
        }
    }

    /** Cut the first path element (the root) from the path.
     * A leading slash (or two for UNC) is skipped when looking for the root,
     * the result keeps the slash that followed the root.
     * @param path the path to modify
     * @return a modified path
     */
    public static String cutRoot(String path) {
        
        String newPath = path;
        
        int slashSearchOffset = 0;
        if (path.startsWith("/")) { 
            slashSearchOffset = 1;
        }
        // This check comes after the single-slash one so that "//" raises the offset to 2.
        if (path.startsWith("//")) { //UNC ?
            slashSearchOffset = 2; 
        }

        int nextSlashPos = path.indexOf('/',slashSearchOffset);
        
        if (nextSlashPos < 0) {  //this is the last element
            nextSlashPos = path.length();
        } 
        
        // Examples: "/a/b" gives "/b", "//host/share" gives "/share", and "a" gives "".
        newPath = path.substring(nextSlashPos);
        
        return newPath;
    }

    /** Replace file name part of the file name (and link) - everything
     * after the last slash.
     * NOTE - if there is a # or ? it will be also replaced, 
     * @param buf StringBuffer with the file name.
     * @param newFileName new file name
     */ 
    public static void replaceFileName(StringBuffer buf, String newFileName)
    {
        int slashPos;
        
        if (newFileName != null)
        {
            slashPos = buf.toString().lastIndexOf('/');
            if (slashPos < 0) //no slash, the whole buffer is the file name
            {
                slashPos = -1;
            }
            // Dropping the new name's leading slash avoids a double slash. For example,
            // "dir/a.txt" with "/b.txt" gives "dir/b.txt".
            buf.replace(slashPos + 1, buf.length(), FileNameUtil.cutLeadingSlash(newFileName));
        }
    }
    
    public static String insertSlash(String fileName)
    {
        String newFileName = fileName;
        // An empty name is returned as is; it does not become "/".
        if (fileName.length() > 0 && !fileName.startsWith("/"))
        {
            newFileName = "/" + fileName;
        }
        return newFileName;
    }

    /**
     *  Append a string to the linkbuffer - make sure that there is only one slash separating the parts.
     *  The slash shall be inserted if both parts don't have one.
     * @param buf buffer with the link
     * @param sToAppend link part to append
     */
    public static void appendWithSlash(StringBuffer buf, String sToAppend)
    {
        if (buf.toString().endsWith("/"))
        {
            // One trailing slash is removed, so "a/" plus "/b" and "a" plus "b" both give "a/b".
            buf.setLength(buf.length() - 1);
        }
        buf.append("/");
        buf.append(FileNameUtil.cutLeadingSlash(sToAppend));
    }



    public static String cutLeadingSlash(String s)
    {
        String result = s;
        if (s != null && s.startsWith("/"))
        {
            result = s.substring(1);
        }
        return result;
    }


    /** Cut extension of the file name
     * @param fileName file name with (or without) extension
     * @return a string which is equivalent to file name without extension
     */ 
    public static String cutExt(String fileName)
    {
        String result = fileName;
        // Only the last extension is cut, so "a.tar.gz" gives "a.tar".
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos >= 0)
        {
            result = fileName.substring(0, dotPos);
        }
        return result;
    }

    /** If the fileName.buf has no dots, then 
     * extention (.ext) must be appended (before the shttp parameters
     * @param fileName file to check and modifyK
     * @param ext extension (without a dot)
     */    
    public static void setDefaultExt(StringBuffer fileName, String ext)
    {
        // A dot anywhere in the buffer, even in the query part, means no extension is added.
        if (ext != null 
                    //is there a dot
                    && fileName.toString().indexOf('.') < 0
                    //is it a dir name
                    && !fileName.toString().endsWith("/")
                    )
        {
            int insertPos = fileName.toString().indexOf('?');
            // The extension goes before the query string. For example, "page?x=1" with "html"
            // gives "page.html?x=1".
            if (insertPos > 0)
            {
                fileName.insert(insertPos, '.' + ext);
            } else 
            {
                fileName.append('.');
                fileName.append(ext);
            }
        }
    }

    /** Convert a local file name to the path of its file URL
     * @param fileName local file name
     * @return path with "/" separators
     */
    public static String toUnixName(String fileName) throws MalformedURLException
    {
        File file = new File(fileName);
        // The name is resolved against the current directory, and File.toURL adds a trailing slash
        // for an existing directory. On Windows, "C:\a" becomes "/C:/a".
        String unixName = file.toURL().getPath();
        return unixName;
    }

    /** Find the fragment Id of the path, that is the part after #
     * in that path.
     * @param path given path
     * @return fragment id or "" if nothing found
     */
    public static String getFragmentId(String path)
    {
        String fragId = "";
        // Only the first '#' counts, so "a#b#c" has fragment "b#c".
        int fragPos = path.indexOf('#');
        if (fragPos >= 0)
        {
            fragId = path.substring(fragPos + 1);
        }
        return fragId;
    }
    
    /** Remove the fragment part of the path
     * @param path given path
     * @return the path without the fragment part
     */
    public static String cutFragmentId(String path)
    {
        String pathNoFrag = path;
        int fragPos = path.indexOf('#');
        if (fragPos >= 0)
        {
            pathNoFrag = path.substring(0, fragPos);
        }
        return pathNoFrag;
    }

    /**
     * Return a number of path elements.
     * The path is assumed to be in unix format, with "/" separator.
     * Every slash counts as one element, a non-blank path not starting
     * with a slash counts one more element.
     * @param path path to analyze
     * 
     * @return number of path elements 
     */

    public static int getNumberOfPathElements(String path)
    {
        int pathCnt = 0;
        int curI = -1;
        //start with blank
        if (!path.startsWith("/") && path.trim().length() > 0)
        {
            pathCnt++;
        }
        // A negative start index is treated as 0. Every slash counts, leading or trailing: "a/b"
        // gives 2, "/a/b" gives 2, and "a/b/" gives 3.
        while((curI = path.indexOf('/', curI)) >= 0)
        {
            pathCnt++;
            curI++; //continue after this slash
        }
        
        return pathCnt;
    }

    /**
     * Get the root path element of the path.
     * @param path path to analyze
     * @return the root path element, which is what before 
     * the first slash
     */
    public static String getRootElement(String path) {
        int startRootPos = 0;
        // The path must contain a character other than '/'; otherwise charAt runs past the end and
        // throws. For example, "//a/b" gives "a".
        while (path.charAt(startRootPos) == '/') {
            startRootPos++;
        }
        int endRootPos = path.indexOf('/', startRootPos);
        if (endRootPos < 0) {
            endRootPos = path.length();
        }
        //cut the root off
        return path.substring(startRootPos,endRootPos);
    }
    
    public static boolean isAbsolutePath(String path) {
        // ":/" also catches drive letters such as "C:/x" and URLs such as "file:/x".
        return path.startsWith("/") || path.indexOf(":/") >= 0;
    }
    
   
}
