package com.melvetia.autobuild.luntbuild;

import com.luntsys.luntbuild.reports.Report;

import java.io.File;

/**
 * A canoo (webtest) results reporting class.
 * 
 * A plugin that publishes generated Canoo (Webtest) reports.
 * When the report exists, a link is published on the build result page to
 * let people access the generated report conveniently.
 *
 * The HTML report must be named "webtestResults.html" and reside in the
 * "canoo_report" directory under the publish directory, otherwise this plugin
 * will NOT find it.
 */
public class CanooReport implements Report {
    // where your generated report file resides in.
    private String report_dir = "canoo_report";
    
    public String getReportDescription() {
        return "Canoo test results";
    }

    public String getReportDir() {
        return report_dir;
    }

    // Returns a link relative to the publish directory that lets a user in the web UI
    // access the report, or null if the report does not exist.
    public String getReportUrl(String publishDir) {
        // The existence check builds a file path with the platform separator, while the returned
        // link always uses '/'.
        String htmlReportsDir = publishDir + File.separator + report_dir;
        // generate report index page url
        if (new File(htmlReportsDir + File.separator + "webtestResults.html").exists()) {
            // The link is relative to publishDir, e.g. "canoo_report/webtestResults.html", so it
            // works wherever the publish directory is served from.
            return report_dir + "/" + "webtestResults.html";
        }
        // Without the HTML file, no link is published.
        return null;
    }
    
    // Returning null uses the default icon.
    public String getIcon() {
        return null;
    }

}
