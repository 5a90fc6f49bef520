/*
 * Groups UI and device-state event types as nested subclasses, each inheriting BaseEvent's error
 * fields and addError methods. Types without fields act as signals that are told apart only by
 * their class. The others carry one or two public payload fields that the constructor sets once,
 * such as a focused view, a debug or online flag, or an update-check result.
 */
package com.norviro.hubitat.api.events;

import com.norviro.hubitat.manager.UpdateManager;
import com.norviro.hubitat.ui.views.device.DeviceView;

@SuppressWarnings("WeakerAccess")
public class DeviceEvents extends BaseEvent {

    //region UI EVENTS
    public static class CloseConnectionEvent extends DeviceEvents {
    }

    public static class DismissDialogEvent extends DeviceEvents {
    }

    public static class UserInteractionEvent extends DeviceEvents {
    }

    public static class BackgroundChangedEvent extends DeviceEvents {
    }

    /**
     * errorMsg is a separate field from the inherited errorMessage, so isError stays false for
     * this event unless addError is also called.
     */
    public static class DisplayErrorEvent extends com.norviro.hubitat.api.events.DeviceEvents {
        public String errorMsg;

        public DisplayErrorEvent(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    public static class FocusedChangedEvent extends DeviceEvents {
        public DeviceView view;

        public FocusedChangedEvent(DeviceView view) {
            this.view = view;
        }

    }
    //endregion

    public static class ScreenSaverSettingsChangedEvent extends DeviceEvents {
    }

    public static class ScreenOnSettingsChangedEvent extends DeviceEvents {
    }

    public static class DebugChangedEvent extends DeviceEvents {
        public boolean isDebugMode;

        public DebugChangedEvent(boolean isDebugMode) {
            this.isDebugMode = isDebugMode;
        }
    }

    public static class ConnectionChangedEvent extends DeviceEvents {
        public boolean isOnline;

        public ConnectionChangedEvent(boolean isOnline) {
            this.isOnline = isOnline;
        }
    }

    /**
     * Pairs the availability flag with the build info, storing both exactly as the caller passes
     * them; nothing checks that they agree.
     */
    public static class UpdateCheckEvent extends DeviceEvents {
        public boolean isUpdateAvailable;
        public UpdateManager.UpdateBuildInfo buildInfo;

        public UpdateCheckEvent(boolean isUpdateAvailable, UpdateManager.UpdateBuildInfo buildInfo) {
            this.isUpdateAvailable = isUpdateAvailable;
            this.buildInfo = buildInfo;
        }
    }
}
