/*
 * Stand-in for the part of Luntbuild's build page that shows a report plug-in's link: it loads
 * the report class by name and prints its description and the link for a publish directory.
 * Usage: java -cp <classes> com.luntsys.luntbuild.ReportLinkPage <report class> <publish dir>
 */
package com.luntsys.luntbuild;

import com.luntsys.luntbuild.reports.Report;

public class ReportLinkPage {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: ReportLinkPage <report class> <publish dir>");
            System.exit(2);
        }
        Report report = (Report) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String url = report.getReportUrl(args[1]);
        if (url == null) {
            System.out.println(report.getReportDescription() + ": no report");
        } else {
            System.out.println(report.getReportDescription() + ": " + args[1] + "/" + url);
        }
    }
}
