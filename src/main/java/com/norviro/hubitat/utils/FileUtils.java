/*
 * Static file helpers: trimming a growing text file to its newest lines, building FileProvider
 * URIs, pulling file names and extensions from paths, URLs and MIME types, locating external
 * storage, copying files to files, DocumentFiles or content URIs, and sharing files through the
 * system chooser. Each copy variant funnels into the stream-to-stream copyFile, which closes both
 * streams on success and on failure. shareFile adds an extra chooser entry that reopens
 * MainActivity with the file paths when a hub session is active and not in cloud mode.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.norviro.hubitat.R;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.activities.MainActivity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    // for a given file - truncate the file to remove older lines so only 70% of data remains
    private static final double MAX_EXCEEDED_KEEP_PERCENT = .7;

    // take existing file and only keep MAX_EXCEEDED_KEEP_PERCENT of its lines
    // NOTE: this will still keep the first line if 'keepHeader' is TRUE
    public static void truncateFile(File file, boolean keepHeader) {
        // Reads the file twice: once to count lines, then again to copy the kept lines into a .bak
        // file beside it, which then takes the original's place by delete and rename.
        log.trace("truncateFile: filesize too large: {} bytes, {}", file.length(), file.getAbsolutePath());
        BufferedReader inputReader;
        int lineCount = 0;
        try {
            inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            while (inputReader.readLine() != null) {
                lineCount++;
            }
            inputReader.close();
        } catch (Exception ex) {
            log.debug("truncateFile: Exception: file:{}, {}", file, ex.getMessage());
            return;
        }

        // truncate to last X lines
        int truncate = (lineCount - (int) (lineCount * MAX_EXCEEDED_KEEP_PERCENT));
        File tmpFile = new File(file.getParentFile(), file.getName() + ".bak");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tmpFile, false);
            OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);

            inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            int idx = 0;
            while ((line = inputReader.readLine()) != null) {
                // skip until X lines have been removed
                // don't remove first line
                if (idx >= truncate || (keepHeader && idx == 0)) {
                    writer.append(line);
                    writer.append('\n');
                }
                idx++;
            }
            writer.close();
            fileOutputStream.close();
            inputReader.close();
            // The original is removed first so the rename can take its name; both results are only
            // logged.
            boolean delRet = file.delete();
            boolean success = tmpFile.renameTo(file);
            log.trace("truncateFile: max filesize exceeded! {}, lines:{}, removing:{}, delete:{}, rename:{}",
                    file.length(), lineCount, truncate, delRet, success);
        } catch (Exception ex) {
            // On failure both streams are closed and the partial .bak file is removed.
            log.debug("truncateFile: Exception: file:{}, {}", file, ex.getMessage());
            closeQuietly(inputReader);
            closeQuietly(fileOutputStream);
            tmpFile.delete();
        }
    }

    private static final String FILE_PROVIDER = "FileProvider";

    public static Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".FileProvider", which must match a FileProvider
        // authority declared for this app, or FileProvider throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + "." + FILE_PROVIDER, file);
    }

    /**
     * return file extension for given filePath, if any
     */
    public static String getFileExt(String filePath) {
        int idx = filePath.lastIndexOf('/');
        if (idx >= 0 && idx < filePath.length()) {
            filePath = filePath.substring(idx + 1);
        }
        idx = filePath.lastIndexOf('?');
        if (idx >= 0 && idx < filePath.length()) {
            filePath = filePath.substring(0, idx);
        }
        idx = filePath.lastIndexOf('.');
        if (idx >= 0 && idx < filePath.length()) {
            return filePath.substring(idx + 1);
        }
        return null;
    }

    /**
     * return file extension for given mime type
     */
    public static String getFileExtFromMimeType(String mimeType) {
        // MimeTypeMap is asked first; the fallbacks below apply only when it has no mapping.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (ext == null) {
            // workaround missing file types
            if (TextUtils.equals(mimeType, "application/x-tgsticker")) {
                ext = "tgs";
            } else if (TextUtils.equals(mimeType, "audio/mp3")) {
                ext = "mp3";
            } else if (TextUtils.notEmpty(mimeType)) {
                // use the second part of the mime type as a guess
                String[] mime = mimeType.split("/");
                if (mime.length > 1) {
                    ext = mime[1];
                    log.debug("getFileExtFromMimeType: GUESSING MIME TYPE {} from:{}", ext, mimeType);
                } else {
                    log.warn("getFileExtFromMimeType: MIME TYPE NOT FOUND:{}", mimeType);
                }
            }
        }
        return ext;
    }

    public static File getMediaFolder(Context context) {
        File folder = null;
        // Uses the first of the app's external media dirs; below API 21, or when none or a null
        // entry is returned, the external storage root is used instead.
        if (Build.VERSION.SDK_INT >= 21) {
            File[] f = context.getExternalMediaDirs();
            folder = f != null && f.length > 0 ? f[0] : null;
        }
        if (folder == null) {
            // old phones - use general 'external' folder instead
            folder = getExternalStorageFolder();
        }
        return folder;
    }

    /**
     * return a File for the <b>STORAGE</b>, not the <b>phone</b>
     */
    public static File getExternalStorageFolder() {
        File folder = null;
        try {
            // If the lookup throws, the exception is logged and a fixed primary storage path is
            // returned.
            folder = Environment.getExternalStorageDirectory();
        } catch (Exception ex) {
            log.warn("getExternalStorageDirectory: Exception: {}", ex.getMessage());
            folder = new File("/storage/emulated/0");
        }
        return folder;
    }

    public static long getFreeSpace() {
        // Free bytes on the volume holding external storage, not on internal app storage.
        return getExternalStorageFolder().getFreeSpace();
    }

    /**
     * copy 'src' file to 'dst' file
     */
    public static boolean copyFile(File src, File dst) {
        log.debug("copyFile: {} (len:{}) -> {}", src, src.length(), dst);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(src);
            OutputStream outputStream = new FileOutputStream(dst);
            // The inner copyFile closes both streams itself; if the output constructor throws,
            // only the input is open, which is why the catch closes just that one.
            return copyFile(inputStream, outputStream);
        } catch (Exception ex) {
            log.debug("copyFile: Exception: src:{}, dst:{}, {}", src, dst, ex.getMessage());
            closeQuietly(inputStream);
        }
        return false;
    }

    /**
     * copy 'file' contents to a DocumentFile
     */
    public static boolean copyFile(Context context, File file, DocumentFile dst) {
        OutputStream outputStream;
        InputStream inputStream = null;
        try {
            Uri uri = dst.getUri();
            log.debug("copyFile: saving {} (len:{}) to {}", file, file.length(), uri);
            inputStream = new FileInputStream(file);
            // Opened through the ContentResolver, so the target can be a document URI rather than
            // a plain file path.
            outputStream = context.getContentResolver().openOutputStream(uri);
            return copyFile(inputStream, outputStream);
        } catch (Exception ex) {
            log.error("copyFile: Exception: {}", ex.getMessage());
            closeQuietly(inputStream);
        }
        return false;
    }

    /**
     * copy 'file' contents to a user selected file
     */
    public static boolean copyFile(Context context, File file, Uri uri) {
        OutputStream outputStream = null;
        log.debug("copyFile: saving {} (len:{}) to {}", file, file.length(), uri);
        try {
            // Output is opened first here, so the catch closes it when opening the input file
            // fails.
            outputStream = context.getContentResolver().openOutputStream(uri);
            InputStream inputStream = new FileInputStream(file);
            return copyFile(inputStream, outputStream);
        } catch (Exception ex) {
            log.error("onActivityResult: Exception: {}", ex.getMessage());
            closeQuietly(outputStream);
        }
        return false;
    }

    /**
     * perform actual 'copy' from stream<->stream
     */
    public static boolean copyFile(InputStream inputStream, OutputStream outputStream) throws Exception {
        byte[] buffer = new byte[1024];
        int read;
        try {
            // Copies in 1 KB chunks until read signals end of stream.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        } catch (Exception ex) {
            // Both streams are closed before rethrowing, so callers need not close them; on
            // success they are closed below and true is returned.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            throw ex;
        }
        outputStream.close();
        inputStream.close();
        return true;
    }

    /**
     * Accepts null and swallows close errors, so cleanup never hides the exception already being
     * handled.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static String getFileName(String str) {
        if (TextUtils.startsWith(str, "http")) {
            // this is a URL - get the last part of the URL
            int idx = str.lastIndexOf('/');
            if (idx >= 0 && idx < str.length()) {
                str = str.substring(idx + 1);
            }
            idx = str.lastIndexOf('?');
            if (idx >= 0 && idx < str.length()) {
                str = str.substring(0, idx);
            }
            return str;
        } else {
            // local path - return just the file name
            return new File(str).getName();
        }
    }

    public static void shareFile(Context context, String subject, File... files) {
        if (files == null || files.length == 0) {
            log.error("shareFile: no file(s) to send!");
            return;
        }

        // build list of files and uri's
        ArrayList<Uri> uriArr = new ArrayList<Uri>();
        ArrayList<String> fileArr = new ArrayList<String>();
        for (File file : files) {
            log.debug("shareFile: {}", file.getAbsolutePath());
            // Each file must lie under a path the FileProvider serves, or getUriForFile throws.
            Uri contentUri = getUriForFile(context, file);
            uriArr.add(contentUri);
            fileArr.add(file.getAbsolutePath());
        }

        // One file uses ACTION_SEND with a single stream extra, while several use
        // ACTION_SEND_MULTIPLE with a list, as each action expects.
        String action = uriArr.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE;
        Intent shareIntent = new Intent(action);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Prefills a fixed support recipient for apps that read EXTRA_EMAIL.
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        shareIntent.setType("*/*");

        LabeledIntent labeledIntent = null;
        // The extra entry is offered only with an active local hub session; it reopens
        // MainActivity with the EXTRA_UPLOAD_HUB flag and the files' absolute paths instead of
        // content URIs.
        if (HubitatManager.isLoggedIn() && !HubitatManager.getInstance().isCloudMode()) {
            // generate custom intent to 'import back to hub' to existing app
            Intent importIntent = MainActivity.createIntent(context);
            // this will bring up existing instance of app, or create new one
            importIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            importIntent.putExtra("EXTRA_UPLOAD_HUB", true);
            importIntent.putStringArrayListExtra("EXTRA_FILENAME_ARR", fileArr);
            labeledIntent = new LabeledIntent(importIntent, context.getPackageName(), R.string.backup_hub, R.drawable.logo_round);
        }

        if (uriArr.size() == 1) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriArr.get(0));
        } else {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArr);
        }
        // Lets the receiving app read the content URIs; setFlags replaces any flags set on this
        // intent before.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // EXTRA_INITIAL_INTENTS places the labeled import entry alongside the apps that handle
            // the share; if the chooser cannot start, the error is only logged.
            Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.select_target));
            if (labeledIntent != null) {
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{labeledIntent});
            }
            context.startActivity(chooser);
        } catch (Exception ex) {
            log.error("shareFile: Exception: {}", ex.getMessage());
        }
    }
}
