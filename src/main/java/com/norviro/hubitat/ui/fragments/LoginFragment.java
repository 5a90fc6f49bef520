/*
 * Gathers hub connection details (server address, app id, access token and cloud token) and starts
 * the login through HubitatManager. The fields are prefilled from stored settings, and can then be
 * filled by a UPnP scan, by hand in the manual entry panel, or from a long-press list of recent
 * servers. When a hub is found, the scan fills the server field and starts the login itself.
 * login() checks the fields; when the app id or access token is blank, it scrapes them from hub
 * pages fetched through downloadUrl, which asks for hub credentials whenever the hub answers with
 * its login page. The result comes back as event-bus events, which handleLoginResult turns into a
 * failure message or hides the progress spinner; the fragment only receives them between onResume
 * and onPause.
 */
package com.norviro.hubitat.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.core.UPnPDiscovery;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.UPnPDevice;
import com.norviro.hubitat.databinding.DialogLoginHelpBinding;
import com.norviro.hubitat.databinding.FragmentLoginBinding;
import com.norviro.hubitat.logging.EventLogger;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.activities.MainActivity;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.LoginDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DebugHelper;
import com.norviro.hubitat.utils.DeviceUtils;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.FileUtils;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginFragment extends BaseFragment {
    /**
     * Bundle key for the ordinal of manualEntryState, saved across configuration changes.
     */
    private static final String EXTRA_MANUAL_ENTRY_STATE = "EXTRA_MANUAL_ENTRY_STATE";
    private static final Logger log = LoggerFactory.getLogger(LoginFragment.class);

    /**
     * Markers searched for in hub HTML: the text before an access token, before a cloud token, and
     * before an installed-app id.
     */
    public static final String HTML_ACCESS_TOKEN = "?access_token=";
    public static final String HTML_CLOUD_TOKEN = "cloud.hubitat.com/api/";
    public static final String HTML_CONFIGURE = "/installedapp/configure/";
    public static final String EXTRA_IP = "EXTRA_IP";
    public static final String EXTRA_APPID = "EXTRA_APPID";
    public static final String EXTRA_DISCOVERY = "EXTRA_DISCOVERY";
    public static final String EXTRA_TOKEN = "EXTRA_TOKEN";
    public static final String EXTRA_CLOUDTOKEN = "EXTRA_CLOUDTOKEN";
    public static final String TEST_FILENAME = "test-devices.txt";

    /**
     * Preference key for a JSON array of recently used server addresses, kept by login() in use
     * order with the newest last.
     */
    public static final String PREF_RECENT_SERVER_LIST = "PREF_RECENT_SERVER_LIST";

    // true while UPnP discovery is running
    private boolean isDiscovery;
    /**
     * View binding created in onCreateView; every other method reads it, so none of them may run
     * before the view exists.
     */
    private FragmentLoginBinding layout;
    /**
     * Mode of the manual entry panel, cycled by showManualEntry and drawn by refreshUi; it is
     * saved by ordinal, so the enum order matters.
     */
    private ManualEntryState manualEntryState = ManualEntryState.STATE_HIDDEN;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = FragmentLoginBinding.inflate(inflater, container, false);

        // Stored settings are shown first; the saved instance state below overrides them after a
        // rotation so unsaved edits survive.
        String serverIp = HubitatManager.getServerUrl();
        layout.manualEntryInclude.serverEdit.setText(serverIp);
        String appId = HubitatManager.getAppId();
        layout.manualEntryInclude.appIdEdit.setText(appId);

        layout.discoverButton.buttonText.setText(R.string.discover_hub);
        layout.discoverButton.buttonLayout.setOnClickListener(view -> discoverHub());

        layout.manualEntryInclude.manualButton.buttonText.setText(R.string.manual_entry);
        layout.manualEntryInclude.manualButton.buttonLayout.setOnClickListener(view -> showManualEntry());

        String accessToken = HubitatManager.getAccessToken();
        layout.manualEntryInclude.accessTokenEdit.setText(accessToken);
        String cloudToken = HubitatManager.getCloudToken();
        layout.manualEntryInclude.cloudTokenEdit.setText(cloudToken);

        layout.manualEntryInclude.loginButton.buttonText.setText(R.string.login);
        layout.manualEntryInclude.loginButton.buttonLayout.setOnClickListener(view -> login());

        // restore from backup
        layout.restoreButton.buttonText.setText(R.string.restore);
        // Restore from a backup is delegated entirely to DialogHelper, with no callback back into
        // this fragment.
        layout.restoreButton.buttonLayout.setOnClickListener(view -> DialogHelper.showRestoreDialog(getContext(), null));

        layout.loginHelpButton.buttonText.setText(R.string.help);
        layout.loginHelpButton.buttonImage.setImageResource(R.drawable.icon_help);
        layout.loginHelpButton.buttonLayout.setOnClickListener(view -> showLoginHelp());

        // long click shows recently connected locations
        layout.manualEntryInclude.serverEdit.setOnLongClickListener(view -> showRecentServerDialog());

        if (savedInstanceState != null) {
            // restore unsaved changes
            layout.manualEntryInclude.serverEdit.setText(savedInstanceState.getString(EXTRA_IP));
            layout.manualEntryInclude.appIdEdit.setText(savedInstanceState.getString(EXTRA_APPID));
            layout.manualEntryInclude.accessTokenEdit.setText(savedInstanceState.getString(EXTRA_TOKEN));
            layout.manualEntryInclude.cloudTokenEdit.setText(savedInstanceState.getString(EXTRA_CLOUDTOKEN));
            // The int indexes values(), so it only restores the right mode while ManualEntryState
            // keeps its declared order.
            manualEntryState = ManualEntryState.values()[savedInstanceState.getInt(EXTRA_MANUAL_ENTRY_STATE)];
            // discovery callbacks still go to the previous instance, so a running discovery is
            // stopped and this instance starts with discovery idle
            if (savedInstanceState.getBoolean(EXTRA_DISCOVERY)) {
                // isDiscovery is not restored, so this instance starts idle and the discover
                // button can start a fresh scan.
                UPnPDiscovery.stopDiscovery();
            }
        }
        return layout.getRoot();
    }

    /**
     * Each press advances HIDDEN to MANUAL to ADVANCED and back to HIDDEN. For example, one press
     * from HIDDEN shows the server field and login button, and moves focus to the server field so
     * the user can type at once.
     */
    private void showManualEntry() {
        // flip through the manual entry states
        if (manualEntryState == ManualEntryState.STATE_MANUAL) {
            manualEntryState = ManualEntryState.STATE_ADVANCED;
        } else if (manualEntryState == ManualEntryState.STATE_ADVANCED) {
            manualEntryState = ManualEntryState.STATE_HIDDEN;
        } else {
            manualEntryState = ManualEntryState.STATE_MANUAL;
        }
        refreshUi();
        if (manualEntryState == ManualEntryState.STATE_MANUAL) {
            layout.manualEntryInclude.serverEdit.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration pairs with the unregister in onPause; only while registered do onLoginEvent
        // and onDeviceListSyncedEvent receive login results.
        EventBusHelper.register(this);
        refreshUi();
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.hideActionBar();
        }
        // The discover button gets focus on each resume, so it is the default target for key
        // navigation.
        layout.discoverButton.buttonLayout.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
        // Hiding the spinner here also matters for handleLoginResult, which only shows a failure
        // while the spinner is visible; a download callback that arrives after the pause therefore
        // stays silent.
        setLoginProgress(false);
        layout.discoverButton.buttonText.setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // save state in case the screen was rotated
        outState.putString(EXTRA_IP, layout.manualEntryInclude.serverEdit.getText().toString());
        outState.putString(EXTRA_APPID, layout.manualEntryInclude.appIdEdit.getText().toString());
        outState.putString(EXTRA_TOKEN, layout.manualEntryInclude.accessTokenEdit.getText().toString());
        outState.putString(EXTRA_CLOUDTOKEN, layout.manualEntryInclude.cloudTokenEdit.getText().toString());
        outState.putInt(EXTRA_MANUAL_ENTRY_STATE, manualEntryState.ordinal());
        // The running flag is saved so the next instance can stop a scan whose callbacks would
        // still reach this old instance.
        outState.putBoolean(EXTRA_DISCOVERY, isDiscovery);
    }

    @Override
    protected void refreshUi() {
        // Every state sets the same five properties, so switching between states in any order
        // leaves nothing over from the previous state.
        switch (manualEntryState) {
            case STATE_HIDDEN:
                layout.manualEntryInclude.manualEntryLayout.setBackgroundResource(0);
                layout.manualEntryInclude.manualButton.buttonText.setText(R.string.manual_entry);
                layout.manualEntryInclude.serverLayout.setVisibility(View.GONE);
                layout.manualEntryInclude.advancedLayout.setVisibility(View.GONE);
                layout.manualEntryInclude.loginButton.getRoot().setVisibility(View.GONE);
                break;

            case STATE_MANUAL:
                layout.manualEntryInclude.manualEntryLayout.setBackgroundResource(R.drawable.rounded_clear_white);
                layout.manualEntryInclude.manualButton.buttonText.setText(R.string.login_advanced);
                layout.manualEntryInclude.serverLayout.setVisibility(View.VISIBLE);
                layout.manualEntryInclude.advancedLayout.setVisibility(View.GONE);
                layout.manualEntryInclude.loginButton.getRoot().setVisibility(View.VISIBLE);
                break;

            case STATE_ADVANCED:
                layout.manualEntryInclude.manualEntryLayout.setBackgroundResource(R.drawable.rounded_clear_white);
                layout.manualEntryInclude.manualButton.buttonText.setText(R.string.login_hide);
                layout.manualEntryInclude.serverLayout.setVisibility(View.VISIBLE);
                layout.manualEntryInclude.advancedLayout.setVisibility(View.VISIBLE);
                layout.manualEntryInclude.loginButton.getRoot().setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * A second press while a scan runs is ignored. isFoundHolder is a one-element array because
     * the anonymous listener can only capture effectively final locals, and the array lets
     * onResultFound set the flag that onComplete reads.
     */
    private void discoverHub() {
        if (isDiscovery) {
            // already running
            log.debug("discoverHub: already running..");
            return;
        }

        setLoginProgress(true);
        isDiscovery = true;
        boolean[] isFoundHolder = new boolean[]{false};

        UPnPDiscovery.discoverUPnPDevices(new UPnPDiscovery.UpnpListener() {
            @Override
            public void onResultFound(UPnPDevice result) {
                // Results without a URL cannot be checked for a hub, so they are skipped.
                if (result == null || result.url == null) return;

                // make sure the fragment is still attached
                Context context = getContext();
                // The steps below touch the view binding and resources, so they stop once the
                // fragment has lost its context.
                if (!Utils.isContextValid(context)) return;
                // found something
                boolean isHubitat = TextUtils.containsIgnoreCase(result.url.toString(), "hubitat");
                log.debug("discoverHub: found: {}", result.url);

                // This drops results that arrive after the scan was stopped, for example a second
                // hub reported after the first one already started a login.
                if (!isDiscovery) return;

                if (isHubitat) {
                    isFoundHolder[0] = true;

                    // The app id and tokens are cleared so that login() takes the automatic path
                    // for this hub: a blank app id leads to fetchMakerAppId, and then a blank
                    // token leads to scraping the configure page.
                    String ip = result.getHost();
                    log.info("discoverHub: found HUB: {}, {}", ip, result.url);
                    layout.manualEntryInclude.serverEdit.setText(ip);
                    layout.manualEntryInclude.appIdEdit.setText(null);
                    layout.manualEntryInclude.accessTokenEdit.setText(null);
                    layout.manualEntryInclude.cloudTokenEdit.setText(null);
                    // notify user hub was found
                    String message = getString(R.string.hub_found, ip);
                    UiUtils.showSnackbar(getActivity(), message, false);
                    // stop discovery - HUB found!
                    stopDiscovery();
                    // The login runs after stopDiscovery, so the spinner hidden by stopDiscovery
                    // is shown again by login() or by one of its download steps.
                    login();
                }
            }

            @Override
            public void onComplete(boolean isError) {
                log.debug("UPNP:onComplete: isError:{}", isError);
                // This also runs after a hub was already found and discovery stopped, so the stop
                // steps run only while discovery is still marked as running.
                if (isDiscovery) stopDiscovery();
                Context context = getContext();
                if (!Utils.isContextValid(context)) return;
                // With no hub found, the manual panel opens so the user can type an address, and
                // the snackbar tells an error apart from an empty scan.
                if (!isFoundHolder[0]) {
                    manualEntryState = ManualEntryState.STATE_MANUAL;
                    refreshUi();
                    if (isError) {
                        UiUtils.showSnackbar(getActivity(), R.string.upnp_error, true);
                    } else {
                        UiUtils.showSnackbar(getActivity(), R.string.hub_not_found, true);
                    }
                }
            }

            // Clearing isDiscovery makes any late onResultFound call return early, and makes
            // onComplete skip a second stop.
            private void stopDiscovery() {
                UPnPDiscovery.stopDiscovery();
                isDiscovery = false;
                setLoginProgress(false);
                refreshUi();
            }

        });
    }

    /**
     * show the last 3 recent server addresses
     */
    private boolean showRecentServerDialog() {
        // The return value serves as the long-click result: true consumes the press only when
        // there was a list to show.
        List<String> recentServerList = getRecentServerList();
        if (recentServerList.size() > 0) {
            new OptionsDialog(getContext())
                    .titleId(R.string.recent_servers)
                    .choiceList(recentServerList)
                    .optionListener(which -> {
                        // A negative choice index is treated as no selection and leaves the field
                        // unchanged.
                        if (which >= 0) {
                            String server = recentServerList.get(which);
                            layout.manualEntryInclude.serverEdit.setText(server);
                        }
                    })
                    .show();
        }
        return recentServerList.size() > 0;
    }

    private List<String> getRecentServerList() {
        // Decodes the JSON array that login() stores; the caller adds to and removes from the
        // returned list.
        String recentServerListStr = PreferenceUtils.getPreferenceStr(PREF_RECENT_SERVER_LIST);
        return GsonHelper.stringToList(recentServerListStr, String.class);
    }

    private void showLoginHelp() {
        // The help dialog's feedback link builds a device log, takes the event logger's save file,
        // and shares both files through FileUtils.
        AlertDialog dialog = AppDialog.createDialog(getContext(), null);
        DialogLoginHelpBinding binding = DialogLoginHelpBinding.inflate(LayoutInflater.from(getContext()));
        dialog.setView(binding.getRoot());
        AppDialog.setupTitle(dialog, binding.titleLayout, R.string.login_help, R.drawable.icon_help, null);
        binding.sendFeedbackText.setOnClickListener(view -> {
            Context context = getContext();
            // This check skips building and sharing the logs when the fragment has lost its
            // context before the link is tapped.
            if (!Utils.isContextValid(context)) return;
            File mainLogFile = DebugHelper.createDeviceLog();
            File allDevicesFile = EventLogger.getInstance().getSaveFile();
            FileUtils.shareFile(getContext(), "Hubitat Dashboard Support", mainLogFile, allDevicesFile);
        });
        AppDialog.showDialog(dialog);
    }

    /**
     * start with API calls
     */
    private void login() {
        // Reads all four fields each time, so a re-entry from fetchMakerAppId sees the app id that
        // was just filled in.
        String serverUrl = layout.manualEntryInclude.serverEdit.getText().toString();
        String appId = layout.manualEntryInclude.appIdEdit.getText().toString();
        String accessToken = layout.manualEntryInclude.accessTokenEdit.getText().toString();
        String cloudToken = layout.manualEntryInclude.cloudTokenEdit.getText().toString();
        // hide keyboard if it's visible
        DeviceUtils.hideKeyboard(getView());

        // A blank server is only accepted when the app id, access token and cloud token are all
        // given. For example, server "", app id "12", token "abc" and cloud token "" shows
        // invalid_server.
        if (TextUtils.isEmpty(serverUrl)) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(cloudToken)) {
                // no local server info found; assume cloud information is expected
                UiUtils.showSnackbar(getActivity(), R.string.invalid_server, true);
                return;
            }
        }

        if (TextUtils.notEmpty(appId)) {
            // if AppId is passed in then it must be a number
            try {
                // A non-blank app id must be an int. For example, "12" passes, while "12a" or a
                // value beyond int range shows invalid_app_id.
                Integer.parseInt(appId);
            } catch (Exception e) {
                UiUtils.showSnackbar(getActivity(), R.string.invalid_app_id, true);
                return;
            }
        }

        if (TextUtils.notEmpty(serverUrl)) {
            // move this server to the end of the recent server list (keep last 3)
            List<String> recentServerList = getRecentServerList();
            // The address moves to the end. For example, with the list [a, b, c], logging in to a
            // gives [b, c, a] before the list is trimmed to three entries.
            recentServerList.remove(serverUrl);
            recentServerList.add(serverUrl);
            TextUtils.trimList(recentServerList, 3);
            PreferenceUtils.setPreference(PREF_RECENT_SERVER_LIST, GsonHelper.toJson(recentServerList));

            if (TextUtils.equals(serverUrl, "0.0.0.0")) {
                // load test devices from file
                loginTest();
                return;
            }

            if (TextUtils.isEmpty(appId)) {
                // if no app id specified fetch it automatically (will call login() again if AppId was found)
                setLoginProgress(true);
                // The spinner stays on while fetchMakerAppId runs, so a scrape failure reported
                // through handleLoginResult is shown to the user.
                fetchMakerAppId(serverUrl);
                return;
            }

            if (TextUtils.isEmpty(accessToken)) {
                // find access token by downloading the configure screen
                setLoginProgress(true);
                // Fetches the configure page of the given app and scrapes both tokens from it; a
                // null response simply leaves both tokens unset.
                downloadUrl(serverUrl, "installedapp/configure/json/" + appId, null, html -> {
                    Context context = getContext();
                    if (!Utils.isContextValid(context)) return;
                    String foundAccessToken = null;
                    String foundCloudToken = null;
                    if (html != null) {
                        foundAccessToken = fetchAccessToken(html);
                        foundCloudToken = fetchCloudToken(html);
                    }
                    // A missing access token stops the login with a dialog, while a missing cloud
                    // token is stored as null and does not block the login.
                    if (TextUtils.isEmpty(foundAccessToken)) {
                        setLoginProgress(false);
                        log.error("login: TOKEN_NOT_FOUND: {}", html);
                        String errMsg = getString(R.string.access_token_not_found_desc, serverUrl);
                        new AppDialog(getContext()).titleId(R.string.access_token_not_found).message(errMsg).show();
                    } else {
                        // These settings are stored before HubitatManager.login(), which reads the
                        // stored values; its result arrives later as a bus event.
                        HubitatManager.setServerUrl(serverUrl);
                        HubitatManager.setAppId(appId);
                        HubitatManager.setAccessToken(foundAccessToken);
                        HubitatManager.setCloudToken(foundCloudToken);
                        HubitatManager.getInstance().login();
                    }
                });
                return;
            }
        }

        // all the data has been collected, login!
        setLoginProgress(true);
        // This point is reached with a server and both app id and access token filled, or with no
        // server but app id, access token and cloud token all filled.
        HubitatManager.setServerUrl(serverUrl);
        HubitatManager.setAppId(appId);
        HubitatManager.setAccessToken(accessToken);
        HubitatManager.setCloudToken(cloudToken);
        HubitatManager.getInstance().login();
    }

    /**
     * The page is cut just before the first "Maker API", and the id is the text between the last
     * configure marker and the next double quote. For example, in ...configure/57">Maker API the
     * result is "57". On success, login() runs again with the app id field now filled.
     */
    private void fetchMakerAppId(String serverUrl) {
        String url = "installedapp/list";
        downloadUrl(serverUrl, url, null, html -> {
            // try to parse html: the app id is the last configure link before "Maker API"
            int makerApiPos = TextUtils.indexOf(html, "Maker API");
            if (makerApiPos > 0) {
                // Cutting at "Maker API" makes lastIndexOf find the link nearest before that
                // label, not some configure link further down the page.
                html = html.substring(0, makerApiPos);
                String patternStr = HTML_CONFIGURE;
                int pos2 = html.lastIndexOf(patternStr);
                if (pos2 > 0) {
                    // found
                    pos2 += patternStr.length();
                    int pos3 = html.indexOf('\"', pos2);
                    if (pos3 > 0) {
                        String apiCode = html.substring(pos2, pos3);
                        log.debug("onResponse: APP ID:{}", apiCode);
                        if (TextUtils.notEmpty(apiCode)) {
                            layout.manualEntryInclude.appIdEdit.setText(apiCode);
                            // re-execute login() with app id now set
                            setLoginProgress(false);
                            login();
                            return;
                        }
                    } else {
                        log.error("fetchMakerAppId: endPos not found: {}", html);
                    }
                } else {
                    log.error("fetchMakerAppId: '{}' not found: {}", patternStr, html);
                }
            } else {
                log.error("fetchMakerAppId: 'Maker API' not found: {}", html);
            }
            // Any parse failure ends here; because login() turned the spinner on before the fetch,
            // the failure message is shown.
            handleLoginResult(false, "Maker API not found!");
        });
    }

    /**
     * check request, if login is required, prompt for username/password
     * once username/password is provided the request is retried with the login form
     */
    private void downloadUrl(String serverUrl, String url, RequestBody postBody, NetworkUtils.DownloadStringListener listener) {
        // With a form body, the request goes to the hub's login page with loginRedirect naming the
        // target path, so the target page is returned after signing in.
        String fullUrl;
        if (postBody != null) {
            fullUrl = NetworkUtils.fixUrl(serverUrl) + "login?loginRedirect=" + url;
        } else {
            fullUrl = NetworkUtils.fixUrl(serverUrl) + url;
        }
        NetworkUtils.downloadUrlToString(fullUrl, null, postBody, response -> {
            Context context = getContext();
            if (!Utils.isContextValid(context)) return;

            // A response titled Login means the hub requires credentials. The dialog is prefilled
            // with stored values, and the request is retried with a form post; wrong credentials
            // return the login page again, so the dialog keeps reappearing until the user signs in
            // or leaves a field empty.
            if (TextUtils.containsIgnoreCase(response, "<title>Login</title>")) {
                log.debug("downloadUrl: login required");
                String username = HubitatManager.getHubUsername();
                String password = HubitatManager.getHubPassword();
                new LoginDialog(context)
                        .titleId(R.string.hubitat_login)
                        .iconId(R.drawable.icon_hubitat)
                        .defaultUsername(username)
                        .defaultPassword(password)
                        .loginListener((username1, password1) -> {
                            if (TextUtils.notEmpty(username1) && TextUtils.notEmpty(password1)) {
                                log.debug("downloadUrl: logging in with: {}", username1);
                                // login required
                                HubitatManager.setHubUsername(username1);
                                RequestBody requestBody =
                                        new FormBody.Builder()
                                                .add("username", username1)
                                                .add("password", password1)
                                                .add("submit", "Login").build();
                                // try again with login request
                                downloadUrl(serverUrl, url, requestBody, listener);
                            } else {
                                // An empty username or password ends the attempt as a failure,
                                // without another request.
                                handleLoginResult(false, "Login Required!");
                            }
                        })
                        .show();
            } else {
                // Any response other than a login page, null included, goes straight to the
                // caller's listener.
                listener.onDownloadComplete(response);
            }
        });
    }

    /**
     * The token is the text after the marker up to the next single quote. For example,
     * "...?access_token=abc123'..." gives "abc123". The result is null when the marker or the
     * closing quote is missing.
     */
    public static String fetchAccessToken(String html) {
        // try to parse html
        // pattern: ?access_token=<token>'
        int pos1 = TextUtils.indexOf(html, HTML_ACCESS_TOKEN);
        String accessToken = null;
        if (pos1 > 0) {
            // found access token - pull out token
            pos1 += HTML_ACCESS_TOKEN.length();
            int pos2 = html.indexOf('\'', pos1);
            if (pos2 > 0) {
                accessToken = html.substring(pos1, pos2);
            }
        }

        if (accessToken == null) {
            log.warn("fetchAccessToken: token not found: {}", html);
        } else {
            log.debug("fetchAccessToken: GOT token: {}", TextUtils.obfuscate(accessToken));
        }
        return accessToken;
    }

    /**
     * The token is the path segment after the marker, up to the next slash. For example, the
     * marker followed by "xyz/apps/5" gives "xyz", and the result is null when there is no slash
     * after the marker.
     */
    public static String fetchCloudToken(String html) {
        // pattern: cloud.hubitat.com/api/<token>/...
        int pos1 = TextUtils.indexOf(html, HTML_CLOUD_TOKEN);
        String cloudToken = null;
        if (pos1 > 0) {
            // found cloud token - pull out token
            pos1 += HTML_CLOUD_TOKEN.length();
            int pos2 = html.indexOf("/", pos1);
            if (pos2 > 0) {
                cloudToken = html.substring(pos1, pos2);
            }
        }

        if (cloudToken == null) {
            log.warn("fetchCloudToken: token not found: {}", html);
        } else {
            log.debug("fetchCloudToken: GOT token: {}", TextUtils.obfuscate(cloudToken));
        }
        return cloudToken;
    }

    /**
     * Test mode is set before the import; if the asset can't be opened or imported, the user stays
     * on this screen with an error message, and otherwise the main screen opens.
     */
    private void loginTest() {
        HubitatManager.getInstance().setTestMode();
        try {
            // load test devices from assets file
            InputStream is = getContext().getAssets().open(LoginFragment.TEST_FILENAME);
            DashboardConfig.getInstance().importFromStream(is);
            UiUtils.showSnackbar(getActivity(), "-- Test Mode --", false);
        } catch (Exception e) {
            log.error("loginTest: test file not found: {}", e.getMessage());
            UiUtils.showSnackbar(getActivity(), "Error: " + e.getMessage(), true);
            return;
        }
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) return;
        mainActivity.showMainScreen();
    }

    /**
     * A failure is only reported while the spinner is visible, which means an attempt started by
     * this screen is still pending. A null message becomes empty so the format string still fills.
     * Success does nothing here except hide the spinner.
     */
    private void handleLoginResult(boolean success, String errMsg) {
        refreshUi();
        if (!success && layout.logoLayout.loginProgressBar.getVisibility() == View.VISIBLE) {
            log.warn("handleLoginResult: {}", errMsg);
            if (errMsg == null) errMsg = "";
            UiUtils.showSnackbar(getActivity(), getString(R.string.login_failure, errMsg), true);
        }
        setLoginProgress(false);
    }

    /**
     * The logo and spinner swap places; the spinner's visibility also serves as the in-progress
     * marker that handleLoginResult reads.
     */
    private void setLoginProgress(boolean enabled) {
        layout.logoLayout.logoView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        layout.logoLayout.loginProgressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    // --------------------------------------------------------------------------------------------
    // Events
    // --------------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(HubitatEvents.LoginEvent evt) {
        // The event is serialized to JSON only when debug logging is on, which spares the
        // conversion otherwise.
        if (log.isDebugEnabled()) log.debug("onLoginEvent: {}", GsonHelper.toJson(evt));

        // don't close screen on failure
        handleLoginResult(evt.isSuccess, evt.getErrorMessage());
    }

    /**
     * An errorMsgId of 0 means the device list synced, so only a non-zero id is reported as a
     * failure.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListSyncedEvent(HubitatEvents.DeviceListSyncedEvent evt) {
        if (log.isDebugEnabled()) log.debug("onDeviceListSyncedEvent: {}", GsonHelper.toJson(evt));

        // don't close screen on failure
        handleLoginResult(evt.errorMsgId == 0, evt.getErrorMessage());
    }

    /**
     * The declared order is saved and restored by ordinal and is also the order that
     * showManualEntry cycles through.
     */
    private enum ManualEntryState {STATE_HIDDEN, STATE_MANUAL, STATE_ADVANCED}
}
