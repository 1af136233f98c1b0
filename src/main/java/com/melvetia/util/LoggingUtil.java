package com.melvetia.util;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingUtil {


    /**
     * Helper function to log at finest currently
     */
    public static void setFinest() {
        setLoggingLevel(Level.FINEST);
    }

    public static void setLoggingLevel(Level finer) {
        //creating ConsoleHandler
        ConsoleHandler bhandler = new ConsoleHandler();
        // ConsoleHandler defaults to INFO, so without this, finer records are dropped.
        bhandler.setLevel(finer);

        Logger loggerMelveTia = Logger.getLogger("com.melvetia");
        loggerMelveTia.setLevel(finer);
        // Every call adds another handler, so each record prints once more.
        loggerMelveTia.addHandler(bhandler);
    }
}
