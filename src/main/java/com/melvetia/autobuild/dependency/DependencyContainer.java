/*
 * Holds dependency lists in a static map shared by all tasks in the JVM, keyed by the exact
 * base-directory string. getDependencies returns the stored list itself, so additions made through
 * it are seen by later readers. A base directory with no list fails the build.
 */
package com.melvetia.autobuild.dependency;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;

public class DependencyContainer {

    private static Map<String, List<Dependency>> depsMap = new HashMap<String, List<Dependency>>();

    public static void addDependencies(String projectBaseDir, List<Dependency> deps) {
        depsMap.put(projectBaseDir, deps);
    }

    public static List<Dependency> getDependencies(String projectBaseDir) {
        List<Dependency> deps = depsMap.get(projectBaseDir);
        if (deps == null) {
            throw new BuildException("Dependendencies are not found for this project. Make sure that you executed EclipseDependencies or PropertyDependencies tasks");
        }
        return deps;
    }
}
