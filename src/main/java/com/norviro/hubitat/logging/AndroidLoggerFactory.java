package com.norviro.hubitat.logging;

import android.util.Log;

import org.slf4j.ILoggerFactory;
import org.slf4j.IMarkerFactory;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.helpers.NOPMDCAdapter;
import org.slf4j.spi.MDCAdapter;
import org.slf4j.spi.SLF4JServiceProvider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * SLF4J provider (found through META-INF/services) that writes the app's LoggerFactory.getLogger()
 * loggers to android.util.Log. The tag is "HD_" plus the simple class name, like the app's own
 * TAG constants. Every event at or above the current level also goes to the LogListener, with the
 * android.util.Log level (Log.DEBUG, Log.INFO, ...).
 */
public class AndroidLoggerFactory implements SLF4JServiceProvider, ILoggerFactory {
    private static final String TAG_PREFIX = "HD_";

    /**
     * receives each logged event (EventLogger writes them to the event log)
     */
    public interface LogListener {
        void onLogEvent(int level, String tag, String text);
    }

    /**
     * lowest android.util.Log level written; INFO until setupLogging says otherwise
     */
    private static volatile int logLevel = Log.INFO;
    private static volatile LogListener logListener;

    private final ConcurrentMap<String, Logger> loggerMap = new ConcurrentHashMap<>();
    private IMarkerFactory markerFactory;
    private MDCAdapter mdcAdapter;

    /**
     * set the lowest level written, as an android.util.Log level (e.g. Log.DEBUG in debug mode)
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * set the listener that gets every event written (null for none)
     */
    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    //-------------------------------------------------------------------------------------------
    // SLF4JServiceProvider
    //-------------------------------------------------------------------------------------------
    @Override
    public ILoggerFactory getLoggerFactory() {
        return this;
    }

    @Override
    public IMarkerFactory getMarkerFactory() {
        return markerFactory;
    }

    @Override
    public MDCAdapter getMDCAdapter() {
        return mdcAdapter;
    }

    @Override
    public String getRequestedApiVersion() {
        return "2.0.99";
    }

    @Override
    public void initialize() {
        markerFactory = new BasicMarkerFactory();
        mdcAdapter = new NOPMDCAdapter();
    }

    //-------------------------------------------------------------------------------------------
    // ILoggerFactory
    //-------------------------------------------------------------------------------------------
    @Override
    public Logger getLogger(String name) {
        Logger logger = loggerMap.get(name);
        if (logger == null) {
            Logger newLogger = new AndroidLogger(name);
            logger = loggerMap.putIfAbsent(name, newLogger);
            if (logger == null) logger = newLogger;
        }
        return logger;
    }

    /**
     * "com.norviro.hubitat.manager.HubitatManager" -> "HD_HubitatManager"
     */
    private static String toTag(String name) {
        if (name == null) return TAG_PREFIX;
        return TAG_PREFIX + name.substring(name.lastIndexOf('.') + 1);
    }

    private static class AndroidLogger extends LegacyAbstractLogger {
        private final String tag;

        AndroidLogger(String name) {
            this.name = name;
            this.tag = toTag(name);
        }

        @Override
        public boolean isTraceEnabled() {
            return logLevel <= Log.VERBOSE;
        }

        @Override
        public boolean isDebugEnabled() {
            return logLevel <= Log.DEBUG;
        }

        @Override
        public boolean isInfoEnabled() {
            return logLevel <= Log.INFO;
        }

        @Override
        public boolean isWarnEnabled() {
            return logLevel <= Log.WARN;
        }

        @Override
        public boolean isErrorEnabled() {
            return logLevel <= Log.ERROR;
        }

        @Override
        protected String getFullyQualifiedCallerName() {
            return null;
        }

        @Override
        protected void handleNormalizedLoggingCall(Level level, Marker marker, String messagePattern, Object[] arguments, Throwable throwable) {
            int priority;
            switch (level) {
                case TRACE:
                    priority = Log.VERBOSE;
                    break;
                case DEBUG:
                    priority = Log.DEBUG;
                    break;
                case INFO:
                    priority = Log.INFO;
                    break;
                case WARN:
                    priority = Log.WARN;
                    break;
                default:
                    priority = Log.ERROR;
                    break;
            }
            String message = MessageFormatter.basicArrayFormat(messagePattern, arguments);
            if (message == null) message = "null";

            if (throwable != null) {
                Log.println(priority, tag, message + '\n' + Log.getStackTraceString(throwable));
            } else {
                Log.println(priority, tag, message);
            }

            LogListener listener = logListener;
            if (listener != null) {
                // the event log keeps one line per event, so only the exception itself is added
                listener.onLogEvent(priority, tag, throwable != null ? message + ": " + throwable : message);
            }
        }
    }
}
