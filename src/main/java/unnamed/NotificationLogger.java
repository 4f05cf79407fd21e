package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Reads the texts of a posted notification and stores them as one row, unless the black or white
 * list filters it out.
 */
public class NotificationLogger {

    /**
     * Inbox lines beyond this many are not stored; inboxMore then tells how many were left out.
     */
    private static final int INBOX_LINES = 7;

    /**
     * fromAccessibility marks the accessibility path; the notification is read the same way on
     * both paths. A dismissed notification (dismissMode 1 or 2) is always stored, so cancelling it
     * never loses it. In black-list mode the ignore list and ignore keywords keep a notification
     * out; in white-list mode only the log list or a log keyword lets it in.
     */
    public static void loadData(Context context, String packageName, Notification notification, boolean fromAccessibility, int dismissMode, long when, boolean blacklistMode) {
        String ticker = asString(notification.tickerText);
        String title = null;
        String text = null;
        String bigTitle = null;
        String bigText = null;
        String summary = null;
        String[] inbox = new String[INBOX_LINES];
        String inboxMore = null;

        Bundle extras = notification.extras;
        if (extras != null) {
            title = asString(extras.getCharSequence(Notification.EXTRA_TITLE));
            text = asString(extras.getCharSequence(Notification.EXTRA_TEXT));
            bigTitle = asString(extras.getCharSequence(Notification.EXTRA_TITLE_BIG));
            bigText = asString(extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
            summary = asString(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));

            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (lines != null) {
                for (int i = 0; i < lines.length && i < INBOX_LINES; i++) {
                    inbox[i] = asString(lines[i]);
                }
                if (lines.length > INBOX_LINES) {
                    inboxMore = "+" + (lines.length - INBOX_LINES);
                }
            }
        }

        String[] texts = {ticker, title, text, bigTitle, bigText, inbox[0], inbox[1], inbox[2], inbox[3],
                inbox[4], inbox[5], inbox[6], summary};
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        NotificationDatabase db = new NotificationDatabase(context);
        try {
            db.open();

            boolean store;
            if (dismissMode != 0) {
                store = true;
            } else if (blacklistMode) {
                store = !db.isPackageIgnored(packageName)
                        && !containsKeyword(sp.getString("setting_ignore_keywords", ""), texts);
            } else {
                store = db.isPackageLogged(packageName)
                        || containsKeyword(sp.getString("setting_log_keywords", ""), texts);
            }

            if (store) {
                db.insertNotification(packageName, ticker, title, text, bigTitle, bigText,
                        inbox[0], inbox[1], inbox[2], inbox[3], inbox[4], inbox[5], inbox[6], inboxMore,
                        summary, notification.icon, when, dismissMode);
            }
        } catch (Exception e) {
            Log.e("NotificationsLogger", "" + e.getMessage(), e);
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * keywords is a comma-separated list; each keyword is trimmed, empty ones are dropped, and a
     * keyword matches when any text holds it, ignoring case.
     */
    private static boolean containsKeyword(String keywords, String[] texts) {
        for (String keyword : keywords.split(",")) {
            keyword = keyword.trim().toLowerCase();
            if (keyword.length() == 0) continue;

            for (String text : texts) {
                if (text != null && text.toLowerCase().contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String asString(CharSequence value) {
        return value == null ? null : value.toString();
    }
}
