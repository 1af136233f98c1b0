package com.melvetia.autobuild.dependency;

import com.melvetia.autobuild.eclipse.EclipseProject;
import com.melvetia.autobuild.eclipse.EclipseProjectParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the dependencies of an eclipse project from its .project file
 * and turns them into AutoBuild dependencies
 */
public class EclipseProjectDependenciesReader  {
 
    private static Log logger = LogFactory.getLog(EclipseProjectDependenciesReader.class.getName());

    public final static String PROJECT_FILENAME = ".project";

    private Map<String, String> antProjectProps;

     /**
     * Creates reader for the eclipse project dependencies
     * @param props the Ant project props
     */
    public EclipseProjectDependenciesReader(Map<String, String> props)  {
        this.antProjectProps = props;
    }

  
    /**
     * Returns one dependency per project reference in the .project file, in file order. A
     * reference whose directory can't be located is left out, and a message is added to errors.
     */
    public List<Dependency> read(String eclipseProjectBaseDir, String projectFilename, List<String> errors) throws FileNotFoundException {
        List<Dependency>deps = new ArrayList<Dependency>();
        // The path is joined with "/". A missing descriptor surfaces as FileNotFoundException.
        EclipseProject eclipseProject = new EclipseProjectParser().parse(eclipseProjectBaseDir + "/" + projectFilename);
        List<String>referencedProjects = eclipseProject.getProjectRefs();
        for (String project : referencedProjects) {
           Dependency dep = processDependentProject(eclipseProjectBaseDir, project, errors);
            if (dep != null) {
                deps.add(dep); 
            }
        }
        return deps;
    }
     
    /**
     * Process the deps for the given dependent project
     * @param eclipseProjectBaseDir base dir of the currently processed eclipse project
     * @param projectName name of the dependent project
     * @param errors list the errors are added to
     * @throws FileNotFoundException if the dependent project file can't be found for some reason
     */
    private Dependency processDependentProject(String eclipseProjectBaseDir, String projectName, List<String> errors) throws FileNotFoundException {
        String projectDirProp = projectName+".project.dir";
        logger.debug("Looking for the location of the dependent project " + projectName);    
        
         // An Ant property takes precedence over searching. For project "core", the property is
         // "core.project.dir".
         String dir = antProjectProps.get(projectDirProp);
        
        if (dir == null) { //not defined, search the sibling directories for the project file
            logger.debug("Property " + projectDirProp + " with the project location is not defined." 
                           + " Searching for the project by trying to find the project file in sibling directories");
            // Only the direct children of the parent directory are searched, one level deep.
            dir = findProjectDir(eclipseProjectBaseDir + "/..", projectName);
          
            if (dir == null) {
                errors.add("Eclipse project depends on the project '" + projectName + "'," 
                                           + " however the directory for this project can't be located."
                                            + " You can fix this by defining the property '" + projectDirProp +"' in Ant");
                return null;
            }        
        }
        else {
         
            logger.debug("Using the value defined in " + projectDirProp + " as project location"); 
        }
        
        //create BUILD dependency
        //and add two more inferred dependencies
        //it is accurate enough for Java projects - they usually consume and depend on the jars produced by the project
        Dependency dep = new Dependency(dir, DependencyType.BUILD);
        dep.addDerivedDepType(DependencyType.COMPILE);
        dep.addDerivedDepType(DependencyType.CONSUME);
        logger.debug("Dependency " + dep + " is added to the list of dependencies");    
        return dep;
       
    }

    private String findProjectDir(String projectRootDir, String projectName) throws FileNotFoundException {
        File root = new File(projectRootDir);
        if (!root.exists() || !root.isDirectory()) {
            return null;
        }
        
        String[]dirNames = root.list();
        
        // Siblings match by the <name> inside their .project file, not by folder name. The first
        // match in File.list() order wins.
        for (String projectDirName : dirNames) {
           String projectDir = projectRootDir + "/" + projectDirName; 
           File f = new File(projectDir + "/" + PROJECT_FILENAME);
           if (f.exists()) { //match the project by the name in its project file
               EclipseProject eclipseProject = new EclipseProjectParser().parse(f);
               if (projectName.equals(eclipseProject.getName())) {
                   return projectDir;
               }
           }
        }
        return null;
    }

}
