package com.melvetia.autobuild.antcore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Rewrite the portlet xml to include all mime types specified in a property
 * 
 */

public class UpdateWPFPortalXml extends Task {

    public final static String DEFAULT_PROPERTY = "bdf.wpf.mime.type.view";

    // Defaults
    private String strProperty = DEFAULT_PROPERTY;
    private File fileInput = null;
    private File fileOutput = null;

    /**
     * Mime type values are specified by the setting of this property.
     * @param strPropertyArg
     */
    public void setProperty(String strPropertyArg) {
        this.strProperty = strPropertyArg;
    }

    /**
     * The input file read to construct the output file
     * @param fileInputArg
     */
    public void setInputFile(File fileInputArg) {
        this.fileInput = fileInputArg;
    }

    /**
     * The output file written.  If not set, the input file is overwritten.
     * @param fileOutputArg
     */
    public void setOutputFile(File fileOutputArg) {
        this.fileOutput = fileOutputArg;
    }

    /**
     * Execute the process
     */
    public void execute() {
        // Check the state
        if (this.fileInput == null) {
            throw new BuildException("Property 'inputFile' is not set, required");
        }

        // Without an output file, the input file is overwritten in place.
        if (this.fileOutput == null) {
            // Overwrite
            this.fileOutput = this.fileInput;
            log("Replacing file '" + this.fileInput + "'");
        } else {
            log("Copying '" + this.fileInput + "' to '" + this.fileOutput + "'");
        }

        // Read in the mime type property, converting into a collection
        Project projectCurrent = getProject();
        String strMimeTypes = projectCurrent.getProperty(this.strProperty);
        log("Property read was '" + this.strProperty + "', value is '" + strMimeTypes + "'", Project.MSG_DEBUG);
        // Create a list to store the mime types
        ArrayList<String> alMimeType = new ArrayList<String>();
        // Values are split on commas with no trimming, so spaces around a comma stay part of the
        // mime type, and empty entries are dropped. An unset property adds nothing, but the file
        // is still parsed and rewritten.
        if (strMimeTypes != null) {
            // Tokenize the string
            StringTokenizer stMimeTypes = new StringTokenizer(strMimeTypes, ",");
            while (stMimeTypes.hasMoreTokens()) {
                alMimeType.add(stMimeTypes.nextToken());
            }
            log("Mime types specified by property '" + this.strProperty + "': " + alMimeType.toString(), Project.MSG_DEBUG);
        }else{
            log("Property '" + this.strProperty + "' not specified", Project.MSG_DEBUG);
        }

        // Read the input file as XML
        SAXBuilder saxBuilder = new SAXBuilder();
        // Do not resolve external entities
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = null;
        try {
            document = saxBuilder.build(this.fileInput);
        } catch (JDOMException ex) {
            throw new BuildException("Input file '" + this.fileInput
                    + "' does not contain well formed XML:" + ex.getMessage(),
                    ex);
        } catch (IOException ex) {
            throw new BuildException("Error reading input file '"
                    + this.fileInput + "': " + ex.getMessage(), ex);
        }
        // Find the name space element
        Namespace namespace = document.getRootElement().getNamespace();

        // Modify
        for (Object objectPortlet : document.getRootElement().getChildren("portlet", document.getRootElement().getNamespace())) {
            // Only portlet elements directly under the root, in the root's namespace, are changed.
            // Each gets one supports element per mime type, holding that mime type and the view
            // mode. Existing supports elements are kept as they are.
            Element elementPortlet = (Element) objectPortlet;
            // Add all mime types specified as properties
            for (String strMimeType : alMimeType) {
                log("Adding xml for mime type '" + strMimeType + "'",
                        Project.MSG_DEBUG);

                // Create supports element
                Element elementSupports = new Element("supports", namespace);
                // Its list of children
                List<Element> listSupports = elementSupports.getChildren();

                // Create the mime type to add
                Element elementMimeType = new Element("mime-type", namespace);
                elementMimeType.setText(strMimeType);
                listSupports.add(elementMimeType);

                // Create the portlet mode view
                Element elementPortletMode = new Element("portlet-mode",
                        namespace);
                elementPortletMode.setText("view");
                listSupports.add(elementPortletMode);

                // Save it
                int iPos = 0; // Before the first element
                // getChildren returns a live list, so inserting into it changes the document. The
                // new element goes before the first existing supports element, matched by local
                // name only, or at the end if there is none. Each later mime type lands before the
                // one just added, so they appear in reverse of the property order.
                List<Element> listPortletChildElement = elementPortlet.getChildren();
                // Find the first position at which 'supports' is found
                for (; iPos < listPortletChildElement.size()
                        && !listPortletChildElement.get(iPos).getName().equals(
                        "supports"); iPos++) {
                }
                // Add at the right position
                listPortletChildElement.add(iPos, elementSupports);
            }
        }

        // Write out the modified XML
        XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
        BufferedWriter bw = null;
        try {
            // Written in UTF-8, the encoding the XML declaration names. The pretty format reindents
            // the whole document, so whitespace from the input is not preserved.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.fileOutput), "UTF-8"));
        } catch (IOException ex) {
            throw new BuildException("Error opening output file '"
                    + this.fileOutput + "': " + ex.getMessage(), ex);
        }
        try {
            xmlOutputter.output(document, bw);
        } catch (IOException ex) {
            FileUtils.close(bw);
            throw new BuildException("Error writing output file '"
                    + this.fileOutput + "': " + ex.getMessage(), ex);
        }
        try {
            bw.close();
        } catch (IOException ex) {
            throw new BuildException("Error closing output file '"
                    + this.fileOutput + "': " + ex.getMessage(), ex);
        }
    }
}
