package com.melvetia.autobuild.antcore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;

/**
 * Given property values associated with a project and a table of property translations,
 * construct a new table of properties by translating properties in the given properties,
 * and set them into the ant Project.  Optionally write a new property file where the old
 * properties have been replaced.
 */
public class TranslatePropertiesFile extends Task {

    /**
     * The current properties file used to generate the translation.
     */
    private File fileProp;
    /**
     * The translation file
     */
    private File fileTranslate;
    /**
     * Flag to control verbose output.
     */
    private boolean bVerbose = false;
    /**
     * The file to which these properties are to be written
     */
    private String strOutputFile = null;

    /**
     * @param filePropArg the fileProp to set
     */
    public void setPropertyFile(File filePropArg) {
        this.fileProp = filePropArg;
    }

    /**
     * @param fileTranslateArg the fileTranslate to set
     */
    public void setTranslateFile(File fileTranslateArg) {
        this.fileTranslate = fileTranslateArg;
    }

    /**
     * When true, each property's outcome is printed to standard output, not to the Ant log.
     */
    public void setVerbose(boolean bVerboseArg) {
        this.bVerbose = bVerboseArg;
    }

    /**
     * Define the output file if this process modifies properties.
     * @param strOutputFileArg The file into which the modified properties are stored.
     */
    public void setOutputFile(String strOutputFileArg) {
        this.strOutputFile = strOutputFileArg;
    }

    /**
     * Read in the properties, translate then, and set them into the project
     * @throws BuildException
     */
    public void execute() throws BuildException {
        // The modified properties table
        Properties propsOut = new Properties();
        // Storage for the replacements
        TreeMap<String, TranslationUnit> tmTranslationUnit = new TreeMap<String, TranslationUnit>();
        // Read in the old properties
        Properties props = new Properties();
        LineNumberReader lnrTranslate;
        try (FileInputStream fisProp = new FileInputStream(this.fileProp)) {
            // A missing or unreadable property file fails the build before the translation file is
            // opened.
            props.load(fisProp);
        } catch (FileNotFoundException ex) {
            throw new BuildException(
                    "Properties file '" + this.fileProp + "' does not exist");
        } catch (java.io.IOException ex) {
            throw new BuildException(
                    "Error reading properties file '" + this.fileProp + "': "
                            + ex.getMessage());
        }
        // Read in the translation table
        String strTranslateLine;
        try {
            lnrTranslate = new LineNumberReader(new FileReader(
                    this.fileTranslate));
        } catch (FileNotFoundException ex) {
            throw new BuildException(
                    "Translation file '" + this.fileTranslate
                            + "' does not exist");
        }
        // Each translation line must hold key, replacement and count separated by tabs.
        // StringTokenizer merges adjacent tabs, so an empty field cannot be written and such a
        // line fails the three-token check. Lines whose trimmed text is empty or starts with # are
        // skipped.
        try {
            // Read in the translation file
            while ((strTranslateLine = lnrTranslate.readLine()) != null) {
                // If it starts with a # sign, it is a comment
                if (strTranslateLine.trim().startsWith("#")
                        || strTranslateLine.trim().length() == 0) {
                    continue;
                }
                // Tab delimited
                StringTokenizer stTranslate = new StringTokenizer(
                        strTranslateLine, "\t");
                if (stTranslate.countTokens() != 3) {
                    throw new BuildException(
                            "Error in translation file '" + this.fileTranslate
                                    + "', line " + lnrTranslate.getLineNumber()
                                    + ": Expected 3 tokens, found "
                                    + stTranslate.countTokens());
                }
                String strProp = stTranslate.nextToken();
                String strReplacement = stTranslate.nextToken();
                String strSegmentsToSaveAtEnd = stTranslate.nextToken();
                // The count is how many trailing path segments of the old value are kept after the
                // replacement. 0 means the replacement alone; negative values fail the build.
                int iSegmentsToSaveAtEnd = 0;
                try {
                    iSegmentsToSaveAtEnd = Integer.parseInt(strSegmentsToSaveAtEnd);
                } catch (NumberFormatException ex) {
                    throw new BuildException(
                            "Error in translation file '" + this.fileTranslate
                                    + "', line " + lnrTranslate.getLineNumber()
                                    + ": Expected third token to be an integer, found "
                                    + strSegmentsToSaveAtEnd);
                }
                if (iSegmentsToSaveAtEnd < 0) {
                    throw new BuildException(
                            "Error in translation file '" + this.fileTranslate
                                    + "', line " + lnrTranslate.getLineNumber()
                                    + ": Expected third token to be a non-negative integer, found "
                                    + strSegmentsToSaveAtEnd);
                }
                // A key repeated in the translation file keeps the values from its last line.
                tmTranslationUnit.put(strProp, new TranslationUnit(
                        strReplacement, iSegmentsToSaveAtEnd));
            }
        } catch (java.io.IOException ex) {
            throw new BuildException(
                    "Error reading translation file '" + this.fileTranslate
                            + "', line " + lnrTranslate.getLineNumber() + ": "
                            + ex.getMessage());
        } finally {
            // Also when a line fails; the close below then has nothing left to do.
            FileUtils.close(lnrTranslate);
        }
        try {
            lnrTranslate.close();
        } catch (java.io.IOException ex) {
            throw new BuildException(
                    "Error closing translation file '" + this.fileTranslate
                            + "': " + ex.getMessage());
        }


        // Use the project to hold all properies
        Project projectCurrent = getProject();

        // Process the properties, adding to the project and output properties
        String strPropKeyCurrent = null;
        // Keys come out of the Properties hashtable in no defined order. Values set into the
        // project earlier in this loop are seen by replaceProperties below, so a replacement that
        // refers to another key of the same file may or may not resolve.
        Enumeration<Object> e = props.keys();
        while (e.hasMoreElements()) {
            strPropKeyCurrent = (String) e.nextElement();
            String strPropValueCurrent = props.getProperty(strPropKeyCurrent).trim();

            // Keys without a translation, and keys whose trimmed value is empty, are copied with
            // their original untrimmed value. setProperty overwrites any value the project already
            // holds.
            if (!tmTranslationUnit.containsKey(strPropKeyCurrent)
                    || strPropValueCurrent.length() <= 0) {
                // This property was not in the translation table
                projectCurrent.setProperty(strPropKeyCurrent, props.getProperty(strPropKeyCurrent));
                propsOut.setProperty(strPropKeyCurrent, props.getProperty(strPropKeyCurrent));
                this.printIfVerbose("Property '" + strPropKeyCurrent
                        + "' unchanged at '"
                        + props.getProperty(strPropKeyCurrent) + "'");
            } else {
                // This property has a replacement.  Grab the units to
                // create the replacement.
                TranslationUnit tu = tmTranslationUnit.get(strPropKeyCurrent);
                String strReplacement = tu.getReplacement();
                int iSegmentsToSaveAtEnd = tu.getSegmentsToSaveAtTheEnd();

                String strAddToEnd = null;
                if (iSegmentsToSaveAtEnd == 0) {
                    strAddToEnd = "";
                } else {
                    // Need to parse the end, cutting off
                    // Unify the characters
                    String strPropValueCurrentPathCharUnified1 = strPropValueCurrent.replace('\\', File.separatorChar);
                    String strPropValueCurrentPathCharUnified2 = strPropValueCurrentPathCharUnified1.replace('/', File.separatorChar);
                    // Create the tokenizer
                    StringTokenizer stPath = new StringTokenizer(strPropValueCurrentPathCharUnified2, File.separator);
                    // Asking for more segments than the value has fails the whole build rather
                    // than skipping the key.
                    if (stPath.countTokens() < iSegmentsToSaveAtEnd) {
                        throw new BuildException("For property '"
                                + strPropKeyCurrent
                                + "', the direction was to save "
                                + iSegmentsToSaveAtEnd
                                + " segments, but fewer were found in property value '"
                                + strPropValueCurrent
                                + "'");
                    }
                    // Cut off the early field
                    while (stPath.countTokens() > iSegmentsToSaveAtEnd) {
                        stPath.nextToken();
                    }
                    // Construct the output
                    StringBuffer sbPath = new StringBuffer();
                    while (stPath.hasMoreTokens()) {
                        // Every kept segment is preceded by a separator, so a nonzero count always
                        // yields text starting with one. A replacement that ends in a separator
                        // therefore gives a doubled separator.
                        sbPath.append(File.separatorChar).append(
                                stPath.nextToken());
                    }
                    strAddToEnd = sbPath.toString();
                }

                // Construct the new property.
                String strPropValueCurrentTranslated = strReplacement
                        + strAddToEnd;

                // Expand out the properties that are part of the new value, to look for strings
                // we cannot handle.
                String strPropValueCurrentTranslatedResolved = projectCurrent.replaceProperties(strPropValueCurrentTranslated);

                // Any $ left after expansion, such as a reference to an undefined property, means
                // the key is neither set in the project nor written to the output file.
                // setNewProperty leaves a property the project already defines unchanged, while
                // propsOut still records the translated value.
                if (strPropValueCurrentTranslatedResolved.indexOf("$") == -1) {
                    // If the result still contain a reference to old-fashioned macros, don't
                    // set the value
                    projectCurrent.setNewProperty(strPropKeyCurrent,
                            strPropValueCurrentTranslatedResolved);
                    propsOut.setProperty(strPropKeyCurrent, strPropValueCurrentTranslatedResolved);
                    this.printIfVerbose("Property '" + strPropKeyCurrent
                            + "' orginally '"
                            + props.getProperty(strPropKeyCurrent)
                            + "', translated to '"
                            + strPropValueCurrentTranslatedResolved + "'");
                } else {
                    this.printIfVerbose("Property '" + strPropKeyCurrent
                            + "' orginally '"
                            + props.getProperty(strPropKeyCurrent)
                            + "', translated to '"
                            + strPropValueCurrentTranslatedResolved + "'. "
                            + "Contains unresolved vars, so not set");
                }
            }
        }
        // Only keys put into propsOut above are stored. Properties.store escapes values and
        // chooses its own order, so the layout and comments of the original file are not kept.
        if (this.strOutputFile != null) {
            try (FileOutputStream fosOut = new FileOutputStream(this.strOutputFile)) {
                propsOut.store(fosOut,
                        "Written by TranslatePropertiesFile class of BDF");
            } catch (FileNotFoundException ex) {
                throw new BuildException("Unable to write modified properties file '"
                        + this.strOutputFile + "' (FileNotFoundException)");
            } catch (java.io.IOException ex) {
                throw new BuildException("Error writing modified properties file '"
                        + this.strOutputFile + "': " + ex.getMessage());
            }
        }
    }

    private void printIfVerbose(String strMessage) {
        if (this.bVerbose) {
            System.out.println(strMessage);
        }
    }

    /**
     * Replacement text and trailing segment count read from one line of the translation file.
     */
    private class TranslationUnit {

        private String strReplacement = null;
        private int iSegmentsToSaveAtTheEnd = 0;

        public TranslationUnit(String strReplacementArg,
                int iSegmentsToSaveAtTheEndArg) {
            this.strReplacement = strReplacementArg;
            this.iSegmentsToSaveAtTheEnd = iSegmentsToSaveAtTheEndArg;
        }

        public String getReplacement() {
            return this.strReplacement;
        }

        public int getSegmentsToSaveAtTheEnd() {
            return this.iSegmentsToSaveAtTheEnd;
        }
    }
}
