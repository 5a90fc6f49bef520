/*
 * Nested event types for hub results: device list syncs, commands, device updates, history, cloud
 * mode, web socket connection and login. Each one extends HubitatEvents and therefore BaseEvent,
 * so any of them can also carry an error through addError. Payloads are public fields set in
 * constructors, and types without fields are signals told apart only by their class.
 */
package com.norviro.hubitat.api.events;

import com.norviro.hubitat.api.models.HubUpdateResponse;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.api.models.HubitatDeviceEvent;
import com.norviro.hubitat.api.models.HubitatDeviceUpdate;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class HubitatEvents extends BaseEvent {

    //region DEVICE EVENTS

    public static class DeviceAddedEvent extends HubitatEvents {
    }

    /**
     * Stores the hub device count and the total device count as given; nothing checks how they
     * relate.
     */
    public static class DeviceListSyncResultsEvent extends HubitatEvents {
        public int numHubDevices;
        public int numTotalDevices;

        public DeviceListSyncResultsEvent(int numHubDevices, int numTotalDevices) {
            this.numHubDevices = numHubDevices;
            this.numTotalDevices = numTotalDevices;
        }
    }

    public static class HubUpdateAvailableEvent extends HubitatEvents {
        public HubUpdateResponse updateResponse;

        public HubUpdateAvailableEvent(HubUpdateResponse updateResponse) {
            this.updateResponse = updateResponse;
        }
    }

    /**
     * Pairs display text with an isUpdating flag, both stored as given.
     */
    public static class DisplayTextEvent extends HubitatEvents {
        public boolean isUpdating;
        public String text;

        public DisplayTextEvent(boolean isUpdating, String text) {
            this.isUpdating = isUpdating;
            this.text = text;
        }
    }

    public static class HistoryListUpdated extends HubitatEvents {
    }

    public static class CloudModeChangedEvent extends HubitatEvents {
        public boolean isCloudMode;

        public CloudModeChangedEvent(boolean isCloudMode) {
            this.isCloudMode = isCloudMode;
        }
    }

    public static class WebSocketConnectionEvent extends HubitatEvents {
        public boolean isSuccess;

        public WebSocketConnectionEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    /**
     * The success flag and the event list are stored independently, so a receiver cannot assume a
     * non-null list from isSuccess alone.
     */
    public static class DeviceEventsLoadedEvent extends HubitatEvents {
        public boolean isSuccess;
        public List<HubitatDeviceEvent> events;

        public DeviceEventsLoadedEvent(boolean isSuccess, List<HubitatDeviceEvent> events) {
            this.isSuccess = isSuccess;
            this.events = events;
        }
    }

    /**
     * Carries the target device, the command string and a separate responseDevice alongside the
     * success flag, each stored exactly as passed.
     */
    public static class DeviceCommandEvent extends HubitatEvents {
        public boolean isSuccess;
        public HubitatDevice device;
        public String command;
        public HubitatDevice responseDevice;

        public DeviceCommandEvent(boolean isSuccess, HubitatDevice device, String command, HubitatDevice responseDevice) {
            this.isSuccess = isSuccess;
            this.device = device;
            this.command = command;
            this.responseDevice = responseDevice;
        }
    }

    public static class DeviceUpdatedEvent extends HubitatEvents {
        public HubitatDevice device;
        public HubitatDeviceUpdate update;

        /**
         * This form leaves update null, so receivers must handle an event that has a device but no
         * update.
         */
        public DeviceUpdatedEvent(HubitatDevice device) {
            this.device = device;
        }

        public DeviceUpdatedEvent(HubitatDevice device, HubitatDeviceUpdate update) {
            this.device = device;
            this.update = update;
        }
    }

    public static class FullResetEvent extends HubitatEvents {
    }

    /**
     * Two independent flags, one for a full refresh and one for refreshing the nav drawer.
     */
    public static class ReloadDevicesEvent extends HubitatEvents {
        public boolean fullRefresh;
        public boolean refreshNavDrawer;

        public ReloadDevicesEvent(boolean fullRefresh, boolean refreshNavDrawer) {
            this.fullRefresh = fullRefresh;
            this.refreshNavDrawer = refreshNavDrawer;
        }
    }

    /**
     * errorMsgId is its own int and is separate from the inherited errorCode and errorMessage, so
     * isError ignores it.
     */
    public static class DeviceListSyncedEvent extends HubitatEvents {
        public boolean isListUpdated;
        public int errorMsgId;

        public DeviceListSyncedEvent(boolean isListUpdated, int errorMsgId) {
            this.isListUpdated = isListUpdated;
            this.errorMsgId = errorMsgId;
        }
    }
    //endregion

    public static class LoginEvent extends HubitatEvents {
        public boolean isSuccess;

        public LoginEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }
}
