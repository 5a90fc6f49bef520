/*
 * Stores string values one per file, named key plus .json, in a sub-folder of the app's private
 * files dir. Reads run on the caller's thread, while writes and deletions are posted to a
 * background HandlerThread owned by each instance and run in the order they were posted. A
 * getValue made right after setValue or removeKey may therefore still see the old file contents.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// key/value preferences backed by files
public class FilePreferences {
    private static final Logger log = LoggerFactory.getLogger(FilePreferences.class);

    public static final String FILE_EXT = ".json";

    private final File folder;
    private final Handler handler;

    // folderName: sub-folder of the app's files dir
    public FilePreferences(Context context, String folderName) {
        folder = new File(context.getFilesDir(), folderName);
        // make sure folder exists
        if (!folder.exists() || !folder.isDirectory()) {
            // mkdir creates only the last path level under getFilesDir; its result is only logged.
            boolean mkDirRet = folder.mkdir();
            log.debug("FilePreferences:{}, created:{}", folder.getAbsolutePath(), mkDirRet);
        }
        // use handler for background access
        HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * return all 'keys'
     */
    public List<String> getKeys() {
        List<String> list = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null)
            return list;
        for (File file : files) {
            // make sure file is json
            String name = file.getName();
            // Files without the extension are skipped; e.g. "lights.json" yields the key "lights".
            if (TextUtils.endsWith(name, FILE_EXT)) {
                name = name.substring(0, name.length() - FILE_EXT.length());
                list.add(name);
            }
        }
        return list;
    }

    /**
     * return value for given key
     */
    public String getValue(String key) {
        if (key == null) return null;
        File file = getFile(key);
        if (!file.exists()) return null;

        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line endings and lines are rejoined with \n, so a file holding
            // "a\r\nb\n" reads back as "a\nb".
            while ((line = br.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            br.close();
            return sb.toString();
        } catch (Exception ex) {
            // Any read error is logged and turns into null, the same result as a missing key.
            log.error("getValue: Exception: {}, {}", ex.getMessage(), file.getAbsolutePath());
        }
        return null;
    }

    /**
     * set value for given key
     */
    public void setValue(String key, String value) {
        if (key == null) return;
        // allow value to be empty
        if (value == null) {
            // if no value, just remove key
            removeKey(key);
            return;
        }

        // Key and value are captured by the lambda, and writes queued earlier on this handler
        // finish first.
        handler.post(() -> {
            File file = getFile(key);
            // false opens in overwrite mode, so the old contents are replaced rather than appended
            // to.
            try (FileOutputStream stream = new FileOutputStream(file, false)) {
                OutputStreamWriter streamWriter = new OutputStreamWriter(stream);
                streamWriter.write(value);
                streamWriter.close();
            } catch (Exception ex) {
                log.debug("setValue: Exception:{}, {}", ex.getMessage(), file.getAbsolutePath());
            }
        });
    }

    private File getFile(String key) {
        return new File(folder, key + FILE_EXT);
    }

    /**
     * remove a given key/value pair from this store
     */
    public void removeKey(String key) {
        if (key == null) return;
        handler.post(() -> {
            File logFile = getFile(key);
            // The delete result is ignored, so removing a key that has no file does nothing.
            logFile.delete();
        });
    }

    /**
     * remove all keys
     */
    public void removeAll() {
        handler.post(() -> {
            // Deletes every file in the folder, including files without the .json extension that
            // getKeys does not list.
            File[] files = folder.listFiles();
            if (files == null) return;
            for (File file : files) {
                file.delete();
            }
            log.debug("removeAll: {}: deleted: {} files", folder.getName(), files.length);
        });
    }

}
