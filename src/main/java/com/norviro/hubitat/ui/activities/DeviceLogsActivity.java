/*
 * Shows and searches either the app's event log or the device log. onResume and the source and
 * level choices call loadLogs(true), which drops the cached entries; typing in the search box
 * calls loadLogs(false), which reuses them. loadLogs cancels any running task, copies the UI state
 * into a LogFilterRequest and runs an AsyncTask. When no entries are cached, the task parses the
 * chosen source into LogItems, then filters them by tag, level and text. onPostExecute caches a
 * fresh parse, passes the matches to the adapter and scrolls to the end; the menu shares the
 * selected log as a file.
 */
package com.norviro.hubitat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.LogsAdapter;
import com.norviro.hubitat.databinding.ActivityDeviceLogsBinding;
import com.norviro.hubitat.logging.EventLogger;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.utils.DebugHelper;
import com.norviro.hubitat.utils.EditTextWatcher;
import com.norviro.hubitat.utils.FileUtils;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.PreferenceUtils;
import com.norviro.hubitat.utils.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLogsActivity extends BaseActivity {
    private static final Logger log = LoggerFactory.getLogger(DeviceLogsActivity.class);
    /**
     * Intent extra that carries search text; parseArguments puts it into the search box.
     */
    public static final String EXTRA_FILTER = "EXTRA_FILTER";

    /**
     * Preference key that holds the search history as a JSON list of strings.
     */
    public static final String PREF_SEARCH_HISTORY = "PREF_SEARCH_HISTORY";
    private ActivityDeviceLogsBinding layout;
    private LogsAdapter adapter;
    /**
     * Parsed entries of the selected source, kept so that typing only refilters them; null means
     * the next load parses the source again.
     */
    private List<LogsAdapter.LogItem> allLogList;
    /**
     * Only the latest task is tracked, and loadLogs cancels it before starting another.
     */
    private AsyncTask<LogFilterRequest, Void, LogFilterResults> loadTask;
    @NonNull
    private FilterOptions selectedOption = FilterOptions.FILTER_EVENT_LOG;
    @NonNull
    private LogLevelFilter selectedLogLevel = LogLevelFilter.LEVEL_DEBUG;
    /**
     * Both parsers are created on first use inside the background task and then reused across
     * loads.
     */
    private SimpleDateFormat sdfDeviceLog;
    private SimpleDateFormat sdfEventLog;

    /**
     * create simple intent to start activity with filter
     * - used by external classes to 'launch' DeviceLogsActivity
     */
    public static Intent createIntent(Context ctx, String filterString) {
        Intent intent = new Intent(ctx, DeviceLogsActivity.class);
        intent.putExtra(EXTRA_FILTER, filterString);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = ActivityDeviceLogsBinding.inflate(getLayoutInflater());
        View view = layout.getRoot();
        setContentView(view);
        setupToolbar(layout.toolbar);

        adapter = new LogsAdapter(getContext());
        layout.recyclerView.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        layout.recyclerView.setLayoutManager(mLayoutManager);

        layout.filterLayout.setOnClickListener(v -> {
            handleLogTypeFilterClicked();
        });

        layout.logLevelLayout.setOnClickListener(v -> handleLogLevelClicked());

        // Every text change refilters the cached list; if nothing is cached yet, the change
        // triggers a parse instead.
        layout.searchEditText.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // use all logs to perform search; no need to reload
                loadLogs(false);
            }
        });

        // A long press offers preset terms and saved history; choosing one sets the text, which
        // fires the watcher above.
        layout.searchEditText.setOnLongClickListener(v -> {
            showSearchOptions();
            return true;
        });

        setTitle(R.string.logs);

        // check for filter
        parseArguments(getIntent());

        // prevent auto show keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void showSearchOptions() {
        // Presets are each inserted at index 0, so they appear in reverse order ahead of the
        // history: "geofence: ", "location", "handleActivity", "websocket", then saved entries
        // from oldest to newest.
        List<String> items = getHistory(PREF_SEARCH_HISTORY);
        // add some options!
        items.add(0, "websocket");
        items.add(0, "handleActivity");
        items.add(0, "location");
        items.add(0, "geofence: ");

        OptionsDialog optionsDialog = new OptionsDialog(this);
        optionsDialog.titleId(R.string.search);
        optionsDialog.choiceList(items);
        optionsDialog.optionListener(position -> {
            if (position < 0) return;
            // The position indexes the same list that was passed to choiceList, presets included.
            String text = items.get(position);
            layout.searchEditText.setText(text);
        });
        optionsDialog.show();
    }

    private List<String> getHistory(String pref) {
        return GsonHelper.stringToList(PreferenceUtils.getPreferenceStr(pref), String.class);
    }

    private void saveHistory(String pref, String text) {
        // maximum list size of 5
        final int maxListSize = 5;
        // Keeps the newest five entries, then moves the text to the end; for example, history [a,
        // b, c] saving b gives [a, c, b], and saving d gives [a, b, c, d].
        List<String> items = getHistory(pref);
        if (items.size() >= maxListSize) {
            items = items.subList(items.size() - maxListSize, items.size());
        }
        // remove and add at end
        items.remove(text);
        items.add(text);
        PreferenceUtils.setPreference(pref, GsonHelper.toJson(items));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen re-reads the log sources, so lines written in the meantime
        // appear.
        loadLogs(true);
    }

    @Override
    protected void refreshUi() {
        layout.filterText.setText(selectedOption.descId);
        layout.logLevelText.setText(selectedLogLevel.desc);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_device_logs, menu);

        MenuItem item = menu.findItem(R.id.action_send_logs);
        item.setOnMenuItemClickListener(menuItem -> {
            // save logs to a file, allow user to share file as 'attachment' (email, etc)
            File logFile;
            // The shared file follows the selected source: the event logger's save file, or a new
            // device-log dump for both device options. Missing or empty files are not shared.
            if (selectedOption == FilterOptions.FILTER_EVENT_LOG) {
                logFile = EventLogger.getInstance().getSaveFile();
            } else {
                logFile = DebugHelper.createDeviceLog();
            }
            if (logFile != null && logFile.length() > 0) {
                FileUtils.shareFile(getContext(), "logs", logFile);
            }
            // Returning false leaves the click unconsumed, so the normal menu handling still runs.
            return false;
        });

        item = menu.findItem(R.id.action_reload_logs);
        item.setOnMenuItemClickListener(menuItem -> {
            // perform fresh load
            loadLogs(true);
            return false;
        });

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseArguments(intent);
    }

    private void parseArguments(Intent intent) {
        // Setting non-empty text fires the search watcher; an empty or missing extra leaves the
        // current search unchanged.
        if (intent == null) return;
        String filter = intent.getStringExtra(EXTRA_FILTER);
        if (TextUtils.notEmpty(filter)) {
            layout.searchEditText.setText(filter);
        }
    }

    private void handleLogTypeFilterClicked() {
        List<String> events = new ArrayList<>();
        List<FilterOptions> optionList = new ArrayList<>();
        // Both lists are filled in enum order, so a dialog position maps straight back to its
        // option, and selectedIndex preselects the current one.
        int selectedIndex = 0;
        FilterOptions[] items = FilterOptions.values();
        for (int index = 0; index < items.length; index++) {
            FilterOptions option = items[index];
            if (selectedOption == option) selectedIndex = index;

            events.add(getString(option.descId));
            optionList.add(option);
        }

        final OptionsDialog optionsDialog = new OptionsDialog(getContext());
        optionsDialog.titleId(R.string.filter_messages);
        optionsDialog.choiceList(events);
        optionsDialog.selectedIndex(selectedIndex);
        optionsDialog.optionListener(position -> {
            if (position < 0) return;
            selectedOption = optionList.get(position);
            // Changing the source forces a parse, because the cache holds entries from the
            // previous source.
            loadLogs(true);
        });
        optionsDialog.show();
    }

    private void handleLogLevelClicked() {
        List<String> events = new ArrayList<>();
        List<LogLevelFilter> optionList = new ArrayList<>();
        int selectedIndex = 0;
        LogLevelFilter[] items = LogLevelFilter.values();
        for (int index = 0; index < items.length; index++) {
            LogLevelFilter level = items[index];
            // Same position mapping as the source dialog, over the log levels in declaration
            // order.
            if (selectedLogLevel == level) selectedIndex = index;

            events.add(level.desc);
            optionList.add(level);
        }

        final OptionsDialog optionsDialog = new OptionsDialog(getContext());
        optionsDialog.titleId(R.string.filter_messages);
        optionsDialog.choiceList(events);
        optionsDialog.selectedIndex(selectedIndex);
        optionsDialog.optionListener(position -> {
            if (position < 0) return;
            selectedLogLevel = optionList.get(position);
            // A level change also forces a fresh load, so the sources are re-read as well as
            // refiltered.
            loadLogs(true);
        });
        optionsDialog.show();
    }

    private void loadLogs(boolean forceReload) {
        cancelLoadTask();

        LogFilterRequest request = new LogFilterRequest();
        // A forced load clears the cache before the request is built, so the task parses the
        // source again.
        if (forceReload) allLogList = null;
        request.logList = allLogList;
        request.selectedOption = selectedOption;
        request.selectedLogLevel = selectedLogLevel;
        // The search text is read here on the main thread, so the background work never touches
        // views.
        request.searchText = layout.searchEditText.getText().toString();

        loadTask = new AsyncTask<LogFilterRequest, Void, LogFilterResults>() {
            @Override
            protected LogFilterResults doInBackground(LogFilterRequest... params) {
                LogFilterRequest request = params[0];
                LogFilterResults results = new LogFilterResults();

                // An empty cache counts as missing, so a source with no usable lines is parsed
                // again on every search change.
                if (request.logList == null || request.logList.size() == 0) {
                    // no logs loaded yet; load now
                    results.allLogList = new ArrayList<>();

                    // Log timestamps carry no year, so every parsed date is given the current one.
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    // get all files
                    if (request.selectedOption != FilterOptions.FILTER_EVENT_LOG) {
                        String[] lines = DebugHelper.getDeviceLog().split("\n");
                        for (String line : lines) {
                            // Cancellation stops parsing early; the partial list still goes
                            // through filtering.
                            if (isCancelled()) break;
                            //06-28 18:02:42.137 E/PlayerPresence: onLeftPlayer
                            if (line.length() < 34) continue;
                            LogsAdapter.LogItem item = new LogsAdapter.LogItem();
                            if (sdfDeviceLog == null)
                                sdfDeviceLog = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);
                            // The pattern ends at seconds, and DateFormat.parse(String) ignores
                            // unparsed trailing text, so the fraction of a second is dropped.
                            String dateStr = line.substring(0, 19);
                            try {
                                item.date = sdfDeviceLog.parse(dateStr);
                                // date is missing year; add current year
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(item.date);
                                cal.set(Calendar.YEAR, currentYear);
                                item.date = cal.getTime();
                            } catch (ParseException e) {
                                // The error is only logged, and the item is still added.
                                log.debug("doInBackground: DEVICE: Bad Date: {}, {}", dateStr, e.getMessage());
                            }
                            // level: D/I/W/E
                            item.level = String.valueOf(line.charAt(31));
                            // class/id
                            String[] temp = line.substring(33).split(": ");
                            // The tag is the text before the first ": ", and the message is only
                            // the second piece; for example, "Tag: a: b" gives the message "a".
                            item.className = temp[0];
                            // message
                            if (temp.length > 1) {
                                item.message = temp[1];
                            }
                            results.allLogList.add(item);
                        }
                    } else {
                        List<String> lines = EventLogger.getInstance().getAllEvents();
                        for (String line : lines) {
                            //08/21 11:55:16	D	HE_D	Z: 367 330
                            String[] temp = line.split("\t");
                            // Event lines are tab-separated into date, level, tag and message.
                            // Lines with fewer than four fields are skipped, and any fields after
                            // the fourth are dropped.
                            if (temp.length < 4) continue;
                            LogsAdapter.LogItem item = new LogsAdapter.LogItem();
                            if (sdfEventLog == null)
                                sdfEventLog = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
                            String dateStr = temp[0];
                            try {
                                item.date = sdfEventLog.parse(dateStr);
                                // date is missing year; add current year
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(item.date);
                                cal.set(Calendar.YEAR, currentYear);
                                item.date = cal.getTime();
                            } catch (ParseException e) {
                                log.debug("doInBackground: EVENT: Bad Date: {}, {}", dateStr, e.getMessage());
                            }
                            // level: D/I/W/E
                            item.level = temp[1];
                            item.className = temp[2];
                            // message
                            item.message = temp[3];
                            results.allLogList.add(item);
                        }
                    }
                    // save results so we don't have to reload logs again
                    request.logList = results.allLogList;
                }

                // now filter list based on type/string/etc
                results.filteredLogList = new ArrayList<>();
                // The search is a case-insensitive substring test; both sides are lower-cased with
                // Locale.US.
                String searchString = request.searchText.toLowerCase(Locale.US);
                for (LogsAdapter.LogItem logItem : request.logList) {
                    if (isCancelled()) break;
                    // filter
                    boolean isMatch = true;
                    // FILTER_DEVICE_LOG keeps only the app's lines, whose tag starts with "HD_";
                    // FILTER_DEVICE_LOG_ALL applies no such check.
                    if (request.selectedOption == FilterOptions.FILTER_DEVICE_LOG) {
                        if (logItem.className == null || !logItem.className.startsWith("HD_")) isMatch = false;
                    }
                    // Levels are cumulative: each setting keeps its own letter and every more
                    // severe one, so LEVEL_WARN keeps W and E. LEVEL_VERBOSE falls to the default
                    // case and keeps every item.
                    if (isMatch) {
                        // check for log level
                        switch (request.selectedLogLevel) {
                            case LEVEL_ERROR:
                                if (!TextUtils.equalsAny(logItem.level, true, "E"))
                                    isMatch = false;
                                break;
                            case LEVEL_WARN:
                                if (!TextUtils.equalsAny(logItem.level, true, "W", "E"))
                                    isMatch = false;
                                break;
                            case LEVEL_INFO:
                                if (!TextUtils.equalsAny(logItem.level, true, "I", "W", "E"))
                                    isMatch = false;
                                break;
                            case LEVEL_DEBUG:
                                if (!TextUtils.equalsAny(logItem.level, true, "D", "I", "W", "E"))
                                    isMatch = false;
                                break;
                            default:
                                // verbose
                        }
                    }
                    // check message
                    if (isMatch && searchString.length() > 0) {
                        // perform search (message)
                        if (logItem.message == null) {
                            // When search text is set, items that have no message never match.
                            isMatch = false;
                        } else {
                            String msg = logItem.message.toLowerCase(Locale.US);
                            if (!msg.contains(searchString)) isMatch = false;
                        }
                    }
                    if (isMatch) {
                        results.filteredLogList.add(logItem);
                    }
                }
                return results;
            }

            @Override
            protected void onPostExecute(LogFilterResults results) {
                // Only a fresh parse sets allLogList on the results, so a refilter leaves the
                // cache as it was.
                if (results.allLogList != null) allLogList = results.allLogList;
                adapter.setLogList(results.filteredLogList);
                refreshUi();
                // scroll to bottom of log
                layout.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                if (!isCancelled()) {
                    layout.resultsText.setText(results.filteredLogList.size() + " results");
                }
            }
        };
        loadTask.execute(request);
    }

    private void cancelLoadTask() {
        // cancel(true) also interrupts the worker thread, and both loops check isCancelled to stop
        // early.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /**
     * Log source choices; descId is the label shown both in the filter row and in the dialog.
     */
    public enum FilterOptions {
        FILTER_EVENT_LOG(R.string.filter_event_log),
        FILTER_DEVICE_LOG(R.string.filter_device_log),
        FILTER_DEVICE_LOG_ALL(R.string.filter_device_log_all);

        public int descId;

        FilterOptions(int descId) {
            this.descId = descId;
        }
    }

    /**
     * The dialog lists levels in declaration order, from most to least severe, and desc is the
     * literal label shown.
     */
    public enum LogLevelFilter {
        LEVEL_ERROR("Error"),
        LEVEL_WARN("Warning"),
        LEVEL_INFO("Info"),
        LEVEL_DEBUG("Debug"),
        LEVEL_VERBOSE("Verbose");

        public String desc;

        LogLevelFilter(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Copy of the UI state handed to the background task; a null or empty logList means the source
     * must be parsed.
     */
    class LogFilterRequest {
        public List<LogsAdapter.LogItem> logList;
        public FilterOptions selectedOption;
        public LogLevelFilter selectedLogLevel;
        public String searchText;
    }

    /**
     * allLogList is set only when the task parsed the source, while filteredLogList always holds
     * the matches.
     */
    class LogFilterResults {
        public List<LogsAdapter.LogItem> filteredLogList;
        public List<LogsAdapter.LogItem> allLogList;
    }
}
