/*
 * Shows a tile of upcoming games scraped from a web page whose URL is embedded in the device's
 * "schedule" attribute. setDevice renders the JSON list stored under VKEY_SCHEDULE_ITEMS. When the
 * URL it extracts differs from prevUrl, setDevice queues MESSAGE_FETCH_SCHEDULE, and handleMessage
 * then runs fetchData. fetchData parses the page's table rows with Jsoup, replaces the stored
 * list, saves the device and posts a DeviceUpdatedEvent. prevUrl is the state the two sides share:
 * setDevice writes it and fetchData reads it.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.GameTimeScheduleAdapter;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.GameTimeScheduleItem;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutRecyclerviewBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceGameTimeScheduleView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceGameTimeScheduleView.class);
    // virtual device attribute to store list of upcoming events
    private static final String VKEY_SCHEDULE_ITEMS = "hd-scheduleItems";

    private LayoutRecyclerviewBinding customLayout;
    /**
     * The adapter is created in init and receives the stored list on each setDevice.
     */
    private GameTimeScheduleAdapter adapter;

    public DeviceGameTimeScheduleView(final Context context) {
        super(context);
    }

    public DeviceGameTimeScheduleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceGameTimeScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        hideIcon = true;

        customLayout = LayoutRecyclerviewBinding.inflate(LayoutInflater.from(getContext()), this, true);
        adapter = new GameTimeScheduleAdapter(getContext());
        customLayout.recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        customLayout.recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setDevice(HubitatDevice device) {
        super.setDevice(device);
        adjustContentToLabel(customLayout.recyclerView);

        // Whatever list the last successful fetch stored is shown at once, before any new fetch
        // completes.
        List<GameTimeScheduleItem> schedule = GsonHelper.stringToList(device.getAttributeStr(VKEY_SCHEDULE_ITEMS), GameTimeScheduleItem.class);
        adapter.setItems(schedule);
        // show empty text
        boolean isEmpty = schedule.size() == 0;
        customLayout.emptyTextView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        layout.deviceImageView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (isEmpty) {
            customLayout.emptyTextView.setText(R.string.no_upcoming_events);
            layout.deviceImageView.setImageResource(R.drawable.device_sports);
        }

        // fetch external text
        String newUrl = UiUtils.getUrlInText(device.getAttributeStr("schedule"));
        log.debug("setDevice: schedule:{}", newUrl);
        // prevUrl starts as null, so the first setDevice with a URL triggers a fetch. Later calls
        // with the same schedule text send nothing, so a redraw does not refetch the page.
        if (!TextUtils.equals(prevUrl, newUrl)) {
            prevUrl = newUrl;
            // new url; fetch data
            sendEmptyMessage(MESSAGE_FETCH_SCHEDULE);
        }
    }

    // url to use to fetch schedule
    private String prevUrl;
    /**
     * The message code routes the fetch through handleMessage instead of running it directly
     * inside setDevice.
     */
    private static final int MESSAGE_FETCH_SCHEDULE = 201;

    @Override
    protected boolean handleMessage(Message msg) {
        // The base class handles its own messages first; this code only marks the schedule message
        // as handled.
        boolean isHandled = super.handleMessage(msg);
        if (msg.what == MESSAGE_FETCH_SCHEDULE) {
            fetchData();
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    protected boolean fetchData() {
        // get website contents
        List<GameTimeScheduleItem> scheduleItems = new ArrayList<>();

        // prevUrl is the URL extracted by the most recent setDevice that changed it.
        log.debug("fetchData: {}", prevUrl);
        try {
            Document doc = Jsoup.connect(prevUrl).get();
            // find each "<tr>" in all parent tables
            Elements elements = doc.select("table>tbody>tr");
            for (Element elem : elements) {
                // expect 3+ children
                // date   vs/@Team     time
                // 10/11  <a><img/></a>Chicago Bears  1:00 PM EST
                Elements children = elem.children();
                // Rows with fewer than three cells, such as header or spacer rows, are logged and
                // skipped.
                if (children.size() < 3) {
                    log.debug("fetchData: too few children:{}", children.text());
                    continue;
                }
                GameTimeScheduleItem item = new GameTimeScheduleItem();
                item.date = children.get(0).text();
                Element teamElem = children.get(1);
                String teamText = teamElem.text();
                // A team cell that starts with "vs " marks a home game.
                item.isHome = TextUtils.startsWith(teamText, "vs ");
                int teamPos = TextUtils.indexOf(teamText, ' ');
                // The name is the text after the first space, so "vs Chicago Bears" gives "Chicago
                // Bears". Text with no space, or with a leading space, leaves teamName unset.
                if (teamPos > 0) {
                    item.teamName = teamText.substring(teamPos + 1);
                }
                // get team image url
                Elements teamChildren = teamElem.children();
                // The image URL is the src attribute of the team cell's first child element, when
                // the cell has one.
                if (teamChildren.size() >= 1) {
                    item.teamUrl = teamChildren.get(0).attr("src");
                }
                item.time = children.get(2).text();

                log.debug("fetchData: {}, HOME:{}", GsonHelper.toJson(item), teamText);
                scheduleItems.add(item);
            }
        } catch (Exception ex) {
            // Any connection or parse failure returns before anything is written, so the stored
            // schedule and the tile stay as they were.
            log.error("fetchData: Exception:{}", ex.getMessage());
            // keep the previously stored schedule
            return false;
        }

        // store as string
        device.setAttribute(VKEY_SCHEDULE_ITEMS, GsonHelper.toJson(scheduleItems));
        // On success the parsed list replaces the stored one, even if it is empty.
        HubitatManager.getInstance().saveDevice(device);

        // notify listeners
        EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
        // The posted event lets listeners redraw this device with the newly stored list.
        return true;
    }

    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup layout, AppDialog.AppDialogListener listener) {
        Context context = getContext();
        // hide title
        boolean hideTitle = device.getAttributeBoolean("hd-hideTitle", false);
        // The toggle saves and posts an update immediately, the same way the other device tiles
        // do.
        new SettingToggleView().labelId(R.string.hide_title).isEnabled(hideTitle).iconId(R.drawable.icon_height).toggleListener(enabled -> {
            device.setAttribute("hd-hideTitle", enabled);
            HubitatManager.getInstance().saveDevice(device);
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
        }).add(layout);
    }

    /**
     * Outside fullscreen the tile takes every touch itself; in fullscreen the list receives them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // only intercept touch when not in fullscreen
        return displayMode != DisplayMode.MODE_FULLSCREEN;
    }
}
