/*
 * Checks whether a newer app build exists and reports the outcome. Play Store installs scrape the
 * store's app page for the listed version; they only log the comparison or show a failure
 * snackbar. Other installs download a version text file into the app's files directory, parse its
 * first release block into an UpdateBuildInfo, and post an UpdateCheckEvent on the event bus. Both
 * paths compare versions with isNewVersion, and results arrive through download callbacks rather
 * than return values.
 */
package com.norviro.hubitat.manager;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.DeviceEvents;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateManager {
    private static final Logger log = LoggerFactory.getLogger(UpdateManager.class);

    /**
     * check for new app version
     * 1) check if installed from the Play Store
     *      -check Google Play for new version
     *      -use Update URL if not from Play Store
     */
    public void checkForUpdates(final Context context) {
        // check if app was installed from the PlayStore
        // - if so, check for new version in Google Play store
        boolean isGooglePlay = Utils.isInstalledFromAppStore(context);
        log.debug("checkForUpdates: isGooglePlay:{}, \"{}\"", isGooglePlay, "https://updates.example/hubitat-dashboard/version-beta.txt");
        // Play Store installs never reach the update-file download below.
        if (isGooglePlay) {
            checkForUpdatesGoogle(context);
            return;
        }

        // make sure we have an update URL
        if (TextUtils.isEmpty("https://updates.example/hubitat-dashboard/version-beta.txt")
                || TextUtils.equalsIgnoreCase("https://updates.example/hubitat-dashboard/version-beta.txt", "null")) {
            log.warn("checkForUpdates: update URL is empty");
            EventBusHelper.post(new DeviceEvents.UpdateCheckEvent(false, null).addError("Update service not configured"));
            return;
        }

        UiUtils.showSnackbar(context, R.string.checking_for_updates, false);

        // The same file is overwritten on each check; parseVersionFile reads it back once the
        // download reports done.
        final File file = new File(context.getFilesDir(), "version.txt");
        NetworkUtils.downloadUrlToFile("https://updates.example/hubitat-dashboard/version-beta.txt", file, (contentLength, bytesDownloaded, done) -> {
            // A finished download with a positive length is parsed and a negative length is
            // reported as a failure. A finished download of zero length posts nothing.
            if (done && contentLength > 0) {
                // parse update file
                parseVersionFile(file);
            } else if (done && contentLength < 0) {
                EventBusHelper.post(new DeviceEvents.UpdateCheckEvent(false, null).addError("Update failed!"));
            }
        });
    }

    private void checkForUpdatesGoogle(final Context context) {
        // request latest version from Google Play store
        UiUtils.showSnackbar(context, R.string.checking_for_updates_google, false);

        // hl=en requests the English page, because the parse below searches for the English label
        // "Current Version".
        String storeUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en";
        Map<String, String> headers = new HashMap<>();
        // A desktop browser user agent is sent so the store returns the HTML page that contains
        // the version markup.
        headers.put("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");

        NetworkUtils.downloadUrlToString(storeUrl, headers, null, googleUrl -> {
            boolean isUpdated = false;
            String googleVersion = null;
            if (googleUrl != null) {
                // look for "Current Version"
                // find next IQ1z0d tag and extract the version
                int idx1 = googleUrl.indexOf("Current Version");
                // Only a match past index 0 counts, so a label at the very start of the page is
                // treated as not found.
                if (idx1 > 0) {
                    idx1 = googleUrl.indexOf("\"IQ1z0d\"><span class=\"htlgb\">", idx1);
                    if (idx1 > 0) {
                        // Skips past the 29-character marker searched above, so idx1 points at the
                        // first character of the version string, which runs up to the next '<'.
                        idx1 += 29;
                        int idx2 = googleUrl.indexOf('<', idx1);
                        if (idx2 > 0) {
                            googleVersion = googleUrl.substring(idx1, idx2);
                            String appVersion = DeviceUtils.getAppVersionName();
                            isUpdated = isNewVersion(appVersion, googleVersion);
                            log.debug("checkForUpdatesGoogle: isUpdated:{}, app:{}, curr:{}", isUpdated, appVersion, googleVersion);
                            // On success the method returns here and skips the failure snackbar;
                            // the comparison result is only logged.
                            return;
                        }
                    }
                }
            }

            // if we got here then we couldn't find version(s)
            // - display failed message
            log.warn("checkForUpdatesGoogle: update check failed! len:{}", TextUtils.length(googleUrl));
            // Reached when the download is null or any of the markers is missing.
            UiUtils.showSnackbar(context, R.string.update_check_failed, false);
        });

    }

    /**
     * Line prefixes recognised in the version file. Each field takes the text after its prefix,
     * e.g. "VERSION: 1.2.3" gives "1.2.3".
     */
    public static final String BUILD_VERSION = "VERSION: ";
    public static final String BUILD_LINK = "LINK: ";
    public static final String BUILD_DATE = "DATE: ";
    public static final String BUILD_RELEASE_NOTES = "RELEASE NOTES:";

    private void parseVersionFile(File file) {
        if (file == null || !file.exists()) {
            log.warn("parseVersionFile: file doesn't exist! {}", file);
            // A missing file is reported as not updated, with no error message attached.
            EventBusHelper.post(new DeviceEvents.UpdateCheckEvent(false, null));
            return;
        }

        UpdateBuildInfo updateBuildInfo = new UpdateBuildInfo();

        try {
            // version.txt format:
            // VERSION: 1.2.3
            // LINK: https://downloads.example
            // RELEASE NOTES:
            // a
            // b
            // c
            boolean foundRelease = false;
            // foundRelease marks the first VERSION line. foundNotes marks the RELEASE NOTES
            // header, after which unprefixed lines are collected as notes.
            boolean foundNotes = false;
            InputStream inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // Lines are trimmed before matching, so indented prefixes still match and notes lose
            // their indentation. Only the first release block is read: a second VERSION line, or a
            // blank line after the first VERSION, stops the loop. LINK and DATE are checked before
            // the notes branch, so such a line among the notes sets that field instead of joining
            // the notes.
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith(BUILD_VERSION)) {
                    // VERSION
                    if (!foundRelease) {
                        // first version found?
                        updateBuildInfo.version = line.substring(BUILD_VERSION.length());
                        foundRelease = true;
                    } else {
                        // another VERSION starts an older release
                        break;
                    }
                } else if (line.startsWith(BUILD_LINK)) {
                    // LINK
                    updateBuildInfo.url = line.substring(BUILD_LINK.length());
                } else if (line.startsWith(BUILD_DATE)) {
                    // DATE
                    updateBuildInfo.date = line.substring(BUILD_DATE.length());
                } else if (line.isEmpty() && foundRelease) {
                    // empty line after VERSION is the end of that release
                    break;
                } else if (line.startsWith(BUILD_RELEASE_NOTES)) {
                    // RELEASE NOTES
                    foundNotes = true;
                } else if (foundNotes) {
                    // Notes are joined with newlines and get no trailing newline, so the lines a,
                    // b and then a blank give "a\nb".
                    if (updateBuildInfo.releaseNotes == null) {
                        // first line of release notes
                        updateBuildInfo.releaseNotes = "";
                    } else {
                        updateBuildInfo.releaseNotes += '\n';
                    }
                    updateBuildInfo.releaseNotes += line;
                }
            }
            inputStream.close();
            bufferedReader.close();
        } catch (Exception ex) {
            // After a read error the partly filled info is still compared below; a null version
            // counts as not newer.
            log.error("parseVersionFile: Exception:{}", ex.getMessage());
        }

        String appVersion = DeviceUtils.getAppVersionName();
        // Only a strictly newer version posts a positive event carrying the parsed info. Equal,
        // older or unparsable versions post a negative event.
        if (isNewVersion(appVersion, updateBuildInfo.version)) {
            log.debug("parseVersionFile: UPDATE AVAILABLE: {} (current:{})", GsonHelper.toJson(updateBuildInfo), appVersion);
            EventBusHelper.post(new DeviceEvents.UpdateCheckEvent(true, updateBuildInfo));
        } else {
            log.debug("parseVersionFile: UP TO DATE: {} (current:{})", GsonHelper.toJson(updateBuildInfo), appVersion);
            EventBusHelper.post(new DeviceEvents.UpdateCheckEvent(false, null));
        }
    }

    /**
     * return true if versionNew is newer that versionCurr
     */
    private boolean isNewVersion(String versionCurr, String versionNew) {
        // Empty or identical version strings are never newer.
        if (TextUtils.isEmpty(versionCurr) || TextUtils.isEmpty(versionNew)) return false;
        if (TextUtils.equals(versionCurr, versionNew)) return false;
        String[] partsCurr = versionCurr.split("\\.");
        String[] partsNew = versionNew.split("\\.");
        // Parts are compared left to right as integers, and the first difference decides: "1.2" vs
        // "1.10" compares 2 with 10 and returns true. A part that is not a number is logged and
        // skipped, and comparison moves on to the next part. When the current version has more
        // parts and the shared parts are equal, as in "1.2.1" vs "1.2", the result is false.
        for (int i = 0; i < partsCurr.length; i++) {
            String strCurr = partsCurr[i];
            if (i >= partsNew.length) return false;
            String strNew = partsNew[i];
            try {
                int intCurr = Integer.parseInt(strCurr);
                int intNew = Integer.parseInt(strNew);
                if (intCurr > intNew) {
                    return false;
                } else if (intCurr < intNew) {
                    return true;
                }
            } catch (Exception ex) {
                log.debug("isNewVersion: unable to convert to number: {} or {}", strCurr, strNew);
            }
        }

        // Extra numeric parts above zero in the new version make it newer.
        for (int i = partsCurr.length; i < partsNew.length; i++) {
            // With all shared parts equal, "1.2" vs "1.2.0" stays false because "0" has no nonzero
            // digit, while "1.2" vs "1.2.1" returns true.
            if (partsNew[i].matches("\\d*[1-9]\\d*")) return true;
        }
        return false;
    }

    /**
     * Holds one parsed release block; any field absent from the file stays null. releaseNotes
     * appears as release_notes when the info is logged as JSON.
     */
    public static class UpdateBuildInfo {
        public String date;
        public String url;
        public String version;

        @SerializedName("release_notes")
        public String releaseNotes;
    }
}
