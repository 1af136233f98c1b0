/*
 * Turns the stored dependencies of one type into an Ant Path and publishes it either as a
 * reference under pathId or as a property string. The type comes from the task's own element name:
 * determineType looks for compile, consume or build inside it. Only dependencies whose flags match
 * the type contribute, in list order, and an empty result is handled according to whenNotFound.
 */
package com.melvetia.autobuild.dependency;

import com.melvetia.antutil.AntCommonsLogger;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ResourceCollection;

public class DependenciesResolverTask extends BaseDependenciesTask {

    private String pathId;
    private String property;
    private String pathsep = File.pathSeparator;
    private Log logger;
    /**
     * One of warn, fail or none, compared case-insensitively; the setter rejects anything else.
     */
    private String whenNotFound = "warn";

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }
    public void setProperty(String property) {
        this.property = property;
    }
    public void setWhenNotFound(String whenNotFound) {
        if (!whenNotFound.equalsIgnoreCase("warn") && !whenNotFound.equalsIgnoreCase("fail") && !whenNotFound.equalsIgnoreCase("none")) {
            throw new BuildException("'whenNotFound' could only have values of 'warn', 'fail', 'none'");
        }
        this.whenNotFound = whenNotFound;
    }
    public void setPathsep(String pathsep) {
        this.pathsep = pathsep;
    }

    @Override
    public void execute() throws BuildException {

        // pathId takes precedence: when both are given, only the reference is created.
        if (pathId == null && property == null) {
            throw new BuildException("You must provide 'pathId' or 'property' of the path that will be created by "+getTaskName()+" task. The behavior of the 'property' is " +
                    "the same with 'pathconvert' task." +
                    "You can later refer to this path from javac or copy");
        }

        Project project = getProject();
        // For example, a task used as resolve-compile-deps resolves compile dependencies, because
        // its lowercased name contains compile.
        Path path = resolveIntoPath(getTaskName());
        if (pathId != null) {
            project.addReference(pathId, path);
        }
        else { // property
            String pathS = pathToString(path);
            // As with pathconvert, an already set property is left unchanged.
            project.setNewProperty(property, pathS);
        }
    }

    private String pathToString(Path path) {
        String pathS = path.toString();
        if (pathsep != File.pathSeparator) {
            // Swaps the platform separator for the configured one, e.g. a:b becomes a;b with
            // pathsep set to ; on a system that uses colons.
            pathS = pathS.replace(File.pathSeparator, pathsep);
        }
        return pathS;
    }

    /**
     * Public so a caller can resolve a type by name; it fails the build when the name contains
     * none of the three type words.
     */
    public Path resolveIntoPath(String typeS) {

        logger = AntCommonsLogger.init(getProject());

        DependencyType type = DependencyType.determineType(typeS);
        if (type == null) {
            throw new BuildException("Can't determine dependency type based on the provided name "+typeS);
        }

        List<Dependency> deps = getDependencies();
        Path path = createPath(getProject(), type, deps);
        AntCommonsLogger.deregister();
        return path;
    }

    private List<Dependency> getDependencies() {
        return DependencyContainer.getDependencies(getProjectBaseDir());
    }

    private Path createPath(Project project, DependencyType type, List<Dependency> deps) {
        Path path = new Path(project);

        logger.debug("Resolving "+type+" dependencies");
        logger.debug("Base dir: "+getProjectBaseDir());
        for (Dependency dep : deps) {
            // A dependency marked both compile and consume is included for either type.
            if (dep.matchesType(type)) {
                logger.debug("Found dependency:" + dep.getName());
                ResourceCollection rc = dep.getResourceCollection(project, type);
                if (rc != null) {
                    path.add(rc);
                }
            }
        }
        // Dependencies whose files do not exist yield empty paths, so this also covers the case
        // where every matching entry is missing.
        if (path.size() == 0) {
            processDepNotFound();
        }
        else {
            logger.debug("Resulting path based on the resolved dependencies: "+path.toString());
        }
        return path;
    }

    private void processDepNotFound() {
        if (whenNotFound == null || whenNotFound.equalsIgnoreCase("none")) {
            return;
        }
        String msg = "The project does not have any dependencies";
        if (whenNotFound.equalsIgnoreCase("warn")) {
            logger.warn(msg);
        }
        else if (whenNotFound.equalsIgnoreCase("fail")) {
            throw new BuildException(msg);
        }
    }
}
