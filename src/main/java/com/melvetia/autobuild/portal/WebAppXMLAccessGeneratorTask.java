/*
 * Declares an empty class with no fields or methods.
 */
package com.melvetia.autobuild.portal;

public class WebAppXMLAccessGeneratorTask {
}
