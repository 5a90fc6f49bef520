/*
 * Displays the history items held by HubitatManager in a list and reloads them on every resume and
 * whenever a HistoryListUpdated event arrives. The event-bus subscription lives only between
 * onResume and onPause, so updates are received only while the screen is in the foreground. Each
 * load hands the list to the adapter, updates the empty-state view from the adapter's count, then
 * scrolls to the last row after a delay. Tapping a row opens a popup with that item as
 * pretty-printed JSON.
 */
package com.norviro.hubitat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.HistoryAdapter;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HistoryItem;
import com.norviro.hubitat.databinding.ActivityHistoryBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryActivity extends BaseActivity {
    private static final Logger log = LoggerFactory.getLogger(HistoryActivity.class);

    public static Intent createIntent(Context context) {
        return new Intent(context, HistoryActivity.class);
    }

    private HistoryAdapter adapter;
    private ActivityHistoryBinding layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = ActivityHistoryBinding.inflate(getLayoutInflater());
        setContentView(layout.getRoot());
        setupToolbar(layout.appBarLayout.toolbar);

        adapter = new HistoryAdapter(getContext(), this::handleEventClicked);
        layout.recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Anchors the content to the bottom of the view, so a short list sits next to the last row
        // that loadEvents scrolls to.
        layoutManager.setStackFromEnd(true);
        layout.recyclerView.setLayoutManager(layoutManager);
        setTitle(R.string.recent_history);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here must stay paired with the unregister in onPause.
        EventBusHelper.register(this);
        loadEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }

    private void loadEvents() {
        List<HistoryItem> historyList = HubitatManager.getInstance().getHistoryList();
        adapter.setHistoryList(historyList);
        // refreshUi reads adapter.getItemCount, so it has to run after setHistoryList.
        refreshUi();
        // scroll to last item after a short delay
        Utils.runOnMainThreadDelayed(() -> {
            // Targets the last index; for 10 items that is position 9.
            layout.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }, 500);
    }

    @Override
    protected void refreshUi() {
        boolean emptyState = adapter.getItemCount() == 0;
        layout.emptyLayout.getRoot().setVisibility(emptyState ? View.VISIBLE : View.GONE);
        if (emptyState) {
            layout.emptyLayout.titleText.setText(R.string.no_events);
        }
    }

    private void handleEventClicked(HistoryItem item) {
        // The level check skips building the JSON string when debug logging is off.
        if (log.isDebugEnabled()) log.debug("handleEventClicked: {}", GsonHelper.toJson(item));
        // A separate pretty-printing Gson gives the popup indented output, while the log line
        // above uses GsonHelper.toJson as it is.
        Gson gson = GsonHelper.gsonBuilder().setPrettyPrinting().create();
        UiUtils.showPopupDialog(getContext(), gson.toJson(item));
    }

    /**
     * MAIN delivery runs loadEvents on the UI thread, which it needs because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryListUpdated(HubitatEvents.HistoryListUpdated event) {
        loadEvents();
    }
}
