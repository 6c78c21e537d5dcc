package com.evtenia.cryptostudio;

import java.io.File;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * <p>Title: Log4jInitializer</p>
 *
 * <p>Description: This class is responsible for setting up the
 * log4j appenders for the logger that is used in this
 * application.</p>
 *
 */
public class Log4jInitializer
{
    // root category for the application logger
    private static final String ROOT_CATEGORY="com.evtenia";

    private static Logger logger = null;
    private static RollingFileAppender fileAppender = null;
    private static ConsoleAppender consoleAppender = null;

    /**
     * Placeholder for re-initializing log4j; does nothing.
     */
    public synchronized static void reinitialize()
    {
    }

    /**
     * Initializes log4j.
     */
    public static void init()
    {
        // The logger must exist before either appender is attached. Each call attaches new
        // appenders to the same logger.
        createLogger();

        String devMode = System.getProperty("com.evtenia.developerMode");
        // The console appender is added only when the property is "true", ignoring case and
        // surrounding spaces.
        if(devMode != null && devMode.trim().length() > 0 &&
            devMode.trim().equalsIgnoreCase("true"))
            initConsoleLogger();
        initFileSystemLogger();
    }

    /**
     * Creates the application's root logger at DEBUG level, detached
     * from the appenders of its parent loggers.
     */
    private static void createLogger()
    {
        logger = Logger.getLogger(ROOT_CATEGORY);
        // With additivity off, events are not also passed to ancestor loggers' appenders, so they
        // are written only by the appenders attached here.
        logger.setAdditivity(false);
        logger.setLevel(Level.DEBUG);
        LogLog.setInternalDebugging(false);
    }

    /**
     * Initializes the rolling file appender which writes log
     * messages to files at the specified directory location.
     */
    private static void initFileSystemLogger()
    {
        PatternLayout layout = new PatternLayout();
        // hh is the 12-hour clock, and the a marker adds AM/PM so the times are unambiguous.
        layout.setConversionPattern("%d{yyyy-MM-dd hh:mm:ss a} %-5p %m%n");

        // create the custom filter
        // the filter accepts only messages whose level value is at least 10000
        int levelInt = Level.DEBUG_INT;
        // The filter compares Level.toInt() against 10000 and drops every event below it.
        Filter filter = new Filter()
        {
            public int decide(LoggingEvent evt)
            {
                if(evt.getLevel().toInt() >= Level.DEBUG_INT)
                    return Filter.ACCEPT;
                return Filter.DENY;
            }
        };

        fileAppender = new RollingFileAppender();
        fileAppender.setName("FileSystemAppender");
        fileAppender.setEncoding("UTF-8");
        File logFile = new File(GAPConstants.LOGS_DIR,
            "openpgpstudio.log");
        fileAppender.setFile(logFile.getPath());
        fileAppender.setImmediateFlush(true);
        // Each file is capped at 524288 bytes (512 KiB), with up to 10 backups. That gives at most
        // 11 files, about 5.5 MiB.
        fileAppender.setMaximumFileSize(524288L);
        fileAppender.setMaxBackupIndex(10);
        fileAppender.setLayout(layout);

        fileAppender.addFilter(filter);
        // The file is opened with these settings only at activateOptions, so all setters must come
        // before it.
        fileAppender.activateOptions();
        logger.addAppender(fileAppender);
    }

    /**
     * Initializes the console appender which writes messages to
     * system console.
     */
    private static void initConsoleLogger()
    {
        PatternLayout layout = new PatternLayout();
        layout.setConversionPattern("%d{yyyy-MM-dd hh:mm:ss a} %-5p %m%n");

        consoleAppender = new ConsoleAppender();
        consoleAppender.setName("ConsoleAppender");
        consoleAppender.setEncoding("UTF-8");
        consoleAppender.setImmediateFlush(true);
        consoleAppender.setLayout(layout);

        consoleAppender.activateOptions();
        logger.addAppender(consoleAppender);
    }
}
