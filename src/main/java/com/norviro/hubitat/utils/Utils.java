/*
 * Static helpers for an Android app: a debug-mode flag kept in preferences, readable log strings
 * for Intents, Bundles and arbitrary extra values, date and duration formatting, handler and
 * thread helpers, short stack summaries limited to the app's own classes, and PendingIntent
 * builders whose flags depend on the API level. intentToString hands extras to bundleToString,
 * which calls objectToString for each value, and objectToString recurses back into bundleToString
 * for nested bundles and into itself for list and array elements. Both stack helpers strip a
 * ".debug" suffix from the package name so debug builds still match app frames.
 */
package com.norviro.hubitat.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.norviro.hubitat.MainApplication;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
    private static final Logger log = LoggerFactory.getLogger(Utils.class);
    /**
     * Preference key that isDebugMode reads and setDebugMode writes.
     */
    private static final String PREF_DM = "PREF_DM";
    /**
     * Suffix appended to the package name to form the authority that getUriForFile passes to
     * FileProvider.
     */
    private static final String FILE_PROVIDER = "FileProvider";
    private static final double MAX_EXCEEDED_KEEP_PERCENT = 0.70;

    public static boolean isDebugMode() {
        return PreferenceUtils.getPreferenceBool(PREF_DM);
    }

    // enable/disable debug mode
    public static void setDebugMode(boolean value) {
        log.info("setDebugMode: {}", value);
        PreferenceUtils.setPreference(PREF_DM, value);
        // The new value is stored before logging is reconfigured, so setupLogging runs after the
        // preference has changed.
        MainApplication.setupLogging();
    }

    // return string representation of Intent object
    public static String intentToString(Intent intent) {
        // A null intent gives an empty string instead of throwing, so callers can log without a
        // null check.
        if (intent == null) return "";
        DelimStringBuilder dsb = new DelimStringBuilder();
        String action = intent.getAction();
        if (action != null) {
            dsb.append(action);
        }
        if (intent.getData() != null) {
            dsb.append("data:").append(intent.getData());
        }
        Bundle bundle = intent.getExtras();
        // bundleToString returns "" only for null extras, so an intent with an empty extras bundle
        // still adds "extras[]".
        String bundleStr = bundleToString(bundle);
        if (bundleStr.length() > 0) {
            dsb.append(bundleStr);
        }
        return dsb.toString();
    }

    // return string representation of Bundle object
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) return "";
        // Example: a bundle holding a=5 (Integer) and b="x" gives extras[a=5 (Integer), b="x"].
        StringBuilder sb = new StringBuilder("extras[");

        for (Iterator<String> iter = bundle.keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next();
            String value;
            try {
                // Any exception while reading or converting a value skips that key, logged only at
                // trace level, so one bad entry does not lose the rest.
                Object objVal = bundle.get(key);
                value = objectToString(objVal);
            } catch (Exception ex) {
                log.trace("bundleToString: eror fetching key:{}, {}", key, ex.getMessage());
                continue;
            }
            sb.append(key);
            sb.append('=');
            sb.append(value);
            if (iter.hasNext()) sb.append(", ");
        }
        return sb.append("]").toString();
    }

    // return string representation of an object, which could be pretty much anything
    public static String objectToString(Object objVal) {
        // Branches are tested top to bottom and the first match wins; a type with no branch shows
        // only its class name, never its value.
        if (objVal == null) {
            return "<null>";
        } else if (objVal instanceof Integer || objVal instanceof Boolean || objVal instanceof Long) {
            // Example: Integer 5 gives "5 (Integer)". Other numeric types such as Float or Double
            // have no branch here and end up as just "(Float)".
            return objVal.toString() + " (" + objVal.getClass().getSimpleName() + ")";
        } else if (objVal instanceof CharSequence) {
            // Newlines become <NL> so a multi-line value stays on one log line: "a\nb" gives
            // "a<NL>b" in quotes.
            return "\"" + objVal.toString().replaceAll("\\n", "<NL>") + "\"";
        } else if (objVal instanceof Bundle) {
            return bundleToString((Bundle) objVal);
        } else if (objVal instanceof List) {
            List objList = (List) objVal;
            StringBuilder sb = new StringBuilder();
            // Elements are joined with no separator: a list of Integers 1 and 2 gives "1
            // (Integer)2 (Integer) (LIST)".
            for (int n = 0; n < objList.size(); n++) {
                Object listVal = objList.get(n);
                sb.append(objectToString(listVal));
            }
            return sb.toString() + " (LIST)";
        } else if (objVal instanceof ApplicationInfo) {
            ApplicationInfo info = (ApplicationInfo) objVal;
            return info.packageName + " (AppInfo)";
        } else if (objVal instanceof PendingIntent) {
            PendingIntent intent = (PendingIntent) objVal;
            return intent.getCreatorPackage() + " (PI)";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && objVal instanceof Person) {
            // convert 'person' to a more readable format
            Person person = (Person) objVal;
            // The API level is tested before the instanceof, so the Person check is only evaluated
            // on P and later, where that class exists.
            String personStr = "name:" + person.getName() +
                    ";key:" + person.getKey() +
                    ";uri:" + person.getUri();
            return personStr + " (Person)";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && objVal instanceof Notification.Action) {
            // Only the action's title is shown, with the same API-level-first pattern as the
            // Person branch.
            Notification.Action act = (Notification.Action) objVal;
            return act.title + " (ACTION)";
        } else if (objVal instanceof Object[]) {
            // handle arrays - extracts any types of arrays (Spanned[], CharSequence[], String[], etc)
            StringBuilder sb = new StringBuilder();
            // Object[] matches any array of references but not primitive arrays such as int[],
            // which fall through to the last branch.
            Object[] arrObjs = (Object[]) objVal;
            String arrName = null;
            for (int n = 0; n < arrObjs.length; n++) {
                Object arrObj = arrObjs[n];
                if (n > 0) sb.append(" | ");
                sb.append(objectToString(arrObj));
                if (arrName == null && arrObj != null) {
                    // The array label comes from the class of the first non-null element only.
                    arrName = arrObj.getClass().getSimpleName();
                }
            }
            // Example: {null, "x"} gives <null> | "x" (String-ARRAY). An empty or all-null array
            // leaves arrName null and is labelled "null-ARRAY".
            return sb.toString() + " (" + arrName + "-ARRAY)";
        } else if (objVal instanceof Uri) {
            return objVal.toString() + " (Uri)";
        } else {
            return "(" + objVal.getClass().getSimpleName() + ")";
        }
    }

    // make sure this activity context is still valid (not calling finish())
    public static boolean isContextValid(Context context) {
        // A non-null context that is not an Activity counts as valid with no further check.
        boolean result = context != null;
        if (context instanceof Activity) {
            // check if Activity is in correct state
            Activity act = (Activity) context;
            // An Activity is valid only if it is neither destroyed nor finishing; the caller's
            // stack is logged to show who used it too late.
            result = !act.isDestroyed() && !act.isFinishing();
            if (!result) {
                log.warn("isContextValid: activity destroyed:{}, finishing:{}, stack:{}",
                        act.isDestroyed(), act.isFinishing(), getStackTraceString());
            }
        } else if (!result) {
            log.warn("isContextValid: null context! stack:{}", getStackTraceString());
        }
        return result;
    }

    // we're no longer able to simply pass file://<path> to pass files to other apps (like camera, sharing, etc)
    // Android now requires a special URI provided by 'FileProvider' - so we send the FileProvider the file to create this special URI
    public static Uri getUriForFile(Context context, File file) {
        // Example: package com.example.app gives the authority com.example.app.FileProvider, which
        // must match a provider declared for the app or FileProvider will reject the file.
        String fileProvider = context.getPackageName() + '.' + FILE_PROVIDER;
        log.debug("getUriForFile: {}, {}", fileProvider, file.getAbsolutePath());
        return FileProvider.getUriForFile(context, fileProvider, file);
    }

    // convert an HTML string into styled text
    public static Spanned fromHtml(String html) {
        Spanned spanned;
        // Below N the one-argument fromHtml is used; from N on, FROM_HTML_MODE_LEGACY is passed
        // explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html);
        } else {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return spanned;
    }

    public static String roundFloatToString(Float value) {
        if (value == null) return null;
        // intValue truncates toward zero rather than rounding: 2.9f gives "2" and -2.9f gives
        // "-2". A null input returns null.
        return String.valueOf(value.intValue());
    }

    public static boolean isDateToday(Date date) {
        if (date == null) return false;
        Calendar calNow = Calendar.getInstance();
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        // Day, month and year are all compared in the default calendar and time zone, so the same
        // day of a different year is false.
        return ((calNow.get(Calendar.DAY_OF_MONTH) == calDate.get(Calendar.DAY_OF_MONTH))
                && (calNow.get(Calendar.MONTH) == calDate.get(Calendar.MONTH))
                && (calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR)));
    }

    public static boolean isDateSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) return false;
        // get day of year and compare
        return getDayofYear(date1) == getDayofYear(date2);
    }

    private static int getDayofYear(Date date) {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        return calDate.get(Calendar.DAY_OF_YEAR);
    }

    public static long getTimeFor(int hour, int minute) {
        Calendar calNow = Calendar.getInstance();
        // Only hour and minute are set on today's date; seconds and milliseconds keep the current
        // clock's values. At 10:15:42.500, getTimeFor(8, 0) gives today at 08:00:42.500.
        calNow.set(Calendar.HOUR_OF_DAY, hour);
        calNow.set(Calendar.MINUTE, minute);
        return calNow.getTimeInMillis();
    }

    // format times in format like 1min
    public static String formatTime(long value) {
        // Compact form with an empty placeholder, e.g. 90000 ms gives "1m:30s".
        return formatTime(value, "", false);
    }

    // format times in format like 1min or 1 min
    public static String formatTime(long millis, String emptyString, boolean spaces) {
        // Zero or negative input returns the caller's placeholder instead of an empty result.
        if (millis <= 0) return emptyString;
        StringBuilder sb = new StringBuilder();
        // Units run from largest to smallest. Example: 90061000 ms (1 day, 1 h, 1 min, 1 s) gives
        // "1d:1h:1m:1s", or "1 day, 1 hour, 1 min, 1 sec" with spaces on.
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        if (days > 0) {
            if (spaces) {
                sb.append(String.format(Locale.US, "%d day", days));
                if (days > 1) sb.append('s');
            } else {
                sb.append(String.format(Locale.US, "%dd", days));
            }
            // Subtracting each whole unit leaves only the remainder for the next, smaller unit.
            millis -= TimeUnit.DAYS.toMillis(days);
        }

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        if (hours > 0) {
            // A separator is added only after an earlier unit was written, and zero units are
            // omitted: 3600000 ms gives "1h" with nothing after it.
            if (sb.length() > 0) {
                sb.append(spaces ? ", " : ":");
            }
            if (spaces) {
                sb.append(String.format(Locale.US, "%d hour", hours));
                if (hours > 1) sb.append('s');
            } else {
                sb.append(String.format(Locale.US, "%dh", hours));
            }
            millis -= TimeUnit.HOURS.toMillis(hours);
        }

        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        if (minutes > 0) {
            if (sb.length() > 0) {
                sb.append(spaces ? ", " : ":");
            }
            if (spaces) {
                sb.append(String.format(Locale.US, "%d min", minutes));
                if (minutes > 1) sb.append('s');
            } else {
                sb.append(String.format(Locale.US, "%dm", minutes));
            }
            millis -= TimeUnit.MINUTES.toMillis(minutes);
        }

        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        if (seconds > 0) {
            if (sb.length() > 0) {
                sb.append(spaces ? ", " : ":");
            }
            if (spaces) {
                sb.append(String.format(Locale.US, "%d sec", seconds));
                if (seconds > 1) sb.append('s');
            } else {
                sb.append(String.format(Locale.US, "%ds", seconds));
            }
        }

        // Leftover milliseconds are dropped, so a positive value under one second, such as 500,
        // returns "" rather than emptyString.
        return sb.toString();
    }

    public static boolean isInstalledFromAppStore(Context context) {
        try {
            // Any Throwable, including a failed package lookup, results in false.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // com.android.vending = PlayStore
            return TextUtils.equalsIgnoreCaseAny(installer, "com.android.vending", "com.amazon.venezia");
        } catch (Throwable ex) {
            log.debug("isInstalledFromPlayStore: Exception: {}", ex.getMessage());
        }
        return false;
    }

    // return Calendar set to the current date with the hour and minute of the given time
    public static Calendar getTime(long time) {
        Calendar time1 = Calendar.getInstance();
        // A time of zero or less keeps the current clock time instead of setting the epoch.
        if (time > 0) {
            time1.setTimeInMillis(time);
        }
        Calendar time2 = Calendar.getInstance();
        // Only hour and minute are copied onto today's date; SECOND is zeroed but MILLISECOND
        // keeps the current value. A time at 07:30 on any past date gives today at 07:30:00.
        time2.set(Calendar.HOUR_OF_DAY, time1.get(Calendar.HOUR_OF_DAY));
        time2.set(Calendar.MINUTE, time1.get(Calendar.MINUTE));
        time2.set(Calendar.SECOND, 0);
        return time2;
    }

    // sleep for X milliseconds
    public static void sleep(int msec) {
        try {
            // An interrupt ends the sleep early and is swallowed: the thread's interrupted flag is
            // cleared by the exception and not restored, so callers cannot tell the sleep was cut
            // short.
            Thread.sleep(msec);
        } catch (InterruptedException ignored) {
        }

    }

    /**
     * Returns the MIME type for the given file name, or "application/octet-stream" if unknown.
     */
    public static String getMimeType(String filename) {
        String mimeType = null;
        // Example: "report.pdf" gives the extension "pdf" and then "application/pdf". A name with
        // no extension, or an unknown one, gets the octet-stream default.
        String ext = MimeTypeMap.getFileExtensionFromUrl(filename);
        if (ext != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        // default to prevent NPE's
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    //
    // Threading helper methods
    //

    // check if the current thread is the main thread
    public static boolean isOnMainThread() {
        // Compares the calling thread with the thread that owns the main looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    // create background thread
    public static Handler createHandler(String name) {
        return Utils.createHandler(name, null);
    }

    public static Handler createHandler(String name, Handler.Callback callback) {
        // Each call starts a new HandlerThread that nothing here stops. The caller owns it and
        // must quit its looper, or the thread lives on.
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        // getLooper waits until the new thread has prepared its looper, so the returned Handler
        // can be used right away.
        return new Handler(handlerThread.getLooper(), callback);
    }

    public static Handler runInBackground(String name, Runnable runnable) {
        Handler bgHandler = createHandler(name, null);
        if (runnable != null) {
            // A null runnable still creates and starts the background thread and returns its idle
            // handler.
            bgHandler.post(runnable);
        }
        return bgHandler;
    }

    // run on main thread
    public static void runOnMainThread(Runnable runnable) {
        // The runnable is queued even when the caller is already on the main thread, so it runs on
        // a later pass of the loop, not inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMs) {
        // The delay is counted from when this call is made.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    // get current stack string
    public static String getStackTraceString() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String pkg = MainApplication.getContext().getPackageName();
        // Example: "com.example.app.debug" is cut to "com.example.app", so class names in the base
        // package match in debug builds.
        int ndx = TextUtils.indexOf(pkg, ".debug");
        if (ndx >= 0) {
            pkg = pkg.substring(0, ndx);
        }
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < stack.length; n++) {
            StackTraceElement ste = stack[n];
            String className = ste.getClassName();
            String fileName = ste.getFileName();
            // only include app classes, skipping this file
            if (TextUtils.containsIgnoreCase(className, pkg) && fileName != null && !TextUtils.equalsIgnoreCase(fileName, "Utils.java")) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append("{" + fileName + ", " + ste.getMethodName() + ", " + ste.getLineNumber() + "}");
            }
        }
        return sb.toString();
    }

    // get a small stack trace of the given exception
    public static String getCrashString(Context context, Throwable exception) {
        String pkg = context.getPackageName();
        int ndx = TextUtils.indexOf(pkg, ".debug");
        if (ndx >= 0) {
            pkg = pkg.substring(0, ndx);
        }

        StringBuilder sb = new StringBuilder();

        // A null message is appended as the text "null".
        sb.append(exception.getMessage());
        sb.append(", STACK: [");

        int count = 0;
        StackTraceElement[] stackElements = exception.getStackTrace();
        for (StackTraceElement elem : stackElements) {
            String methodName = elem.getMethodName();
            String codeFile = elem.getFileName();
            int codeLine = elem.getLineNumber();
            String className = elem.getClassName();

            // Frames without a file or method name, and frames outside the app package, are
            // dropped. Example: "boom, STACK: [onClick(MainActivity.java:42)]".
            if (codeFile == null) continue;
            if (methodName == null) continue;
            // ignore common stuff
            if (!TextUtils.containsIgnoreCase(className, pkg)) continue;

            // count only decides whether a separator goes before the next kept frame.
            if (count > 0) sb.append(", ");
            sb.append(methodName)
                    .append("(")
                    .append(codeFile)
                    .append(":")
                    .append(codeLine)
                    .append(")");
            ++count;
        }
        sb.append("]");
        return sb.toString();
    }

    public static PendingIntent getIntentActivity(Context context, int requestcode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M on FLAG_MUTABLE is added. FLAG_UPDATE_CURRENT replaces the extras of an
            // existing matching PendingIntent, and requestcode keeps otherwise equal intents
            // apart.
            return PendingIntent.getActivity(context, requestcode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(context, requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public static PendingIntent getIntentService(Context context, int requestcode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on the service is started as a foreground service, so the target service has
            // to call startForeground soon after it starts.
            return PendingIntent.getForegroundService(context, requestcode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getService(context, requestcode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(context, requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public static PendingIntent getIntentBroadcast(Context context, int requestcode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Uses the same API-level flag choice as getIntentActivity.
            return PendingIntent.getBroadcast(context, requestcode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(context, requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public static String getMemoryInfo() {
        Runtime rt = Runtime.getRuntime();
        // Uses the default locale. The three values come from the Java runtime for this process,
        // not from the whole device.
        return String.format("FREE:%s, TOTAL:%s, MAX:%s",
                UiUtils.bytesToDisplayString(rt.freeMemory()),
                UiUtils.bytesToDisplayString(rt.totalMemory()),
                UiUtils.bytesToDisplayString(rt.maxMemory()));
    }

    public static String locationDesc(Location loc) {
        // Latitude and longitude get three decimals and accuracy two, in the default locale:
        // 51.50735, -0.12776 and 12.5 give "51.507, -0.128, 12.50m acc".
        return loc == null
                ? "<null>"
                : String.format("%1$.3f, %2$.3f, %3$.2fm acc",
                loc.getLatitude(),
                loc.getLongitude(),
                loc.getAccuracy());
    }

}
