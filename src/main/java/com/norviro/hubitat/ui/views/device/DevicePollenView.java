/*
 * Shows a pollen forecast tile. fetchData downloads an extended forecast and a current forecast
 * for the device's zip code. It copies the current forecast's triggers into the first two extended
 * periods and stores the result as a JSON attribute on the device. setDevice parses that attribute
 * back; with at least three periods it fills up to five period slots through setupPollenGraph, and
 * otherwise it shows the device image with a connecting-attempt message. Each slot shows a label,
 * the index number, a level color, a plant-type icon and a bar whose height grows in after layout.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.PollenResponse;
import com.norviro.hubitat.databinding.IncludeDevicePollenBinding;
import com.norviro.hubitat.databinding.LayoutDevicePollenBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePollenView extends DeviceView {

	/**
	 * Device attribute holding the zip code; fetchData does nothing without it.
	 */
	public static final String KEY_ZIP_CODE = "zipCode";
	/**
	 * Device attribute holding the forecast JSON that fetchData writes and setDevice parses.
	 */
	private static final String KEY_POLLEN_EXTENDED = "pollenExtended";
	/**
	 * Device attribute with the attempt number shown while no usable forecast is stored; it is
	 * read with a default of 1 and cleared once the extended download succeeds.
	 */
	private static final String KEY_POLLEN_REFRESH_COUNT = "POLLEN_REFRESH_COUNT";

	/**
	 * Lower bounds of levels 2 to 5, used by setupPollenGraph to pick the bar color; anything
	 * below 2.5 is level 1.
	 */
	private static final double POLLEN_LEVEL_2 = 2.5;
	private static final double POLLEN_LEVEL_3 = 4.9;
	private static final double POLLEN_LEVEL_4 = 7.3;
	private static final double POLLEN_LEVEL_5 = 9.7;

	public DevicePollenView(Context context) {
		super(context);
	}

	public DevicePollenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DevicePollenView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Hides the default device icon and inflates the pollen layout into this view, so customLayout
	 * exists before setDevice uses it.
	 */
	@Override
	protected void init() {
		super.init();
		hideIcon = true;
		customLayout = LayoutDevicePollenBinding.inflate(LayoutInflater.from(getContext()), this, true);
	}

	//region UI overrides

	@Override
	public void setDevice(HubitatDevice device) {
		super.setDevice(device);

		// A missing or unparseable attribute leaves pollenExtended null, which falls into the
		// no-data branch below.
		PollenResponse pollenExtended = GsonHelper.fromJson(device.getAttributeStr(KEY_POLLEN_EXTENDED), PollenResponse.class);
		// Fewer than three periods counts as no data, so the loop below can rely on periods 0 to 2
		// being present.
		boolean showNoData = pollenExtended == null || pollenExtended.location == null || pollenExtended.location.periods == null || pollenExtended.location.periods.size() < 3;
		customLayout.pollenLayout.setVisibility(showNoData ? GONE : VISIBLE);
		layout.deviceImageView.setVisibility(showNoData ? VISIBLE : GONE);
		layout.statusTextView.setVisibility(showNoData ? VISIBLE : GONE);

		if (showNoData) {
			layout.deviceImageView.setImageResource(R.drawable.device_pollen);
			int refreshCount = device.getAttributeInt(KEY_POLLEN_REFRESH_COUNT, 1);
			layout.statusTextView.setText(getString(R.string.connecting_attempt, refreshCount));
			return;
		}

		// add pollen info
		IncludeDevicePollenBinding[] layouts = new IncludeDevicePollenBinding[]{ //
				customLayout.button1, //
				customLayout.button2, //
				customLayout.button3, //
				customLayout.button4, //
				customLayout.button5
		};
		// With one column only slots 0 to 2 are shown; wider tiles show all five, and a slot past
		// the end of the period list gets a null period and is hidden by setupPollenGraph.
		for (int a = 0; a < layouts.length; a++) {
			// only show the first 3 periods unless spanning more than one column
			boolean showDay = getColSpan() > 1 || a <= 2;
			IncludeDevicePollenBinding pollenLayout = layouts[a];
			pollenLayout.getRoot().setVisibility(showDay ? VISIBLE : GONE);
			if (!showDay) continue;
			//
			PollenResponse.PollenPeriod period = a < pollenExtended.location.periods.size() ? pollenExtended.location.periods.get(a) : null;
			setupPollenGraph(pollenLayout, period);
		}
	}

	//endregion

	//region Utils

	private LayoutDevicePollenBinding customLayout;

	//
	// Graph levels
	// 1. 0.0 - 2.5 = dark green
	// 2. 2.5 - 4.9 = light green
	// 3. 4.9 - 7.3 = yellow
	// 4. 7.3 - 9.7 = orange
	// 5. >= 9.7 = red
	//
	private void setupPollenGraph(IncludeDevicePollenBinding layout, PollenResponse.PollenPeriod pollenPeriod) {
		// A null period hides the whole slot, even though setDevice has just made it visible.
		if (pollenPeriod == null) {
			layout.getRoot().setVisibility(View.GONE);
			return;
		}
		//
		Float index = pollenPeriod.index;

		// display period type or day of week
		String type = pollenPeriod.type != null ? pollenPeriod.type : sdf.format(pollenPeriod.period);
		// Wider tiles let the label wrap to two lines.
		layout.dayText.setMaxLines(getColSpan() > 1 ? 2 : 1);
		layout.dayText.setText(type);

		// display level
		String level = decimalFormat.format(index);
		// low values leave little room inside the graph, so show the number above it
		boolean displayAbove = index < 8;
		// For example, an index of 6.3 is written above the bar, while 8.0 or more is written
		// inside it.
		layout.countAboveText.setVisibility(displayAbove ? View.VISIBLE : View.GONE);
		layout.countInsideText.setVisibility(displayAbove ? View.GONE : View.VISIBLE);
		if (displayAbove) {
			layout.countAboveText.setText(level);
		} else {
			layout.countInsideText.setText(level);
		}

		// display level color
		int color;
		// Checks run from the highest threshold down, so the first match wins; for example, 5.0
		// fails 9.7 and 7.3 but passes 4.9, giving the level 3 color.
		if (index >= POLLEN_LEVEL_5)
			color = Color.parseColor("#C84D22");
		else if (index >= POLLEN_LEVEL_4)
			color = Color.parseColor("#D68838");
		else if (index >= POLLEN_LEVEL_3)
			color = Color.parseColor("#EDC743");
		else if (index >= POLLEN_LEVEL_2)
			color = Color.parseColor("#98C03B");
		else
			color = Color.parseColor("#2C6431");

		layout.graphView.setBackgroundColor(color);

		//
		if (pollenPeriod.triggers != null && pollenPeriod.triggers.size() > 0) {
			// Distinct plant types, each new one inserted at the front, so the last new type met
			// in the triggers ends up first.
			List<String> allPlantType = new ArrayList<>();
			for (PollenResponse.PollenTrigger trigger : pollenPeriod.triggers) {
				if (!allPlantType.contains(trigger.plantType)) allPlantType.add(0, trigger.plantType);
			}
			//
			ImageView[] images = new ImageView[]{layout.pollen1Image};
			for (int a = 0; a < images.length; a++) {
				ImageView iconView = images[a];
				if (a >= allPlantType.size()) {
					// nothing to show
					iconView.setVisibility(View.GONE);
				} else {
					String plantType = allPlantType.get(a);
					int image = 0;
					// Matching ignores case; "weed" and "ragweed" share one icon, and any other
					// type hides the icon and is logged.
					if (TextUtils.equalsIgnoreCase(plantType, "tree")) {
						image = R.drawable.pollen_tree;
					} else if (TextUtils.equalsIgnoreCase(plantType, "grass")) {
						image = R.drawable.pollen_grass;
					} else if (TextUtils.equalsIgnoreCase(plantType, "weed") || TextUtils.equalsIgnoreCase(plantType, "ragweed")) {
						image = R.drawable.pollen_weed;
					} else {
						image = 0;
						log.error("setupPollenGraph: unknown type:{}", plantType);
					}
					//
					if (image == 0) {
						iconView.setVisibility(View.GONE);
					} else {
						iconView.setVisibility(View.VISIBLE);
						iconView.setImageResource(image);
					}
				}
			}
		}


		// show graph once the outline has been measured
		// See UiUtils.runOnceAfterMeasured
		// --
		// graph height is index / 12 of the outline height
		final float viewMax = 12;
		// For example, an index of 6 gives 0.5, so a 120 px outline yields a 60 px bar.
		final float viewHeightPercent = index / viewMax;

		// The outline has no height until it is laid out, so the bar height is computed in this
		// callback and UiUtils.expand then grows graphView to it.
		UiUtils.runOnceAfterMeasured(layout.graphOutline, () -> {
			float parentHeight = layout.graphOutline.getHeight();
			int h = (int) (viewHeightPercent * parentHeight);
			UiUtils.expand(layout.graphView, 400, h, null);
		});
	}

	//endregion

	//region Data

	@Override
	protected boolean fetchData() {
		// Returns false with no zip code or when either download comes back empty, and true after
		// the device is saved.
		String zipCode = device.getAttributeStr(KEY_ZIP_CODE);
		if (TextUtils.isEmpty(zipCode)) {
			log.debug("fetchPollenData: no zip code!");
			return false;
		}

		String urlExtended = "https://www.pollen.com/api/forecast/extended/pollen/" + zipCode;
		String urlCurrent = "https://www.pollen.com/api/forecast/current/pollen/" + zipCode;

		Map<String, String> headerMap = new HashMap<>();
		// Both requests send the same Referer header.
		headerMap.put("Referer", "www.pollen.com");
		//
		String resultExtended = NetworkUtils.downloadUrlToString(urlExtended, headerMap, null, null);
		if (TextUtils.isEmpty(resultExtended)) {
			// error; try again in a few seconds
			log.debug("fetchData: failed! trying again in a few seconds..");
			return false;
		}
		if (log.isTraceEnabled()) log.trace("setDevice: GOT: extended: {}", resultExtended);
		// save results; remove status
		device.setAttribute(KEY_POLLEN_EXTENDED, resultExtended);
		device.setAttribute(KEY_POLLEN_REFRESH_COUNT, null);
		//
		String resultCurrent = NetworkUtils.downloadUrlToString(urlCurrent, headerMap, null, null);
		if (TextUtils.isEmpty(resultCurrent)) {
			// error; try again in a few seconds
			return false;
		}
		if (log.isTraceEnabled()) log.trace("setDevice: GOT: current: {}", resultCurrent);
		// just need triggers from current
		PollenResponse responseCurrent = GsonHelper.fromJson(resultCurrent, PollenResponse.class);
		// copy triggers of the 2nd and 3rd current periods into the first two extended periods
		if (responseCurrent != null && responseCurrent.location != null && responseCurrent.location.periods != null && responseCurrent.location.periods.size() >= 3) {
			PollenResponse responseExt = GsonHelper.fromJson(resultExtended, PollenResponse.class);
			if (responseExt != null && responseExt.location != null && responseExt.location.periods != null && responseExt.location.periods.size() >= 2) {
				PollenResponse.PollenPeriod currentTodayPeriod = responseCurrent.location.periods.get(1);
				responseExt.location.periods.get(0).triggers = currentTodayPeriod.triggers;
				PollenResponse.PollenPeriod currentTomorrowPeriod = responseCurrent.location.periods.get(2);
				responseExt.location.periods.get(1).triggers = currentTomorrowPeriod.triggers;
				//
				String mergedResultJson = GsonHelper.toJson(responseExt);
				device.setAttribute(KEY_POLLEN_EXTENDED, mergedResultJson);
			}
		}


		// Saves whether or not the merge took place.
		HubitatManager.getInstance().saveDevice(device);

		return true;
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("EEE");
	/**
	 * Keeps at most one decimal and drops a trailing zero, so 9.0 shows as "9" and 8.46 as "8.5".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#.#");

	//endregion

	@Override
	public void addEditOptions(AlertDialog alertDialog, ViewGroup parent, AppDialog.AppDialogListener listener) {
		final Context context = getContext();
		// Adds one settings row. Tapping it dismisses the edit dialog and opens the pollen dialog;
		// when that dialog reports back, this posts a DeviceUpdatedEvent for this device and
		// reopens the edit dialog with the original listener.
		new SettingView() //
				.labelId(R.string.pollen_options) //
				.iconId(R.drawable.device_pollen) //
				.listener(() -> {
					// close current dialog
					alertDialog.dismiss();
					// open up pollen options
					DialogHelper.showPollenDialog(context, device, newDevice -> {
						// post change to UI
						EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
						// open up original device info
						DialogHelper.showEditDialog(context, device, listener);
					});
				})
				.add(parent);

	}

	private static final Logger log = LoggerFactory.getLogger(DevicePollenView.class);
}
