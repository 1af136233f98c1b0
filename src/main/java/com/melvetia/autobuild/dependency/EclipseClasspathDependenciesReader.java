/*
 * Turns the entries of an Eclipse .classpath file into Dependency objects, reporting unusable
 * entries through a caller-supplied error list instead of throwing. Each child of the root element
 * is handled by its kind. var and lib entries become path dependencies whose paths start with an
 * Ant property placeholder. con entries become references to Ant paths that must already be
 * defined in the project. Eclipse variables map to Ant property names through properties named
 * eclipse.var.<name>, read from the Ant project given to the constructor.
 */
package com.melvetia.autobuild.dependency;

import com.melvetia.autobuild.util.JDomUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.Project;
import org.jdom.Document;
import org.jdom.Element;

public class EclipseClasspathDependenciesReader {
    private static Log logger = LogFactory.getLog(EclipseClasspathDependenciesReader.class);

    private Project antProject;
    private String ignorePathList;

    public EclipseClasspathDependenciesReader(Project antProject, String ignorePathList) {
        this.antProject = antProject;
        this.ignorePathList = ignorePathList;
    }
    public List<Dependency> read(String eclipseProjectBaseDir, String classpathFilename, List<String> errors) throws FileNotFoundException {
        // The file name is joined with a forward slash, which java.io also accepts on Windows.
        String classpathFile = eclipseProjectBaseDir + "/" + classpathFilename;
        List<Dependency> dependencies = new ArrayList<Dependency>();
        // A missing file surfaces as FileNotFoundException from FileReader, which the task
        // converts into a BuildException.
        Document doc = JDomUtil.parse(new FileReader(classpathFile));
        Element classpathElt = doc.getRootElement();
        List<Element> classpathEntryElts = classpathElt.getChildren();
        for (Element classpathEntryElt : classpathEntryElts) {
            Dependency dep = parseClasspathEntry(classpathEntryElt, errors);
            if (dep != null) {
                logger.debug("Dependency " + dep + " is added to the list of dependencies");
                dependencies.add(dep);
            }
        }
        return dependencies;
    }

    private Dependency parseClasspathEntry(Element classpathEntryElt, List<String> errors) {
        Dependency dep = null;
        String path = classpathEntryElt.getAttributeValue("path");
        logger.debug("Processing classpath entry "+path);
        // Ignored entries are dropped without adding to errors.
        if (isIgnored(path)) {
            return null;
        }
        String kind = classpathEntryElt.getAttributeValue("kind");
        if (kind.equals("var")) {
            dep = processVar(path, errors);
        }
        else if (kind.equals("lib")) {
            dep = processLib(path, errors);
        }
        else if (kind.equals("con")) {
            dep = processCon(path, errors);
        }
        // Kinds other than var, lib and con, such as src or output, yield null and are skipped
        // without an error.
        if (dep != null) {
            analyzeAttributes(classpathEntryElt, dep);
        }
        return dep;
    }

    private boolean isIgnored(String path) {
        if (ignorePathList == null || ignorePathList.isEmpty()) {
            return false;
        }
        for (String ignorePathSubstring : ignorePathList.split(",")) {
            // Matching is by substring, so the default JRE_CONTAINER skips any path that contains
            // it.
            if (path.contains(ignorePathSubstring.trim())) {
                logger.debug("Classpath "+path+" is ignored because it matches " + ignorePathSubstring+" which is part of ignorePathList");
                return true;
            }
        }
        return false;
    }

    // marks the dependency as consumed when the entry has the component dependency attribute
    private void analyzeAttributes(Element classpathEntryElt, Dependency dep) {
        Element attrsElt = classpathEntryElt.getChild("attributes");
        if (attrsElt != null) {
            List<Element> attrs = attrsElt.getChildren("attribute");
            for (Element attrElt : attrs) {
                String attrName = attrElt.getAttributeValue("name");
                // Only the attribute's name is checked; its value is ignored, and the compile flag
                // stays set.
                if (attrName != null && attrName.equalsIgnoreCase("org.eclipse.jst.component.dependency")) {
                    dep.setConsume(true);
                }
            }
        }
    }

    private Dependency processVar(String path, List<String> errors) {
        // The property found for the variable holds the name of an Ant property, not a directory;
        // e.g. eclipse.var.REPOS_DIR=repos.dir, with cutRoot leaving lib/a.jar, gives
        // ${repos.dir}/lib/a.jar.
        String var = FileNameUtil.getRootElement(path);
        String reposDirProp = getAntPropForEclipseVar(var);
        if(reposDirProp == null) {
            String msg = "Classpath element " + path + " is defined using a variable, " +
                    " however, this variable is not mapped to an Ant property/repository. " +
                    "The classpath entry is ignored.";
            logger.debug(msg);
            errors.add(msg);
            return null;
        }
        String depPath = prependAntPropToPath(reposDirProp, FileNameUtil.cutRoot(path));
        return new Dependency(depPath);
    }

    private Dependency processCon(String eclipsePath, List<String> errors) {
        String pathId = eclipsePath;
        if (antProject.getReference(pathId) == null) { // can't find as ref, now try as property
            // The property's value, not its name, then serves as the reference id; e.g. property X
            // set to web.lib.path makes entry X resolve only if a reference web.lib.path exists.
            pathId = getAntProp(eclipsePath);
            if (pathId == null || antProject.getReference(pathId) == null) {
                String msg = "Path with ID '"+ eclipsePath +"' is not defined in Ant project. Each Eclipse 'container' " +
                        "must have a path with the matching ID defined in Ant. " +
                        "The classpath entry is ignored.";
                logger.debug(msg);
                errors.add(msg);
                return null;
            }
        }
        Dependency dep = new Dependency();
        dep.setPathId(pathId);
        return dep;
    }

    private Dependency processLib(String path, List<String> errors) {
        // Any colon, as in a drive letter, or a leading slash marks the path as absolute.
        if (path.contains(":") || path.startsWith("/")) { // absolute path
            String msg =  "Classpath entry "+ path +" is ignored because it is absolute path. " +
                    "You must use variables instead of absolute paths.";
            logger.debug(msg);
            errors.add(msg);
            return null;
        }
        // Relative entries are anchored at the base directory property, e.g. lib/a.jar becomes
        // ${basedir}/lib/a.jar when eclipse.var.basedir is unset.
        String depPath = prependAntPropToPath(getBaseDirProp(), path);
        return new Dependency(depPath);
    }

    private String prependAntPropToPath(String antProp, String path) {
        String result = "${"+antProp+"}/" + FileNameUtil.cutLeadingSlash(path);
        return result;
    }

    private String getBaseDirProp() {
        String baseDirProp =  getAntPropForEclipseVar("basedir");
        if (baseDirProp == null) { // fall back to Ant's own basedir property
            baseDirProp = "basedir";
        }
        return baseDirProp;
    }

    private String getAntPropForEclipseVar(String eclipseVar) {
        // E.g. variable REPOS_DIR is looked up as property eclipse.var.REPOS_DIR; the result is
        // null when that property is undefined.
        String eclipseVarProp = "eclipse.var."+eclipseVar;
        String antProp =  getAntProp(eclipseVarProp);
        return antProp;
    }

    private String getAntProp(String prop) {
        return antProject.getProperty(prop);
    }
}
