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

    public static void setLoggingLevel(Level level) {
        //creating ConsoleHandler
        ConsoleHandler consoleHandler = new ConsoleHandler();
        // ConsoleHandler defaults to INFO, so without this, finer records are dropped.
        consoleHandler.setLevel(level);

        Logger melvetiaLogger = Logger.getLogger("com.melvetia");
        melvetiaLogger.setLevel(level);
        // The handler of an earlier call, and the root logger's, are replaced by this one, so each
        // record prints once.
        for (Handler handler : melvetiaLogger.getHandlers()) {
            if (handler instanceof ConsoleHandler) melvetiaLogger.removeHandler(handler);
        }
        melvetiaLogger.setUseParentHandlers(false);
        melvetiaLogger.addHandler(consoleHandler);
    }
}
