package com.norviro.hubitat.utils;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rate-limits work per key. The next allowed run time, in epoch ms, is stored in preferences under
 * "PREF_FREQUENCY_" + key.
 */
public class FrequencyTimer {
    private static final Logger log = LoggerFactory.getLogger(FrequencyTimer.class);

    public enum Frequency {
        // for instance, 12:15 -> 12:15 (next day)
        DAILY_NOW,
        // for instance, 12:15 -> 00:00
        DAILY_MIDNIGHT,
        // for instance, 12:15 -> 13:15
        HOURLY_NOW,
        // for instance, 12:15 -> 13:00
        HOURLY,
    }

    public static boolean isReady(String key, Frequency frequencyType) {
        return isReady(key, frequencyType, false);
    }

    /**
     * @param key       preference key
     * @param frequencyType frequency type: DAILY, HOURLY, etc
     * @param force     value returned on the first run (when no next run time is set yet)
     */
    public static boolean isReady(String key, Frequency frequencyType, boolean force) {
        boolean isReady = false;
        String prefKey = "PREF_FREQUENCY_" + key;
        long nextCategoryTime = PreferenceUtils.getPreferenceLong(prefKey);
        // Zero means no time is stored yet. The first call only schedules the next run and returns
        // force. For example, HOURLY called at 12:15 stores 13:00.
        if (nextCategoryTime == 0) {
            // FIRST RUN.. just set time for next run
            Calendar calendar = Calendar.getInstance();
            switch (frequencyType) {
                case DAILY_NOW:
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    break;
                case DAILY_MIDNIGHT:
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    break;
                case HOURLY_NOW:
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    break;
                case HOURLY:
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    break;
                default:
                    log.warn("isReady: unknown frequency: {}", frequencyType);
                    break;
            }
            PreferenceUtils.setPreference(prefKey, calendar.getTimeInMillis());
            return force;
        } else if (System.currentTimeMillis() > nextCategoryTime) {
            isReady = true;
        }

        // The key was just removed, so the recursive call takes the first-run branch. The next
        // time is then computed from now, not from the old due time. Its return value is
        // discarded, so the caller sees true once per period.
        if (isReady) {
            // need to schedule next run time
            PreferenceUtils.removePreference(prefKey);

            // and run this method again to set next run time
            isReady(key, frequencyType, force);
        }

        return isReady;
    }

}
