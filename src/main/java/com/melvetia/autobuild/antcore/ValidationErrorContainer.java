package com.melvetia.autobuild.antcore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * Extends BuildException so that it can be thrown when errors are found.
 */
public class ValidationErrorContainer extends BuildException {

    private static final long serialVersionUID = -1105060787488259519L;
    
    /**
   * List of error messages.
   */
  private List<String> errors = new ArrayList<String>();

  /**
   * Default constructor.
   */
  public ValidationErrorContainer() {
    // This fixed text is never returned, because getMessage yields the collected errors instead.
    super("Validation error(s)");
  }

  /**
   * Constructor to initialize with first error.
   *
   * @param error
   *     First Error Message.
   */
  public ValidationErrorContainer(final String error) {
    super("Validation error(s)");
    add(error);
  }

  /**
   * Adds a error to the container.
   *
   * @param error
   *     Error Message.
   */
  public void add(final String error) {
    errors.add(error);
  }

  /**
   * Returns list of Error Messages.
   *
   * @return
   *     List of Error Messages.
   */
  public Collection<String> getErrors() {
    // The live list is returned, so callers that add to it change what is reported and thrown.
    return errors;
  }

  /**
   * Checks if the validation errors list has any errors in it.
   *
   * @return
   *     <code>true</code> if there are no validation errors;
   *     <code>false</code> otherwise.
   */
  public boolean isEmpty() {
    return errors.size() == 0;
  }
  
    /**
     * Check for errors.  If present, throw an exception.
     * @throws ValidationErrorContainer 
     */
  public void throwIfErrors() throws ValidationErrorContainer {
      if (this.errors.size() > 0) {
          // Throws this same object with every error collected so far. Its stack trace is the one
          // recorded at construction, not at this call.
          throw this;
      }
  }  

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMessage() {
    return errorsToString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    String text = "";
    // With no errors, toString gives an empty string rather than the class name.
    if (errors.size() > 0) {
      text = getMessage();
    }
    return text;
  }

  /**
   * Returns a all the error messages in a format that can be printed.
   *
   * @return
   *     Formatted string of Messages.
   */
  private String errorsToString() {
    // Errors are joined by newlines in the order added, with no trailing newline.
    StringBuilder errorText = new StringBuilder();
    for (String error : errors) {
      if (errorText.length() > 0) {
        errorText.append("\n");
      }
      errorText.append(error);
    }
    return errorText.toString();
  }
}
