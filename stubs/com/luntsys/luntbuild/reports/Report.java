/*
 * Stand-in for the report plug-in interface of Luntbuild, the CI server that hosts the report
 * plug-ins and that no registry serves. It holds the four methods that CanooReport implements;
 * it is compiled with the project but left out of the jar.
 */
package com.luntsys.luntbuild.reports;

public interface Report {

    /** Text shown beside the report link. */
    String getReportDescription();

    /** Directory under the publish directory that holds the report. */
    String getReportDir();

    /** Link relative to the publish directory, or null when there is no report. */
    String getReportUrl(String publishDir);

    /** Icon of the link, or null for the default one. */
    String getIcon();
}
