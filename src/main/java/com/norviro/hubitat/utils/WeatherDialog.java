/*
 * Shows a weather dialog for a hub device, using a native forecast view when the device reports a
 * forecast high and a web weather widget otherwise. The widget needs a stored location id. When
 * none is stored, findLocation asks for a city if the device has none, searches matching places,
 * lets the user pick one, fetches its id, saves it and calls show again, which then opens the
 * widget. Each network lookup makes at most five attempts, and a failed search or id fetch falls
 * back to a prompt for typing the id by hand. Empty input or no selection reports
 * onDialogDismissed(false) to the listener.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.WeatherLocation;
import com.norviro.hubitat.databinding.DialogWeatherBinding;
import com.norviro.hubitat.databinding.DialogWebviewBinding;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.dialogs.OptionsDialog;
import com.norviro.hubitat.ui.views.CustomWebView;
import com.norviro.hubitat.ui.views.device.DeviceThermostatView;
import com.norviro.hubitat.ui.views.device.DeviceView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeatherDialog {
    /**
     * Preference key for the saved location id; once it is set, later widget dialogs skip the
     * lookup and load straight away.
     */
    public static final String PREF_WEATHER_IO_ID = "PREF_WEATHER_IO_ID";
    private static final Logger log = LoggerFactory.getLogger(WeatherDialog.class);

    /**
     * The choice rests only on the forecastHigh attribute, so a device without it always takes the
     * widget path, including the lookup when no id is saved.
     */
    public static void show(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (device.hasAttribute("forecastHigh")) {
            showForecastDialog(context, device, listener);
        } else {
            showWeatherIoDialog(context, device, listener);
        }
    }

    private static void showForecastDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        // open forecast dialog
        final AlertDialog alertDialog = AppDialog.createDialog(context, listener);
        DialogWeatherBinding dialogBinding = DialogWeatherBinding.inflate(LayoutInflater.from(context));
        alertDialog.setView(dialogBinding.getRoot());

        // force full-width view
        dialogBinding.deviceView.setDisplayMode(DeviceView.DisplayMode.MODE_FULLSCREEN);
        // A tap anywhere on the layout closes the dialog and reports dismissal with false.
        dialogBinding.mainLayout.setOnClickListener(v -> {
            alertDialog.dismiss();
            if (listener != null) listener.onDialogDismissed(false);

        });

        // show weather summary - condense lines
        String weatherStatus = device.getAttributeStr("weatherSummary");
        // The summary view is only filled when the attribute has text, so otherwise it keeps
        // whatever the layout gives it.
        if (TextUtils.notEmpty(weatherStatus)) {
            // sanitize weather status: some contain new lines and tabs
            weatherStatus = weatherStatus.replaceAll("\\s+", " ");
            dialogBinding.summary.setText(weatherStatus);
        }

        dialogBinding.deviceView.setColSpan(2);
        dialogBinding.deviceView.setShowCityName(true);
        dialogBinding.deviceView.setDevice(device);
        AppDialog.showDialog(alertDialog, AppDialog.DialogSize.HALF_SCREEN);
    }

    private static void showWeatherIoDialog(final Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        String weatherId = PreferenceUtils.getPreferenceStr(PREF_WEATHER_IO_ID);
        // Without a saved id the widget link cannot be built, so the lookup runs instead and
        // reopens this dialog through show once an id is stored.
        if (TextUtils.isEmpty(weatherId)) {
            // prompt for location and fetch url
            findLocation(context, device, listener);
            return;
        }

        final AlertDialog alertDialog = AppDialog.createDialog(context, listener);
        DialogWebviewBinding dialogBinding = DialogWebviewBinding.inflate(LayoutInflater.from(context));
        alertDialog.setView(dialogBinding.getRoot());

        final CustomWebView webView = dialogBinding.webView;
        webView.setProgressView(dialogBinding.progressBar);

        final String city = device.getAttributeStr("city");
        // escape values placed into the widget html
        final String cityHtml = city != null ? android.text.TextUtils.htmlEncode(city) : null;
        final String url = "https://forecast7.com/en/" + android.text.TextUtils.htmlEncode(weatherId) + "/?unit=us";

        // Argument 1 fills the link, 2 the label attribute and 3 the visible text. The script adds
        // the widget loader only if no element with that id exists yet, so the loader is not
        // inserted twice in one page.
        final String urlStr = String.format("<a class=\"weatherwidget-io\" href=\"%1$s\" data-label_1=\"%2$s\" data-label_2=\"WEATHER\" data-theme=\"weather_one\" >%3$s WEATHER</a>\n" +
                "<script>\n" +
                "!function(d,s,id){var js,fjs=d.getElementsByTagName(s)[0];if(!d.getElementById(id)){js=d.createElement(s);js.id=id;js.src='https://weatherwidget.io/js/widget.min.js';fjs.parentNode.insertBefore(js,fjs);}}(document,'script','weatherwidget-io-js');\n" +
                "</script>", url, cityHtml, cityHtml);

        log.debug("show: loading: {}", urlStr);
        // The widget host is the base URL, so the inline page loads as if served from that host
        // and the loader script runs against it.
        webView.loadDataWithBaseURL("https://weatherwidget.io/", urlStr, "text/html", "UTF-8", null);

        // device status
        StringBuilder deviceStatus = new StringBuilder();
        String temperature = DeviceThermostatView.getTemperatureText(device, "temperature");
        // Parts are joined by addStatus, so a device with both values shows "<temperature> /
        // humidity: N%", and one with only humidity shows just "humidity: N%".
        addStatus(deviceStatus, temperature);

        Float humidity = device.getAttributeFloat("humidity");
        if (humidity != null) {
            String humidityStr = "humidity: " + Utils.roundFloatToString(humidity) + "%";
            addStatus(deviceStatus, humidityStr);
        }
        dialogBinding.statusTextView.setText(deviceStatus.toString());
        // The window size below is set after showDialog, so these are the last dimensions applied
        // to the window.
        AppDialog.showDialog(alertDialog);
        // set the height/width of the dialog
        Point screenSize = UiUtils.getScreenSize(context);
        int dialogW;
        int dialogH;
        // landscape mode uses a taller share of the screen height
        if (UiUtils.isLandscape(context)) {
            dialogW = (int) (screenSize.x * 0.90);
            dialogH = (int) (screenSize.y * .70d);
        } else {
            dialogW = (int) (screenSize.x * 0.90);
            dialogH = (int) (screenSize.y * .50d);
        }
        log.debug("show: W:{}, H:{} (screenW:{}, H:{})", dialogW, dialogH, screenSize.x, screenSize.y);
        alertDialog.getWindow().setLayout(dialogW, dialogH);

    }

    /**
     * Empty parts are skipped, and the separator only goes between two parts, never before the
     * first.
     */
    private static void addStatus(StringBuilder str, String status) {
        if (TextUtils.isEmpty(status)) return;
        if (str.length() > 0) {
            str.append(" / ");
        }
        str.append(status);

    }

    private static void findLocation(final Context context, final HubitatDevice device, final AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        String city = device.getAttributeStr("city");
        String country = device.getAttributeStr("country");
        // The typed city is stored on the device's city attribute and findLocation runs again, so
        // the search uses it. An empty entry ends the flow with a dismissal.
        if (TextUtils.isEmpty(city)) {
            // prompt for city
            log.debug("show: city not set!");
            new InputDialog(context).titleId(R.string.enter_city).inputListener(new InputDialog.TextInputListener() {
                @Override
                public void onSubmit(String value) {
                    if (TextUtils.notEmpty(value)) {
                        // fetch possible locations
                        device.setAttribute("city", value);
                        findLocation(context, device, listener);
                    } else {
                        if (listener != null) listener.onDialogDismissed(false);
                    }
                }
            }).show();
            return;
        }

        // The search starts at attempt 1. A null result after all retries, or a list with no
        // entries, sends the user to the manual id prompt.
        autocomplete(city, 1, result -> {
            if (TextUtils.isEmpty(result)) {
                promptPlaceId(context, device, listener);
                return;
            }

            List<WeatherLocation> locationList = GsonHelper.stringToList(result, WeatherLocation.class);
            if (locationList.size() == 0) {
                promptPlaceId(context, device, listener);
                return;
            }

            // Labels are shown in list order, so the selected index maps straight back into
            // locationList.
            String[] items = new String[locationList.size()];
            for (int i = 0; i < locationList.size(); i++) {
                items[i] = locationList.get(i).label;
            }
            new OptionsDialog(context).titleId(R.string.select_location).choiceArr(items).optionListener(which -> {
                // A negative index means nothing was chosen, which ends the flow as a dismissal.
                if (which >= 0) {
                    WeatherLocation weatherLocation = locationList.get(which);
                    log.debug("show: selected city: {}", GsonHelper.toJson(weatherLocation));
                    // found location! now fetch the city id
                    fetchCityId(weatherLocation.placeId, 1, cityId -> {
                        if (TextUtils.isEmpty(cityId)) {
                            promptPlaceId(context, device, listener);
                        } else {
                            // found city id
                            PreferenceUtils.setPreference(PREF_WEATHER_IO_ID, cityId);
                            show(context, device, listener);
                        }
                    });
                } else {
                    if (listener != null) listener.onDialogDismissed(false);
                }
            }).show();
        });

    }

    /**
     * Last fallback when the search or id fetch fails. Any non-empty text is saved as the id
     * without a check and the dialog reopens; an empty entry ends with a dismissal.
     */
    private static void promptPlaceId(final Context context, HubitatDevice device, final AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        // prompt user to enter cityId
        new InputDialog(context).titleId(R.string.weatherio_error).messageId(R.string.weatherio_error_msg)
                .defaultValue("35d12n80d72/matthews")
                .inputListener(new InputDialog.TextInputListener() {
                    @Override
                    public void onSubmit(String city) {
                        if (TextUtils.notEmpty(city)) {
                            PreferenceUtils.setPreference(PREF_WEATHER_IO_ID, city);
                            show(context, device, listener);
                        } else {
                            if (listener != null) listener.onDialogDismissed(false);
                        }
                    }
                }).show();
    }

    /**
     * The count starts at 1, and each empty response repeats the request with count+1 until count
     * reaches 5. That makes at most five requests before the listener gets null. The place is
     * lowercased and URL-encoded into the path.
     */
    private static void autocomplete(String place, final int count, final NetworkUtils.DownloadStringListener listener) {
        final String url = "https://forecast7.com/api/autocomplete/" + Uri.encode(place.toLowerCase());
        NetworkUtils.downloadUrlToString(url, result -> {
            log.debug("searchCity: parsing results: {}", result);
            if (TextUtils.isEmpty(result)) {
                if (count >= 5) {
                    // no luck; give up
                    if (listener != null) listener.onDownloadComplete(null);
                } else {
                    // try again
                    autocomplete(place, count + 1, listener);
                }
            } else {
                if (listener != null) listener.onDownloadComplete(result);
            }
        });
    }

    /**
     * Same retry rule as autocomplete: at most five requests, then null to the listener. A
     * non-empty response is passed on as the location id.
     */
    private static void fetchCityId(String placeId, final int count, final NetworkUtils.DownloadStringListener listener) {
        final String url = "https://forecast7.com/api/getUrl/" + placeId;
        NetworkUtils.downloadUrlToString(url, result -> {
            if (TextUtils.isEmpty(result)) {
                if (count >= 5) {
                    // no luck; give up
                    if (listener != null) listener.onDownloadComplete(null);
                } else {
                    // try again
                    fetchCityId(placeId, count + 1, listener);
                }
            } else {
                // found it!
                if (listener != null) listener.onDownloadComplete(result);
            }
        });
    }
}
