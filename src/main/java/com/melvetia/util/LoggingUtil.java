package com.melvetia.util;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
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
        // The handler of an earlier call, and the root logger's, are replaced by this one, so each
        // record prints once.
        for (Handler handler : loggerMelveTia.getHandlers()) {
            if (handler instanceof ConsoleHandler) loggerMelveTia.removeHandler(handler);
        }
        loggerMelveTia.setUseParentHandlers(false);
        loggerMelveTia.addHandler(bhandler);
    }
}
