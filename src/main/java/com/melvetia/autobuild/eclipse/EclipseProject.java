package com.melvetia.autobuild.eclipse;

import java.util.ArrayList;
import java.util.List;

/**
 * Eclipse project object
 */
public class EclipseProject {
    
    private String name;
    /**
     * The list starts empty, so getProjectRefs never returns null. Order and duplicates are kept
     * as added.
     */
    private List<String> projectRefs = new ArrayList<String>();
    
    /**
     * Get the project name
     * @return eclipse project name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the project name
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    public void addProjectRef(String projectName) {
        this.projectRefs.add(projectName);
    }

    /**
     * List of project names (strings), this project depends on
     * @return list of project names
     */
    public List<String> getProjectRefs() {
        // The live list is returned, so changes made by a caller change this project.
        return projectRefs;
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Name: " + name );
        
        for (String projName : projectRefs) {
            buf.append("\nprojectref: " + projName );
        }
        
        return buf.toString();
    }

}
