/*
 * Gathers debugging data. createDeviceLog writes summary lines about the hub's devices, the phone
 * and the hub connection to the logger. createLogFile then stores the logcat output, read by
 * getDeviceLog, in a text file in app storage. The summary lines are logged before the dump is
 * read. Failures are logged and show up as a null file or a partial log string rather than being
 * thrown.
 */
package com.norviro.hubitat.utils;

import android.os.Build;

import com.norviro.hubitat.MainApplication;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.manager.HubitatManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugHelper {
    public static final String LOG_FILE_NAME = "debug-log.txt";
    private static final Logger log = LoggerFactory.getLogger(DebugHelper.class);
    private static final String TAG = "HD_" + "DebugHelper";

    /**
     * create debug info file (.txt)
     */
    public static File createDeviceLog() {
        StringBuilder sb = new StringBuilder();

        // dump list of devices for debugging
        List<HubitatDevice> deviceList = HubitatManager.getInstance().getDeviceList();
        // The device list is serialized only to measure its JSON length, which is then shown in
        // readable byte units.
        int jsonSize = GsonHelper.toJson(deviceList).length();
        sb.append("DEVICES:").append(deviceList.size()).append(", SIZE:").append(UiUtils.bytesToDisplayString(jsonSize));
        log.info(sb.toString());
        // setLength(0) reuses the builder so each summary is logged as a line of its own.
        sb.setLength(0);

        // print device info
        sb.append("MODEL:").append(Build.MODEL).append(", OS:").append(Build.VERSION.RELEASE).append(", SDK:").append(Build.VERSION.SDK_INT);
        log.info(sb.toString());

        sb.setLength(0);
        sb.append("IP:").append(HubitatManager.getServerUrl()).append(", APP_ID:").append(HubitatManager.getAppId())
            .append(", HAS_TOKEN:").append(TextUtils.notEmpty(HubitatManager.getAccessToken()));
        log.info(sb.toString());
        sb.setLength(0);

        File file = createLogFile();
        if (file == null) {
            log.error("createDeviceLog: file not created!");
            return null;
        }

        return file;
    }

    /**
     * create a .txt file with the current logs
     */
    public static File createLogFile() {
        String logText = getDeviceLog();
        // The file name is fixed, so each call overwrites the previous dump.
        File logFile = new File(MainApplication.getContext().getFilesDir(), LOG_FILE_NAME);
        try (FileOutputStream fos = new FileOutputStream(logFile)) {
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // getBytes() encodes with the platform default charset.
            byte[] buff = logText.getBytes();
            bos.write(buff);
            bos.flush();
            // Closing the buffered stream also closes fos, so the later try-with-resources close
            // has nothing left to do.
            bos.close();
            return logFile;
        } catch (Exception e) {
            log.error("Failed to write log file", e);
        }
        return null;
    }

    /**
     * read device logs and return as string
     */
    public static String getDeviceLog() {
        Process process;
        BufferedReader bufferedReader = null;
        StringBuilder logText = new StringBuilder();
        try {
            // -d dumps the buffered log and exits, so the read loop below ends; -v threadtime adds
            // date, time and thread ids to each line.
            process = Runtime.getRuntime().exec("logcat -v threadtime -d");

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // skip chatty messages
                if (line.contains("chatty")) continue;
                logText.append(line).append('\n');
            }
        } catch (Exception e) {
            log.error("readLogs Exception", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    log.error("readLogs IOException", e);
                }
            }
        }
        return logText.toString();
    }

}
