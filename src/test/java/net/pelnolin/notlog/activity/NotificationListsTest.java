/*
 * Robolectric tests for the per-app and all-apps notification list screens. Each test stores rows
 * in NotificationDatabase, directly or through TestRows.insert, and launches an activity with
 * start. It then inspects adapter row views and list contents, or drives the long-press action
 * mode to remove rows or open app info. Rows stay in the database for the whole test, so stored()
 * shows what the screens deleted.
 */
package net.pelnolin.notlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.pelnolin.notlog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NotificationDatabase;
import unnamed.NotificationItem;

@RunWith(RobolectricTestRunner.class)
public class NotificationListsTest {
    /**
     * APP is the package every screen here is launched for. OTHER's rows must stay out of the
     * per-app list and survive its clear.
     */
    private static final String APP = "com.example.app";
    private static final String OTHER = "com.example.other";

    private final Context context = RuntimeEnvironment.getApplication();

    private <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through its start-up lifecycle, and the same "package" extra
        // is put on the intent for every activity type started here.
        T activity = Robolectric.buildActivity(type, new Intent(context, type).putExtra("package", APP)).setup().get();
        // Idling the main looper lets queued main-thread work finish before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts rows of every package on a fresh connection and closes it, so each call sees what the
     * activity removed.
     */
    private static int stored(Context context) {
        NotificationDatabase db = new NotificationDatabase(context).open();
        int count = db.getNotificationDatas().size();
        db.close();
        return count;
    }

    @Test
    public void appListShowsPlainAndBigStyleRowsNewestFirstWithDismissMarks() {
        TestRows.insert(context, APP, "plain", 1000, 1);
        NotificationDatabase db = new NotificationDatabase(context).open();
        // Stores a big-style APP row at time 2000 with dismissed value 2. It has two inbox lines,
        // a "+3" more-count and a "sum" summary, plus plain title and text that the screen must
        // not prefer.
        db.insertNotification(APP, "tick", "title", "text", "Big title", "Big text", "l1", "l2", null, null,
                null, null, null, "+3", "sum", null, 2000, 2);
        db.close();
        TestRows.insert(context, OTHER, "other", 3000, 0);

        AppNotificationsActivity activity = start(AppNotificationsActivity.class);
        ListView list = activity.findViewById(R.id.listviewNotifications);
        // Only APP's two rows are listed, and OTHER's newer row at 3000 is left out.
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());

        // Position 0 is the big-style row because its time 2000 is newer than the plain row's
        // 1000.
        View big = list.getAdapter().getView(0, null, list);
        assertEquals("Big title", text(big, R.id.textViewTitle));
        assertEquals("Big text", text(big, R.id.textViewText));
        // Each inbox line gets a bullet prefix, and the more-count follows on its own line, all
        // joined with newlines.
        assertEquals("• l1\n• l2\n+3", text(big, R.id.textViewInboxes));
        assertEquals("sum", text(big, R.id.textViewSummary));
        ImageView mark = big.findViewById(R.id.imageViewDismissIcon);
        // Dismissed value 2 shows the time dismiss icon, while value 1 on the plain row shows the
        // app dismiss icon.
        assertEquals(R.drawable.ic_dismiss_time, shadowOf(mark.getDrawable()).getCreatedFromResId());

        View plain = list.getAdapter().getView(1, null, list);
        assertEquals("plain", text(plain, R.id.textViewTitle));
        // A row with no inbox lines hides the inbox view entirely.
        assertEquals(View.GONE, plain.findViewById(R.id.textViewInboxes).getVisibility());
        mark = plain.findViewById(R.id.imageViewDismissIcon);
        assertEquals(R.drawable.ic_dismiss_app, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void appListRemovesSelectedAndClearsOnlyThatApp() throws Exception {
        TestRows.insert(context, APP, "old", 1000, 0);
        TestRows.insert(context, APP, "new", 2000, 0);
        TestRows.insert(context, OTHER, "other", 3000, 0);
        AppNotificationsActivity activity = start(AppNotificationsActivity.class);
        ListView list = activity.findViewById(R.id.listviewNotifications);

        // Newest first, position 0 is "new". Removing it through the action-mode item leaves only
        // "old" in the list.
        TestRows.select(list, 0).getMenu().performIdentifierAction(R.id.action_remove_notification, 0);
        assertEquals(1, list.getCount());
        assertEquals("old", ((NotificationItem) list.getItemAtPosition(0)).title);
        // Removal also deletes from the database: three rows stored, two left.
        assertEquals(2, stored(context));

        // Clear finishes the activity and deletes only APP's rows, so OTHER's single row remains.
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertTrue(activity.isFinishing());
        assertEquals(1, stored(context));
    }

    @Test
    public void allNotificationsNewestFirstRemoveAndAppInfo() throws Exception {
        TestRows.insert(context, APP, "a", 1000, 0);
        TestRows.insert(context, OTHER, "b", 3000, 0);
        TestRows.insert(context, APP, "c", 2000, 0);
        // Every package is listed here, sorted by time descending: b (3000), c (2000), a (1000).
        SortedNotificationsActivity activity = start(SortedNotificationsActivity.class);
        ListView list = activity.findViewById(R.id.listviewNotifications);
        assertEquals("b", ((NotificationItem) list.getItemAtPosition(0)).title);
        assertEquals("a", ((NotificationItem) list.getItemAtPosition(2)).title);

        // App info for the selected row opens the system application-details settings with a
        // "package:" URI for that row's package, OTHER.
        TestRows.select(list, 0).getMenu().performIdentifierAction(R.id.action_info_package, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + OTHER, info.getDataString());

        // Clears the earlier check on position 0 so the removal below acts only on positions 1 and
        // 2.
        list.clearChoices();
        TestRows.select(list, 1);
        // Removes c and a together, leaving only b in the list and in the database.
        TestRows.select(list, 2).getMenu().performIdentifierAction(R.id.action_remove_notification, 0);
        assertEquals(1, list.getCount());
        assertEquals(1, stored(context));
    }
}
