package com.melvetia.autobuild.eclipse;

import com.melvetia.autobuild.util.JDomUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Parser which parses .project files and build
 * and EclipseProject object out of them.
 */
public class EclipseProjectParser {
    
    private static Log logger = LogFactory.getLog(EclipseProjectParser.class.getName());
    
    public EclipseProjectParser()  {
       
    }

    /**
     * Parse the file and return the info about an eclipse project
     * @param projectF an eclipse project file containing the dependecies
     * @return EclipseProject
     */
     public EclipseProject parse(File projectF) throws FileNotFoundException {
         // FileReader decodes with the platform default charset.
         return parse(new FileReader(projectF));
     }
     

   /**
    * Parse the file and return the info about an eclipse project
    * @param projectFile an eclipse project file
     * @return EclipseProject
   */
    public EclipseProject parse(String projectFile) throws FileNotFoundException {
        
        return parse(new FileReader(projectFile));
    }
      
      
     
  /**
   * Parse the file and return the info about an eclipse project
   * @param reader a Reader containaing eclipse project descriptor
     * @return EclipseProject
  */
   @SuppressWarnings("unchecked")
   public EclipseProject parse(FileReader reader) throws FileNotFoundException {
       
       EclipseProject proj = new EclipseProject();
       
       Document doc = JDomUtil.parse(reader);
       
       Element projectDescElt = doc.getRootElement();
       // The root must have both <name> and <projects> children. JDOM getChild returns null for a
       // missing child, which is dereferenced right after.
       Element nameElt = projectDescElt.getChild("name");
       proj.setName(nameElt.getText());

       Element projects = projectDescElt.getChild("projects");
       // Only direct <project> children are read, and their text is kept untrimmed.
       for (Element projectElt :(List<Element>) projects.getChildren("project")) {
           proj.addProjectRef(projectElt.getText());
       }
       
       return proj;
       
   
   }
    
   
   

}
