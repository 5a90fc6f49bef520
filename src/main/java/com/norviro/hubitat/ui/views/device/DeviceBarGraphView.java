package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.HubitatDeviceEvent;
import com.norviro.hubitat.databinding.IncludeDevicePollenBinding;
import com.norviro.hubitat.databinding.LayoutDeviceBargraphBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A custom view to display a bar graph of device activity
 */
public class DeviceBarGraphView extends DeviceTextView {
    private static final Logger log = LoggerFactory.getLogger(DeviceBarGraphView.class);

    private LayoutDeviceBargraphBinding customLayout;

    // maximum number of graph items to display:
    // since each item requires at least 1 column, trim the list if colSpan==1 AND items > MAX_ITEMS_SINGLE
    private static final int MAX_ITEMS_SINGLE = 5;

    private static final int MAX_ITEMS_DOUBLE = 10;

    /**
     * A list of {@link BarGraphItem}
     */
    private static final String KEY_GRAPH_ITEMS = "hd-graphItems";

    /**
     * last time graph was fetched
     */
    private static final String KEY_GRAPH_REFRESH = "hd-graphRefresh";

    private static final int MESSAGE_FETCH_ITEMS = 4002;

    // refresh once per minute
    private static final long REFRESH_TIME_MS = TimeUnit.SECONDS.toMillis(60);

    private String activityKey;

    public DeviceBarGraphView(Context context) {
        super(context);
    }

    public DeviceBarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceBarGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        hideIcon = true;
        customLayout = LayoutDeviceBargraphBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    @Override
    public void setDevice(HubitatDevice device) {
        super.setDevice(device);

        List<BarGraphItem> graphItems = GsonHelper.stringToList(device.getAttributeStr(KEY_GRAPH_ITEMS), BarGraphItem.class);

        // trim the list if it's too long
        if (getColSpan() == 1 && graphItems.size() > MAX_ITEMS_SINGLE) {
            graphItems = graphItems.subList(graphItems.size() - MAX_ITEMS_SINGLE, graphItems.size());
        }
        customLayout.mainLayout.removeAllViews();
        for (BarGraphItem graphItem : graphItems) {
            addGraphItem(graphItem);
        }

        // fetch data (if needed)
        switch (deviceType) {
            case TYPE_POWER_METER:
                activityKey = "power";
                break;
        }

        if (activityKey != null) {
            scheduleGraphRefresh();
        }

    }

    /**
     * refresh activity event based on device type
     *
     * @return true if refresh is scheduled, false if skipped
     */
    public boolean scheduleGraphRefresh() {
        long lastRefreshMs = device.getAttributeLong(KEY_GRAPH_REFRESH, 0);
        long nowMs = System.currentTimeMillis();
        long elapsedMs = (nowMs - lastRefreshMs);
        // The last fetch time is stored on the device, so views sharing a device share the
        // throttle. With no stored time, elapsed is huge and the first call fetches.
        boolean isScheduled = elapsedMs > REFRESH_TIME_MS;

        // only refresh if enough time has passed since last check
        if (isScheduled) {
            log.debug("scheduleRefresh: elapsed:{}, refreshMs:{}", elapsedMs, REFRESH_TIME_MS);
            fetchActivity();
            device.setAttribute(KEY_GRAPH_REFRESH, nowMs);
        }

        // always store next refresh time in case another instance of this object should be refreshed
        sendEmptyMessageDelayed(MESSAGE_FETCH_ITEMS, REFRESH_TIME_MS);
        return isScheduled;
    }

    @Override
    protected boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        // Returns true only for this view's fetch message.
        switch (msg.what) {
            case MESSAGE_FETCH_ITEMS:
                scheduleGraphRefresh();
                return true;
        }
        return false;
    }

    //region custom methods

    /**
     * fetch device events from server
     */
    private void fetchActivity() {
        String deviceId = device.getRealDeviceId();
        // can't fetch events for virtual devices
        if (TextUtils.startsWith(deviceId, "ID_")) return;
        // fetch events
        HubitatManager.getInstance().fetchDeviceEvents(deviceId, (baseEvent) -> {
            if (baseEvent instanceof HubitatEvents.DeviceEventsLoadedEvent) {
                HubitatEvents.DeviceEventsLoadedEvent event = (HubitatEvents.DeviceEventsLoadedEvent) baseEvent;
                if (event.isSuccess && event.events != null) {
                    List<String> activityList = new ArrayList<>();
                    // extract all activity events
                    for (HubitatDeviceEvent de : event.events) {
                        // Event names match case-insensitively.
                        if (TextUtils.equalsIgnoreCase(de.name, activityKey))
                            activityList.add(de.value);
                    }
                    handleActivityResults(activityKey, activityList);
                }
            }
        });
    }

    private void handleActivityResults(String event, List<String> activityList) {
        if (activityList.size() == 0) return;

        // limit numbers of items we care about
        if (activityList.size() > MAX_ITEMS_DOUBLE) {
            activityList = activityList.subList(0, MAX_ITEMS_DOUBLE);
        }
        List<BarGraphItem> graphItems = new ArrayList<>();
        switch (event) {
            case "power":
                List<Float> values = new ArrayList<>();
                Float min = null;
                Float max = null;

                for (String str : activityList) {
                    try {
                        float value = Float.parseFloat(str);
                        if (min == null || min > value) {
                            min = value;
                        }
                        if (max == null || max < value) {
                            max = value;
                        }
                        values.add(value);
                    } catch (NumberFormatException ignored) {
                    }
                }

                log.debug("handleActivityResults: MIN:{}, MAX:{}, total:{}", min, max, activityList.size());
                // Walks the values in reverse, so bars appear in the opposite order from the event
                // list. Entries that failed to parse are absent, although the log total counts
                // them.
                for (int index = values.size() - 1; index >= 0; index--) {
                    float value = values.get(index);
                    BarGraphItem graphItem = new BarGraphItem();
                    // Example: with min 10 and max 60, a value of 35 gives 0.5, which is
                    // power_color_3. When every value is equal the range is 0, so all bars are
                    // empty. min and max are non-null here because values is non-empty.
                    graphItem.percentFilled = normalize(value, max, min);
                    if (graphItem.percentFilled >= 0.8) {
                        graphItem.color = getColor(R.color.power_color_5);
                    } else if (graphItem.percentFilled >= 0.6) {
                        graphItem.color = getColor(R.color.power_color_4);
                    } else if (graphItem.percentFilled >= 0.4) {
                        graphItem.color = getColor(R.color.power_color_3);
                    } else if (graphItem.percentFilled >= 0.2) {
                        graphItem.color = getColor(R.color.power_color_2);
                    } else {
                        graphItem.color = getColor(R.color.power_color_1);
                    }
                    graphItems.add(graphItem);
                }
                break;
        }

        // on main thread: store graph items and refresh views
        Utils.runOnMainThread(() -> {
            device.setAttribute(KEY_GRAPH_ITEMS, GsonHelper.toJson(graphItems));
            // Rebuilds the bars from the stored items. The scheduleGraphRefresh call inside
            // setDevice does not refetch because the refresh time was just stored.
            setDevice(device);
        });
    }

    /**
     * Add graph item bar (special logic to scale graph at bottom of view)
     */
    private void addGraphItem(final BarGraphItem item) {
        // Inflated with no parent, so layout params are usually null and are created below.
        IncludeDevicePollenBinding pollenBinding = IncludeDevicePollenBinding.inflate(LayoutInflater.from(getContext()), null, false);
        pollenBinding.countAboveText.setText(item.above);
        pollenBinding.dayText.setText(item.below);
        pollenBinding.graphView.setBackgroundColor(item.color);

        // enforce weight to 1 since root layout is LinearLayout
        RelativeLayout root = pollenBinding.getRoot();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // Width 0 with weight 1 makes every bar share the row equally. The 2 px right margin
        // separates bars.
        lp.weight = 1;
        lp.width = 0;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.rightMargin = 2;
        root.setLayoutParams(lp);
        customLayout.mainLayout.addView(root);

        int outlineHeight = pollenBinding.graphOutline.getHeight();
        // may not be measured yet: wait until after
        if (outlineHeight == 0) {
            UiUtils.runOnceAfterMeasured(pollenBinding.graphOutline, () ->
                    setGraphHeight(pollenBinding, item.percentFilled));
        } else {
            setGraphHeight(pollenBinding, item.percentFilled);
        }
    }

    /**
     * animate graph bar from 0 to percentage of total available height in outline bar
     */
    private void setGraphHeight(IncludeDevicePollenBinding pollenBinding, float percentFilled) {
        // calculate percentage of outline height we should fill
        int graphHeight = (int) (percentFilled * pollenBinding.graphOutline.getHeight());
        UiUtils.expand(pollenBinding.graphView, 400, graphHeight, null);
    }


    private float normalize(float value, float maxValue, float minValue) {
        float range = maxValue - minValue;
        if (range == 0) return 0;
        return (value - minValue) / range;
    }

    public static class BarGraphItem {
        public String above;
        public String below;
        public float percentFilled;
        public int color;
    }
    //endregion
}
