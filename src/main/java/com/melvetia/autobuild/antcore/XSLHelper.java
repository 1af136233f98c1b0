package com.melvetia.autobuild.antcore;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLHelper {

    /**
     * The stylesheet is compiled again on every call. A missing stylesheet or input file raises
     * FileNotFoundException before any output file is created.
     */
    public static void transform(String xslFile, String inFile, String outFile) 
    throws FileNotFoundException, TransformerException {
        TransformerFactory factory = TransformerFactory.newInstance();
        Templates template = factory.newTemplates(new StreamSource(new FileInputStream(xslFile)));
        Transformer xformer = template.newTransformer();
        Source source = new StreamSource(new FileInputStream(inFile));
        OutputStream outS; 
        // "con:" sends the result to standard output
        if (outFile.equals("con:")) {
            outS = System.out;
        } else {
            outS = new FileOutputStream(outFile);
        }
        Result result = new StreamResult(outS);
        xformer.transform(source, result);
    }
}
