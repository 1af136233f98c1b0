/*
 * Turns a referenced Ant path into its string form: execute wraps the reference in a new Path,
 * then stores that string in the named property or, when no property is given, logs it.
 */
package com.melvetia.autobuild.antcore;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

public class PathToProperty 
	extends Task {

    private Reference pathRef;
    private String property;

    public PathToProperty() {
    }

    public void setPathRef(Reference pathRef) {
        this.pathRef = pathRef;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void execute() throws BuildException
    {
        if (pathRef == null)
        {
            throw new BuildException("The pathRef attribute is required.");
        }
        Path path = new Path(getProject());
        path.setRefid(pathRef);
        if (property != null)
        {
            // setNewProperty leaves an already set property unchanged.
            getProject().setNewProperty(property, path.toString());
        }
        else
        {
            getProject().log(path.toString());
        }
    }
}
