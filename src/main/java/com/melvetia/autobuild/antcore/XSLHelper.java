/*
 * Applies an XSLT stylesheet to an input file and writes the result to a file or standard output.
 * transform compiles the stylesheet into Templates, gets a Transformer from them, and streams the
 * source into the result, while close releases each stream and ignores any close failure.
 */
package com.melvetia.autobuild.antcore;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

    public static void transform(String xslFile, String inFile, String outFile) 
    throws FileNotFoundException, TransformerException {
        TransformerFactory factory = TransformerFactory.newInstance();
        // Opened before the try, so a missing stylesheet throws FileNotFoundException before any
        // other stream is open.
        FileInputStream xslS = new FileInputStream(xslFile);
        FileInputStream inS = null;
        OutputStream outS = null;
        // The files opened here are closed also when the transform fails; standard output stays open.
        try {
            Templates template = factory.newTemplates(new StreamSource(xslS));
            Transformer xformer = template.newTransformer();
            // Opened only after the stylesheet compiles, so a compile failure leaves inS null.
            inS = new FileInputStream(inFile);
            Source source = new StreamSource(inS);
            // "con:" sends the result to standard output
            if (outFile.equals("con:")) {
                outS = System.out;
            } else {
                outS = new FileOutputStream(outFile);
            }
            Result result = new StreamResult(outS);
            xformer.transform(source, result);
        } finally {
            close(xslS);
            close(inS);
            // An identity check keeps System.out open for the rest of the program.
            if (outS != System.out) {
                close(outS);
            }
        }
    }

    /**
     * Accepts null so the finally block can pass streams that were never opened.
     */
    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing is left to do with a stream that fails to close
            }
        }
    }
}
