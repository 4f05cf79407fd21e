/*
 * Logs posted notifications through the notification listener service and can cancel clearable
 * ones. For each posted notification it reads the settings and sets a dismiss mode: 1 when the
 * package is on the database dismiss list, otherwise 2 when the current time is inside the
 * configured quiet hours, otherwise 0. A nonzero mode cancels the notification, which is then
 * passed to NotificationLogger with that mode. Static helpers tell whether this listener is
 * enabled in system settings and open the screen where access is granted.
 */
package net.pelnolin.notlog.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AppItem;
import unnamed.NotificationDatabase;
import unnamed.NotificationLogger;

/**
 * Listens for notifications and logs it
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationServicePost18 extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        boolean savePersistentNotification = sp.getBoolean("setting_save_persistent_notification", true);
        boolean dismissHoursEnabled = sp.getBoolean("setting_dismiss_hour_enabled", false);
        boolean dismissAppsEnabled = sp.getBoolean("setting_dismiss_app_enabled", false);

        int dismissMode = 0;
        // Only clearable notifications are checked for dismissal, so ongoing ones keep dismiss
        // mode 0.
        if (sbn.isClearable()) {
            if (dismissAppsEnabled) {
                String packageName = sbn.getPackageName();

                NotificationDatabase db = new NotificationDatabase(this);
                try {
                    db.open();
                    // Any matching entry sets mode 1. A database error is ignored and leaves the
                    // mode at 0, and finally closes the database if it is open.
                    for (AppItem dismissAppItem : db.getDismissList()) {
                        boolean ignored = packageName.equals(dismissAppItem.packageName);
                        if (ignored) {
                            dismissMode = 1;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }

            // Quiet hours are checked only when the app list did not match, so mode 1 takes
            // precedence over mode 2.
            if (dismissHoursEnabled && dismissMode == 0) {
                String startTime = sp.getString("setting_dismiss_start", "23:00");
                String endTime = sp.getString("setting_dismiss_end", "06:00");

                boolean ignored;
                // Times are compared as "HH:mm" strings, which sort like clock times when both are
                // zero-padded, and both ends are inclusive. Equal start and end mean there is no
                // quiet period. With the defaults 23:00 to 06:00 and a current time of 02:15,
                // "02:15" is before the start but not after the end, so the midnight branch sets
                // ignored. At 12:00 neither test holds.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentTime = sdf.format(Calendar.getInstance().getTime());

                if (startTime.compareTo(endTime) == 0) {
                    ignored = false;
                } else if (startTime.compareTo(endTime) > 0) {
                    //range passes midnight ex 23:00 to 7:00 (xx:00 to yy:00 where xx is greater then yy)
                    boolean afterCurrentTime = currentTime.compareTo(startTime) >= 0;
                    boolean beforeCurrentTime = currentTime.compareTo(endTime) <= 0;
                    ignored = afterCurrentTime || beforeCurrentTime;
                } else {
                    //normal time range of one day start hour XX:00 end hour of same day (20:00 to 23:00 - 8pm to 11pm everyday)
                    boolean afterCurrentTime = currentTime.compareTo(startTime) >= 0;
                    boolean beforeCurrentTime = currentTime.compareTo(endTime) <= 0;
                    ignored = afterCurrentTime && beforeCurrentTime;
                }
                if (ignored) {
                    dismissMode = 2;
                }
            }

            if (dismissMode != 0) {
                // From API 21 a notification is cancelled by its key; older releases cancel it by
                // package, tag and id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cancelNotification(sbn.getKey());
                } else {
                    cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                }
            }
        }

        // Logged when logging is enabled and the notification is either clearable or persistent
        // ones are to be saved; a dismissed notification is logged even when logging is disabled.
        if ((sp.getBoolean("setting_log_enabled", true) && (sbn.isClearable() || (!sbn.isClearable() && savePersistentNotification))) || dismissMode != 0) {
            Notification notification = sbn.getNotification();
            // Passes false where the accessibility service passes true, along with the dismiss
            // mode, the post time and the blacklist-mode setting (default true).
            NotificationLogger.loadData(this, sbn.getPackageName(), notification, false, dismissMode, sbn.getPostTime(), PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_log_blacklist_mode", true));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        //Do nothing
    }

    public static boolean isNotificationListenerSettingsOn(Context context) {
        // The system keeps enabled listeners as a colon-separated list of package/class names.
        // This builds the entry for this class and matches it ignoring case, and a missing setting
        // gives false.
        String service = context.getPackageName() + "/" + NotificationServicePost18.class.getName();

        boolean serviceIsOn = false;
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_notification_listeners");
        if (settingValue != null) {
            colonSplitter.setString(settingValue);
            while (colonSplitter.hasNext()) {
                String componentNameString = colonSplitter.next();
                if (componentNameString.equalsIgnoreCase(service)) {
                    serviceIsOn = true;
                    break;
                }
            }
        }
        return serviceIsOn;
    }

    public static boolean openNotificationListenerSettings(Context context) {
        Intent intent;

        // API 21 and up opens the notification listener access screen; older releases open
        // security settings. Returns false when no activity handles the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        } else {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }

        boolean result = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            result = false;
        }
        return result;
    }
}
