/*
 * Describes one dependency, which is either a file-system path that may contain Ant ${...}
 * properties or the id of an Ant path reference, together with flags saying which of compile,
 * consume and build it serves. The resolver filters with matchesType and calls
 * getResourceCollection to turn the entry into an Ant Path, substituting properties only at that
 * point. The flags are independent booleans, so one entry may serve several types. setType resets
 * them to exactly one, while setConsume and setCompile change a single flag.
 */
package com.melvetia.autobuild.dependency;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;
import org.apache.tools.ant.types.ResourceCollection;

public class Dependency {
    private static Log logger = LogFactory.getLog(Dependency.class.getName());

    private String path;
    private String pathId;
    /**
     * Extra types tied to this dependency, queried by ContainsDerivedDependencyTask; duplicates
     * are kept.
     */
    private List<DependencyType> derivedDepTypes = new ArrayList<DependencyType>();

    /**
     * A new dependency counts as compile until setType or the single-flag setters change it.
     */
    private boolean isCompile = true;
    private boolean isConsume = false;
    private boolean isBuild = false;

    public Dependency() {
    }

    public Dependency(String path) {
        this.path = path;
    }

    public Dependency(String path, DependencyType type) {
        this.path = path;
        this.setType(type);
    }

    public Dependency(String path, String type) {
        this.path = path;
        this.setType(type);
    }

    public void setType(String typeS) {
        DependencyType type = DependencyType.determineType(typeS);
        if (type == null) {
            throw new IllegalArgumentException(typeS + " is invalid type. Must be one of 'compile', 'build', 'consume'");
        }
        this.setType(type);
    }

    /**
     * A null type matches none of the branches and leaves the flags as they were.
     */
    public void setType(DependencyType type) {
        if (type == DependencyType.COMPILE) {
            isCompile = true;
            isConsume = false;
            isBuild = false;
        }
        else if (type == DependencyType.CONSUME) {
            isCompile = false;
            isConsume = true;
            isBuild = false;
        }
        else if (type == DependencyType.BUILD) {
            isCompile = false;
            isConsume = false;
            isBuild = true;
        }
    }

    public void addDerivedDepType(DependencyType type) {
        derivedDepTypes.add(type);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public boolean isConsume() {
        return isConsume;
    }

    /**
     * Only this flag changes, so an entry read from .classpath with the component attribute
     * becomes compile and consume at once.
     */
    public void setConsume(boolean isConsume) {
        this.isConsume = isConsume;
    }

    public void setCompile(boolean isCompile) {
        this.isCompile = isCompile;
    }

    public boolean isCompile() {
        return isCompile;
    }

    public boolean matchesType(DependencyType type) {
        return (type == DependencyType.COMPILE && isCompile) ||
               (type == DependencyType.CONSUME && isConsume) ||
               (type == DependencyType.BUILD   && isBuild  );
    }

    public boolean containsDerivedType(DependencyType type) {
        return derivedDepTypes.contains(type);
    }

    /**
     * Both paths are made canonical, resolving relative ones against the JVM working directory and
     * collapsing . and .. segments, so lib/../a.jar equals ./a.jar. An entry defined by pathId
     * alone never matches. Properties are not substituted, so ${x}/a.jar compares as a literal
     * path.
     */
    public boolean equalsPath(String pathParam) {
        if (path == null) {
            return false;
        }
        File fpath = new File(path);
        File fpathParam = new File(pathParam);
        String canonPath = null;
        String canonPathParam = null;
        try {
            canonPath = fpath.getCanonicalPath();
            canonPathParam = fpathParam.getCanonicalPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return canonPath.equals(canonPathParam);
    }

    public ResourceCollection getResourceCollection(Project project, DependencyType type) {

        ResourceCollection rc = null;
        if (path != null) { // ************ path dependency
            Path antPath = new Path(project);
            // Placeholders written by the Eclipse readers, such as ${basedir}, are substituted
            // only now, against the project's current properties.
            String resolvedPath = project.replaceProperties(path);
            File pathF = new File(resolvedPath);
            // A directory used for compile or build goes in as a single classpath location; for
            // consume, the directory's files are added instead.
            if (pathF.isDirectory() && (type == DependencyType.COMPILE || type == DependencyType.BUILD) ) {
                Path.PathElement pathElement = antPath.createPathElement();
                pathElement.setLocation(pathF);
            }
            else {
                FileSet fileSet = createFileSet(resolvedPath);
                // A missing location yields an empty Path rather than null, so the caller gains no
                // entries, except that a build dependency must exist and fails the build.
                if (fileSet == null) { // <== if it does not exists
                    logger.info("Path "+resolvedPath+" does not exists, ignoring");
                    if (isBuild) {
                        throw new BuildException("Project " + project.getName()
                                + " depends on another project that should be located in "
                                + resolvedPath + ", however, this location does not exist");
                    }
                }
                else {
                    antPath.addFileset(fileSet);
                }
            }
            rc = antPath;
        }
        else { // ************ pathID dependency
            if (pathId == null) {
                throw new IllegalStateException("Dependency does not have any resource collection (path or pathID) set. Looks like it was not initialized properly");
            }
            Path antPath = new Path(project);
            // Only the id is bound here; Ant looks up the referenced path later, when this Path is
            // used.
            Reference ref = new Reference(project, project.replaceProperties(pathId));
            antPath.setRefid(ref);
            rc = antPath;
        }
        return rc;
    }

    /**
     * Returns null when the location does not exist; a directory becomes a set of all its files,
     * and a file becomes its parent directory with one include for its name.
     */
    private FileSet createFileSet(String path) {
        File pathF = new File(path);
        if (!pathF.exists()) {
            return null;
        }
        FileSet fileSet = new FileSet();
        if (pathF.isDirectory()) {
            fileSet.setDir(pathF);
        }
        else {
            String parent = pathF.getParent();
            if (parent == null) {
                // A bare file name has no parent, so the current directory is used.
                parent = ".";
            }
            fileSet.setDir(new File(parent));
            // One include by name, so a space or comma in it is not taken as a separator.
            fileSet.createInclude().setName(pathF.getName());
        }
        return fileSet;
    }

    /**
     * Prefers the path over the pathId; null only for an entry with neither.
     */
    public String getName() {
        if (path != null) {
            return path;
        }
        else if (pathId != null) {
            return pathId;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getName());
        buf.append(" (");
        buf.append(getTypeString());
        buf.append(")");
        return buf.toString();
    }

    /**
     * Joins the set flags with commas in compile, consume, build order, e.g. compile,consume after
     * setConsume(true) on a default entry; empty when none is set.
     */
    public String getTypeString() {
        String type = "";
        if (isCompile) {
            type += "compile";
        }
        if (isConsume) {
            if (!type.isEmpty()) type += ",";
            type += "consume";
        }
        if (isBuild) {
            if (!type.isEmpty()) type += ",";
            type += "build";
        }
        return type;
    }

}
