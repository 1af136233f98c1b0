/*
 * Sets a property to true or false depending on whether the dependency registered under a given
 * path carries a given derived type. Dependencies are matched by canonical path, so a relative and
 * an absolute spelling of the same file match, and finding no match fails the build.
 */
package com.melvetia.autobuild.dependency;

import com.melvetia.antutil.AntCommonsLogger;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class ContainsDerivedDependencyTask extends BaseDependenciesTask {

    private Log logger;
    private String path;
    private String type;
    private String property;

    public void setPath(String path) {
        this.path = path;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setProperty(String property) {
        this.property = property;
    }

    @Override
    public void execute() throws BuildException {

        if (path == null) {
            throw new BuildException("You must provide path of the dependency. This path is used as an identifier for the dependency that can contain derived types");
        }
        if (type == null) {
            throw new BuildException("You must provide dependency type which could be compile, consume, build");
        }
        if (property == null) {
            throw new BuildException("You must provide property. This property will be se to 'true' if the condition is met");
        }
        Project project = getProject();
        logger = AntCommonsLogger.init(project);

        Boolean result = null;
        List<Dependency> deps = DependencyContainer.getDependencies(getProjectBaseDir());
        // Every dependency is checked, so if several share the path, the last one decides the
        // result.
        for (Dependency dep : deps) {
            logger.debug("Checking dependency "+dep);
            if (dep.equalsPath(path)) {
                result = Boolean.valueOf(dep.containsDerivedType(DependencyType.determineType(type)));
            }
        }
        // result stays null only when no path matched, which is how not found is told apart from
        // false.
        if (result == null) {
            throw new BuildException("Dependency with path "+path+" was not found");
        }
        AntCommonsLogger.deregister();
        // setNewProperty leaves an already defined property unchanged, as Ant properties are
        // immutable.
        project.setNewProperty(property, result.toString());
    }
}
