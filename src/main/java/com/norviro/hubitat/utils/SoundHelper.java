/*
 * Plays device sounds and spoken text, and runs the dialog where a user picks a device's sound.
 * Playback requests are posted to one handler, so the shared MediaPlayer is driven from that
 * handler one request at a time. A request is either text after the TTS prefix, a bundled asset,
 * or a URI; http and https URIs are downloaded once into the cache directory and replayed from
 * there. The picker keeps the chosen value in a one-element array shared by its callbacks, fills
 * its list through searchForSounds, and saves through DashboardConfig only on OK, reset or a valid
 * custom URL.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norviro.hubitat.MainApplication;
import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.SoundAdapter;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.DialogSoundPickerBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to play media or TTS
 */
public class SoundHelper {
    private static final Logger log = LoggerFactory.getLogger(SoundHelper.class);

    /**
     * volatile pairs with the double-checked lock in getInstance so another thread never sees a
     * partly constructed instance.
     */
    private static volatile SoundHelper instance;

    private SoundHelper() {

    }

    /**
     * The outer check skips the lock once the instance exists; the inner one, under the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static SoundHelper getInstance() {
        if (instance == null) {
            synchronized (SoundHelper.class) {
                if (instance == null) {
                    instance = new SoundHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Created lazily by initialize and never replaced, so all posted playback runs in the order it
     * was requested.
     */
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private TextToSpeech tts;
    /**
     * True only between a successful setDataSource and the next reset; guards the stop and
     * isPlaying calls against a player with no source.
     */
    private boolean isMediaReady;
    /**
     * Set by the engine's init callback; while false, TTS requests are skipped.
     */
    private boolean isTTSReady;
    public static final String FILE_ANDROID_ASSET = "file:///android_asset/";
    public static final String TTS_PREFIX = "TTS: ";
    public static final String SPEAK_CUSTOM_TEXT = "<SPEAK CUSTOM TEXT>";
    /**
     * Static, so a search started from any picker can cancel one still running from an earlier
     * call.
     */
    private static AsyncTask<String, Void, List<String>> searchTask;

    /**
     * Runs on every playSound but creates the handler and player only the first time.
     */
    private void initialize() {
        if (handler == null) {
            handler = Utils.createHandler(getClass().getSimpleName());
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    /**
     * default on/off sounds for a device
     */
    public void playSound(HubitatDevice device) {
        // Looks up the sound configured for the device's current on or off state; an empty result
        // plays nothing.
        DashboardConfig config = DashboardConfig.getInstance();
        DeviceType deviceType = config.getDeviceType(device);
        String sound = config.getDeviceSound(device, device.isDeviceOn(deviceType));
        playSound(sound);
    }

    public void playSound(String url) {
        // Null or empty input returns before the handler or player is created.
        if (TextUtils.isEmpty(url)) return;
        initialize();
        // Posting to the handler queues requests so each one finishes its download, prepare and
        // start before the next begins.
        handler.post(() -> {
            playSoundInternal(url);
        });
    }

    private void playSoundInternal(String url) {
        Context ctx = MainApplication.getContext();
        // if this is a TTS based sound - then process with TTS and return
        if (TextUtils.startsWith(url, TTS_PREFIX)) {
            playTTS(ctx, url);
            return;
        }

        // local or remote URI
        final Uri uri = Uri.parse(url);
        // Computed for every non-TTS request; asset URLs pass through unchanged, while remote ones
        // are downloaded here synchronously, holding up the handler until the download ends.
        Uri cacheUri = cacheSound(uri);

        try {
            // The player must be back in the idle state before setDataSource, so it is reset
            // before every sound.
            if (isMediaReady && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            // Cleared until a new source is set, so if setDataSource fails the completion callback
            // and the next request do not call stop or isPlaying on a sourceless player.
            isMediaReady = false;
            if (TextUtils.startsWith(url, FILE_ANDROID_ASSET)) {
                String asset = url.substring(22);
                log.debug("playSoundInternal: asset: {} <- {}", asset, url);
                AssetFileDescriptor afd = ctx.getAssets().openFd(asset);
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The player is done with the data source call, so the descriptor can be closed now.
                    afd.close();
                }
            } else {
                // Non-asset sources use the cached file URI when the download worked, otherwise
                // the original URI.
                mediaPlayer.setDataSource(ctx, cacheUri);
            }
            isMediaReady = true;
            // The callback's work is posted back to the handler so it cannot interleave with a
            // newer request; it returns early if that request already reset the player or started
            // playing.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> handler.post(() -> {
                if (!isMediaReady || mediaPlayer.isPlaying()) return;
                log.debug("playSoundInternal: done {}", cacheUri);
                mediaPlayer.stop();
                mediaPlayer.reset();
                isMediaReady = false;
            }));
            log.trace("playSoundInternal: preparing {}", url);
            // prepare is synchronous; for a remote URI that could not be cached it waits while the
            // stream buffers.
            mediaPlayer.prepare();
            log.trace("playSoundInternal: playing {}", cacheUri);
            mediaPlayer.start();
        } catch (Exception e) {
            log.error("playSoundInternal: Exception: {}, {}", cacheUri, e.getMessage());
            log.error("playSoundInternal", e);
        }
    }

    /**
     * The first call only starts the engine and returns; the init callback marks it ready and
     * calls playTTS again with the same text, so that first request is still spoken. If init
     * fails, tts stays set but never becomes ready, so later TTS requests do nothing.
     */
    private void playTTS(Context ctx, String url) {
        if (tts == null) {
            tts = new TextToSpeech(ctx, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    log.trace("playTTS: init: READY");
                    isTTSReady = true;
                    playTTS(ctx, url);
                } else {
                    log.error("playTTS: ERROR: {}", status);
                }
            });
            return;
        }

        if (isTTSReady) {
            log.trace("playTTS: {}", url);
            String text = url.substring(TTS_PREFIX.length());
            // QUEUE_FLUSH drops any speech still in progress so the newest text is heard at once.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * if this is a remote MP3: download and save locally
     */
    private Uri cacheSound(Uri srcUri) {
        // Any scheme starting with "http", so https as well, is downloaded; file and asset URIs
        // are returned untouched.
        String scheme = srcUri.getScheme();
        if (!TextUtils.startsWith(scheme, "http")) {
            // local file; no caching required
            return srcUri;
        }

        Context ctx = MainApplication.getContext();
        // Named by the URI's hashCode, so the same URL maps to the same cache file and a later
        // play finds it without downloading.
        String localFilename = srcUri.hashCode() + ".mp3";
        File checkFile = new File(ctx.getCacheDir(), localFilename);
        if (checkFile.exists()) {
            log.debug("cacheSound: using cached version: {}, {}", checkFile, srcUri);
            return Uri.fromFile(checkFile);
        }

        log.debug("cacheSound: downloading: {}", srcUri);
        boolean result = NetworkUtils.downloadUrlToFile(srcUri.toString(), checkFile, null);
        // return local version when completed
        // if something went wrong - always default to remote
        return result ? Uri.fromFile(checkFile) : srcUri;
    }

    /**
     * Dialog shown to allow user to pick a sound that is applied to devices
     *
     * @param context       context used to show the dialog
     * @param device        device that is being modified
     * @param applyChangeTo which devices the chosen sound is applied to
     * @param listener      called when dialog is dismissed
     */
    public static void showSoundPickerDialog(
            final Context context,
            final HubitatDevice device,
            final DialogHelper.ApplyChangeTo applyChangeTo,
            final @Nullable AppDialog.AppDialogListener listener) {
        // Returns without showing anything when the context cannot host a dialog.
        if (!Utils.isContextValid(context)) return;
        final DashboardConfig config = DashboardConfig.getInstance();
        AlertDialog dialog = AppDialog.createDialog(context, listener);
        final DialogSoundPickerBinding dialogLayout = DialogSoundPickerBinding.inflate(LayoutInflater.from(context), null, false);
        dialog.setView(dialogLayout.getRoot());

        final DeviceType deviceType = config.getDeviceType(device);
        // One-element array so the lambdas below can replace the selection; it starts at the
        // device's current sound for its on or off state.
        final String[] resultValue = {config.getDeviceSound(device, device.isDeviceOn(deviceType))};

        // title area
        AppDialog.setupTitle(dialog, dialogLayout.titleLayout, applyChangeTo.getDesc(context, device.getName(), deviceType),
                R.drawable.device_chime_on, listener);

        // ok/cancel buttons
        AppDialog.setupButtons(dialog, dialogLayout.buttonsLayout, R.string.ok, R.string.cancel, ok -> {
            // Only OK saves the selection and reports the dismissal with true; cancel neither
            // saves nor calls the listener here.
            if (ok) {
                config.setDeviceSound(resultValue[0], device, deviceType, applyChangeTo);
                if (listener != null) listener.onDialogDismissed(true);
            }
        });

        dialogLayout.resetButton.buttonText.setText(R.string.reset);
        dialogLayout.resetButton.buttonLayout.setOnClickListener(v -> {
            dialog.dismiss();
            // Saves null as the sound for the devices applyChangeTo selects, then reports the
            // dialog dismissed.
            config.setDeviceSound(null, device, deviceType, applyChangeTo);
            if (listener != null) listener.onDialogDismissed(true);
        });

        dialogLayout.urlButton.buttonText.setText(R.string.custom_url);
        dialogLayout.urlButton.buttonLayout.setOnClickListener(v -> {
            // The picker closes before the URL prompt opens; it reopens only if the prompt is
            // submitted empty.
            dialog.dismiss();
            new InputDialog(context)
                    .titleId(R.string.sound_url)
                    .messageId(R.string.sound_url_desc)
                    .iconId(R.drawable.device_chime_on)
                    .inputListener(new InputDialog.TextInputListener() {
                        @Override
                        public void onSubmit(String text) {
                            if (TextUtils.notEmpty(text)) {
                                try {
                                    // validate URL
                                    new URL(text);
                                    config.setDeviceSound(text, device, deviceType, applyChangeTo);
                                } catch (Exception ignored) {
                                    UiUtils.showSnackbar(context, R.string.invalid_url, true);
                                }
                                // Reached for valid and invalid URLs alike, so the listener is
                                // told of the dismissal either way.
                                if (listener != null) listener.onDialogDismissed(true);
                            } else {
                                // text empty, relaunch sound picker dialog
                                showSoundPickerDialog(context, device, applyChangeTo, listener);
                            }
                        }
                    }).show();
        });

        final SoundAdapter soundAdapter = new SoundAdapter(context);
        dialogLayout.searchEdit.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new search; searchForSounds cancels a still-running one,
                // and the background step waits before querying.
                String searchFor = s.toString();
                // Reads resultValue[0] at the time of the keystroke, so the list highlights
                // whatever was last picked.
                searchForSounds(context, searchFor, resultValue[0], dialogLayout.resultsText, dialogLayout.recyclerView);
            }
        });
        dialogLayout.recyclerView.setHasFixedSize(true);
        dialogLayout.recyclerView.addItemDecoration(new EqualSpaceItemDecoration(4));
        dialogLayout.recyclerView.setItemAnimator(null);
        dialogLayout.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        dialogLayout.recyclerView.setAdapter(soundAdapter);

        soundAdapter.setListener((soundUrl) -> {
            // if TTS - ask for value
            if (TextUtils.startsWith(soundUrl, SoundHelper.TTS_PREFIX)) {
                // Strips the prefix to get the spoken text, so "TTS: Hello" gives "Hello"; the
                // custom-text placeholder becomes an empty default instead.
                String ttsValue = soundUrl.substring(TTS_PREFIX.length());
                if (TextUtils.equals(ttsValue, SPEAK_CUSTOM_TEXT)) {
                    ttsValue = "";
                }
                new InputDialog(context)
                        .titleId(R.string.tts_title)
                        .messageId(R.string.tts_title_desc)
                        .defaultValue(ttsValue)
                        .iconId(R.drawable.icon_talk)
                        .inputListener(new InputDialog.TextInputListener() {
                            @Override
                            public void onSubmit(String text) {
                                // add TTS prefix again
                                String soundUrl = TTS_PREFIX + text;
                                // Updated only on submit, so dismissing the text prompt keeps the
                                // previous choice.
                                resultValue[0] = soundUrl;
                                // play sound for feedback
                                getInstance().playSound(soundUrl);
                                // update adapter
                                searchForSounds(context, "", soundUrl, dialogLayout.resultsText, dialogLayout.recyclerView);
                            }
                        }).show();
                // Stops here so the raw TTS list entry is never stored as the selection itself.
                return;
            }

            // Any other entry is selected and previewed at once, but it is saved only when OK is
            // pressed.
            resultValue[0] = soundUrl;
            // play sound for feedback
            getInstance().playSound(soundUrl);
        });

        // The dialog is shown first and the list fills in when the initial search below completes.
        AppDialog.showDialog(dialog, AppDialog.DialogSize.FULL_SCREEN);

        // initial load of results
        searchForSounds(context, "", resultValue[0], dialogLayout.resultsText, dialogLayout.recyclerView);
    }

    public static void searchForSounds(
            final Context context,
            final String searchFor,
            final String currentValue,
            final TextView resultsText,
            final RecyclerView recyclerView) {

        // Only a task still running is cancelled; a finished one needs nothing, and its list is
        // replaced when the new search posts.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel previous search
            searchTask.cancel(true);
        }

        searchTask = new AsyncTask<String, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(String... strings) {
                List<String> urls = new ArrayList<>();
                // Trimmed, so a query of only spaces takes the local-list path and skips the
                // delay.
                String query = strings[0].trim();
                if (query.length() > 0) {
                    // sleep a little to allow user to finish typing
                    Utils.sleep(500);
                }
                // bail if cancelled
                if (isCancelled()) return urls;

                if (query.length() > 0) {
                    // The query is URL-encoded so spaces and symbols survive, e.g. "door bell" is
                    // sent as door%20bell.
                    String url = "http://soundbible.com/suggest.php?q=" + Uri.encode(query) + "&x=0&y=0";
                    String results = NetworkUtils.downloadUrlToString(url, null);
                    // A failed download returns an empty list, shown as zero results.
                    if (results == null) return urls;

                    int currentIndex = 0;
                    while (!isCancelled()) {
                        int findIndex = results.indexOf("http://soundbible.com/mp3/", currentIndex);
                        if (findIndex < 0) {
                            // couldn't find next entry;
                            return urls;
                        }
                        currentIndex = results.indexOf("\"", findIndex);
                        if (currentIndex < 0) return urls;
                        String soundUrl = results.substring(findIndex, currentIndex);
                        urls.add(soundUrl);
                    }
                    return urls;
                } else {
                    // check for current device sound
                    if (TextUtils.notEmpty(currentValue)) {
                        urls.add(currentValue);
                    }
                    if (!TextUtils.startsWith(currentValue, TTS_PREFIX)) {
                        urls.add(TTS_PREFIX + SPEAK_CUSTOM_TEXT);
                    }
                    // get local assets and add to list
                    try {
                        // Lists the "sounds" folder of the app's assets; a read error is logged
                        // and the entries gathered so far are returned.
                        String[] files = context.getAssets().list("sounds");
                        if (files == null) return urls;
                        Arrays.sort(files);
                        for (String filename : files) {
                            // Built with the same prefix playSoundInternal strips, so these
                            // entries are played from the assets.
                            String url = FILE_ANDROID_ASSET + "sounds/" + filename;
                            // make sure we don't re-add currentValue
                            if (!TextUtils.equals(currentValue, url)) {
                                urls.add(url);
                            }
                        }
                    } catch (IOException e) {
                        log.debug("doInBackground: IOException: {}", e.getMessage());
                    }
                }
                return urls;
            }

            @Override
            protected void onPostExecute(List<String> soundUrls) {
                // Drops the result when the task was cancelled or the context is no longer valid,
                // so a superseded search does not touch the views.
                if (isCancelled() || !Utils.isContextValid(context)) return;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Also returns without change if the list no longer uses a SoundAdapter.
                if (!(adapter instanceof SoundAdapter)) return;

                SoundAdapter soundAdapter = (SoundAdapter) adapter;
                // show results text
                resultsText.setText(context.getString(R.string.search_results, soundUrls.size()));
                soundAdapter.setSelectedValue(currentValue);
                soundAdapter.setUrlList(soundUrls);
            }
        };
        // execute uses AsyncTask's default serial executor, so a new search starts only after the
        // previous task has returned.
        searchTask.execute(searchFor);
    }
}
