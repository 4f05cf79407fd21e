/*
 * Robolectric tests for the notification logging services. Each test sets preferences and app
 * lists, then feeds a notification to NotificationServicePost18, or an accessibility event to
 * NotificationServicePre18. It then reads back the rows the service stored in
 * NotificationDatabase. The helpers build notifications with a fixed "Title", wrap them in a
 * StatusBarNotification with a chosen post time, and commit preferences before the next post so
 * the service reads the new values.
 */
package net.pelnolin.notlog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.NotificationDatabase;
import unnamed.NotificationItem;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One started service per test instance, shared by every post in that test.
     */
    private final NotificationServicePost18 service = Robolectric.setupService(NotificationServicePost18.class);

    private Notification.Builder builder(String text) {
        return new Notification.Builder(context, "c")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Title")
                .setContentText(text);
    }

    private StatusBarNotification sbn(String pkg, Notification notification, long postTime) {
        // Uses the public constructor order: package, op package, id 1, null tag, uid 1000,
        // initial pid 1, then the notification, user, group key and post time.
        return new StatusBarNotification(pkg, pkg, 1, null, 1000, 1, notification,
                android.os.Process.myUserHandle(), null, postTime);
    }

    private void post(String pkg, Notification notification) {
        // Every post through this helper carries post time 1000.
        service.onNotificationPosted(sbn(pkg, notification, 1000L));
    }

    private void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Booleans are stored as booleans and any other value as a String.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the next post already sees the value.
        editor.commit();
    }

    private List<NotificationItem> stored() {
        NotificationDatabase db = new NotificationDatabase(context).open();
        try {
            // The finally block closes the connection after the list has been read.
            return db.getNotificationDatas();
        } finally {
            db.close();
        }
    }

    private void listApp(String list, String pkg) {
        NotificationDatabase db = new NotificationDatabase(context).open();
        // Any list name other than "ignore" or "log" adds the package to the dismiss list.
        if (list.equals("ignore")) {
            db.ignorePackage(pkg);
        } else if (list.equals("log")) {
            db.logPackage(pkg);
        } else {
            db.dismissPackage(pkg);
        }
        db.close();
    }

    private String packages() {
        // Appends each stored package name followed by ";" in the order the database returns rows,
        // e.g. "com.ok;" for one row.
        StringBuilder sb = new StringBuilder();
        for (NotificationItem item : stored()) {
            sb.append(item.packageName).append(';');
        }
        return sb.toString();
    }

    @Test
    public void postedNotificationIsStoredWithItsFields() {
        Notification n = builder("Text").setTicker("Ticker")
                .setStyle(new Notification.BigTextStyle().bigText("Big text").setSummaryText("Sum"))
                .build();
        // The post time 123456789 is what whenDate must hold.
        service.onNotificationPosted(sbn("com.a", n, 123456789L));

        List<NotificationItem> items = stored();
        assertEquals(1, items.size());
        NotificationItem item = items.get(0);
        assertEquals("com.a", item.packageName);
        assertEquals("Ticker", item.ticker);
        assertEquals("Title", item.title);
        assertEquals("Text", item.text);
        assertEquals("Big text", item.bigText);
        assertEquals("Sum", item.summary);
        // Without an inbox style the inbox fields stay null.
        assertNull(item.inbox0);
        assertEquals(123456789L, item.whenDate.getTime());
        assertEquals(0, item.dismissed);
    }

    @Test
    public void accessibilityEventIsStoredWithNotificationWhen() {
        NotificationServicePre18 pre18 = Robolectric.setupService(NotificationServicePre18.class);
        // The connect callback is called by hand before events are sent.
        pre18.onServiceConnected();
        // The accessibility path has no post time, so when comes from the notification itself
        // (55555).
        Notification n = builder("Via accessibility").setWhen(55555L).build();
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.acc");
        event.setParcelableData(n);
        pre18.onAccessibilityEvent(event);

        List<NotificationItem> items = stored();
        assertEquals(1, items.size());
        assertEquals("com.acc", items.get(0).packageName);
        assertEquals("Via accessibility", items.get(0).text);
        assertEquals(55555L, items.get(0).whenDate.getTime());
        assertEquals(0, items.get(0).dismissed);
    }

    @Test
    public void blackListDropsIgnoredAppAndIgnoreKeyword() {
        listApp("ignore", "com.ignored");
        // Keywords with a blank entry and padding. " Spam " matches "buy SPAM now" regardless of
        // case and spaces, and the blank entry must not drop com.ok's "hello".
        setting("setting_ignore_keywords", " , Spam ,other");
        post("com.ignored", builder("hello").build());
        post("com.spam", builder("buy SPAM now").build());
        post("com.ok", builder("hello").build());

        // Only com.ok is kept: com.ignored is dropped by the app list and com.spam by the keyword.
        assertEquals("com.ok;", packages());
    }

    @Test
    public void whiteListStoresOnlyLoggedAppOrLogKeyword() {
        setting("setting_log_blacklist_mode", false);
        // "Urgent " matches the ticker "URGENT call", so tickers are searched case-insensitively
        // too.
        setting("setting_log_keywords", "other, Urgent ");
        listApp("log", "com.logged");
        post("com.logged", builder("hello").build());
        post("com.keyword", builder("hello").setTicker("URGENT call").build());
        post("com.other", builder("hello").build());

        String packages = packages();
        assertTrue(packages, packages.contains("com.logged;"));
        assertTrue(packages, packages.contains("com.keyword;"));
        // com.other is not kept although "other" is a log keyword, so package names are not
        // matched against keywords.
        assertEquals(packages, 2, stored().size());
    }

    @Test
    public void inboxStoresFirstSevenLinesAndCountOfRest() {
        Notification.InboxStyle style = new Notification.InboxStyle();
        // Nine lines: seven fill inbox0 to inbox6, and the remaining two are counted as "+2".
        for (int i = 0; i < 9; i++) {
            style.addLine("line" + i);
        }
        post("com.a", builder("Text").setStyle(style).build());

        NotificationItem item = stored().get(0);
        String[] inbox = {item.inbox0, item.inbox1, item.inbox2, item.inbox3, item.inbox4, item.inbox5, item.inbox6};
        for (int i = 0; i < 7; i++) {
            assertEquals("line" + i, inbox[i]);
        }
        assertEquals("+2", item.inboxMore);
    }

    @Test
    public void dismissByAppCancelsAndStoresMarkOneEvenWhenLoggingOffAndIgnored() {
        setting("setting_dismiss_app_enabled", true);
        setting("setting_log_enabled", false);
        listApp("dismiss", "com.d");
        listApp("ignore", "com.d");
        StatusBarNotification sbn = sbn("com.d", builder("hello").build(), 1000L);
        // Registering the notification as active lets its cancellation show up as an empty
        // getActiveNotifications().
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);

        assertEquals(0, service.getActiveNotifications().length);
        List<NotificationItem> items = stored();
        assertEquals(1, items.size());
        // The app dismissal still stores the row, with mark 1, even with logging off and the app
        // on the ignore list.
        assertEquals(1, items.get(0).dismissed);
    }

    @Test
    public void dismissByHoursStoresMarkTwoButNotWhenStartEqualsEnd() {
        setting("setting_dismiss_hour_enabled", true);
        // A window covering almost the whole day, so the current time falls inside it.
        setting("setting_dismiss_start", "00:00");
        setting("setting_dismiss_end", "23:59");
        post("com.hours", builder("hello").build());
        // start == end at the current minute: no window, although the time matches both ends
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        setting("setting_dismiss_start", now);
        setting("setting_dismiss_end", now);
        post("com.none", builder("hello").build());

        List<NotificationItem> items = stored();
        // Both posts are stored, since an hour dismissal marks rows rather than dropping them.
        assertEquals(2, items.size());
        for (NotificationItem item : items) {
            // com.hours gets mark 2 and com.none gets 0.
            assertEquals(item.packageName, item.packageName.equals("com.hours") ? 2 : 0, item.dismissed);
        }
    }

    @Test
    public void loggingOffOrUnsavedPersistentNotificationIsNotStored() {
        setting("setting_log_enabled", false);
        post("com.off", builder("hello").build());
        // With logging off nothing is stored at all.
        assertEquals(0, stored().size());

        setting("setting_log_enabled", true);
        setting("setting_save_persistent_notification", false);
        post("com.ongoing", builder("hello").setOngoing(true).build());
        post("com.clearable", builder("hello").build());
        // With persistent saving off, the ongoing notification is dropped and the clearable one is
        // still stored.
        assertEquals("com.clearable;", packages());
    }
}
