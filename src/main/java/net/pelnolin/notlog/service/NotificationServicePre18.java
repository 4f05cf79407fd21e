/*
 * Logs notifications through an accessibility service instead of the notification listener.
 * onServiceConnected limits the service to notification state change events, once per connection,
 * tracked by the connected flag that onInterrupt clears. When logging is enabled, each such event
 * whose parcelable data is a Notification goes to NotificationLogger. Static helpers check whether
 * the service is enabled in the system accessibility settings and open that settings screen.
 */
package net.pelnolin.notlog.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import unnamed.NotificationLogger;

/**
 * Listens for notifications (accessibility) and logs it
 */
public class NotificationServicePre18 extends AccessibilityService {
    private final AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();

    private boolean connected = false;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_log_enabled", true) && event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            Parcelable parcelable = event.getParcelableData();
            // The event's parcelable data is not always a Notification, and anything else is
            // skipped.
            if (parcelable instanceof Notification) {
                Notification notification = (Notification) parcelable;
                // Concatenating with "" turns the CharSequence package name into a String. This
                // path always passes dismiss mode 0 and uses the notification's when field as its
                // time.
                NotificationLogger.loadData(this, "" + event.getPackageName(), notification, true, 0, notification.when, PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_log_blacklist_mode", true));
            }
        }
    }

    @Override
    public void onInterrupt() {
        connected = false;
    }

    @Override
    public void onServiceConnected() {
        // The flag stops a repeated connection from applying the info again; onInterrupt resets it
        // so the next connection sets it up again.
        if (!connected) {
            //Restrict event types
            serviceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
            //Feedback types
            serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
            //How frequent are updates for notifications
            serviceInfo.notificationTimeout = 100;

            setServiceInfo(serviceInfo);

            connected = true;
        }
    }

    public static boolean isAccessibilitySettingsOn(Context context) {
        String service = context.getPackageName() + "/" + NotificationServicePre18.class.getName();

        int accessibilityEnabled = 0;
        try {
            // If the accessibility setting is missing, the exception is ignored and the value
            // stays 0, so the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        boolean serviceIsOn = false;
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            // Enabled services are stored as a colon-separated list of package/class names, and
            // the loop stops at the first match with this class's entry, ignoring case.
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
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
        }
        return serviceIsOn;
    }

    public static boolean openAccessibilitySettings(Context context) {
        // Returns false instead of throwing when no activity handles the accessibility settings
        // intent.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        boolean result = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            result = false;
        }
        return result;
    }
}
