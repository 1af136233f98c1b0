/*
 * Builds a project's dependency list from its Eclipse .classpath and .project files and stores it
 * in DependencyContainer under the base directory, replacing any earlier list. Both readers add
 * problems to one shared error list instead of failing. After both have run, those errors either
 * fail the build or are logged as a warning, depending on failOnError. Classpath entries come
 * first in the stored list, followed by those from the project file.
 */
package com.melvetia.autobuild.dependency;

import com.melvetia.antutil.AntCommonsLogger;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class DependenciesFromEclipseTask extends BaseDependenciesTask {

    private String classpathFilename = ".classpath";
    private String projectFilename = ".project";
    private Log logger;
    private boolean failOnError = true;
    /**
     * Comma-separated substrings; classpath entries whose path contains any of them are skipped.
     */
    private String ignorePathList = "JRE_CONTAINER";

    public void setClasspathFilename(String classpathFilename) {
        this.classpathFilename = classpathFilename;
    }

    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    public void setIgnorePathList(String ignorePathList) {
        this.ignorePathList = ignorePathList;
    }

    public void execute() throws BuildException {
        Project project = getProject();
        logger = AntCommonsLogger.init(project);
        String projectBaseDir = getProjectBaseDir();

        EclipseClasspathDependenciesReader classpathReader = new EclipseClasspathDependenciesReader(project, ignorePathList);
        EclipseProjectDependenciesReader projectReader = new EclipseProjectDependenciesReader(project.getProperties());
        List<String> errors = new ArrayList<String>();
        List<Dependency> deps;
        try {
            // A missing .classpath or .project file raises FileNotFoundException, which becomes a
            // BuildException, so nothing is stored.
            deps = classpathReader.read(projectBaseDir, classpathFilename, errors);
            List<Dependency> projectDeps = projectReader.read(projectBaseDir, projectFilename, errors);
            deps.addAll(projectDeps);
        } catch (FileNotFoundException e) {
            throw new BuildException("Can't find Eclipse project files", e);
        }
        if (errors.size() > 0) {
            processErrors(errors);
        }
        DependencyContainer.addDependencies(projectBaseDir, deps);
        AntCommonsLogger.deregister();
    }

    private void processErrors(List<String> errors) {
        String errorMsg = "Encountered the following problems while obtaining dependencies from Eclipse .classpath and .project files:\n";
        StringBuilder buf = new StringBuilder();
        for (String err : errors) {
            buf.append(err+"\n");
        }
        // When failing, the throw happens before addDependencies, so no list is stored for the
        // project.
        if (failOnError) {
            throw new BuildException(errorMsg + buf);
        }
        else {
            logger.warn(errorMsg + buf);
        }
    }

}
