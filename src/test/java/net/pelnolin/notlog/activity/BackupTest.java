/*
 * Drives backup and restore end to end. The main activity's menu yields the picker intent, the
 * picker activity is built from that intent and clicked through, and its result goes back to the
 * main activity. AsyncTasks run inline and the storage permission is granted, so each step is done
 * before the assertions. The database is read directly to check what the restore left.
 */
package net.pelnolin.notlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import net.pelnolin.notlog.R;
import net.pelnolin.notlog.filepicker.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.NotificationDatabase;
import unnamed.NotificationItem;

/**
 * Backup and restore from the main menu, through the file picker, as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so backup and restore work is finished once the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the permission granted, the backup and restore menu items open the picker instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent menu(int id) {
        // One main activity is built lazily and reused, so each picker result returns to the
        // activity that started that picker.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(id);
        // Returns the intent the menu item started, which deliver later uses as the request.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void tapRow(Activity picker, String label) {
        ListView list = picker.findViewById(R.id.pickerList);
        // Rows are found by their label, for example backups/ for a folder. The view may be null
        // because the fragment's click handler uses only the position.
        list.performItemClick(null, ((List<?>) Arrays.asList(rows(list))).indexOf(label), 0);
        idle();
    }

    private static Object[] rows(ListView list) {
        Object[] rows = new Object[list.getCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getItemAtPosition(i);
        return rows;
    }

    private void deliver(Intent request, int resultCode, Intent data) {
        // Hands the picker's result to the main activity as onActivityResult would, then runs
        // whatever that posted.
        shadowOf(main).receiveResult(request, resultCode, data);
        idle();
    }

    private List<String> storedTitles() {
        NotificationDatabase db = new NotificationDatabase(context).open();
        List<String> titles = new ArrayList<>();
        // Titles come in the order getNotificationDatas returns them, and the assertions compare
        // against that exact order.
        for (NotificationItem item : db.getNotificationDatas()) titles.add(item.title);
        db.close();
        return titles;
    }

    @Test
    public void backupToNewFolderThenRestoreReplacesTheLog() throws Exception {
        // Two rows from different apps with distinct titles and times, both of which the backup
        // file must contain.
        TestRows.insert(context, "com.example.a", "one", 1000, 1);
        TestRows.insert(context, "com.example.b", "two", 2000, 0);

        Intent request = menu(R.id.action_backup);
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, request).setup().get();
        // Makes a folder through the picker's own dialog and then enters it, so the backup lands
        // in a folder created during the test.
        picker.findViewById(R.id.pickerNewFolder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("backups");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button creates the folder and lists the current folder again. Idling lets
        // that finish before the row is tapped.
        idle();
        tapRow(picker, "backups/");
        // OK exists only in folder mode and returns the folder shown, so this also checks that
        // backup opens the picker in folder mode.
        picker.findViewById(R.id.pickerOk).performClick();
        // The picker's recorded result code and intent are passed on unchanged.
        deliver(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        File[] files = new File(Environment.getExternalStorageDirectory(), "backups").listFiles();
        assertEquals(1, files.length);
        // Exactly one file, named notification_logger_ followed by 14 digits and .json.
        assertTrue(files[0].getName().matches("notification_logger_\\d{14}\\.json"));
        String json = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"one\"") && json.contains("\"two\""));

        // The log is emptied and a different row added. Only the backup's rows may remain
        // afterwards, which shows that restore replaces the log rather than merging.
        NotificationDatabase db = new NotificationDatabase(context).open();
        db.removeNotifications();
        db.close();
        TestRows.insert(context, "com.example.c", "three", 3000, 0);

        request = menu(R.id.action_restore);
        picker = Robolectric.buildActivity(FilePickerActivity.class, request).setup().get();
        tapRow(picker, "backups/");
        tapRow(picker, files[0].getName());
        deliver(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // three is gone and both backed-up titles are back. The main list shows two apps again, so
        // the restore also reloaded the screen.
        assertEquals(Arrays.asList("two", "one"), storedTitles());
        assertEquals(2, ((ListView) main.findViewById(R.id.listviewApps)).getCount());
    }

    @Test
    public void restoreOfMissingOrTruncatedFileKeepsTheLogAndEntryWithoutIconRestores() throws Exception {
        // Three restores reuse one request: an absent file, a file cut off mid-entry, and a
        // minimal valid file.
        TestRows.insert(context, "com.example.a", "kept", 1000, 0);
        Intent request = menu(R.id.action_restore);
        File file = new File(Environment.getExternalStorageDirectory(), "backup.json");
        // backup.json does not exist yet, so the restore must leave the kept row in place.
        deliver(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Arrays.asList("kept"), storedTitles());

        // JSON that stops inside the first entry must not clear the current log either.
        Files.write(file.toPath(), "{\"notifications\":[{\"pck\":\"com.example.b\"".getBytes(StandardCharsets.UTF_8));
        deliver(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Arrays.asList("kept"), storedTitles());

        // A valid file whose single entry has only package, title and time, with no icon, must
        // replace the log with that entry.
        Files.write(file.toPath(), ("{\"package\":\"net.pelnolin.notlog\",\"version\":1,\"notifications\":"
                + "[{\"pck\":\"com.example.b\",\"title\":\"no icon\",\"whendate\":5}]}").getBytes(StandardCharsets.UTF_8));
        deliver(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Arrays.asList("no icon"), storedTitles());
    }
}
