/*
 * Appends one dependency, built from the path and type attributes, to the list already stored in
 * DependencyContainer for this project's base directory. That list must already exist, so a task
 * that registers it, such as DependenciesFromEclipseTask, has to run earlier.
 */
package com.melvetia.autobuild.dependency;

import com.melvetia.antutil.AntCommonsLogger;

import org.apache.commons.logging.Log;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class AddDependencyTask extends BaseDependenciesTask {

    private Log logger;
    private String path;
    private String type;

    public void setPath(String path) {
        this.path = path;
    }
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void execute() throws BuildException {
        if (path == null) {
            throw new BuildException("You must provide path of the dependency. This could be a path to a directory" +
                    "or a jar file. The path can be relative to the basedir, can also contain variables");
        }
        if (type == null) {
            throw new BuildException("You must provide dependency type which could be compile, consume, build");
        }
        Project project = getProject();
        logger = AntCommonsLogger.init(project);

        // Starts as a compile dependency; setType then replaces the flags, and it throws
        // IllegalArgumentException rather than BuildException for an unknown type name.
        Dependency dep = new Dependency(path);
        dep.setType(type);

        DependencyContainer.getDependencies(getProjectBaseDir()).add(dep);
        logger.debug("Added dependency " + dep);

        AntCommonsLogger.deregister();
    }

}
