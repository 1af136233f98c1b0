/*
 * Supplies the base-directory string that every dependency task uses as its key into
 * DependencyContainer, defaulting to the Ant project's absolute basedir.
 */
package com.melvetia.autobuild.dependency;

import org.apache.tools.ant.Task;

public class BaseDependenciesTask extends Task {

    private String projectBaseDir;

    public void setProjectBaseDir(String projectBaseDir) {
        this.projectBaseDir = projectBaseDir;
    }

    public String getProjectBaseDir() {
        if (projectBaseDir == null) {
            return getProject().getBaseDir().getAbsolutePath();
        }
        return projectBaseDir;
    }
}
