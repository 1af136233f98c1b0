package com.melvetia.jython;

import org.python.core.Py;
import org.python.core.PyException;

/**
 * An exception raised by Python code that Jython ran.
 */
public class JythonException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private PyException pyException;

    public JythonException(PyException pyException) {
        super(pyException);
        this.pyException = pyException;
    }

    /**
     * The Python exception's type and value, e.g. "ValueError: bad value".
     */
    @Override
    public String getMessage() {
        return Py.formatException(pyException.type, pyException.value).trim();
    }

    /**
     * The message after the Python traceback.
     */
    public String getMessageWithTrace() {
        return pyException.toString();
    }
}
