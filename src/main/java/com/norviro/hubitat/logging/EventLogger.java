package com.norviro.hubitat.logging;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norviro.hubitat.MainApplication;
import com.norviro.hubitat.utils.FileUtils;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that appends events at INFO and above, and DEBUG in debug mode, to one file in the
 * app's files directory. Writes, copies and clears are all posted to the same handler.
 */
public class EventLogger implements AndroidLoggerFactory.LogListener {
    private static final String TAG = "HD_" + "EventLogger";
    // if event logger version is older, we'll delete existing log
    private static final int CURRENT_LOG_VERSION = 2;
    public static final String PREF_EVENT_LOGGER_VERSION = "PREF_EVENT_LOGGER_VERSION";
    private static final String FILENAME = "event-log-internal.txt";

    // 200KB max file size
    private static final int MAX_EVENT_FILESIZE = 200_000;

    private static final char NEWLINE = '\n';
    private static final char DELIM = '\t';
    private final File saveFile;
    /**
     * SimpleDateFormat is not thread-safe; it is used only in writeEventToFile, which runs only
     * from the handler.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
    private final Handler handler;

    private static volatile EventLogger instance;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static EventLogger getInstance() {
        if (instance == null) {
            synchronized (EventLogger.class) {
                if (instance == null) {
                    instance = new EventLogger();
                }
            }
        }
        return instance;
    }

    private EventLogger() {
        handler = Utils.createHandler(this.getClass().getSimpleName());

        Context context = MainApplication.getContext();
        saveFile = new File(context.getFilesDir(), FILENAME);

        // A stored version below 2 deletes the old file once, then records 2 so later starts keep
        // it. The log line is written only when an earlier version was stored.
        int currVersion = PreferenceUtils.getPreferenceInt(PREF_EVENT_LOGGER_VERSION);
        if (currVersion < CURRENT_LOG_VERSION) {
            // first time using EventLogger or older version: delete existing file
            boolean deleted = saveFile.delete();
            if (currVersion > 0) {
                Log.d(TAG, "EVENT LOG VERSION: " + currVersion + " -> " + CURRENT_LOG_VERSION + ", deleted: " + deleted);
            }
            PreferenceUtils.setPreference(PREF_EVENT_LOGGER_VERSION, CURRENT_LOG_VERSION);
        }
    }

    /**
     * write INFO and higher events to a file (DEBUG too in debug mode)
     */
    @Override
    public void onLogEvent(int logLevel, String tag, String text) {
        // skip VERBOSE
        if (logLevel <= 2) {
            return;
        }
        // skip DEBUG unless in debug mode
        if (logLevel <= 3 && !Utils.isDebugMode()) {
            return;
        }

        // write record to file in background thread
        handler.post(() -> writeEventToFile(new LoggingEvent(logLevel, tag, text)));
    }

    /**
     * append the event to the log file as a single tab-delimited line
     */
    private void writeEventToFile(LoggingEvent event) {
        String logLevelString;
        switch (event.logLevel) {
            case Log.ASSERT -> logLevelString = "A";
            case Log.INFO -> logLevelString = "I";
            case Log.ERROR -> logLevelString = "E";
            case Log.DEBUG -> logLevelString = "D";
            case Log.WARN -> logLevelString = "W";
            case Log.VERBOSE -> logLevelString = "V";
            // Levels outside the Log constants are written as their number.
            default -> logLevelString = String.valueOf(event.logLevel);
        }

        // Append mode, so each call adds one record to the existing file.
        try (FileOutputStream fos = new FileOutputStream(saveFile, true);
             OutputStreamWriter writer = new OutputStreamWriter(fos)) {
            // The timestamp is taken when the line is written, not from event.date.
            writer.write(sdf.format(new Date()));
            writer.write(DELIM);
            writer.write(logLevelString);
            writer.write(DELIM);
            writer.write(event.className);
            writer.write(DELIM);
            // A message holding a newline spans several lines in the file, and getAllEvents
            // returns it as several entries.
            writer.write(event.message);
            writer.append(NEWLINE);
            // flush and close each time to force write to file
            writer.close();
            fos.close();

            // if filesize exceeds max, truncate the file
            if (saveFile.length() > MAX_EVENT_FILESIZE) {
                FileUtils.truncateFile(saveFile, false);
            }
        } catch (Exception e) {
            Log.e(TAG, "writeEventToFile: " + e.getMessage());
        }

    }

    // return all events to the caller
    public List<String> getAllEvents() {
        // Runs on the caller's thread and returns one entry per line. A missing file or a read
        // error yields the lines read so far, possibly none.
        List<String> events = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(saveFile)))) {
            String line;
            while ((line = r.readLine()) != null) {
                events.add(line);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllEvents: " + e.getMessage());
        }
        return events;
    }

    public interface OnCompleteListener {
        void onComplete(File saveFile);
    }

    /**
     * copy the current 'event-log-internal.txt' to 'event-log.txt' in the same directory
     */
    public void copyEventLog(OnCompleteListener listener) {
        // do this in background thread
        handler.post(() -> {
            // The listener is called on the handler thread, not the thread that called
            // copyEventLog.
            File copyFile = new File(saveFile.getParentFile(), "event-log.txt");
            FileUtils.copyFile(saveFile, copyFile);

            if (listener != null) {
                listener.onComplete(copyFile);
            }

        });
    }

    public void clearEventLog(OnCompleteListener listener) {
        // do this in background thread
        handler.post(() -> {
            saveFile.delete();
            if (listener != null) {
                // The listener always receives null here, since no file remains.
                listener.onComplete(null);
            }
        });
    }

    public File getSaveFile() {
        return saveFile;
    }

    /**
     * used internally when sending an event from the listener
     */
    public static class LoggingEvent {

        /**
         * Messages longer than this keep their first 5000 chars plus "...", so a 6000-char message
         * is stored as 5003 chars.
         */
        public static final int MAX_SIZE_MESSAGE = 5000;
        /**
         * date
         */
        public Date date;
        /**
         * log level (warning, error, etc)
         */
        public int logLevel;
        /**
         * class/log text
         */
        public String className;
        /**
         * message
         */
        public String message;

        public LoggingEvent(int logLevel, String className, String message) {
            this.logLevel = logLevel;
            this.className = className;

            // limit message to max size
            if (TextUtils.length(message) > MAX_SIZE_MESSAGE) {
                this.message = message.substring(0, MAX_SIZE_MESSAGE) + "...";
            } else {
                this.message = message;
            }

            init();
        }

        private void init() {
            date = new Date();
        }
    }
}
