/*
 * Checks the main screen as a user sees it, on Robolectric with AsyncTasks run inline. It covers
 * the per-app list, the dialogs shown at start, ignore and observe from the row menu, the options
 * menu, the storage permission step before backup, and which ad view is visible. Rows are written
 * straight into the database through TestRows before the activity starts. Each start drains the
 * main looper, so the list and dialogs are ready when the checks run. SELF is this app and has a
 * label, while GONE is a package that is not installed.
 */
package net.pelnolin.notlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.pelnolin.notlog.R;
import net.pelnolin.notlog.filepicker.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;

import unnamed.AppItem;
import unnamed.NotificationDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SELF = "net.pelnolin.notlog";
    /**
     * Not installed, so its row shows the package name and the default icon.
     */
    private static final String GONE = "com.example.gone";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so the list load finishes inside start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the work the activity posted while starting, such as the list load and the
        // start-up dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.listviewApps);
    }

    /**
     * The test does not fix row order, so rows are found by package. -1 means the app is not
     * listed.
     */
    private static int position(ListView list, String pck) {
        for (int i = 0; i < list.getCount(); i++) {
            if (pck.equals(((AppItem) list.getItemAtPosition(i)).packageName)) return i;
        }
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts every alert dialog with that message shown since the last ShadowDialog.reset, whether
     * it is still showing or not.
     */
    private int shownDialogs(int messageId) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && context.getString(messageId)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) count++;
        }
        return count;
    }

    @Test
    public void listsAppsWithCountDateLabelAndIgnoredMark() throws Exception {
        // SELF gets two rows whose newest time is 5000, and that time is what its date field must
        // show.
        TestRows.insert(context, SELF, "a", 1000, 0);
        TestRows.insert(context, SELF, "b", 5000, 0);
        TestRows.insert(context, GONE, "c", 3000, 0);
        NotificationDatabase db = new NotificationDatabase(context).open();
        // GONE is marked ignored before the start, so its row must show the ignored mark.
        db.ignorePackage(GONE);
        db.close();

        ListView list = list(start());
        // Two rows, not three, because notifications are grouped per package.
        assertEquals(2, list.getCount());

        View self = list.getAdapter().getView(position(list, SELF), null, list);
        // The label comes from the package manager for the installed app. The count 2 is the
        // number of rows stored for SELF.
        assertEquals("Notification Logger", text(self, R.id.textViewAppName));
        assertEquals("2", text(self, R.id.textViewCount));
        Date latest = new Date(5000);
        // The expected text is built with the same device formats the adapter uses, so the check
        // holds under any locale.
        assertEquals(android.text.format.DateFormat.getDateFormat(context).format(latest) + "\n"
                + android.text.format.DateFormat.getTimeFormat(context).format(latest), text(self, R.id.textViewDate));
        assertEquals(View.GONE, self.findViewById(R.id.textViewIgnored).getVisibility());

        View gone = list.getAdapter().getView(position(list, GONE), null, list);
        assertEquals(GONE, text(gone, R.id.textViewAppName));
        assertEquals(View.VISIBLE, gone.findViewById(R.id.textViewIgnored).getVisibility());

        // A row click opens the per-app screen with the package in the extra named package.
        list.performItemClick(self, position(list, SELF), 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppNotificationsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SELF, opened.getStringExtra("package"));
    }

    @Test
    public void infoDialogShowsOnFirstStartOnly() {
        start();
        assertEquals(1, shownDialogs(R.string.message_info));
        // Reset forgets the dialogs shown so far. The second start shares the first start's
        // preferences, whose flag now keeps the info dialog away.
        ShadowDialog.reset();
        start();
        assertEquals(0, shownDialogs(R.string.message_info));
    }

    @Test
    public void accessPromptShowsOnlyWithoutNotificationAccess() {
        start();
        assertEquals(1, shownDialogs(R.string.message_post21_enable_security));
        ShadowDialog.reset();
        // Puts this app's listener service into the secure setting after another entry, so the
        // check must find it within a colon-separated list.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                "other/x:" + SELF + "/" + "net.pelnolin.notlog.service.NotificationServicePost18");
        start();
        assertEquals(0, shownDialogs(R.string.message_post21_enable_security));
    }

    @Test
    public void ignoreOffersToDeleteAndObserveUnmarks() throws Exception {
        TestRows.insert(context, GONE, "c", 3000, 0);
        ListView list = list(start());

        // Selects row 0 and runs ignore from the menu that selection brings up. Both the row's
        // item and the database must change.
        TestRows.select(list, 0).getMenu().performIdentifierAction(R.id.action_ignore_package, 0);
        assertTrue(((AppItem) list.getItemAtPosition(0)).ignored);
        NotificationDatabase db = new NotificationDatabase(context).open();
        assertTrue(db.isPackageIgnored(GONE));
        db.close();

        // Ignoring also asks whether to delete the app's logged notifications. That dialog stays
        // open while the app is observed again.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.message_remove_notifications), shadowOf(ask).getMessage());
        // The first selection is cleared before the row is selected again for observe.
        list.clearChoices();
        TestRows.select(list, 0).getMenu().performIdentifierAction(R.id.action_observe_package, 0);
        assertFalse(((AppItem) list.getItemAtPosition(0)).ignored);

        // Confirming the earlier question still deletes the rows and the app leaves the list. The
        // package stays unignored because observe ran after ignore.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        db.open();
        assertFalse(db.isPackageIgnored(GONE));
        assertEquals(0, db.getNotificationDatas().size());
        db.close();
    }

    @Test
    public void menuRefreshesClearsAndOpensScreens() {
        MainActivity activity = start();
        // A row added after the start shows only once refresh reloads the list.
        TestRows.insert(context, GONE, "c", 3000, 0);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(1, list(activity).getCount());

        // Clear empties the list at once, with no confirmation step in between.
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals(0, list(activity).getCount());

        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        assertEquals(SortedNotificationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupAsksForStoragePermissionBeforeOpeningThePicker() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        // Without the permission, backup only requests write access to external storage. The
        // started intent is the system's permission request action, not the picker.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same item opens the picker in folder mode (1) with
        // folder creation allowed.
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("nononsense.intent.MODE", -1));
        assertTrue(picker.getBooleanExtra("nononsense.intent.ALLOW_CREATE_DIR", false));
    }

    @Test
    public void fallbackBannerShowsAndBackFinishes() {
        MainActivity activity = start();
        // In the test environment the adView stays hidden while the fallback banner is visible.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());
        // Back finishes the main activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
