/*
 * Robolectric tests for the settings screen and the three app-list editors. setUp makes AsyncTask
 * work run inline and installs two packages so the editors have rows to show. openSettings must
 * run before click, deviceTime or any fragment lookup, since they read the settings and fragment
 * fields it fills. The editor tests seed NotificationDatabase and flip rows with toggle, then
 * press OK or Cancel and reopen the database to check what was written.
 */
package net.pelnolin.notlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.Calendar;

import net.pelnolin.notlog.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.AppItem;
import unnamed.NotificationDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String FIRST = "com.example.first";
    private static final String SECOND = "com.example.second";

    /**
     * Filled by openSettings and read by click and deviceTime.
     */
    private Activity settings;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        // Runs every AsyncTask's background work directly on the calling thread, so loading
        // finishes without a separate executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These two packages are the rows the editor tests toggle. Each starts in a known state
        // seeded per test.
        install(FIRST);
        install(SECOND);
    }

    @Test
    public void settingsScreenHoldsEveryKeyAndSwitchSwapsListEntries() {
        openSettings();
        // Every key the settings screen must hold; findPreference on the screen also searches its
        // nested screens.
        String[] keys = {"setting_log_enabled", "setting_save_persistent_notification",
                "settings_log_notifications", "settings_dismiss", "setting_dismiss_app_enabled",
                "setting_dismiss_apps", "setting_dismiss_hour_enabled", "setting_dismiss_start",
                "setting_dismiss_end", "setting_app_version", "setting_changelog",
                "setting_contact", "setting_website"};
        for (String key : keys) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // In the default blacklist mode the nested log screen holds the ignore entries and lacks
        // the log entries.
        PreferenceScreen nested = (PreferenceScreen) fragment.findPreference("settings_log_notifications");
        assertNotNull(nested.findPreference("setting_log_blacklist_mode"));
        assertNotNull(nested.findPreference("setting_ignore_apps"));
        assertNotNull(nested.findPreference("setting_ignore_keywords"));
        assertNull(nested.findPreference("setting_log_apps"));
        assertNull(nested.findPreference("setting_log_keywords"));

        ((SwitchPreference) nested.findPreference("setting_log_blacklist_mode")).setChecked(false);
        // The switch has just been turned off, and idling runs any queued main-thread work before
        // the swapped entries are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(nested.findPreference("setting_log_apps"));
        assertNotNull(nested.findPreference("setting_log_keywords"));
        assertNull(nested.findPreference("setting_ignore_apps"));
        assertNull(nested.findPreference("setting_ignore_keywords"));

        // In whitelist mode the log-apps entry opens the same IgnoreListActivity, told apart only
        // by the "white_list" mode extra.
        Intent started = click("setting_log_apps");
        assertEquals(IgnoreListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("white_list", started.getStringExtra("mode"));
    }

    @Test
    public void aboutEntriesShowVersionAndChangelog() {
        openSettings();
        // The version title is the about label with the version name ("1.0") appended directly,
        // with no separator.
        assertEquals(settings.getString(R.string.setting_label_about_app) + "1.0",
                fragment.findPreference("setting_app_version").getTitle().toString());

        // Changelog starts no activity and shows an AlertDialog instead, so the returned intent is
        // ignored.
        click("setting_changelog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.title_changelog), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void appListEntriesStartTheirEditors() {
        openSettings();
        // Ignore-apps opens IgnoreListActivity in "black_list" mode. Dismiss-apps opens
        // DismissListActivity, checked here by class only.
        Intent ignore = click("setting_ignore_apps");
        assertEquals(IgnoreListActivity.class.getName(), ignore.getComponent().getClassName());
        assertEquals("black_list", ignore.getStringExtra("mode"));

        Intent dismiss = click("setting_dismiss_apps");
        assertEquals(DismissListActivity.class.getName(), dismiss.getComponent().getClassName());
    }

    @Test
    public void ignoreListSavesOnlyToggledRows() {
        NotificationDatabase db = db();
        // FIRST starts ignored and SECOND does not, so their check marks begin as true and false.
        db.ignorePackage(FIRST);
        db.close();
        Activity editor = startEditor(IgnoreListActivity.class, "black_list");

        // toggle returns the mark shown before the tap. After OK both rows' ignored states are
        // swapped.
        assertTrue(toggle(editor, FIRST));
        assertFalse(toggle(editor, SECOND));
        editor.findViewById(R.id.buttonOk).performClick();

        assertTrue(editor.isFinishing());
        db = db();
        assertFalse(db.isPackageIgnored(FIRST));
        assertTrue(db.isPackageIgnored(SECOND));
        // the app's own row was not touched, so it is not written
        assertFalse(db.isPackageIgnored(getApplication().getPackageName()));
        db.close();
    }

    @Test
    public void ignoreListCancelSavesNothing() {
        NotificationDatabase db = db();
        db.ignorePackage(FIRST);
        db.close();
        Activity editor = startEditor(IgnoreListActivity.class, "black_list");

        // Both rows are flipped, but Cancel must discard them, leaving FIRST ignored and SECOND
        // not.
        toggle(editor, FIRST);
        toggle(editor, SECOND);
        editor.findViewById(R.id.buttonCancel).performClick();

        assertTrue(editor.isFinishing());
        db = db();
        assertTrue(db.isPackageIgnored(FIRST));
        assertFalse(db.isPackageIgnored(SECOND));
        db.close();
    }

    @Test
    public void logListCheckedMeansLoggedAndSavesToggledRows() {
        NotificationDatabase db = db();
        db.logPackage(FIRST);
        db.close();
        // In "white_list" mode a check mark means the app is logged, so seeding logPackage makes
        // FIRST start checked.
        Activity editor = startEditor(IgnoreListActivity.class, "white_list");

        assertTrue(toggle(editor, FIRST));
        assertFalse(toggle(editor, SECOND));
        editor.findViewById(R.id.buttonOk).performClick();

        db = db();
        assertFalse(db.isPackageLogged(FIRST));
        assertTrue(db.isPackageLogged(SECOND));
        db.close();
    }

    @Test
    public void dismissListSavesOnlyToggledRows() {
        NotificationDatabase db = db();
        db.dismissPackage(FIRST);
        db.close();
        // No mode extra is given for the dismiss editor, and startEditor skips putExtra for null.
        Activity editor = startEditor(DismissListActivity.class, null);

        assertTrue(toggle(editor, FIRST));
        assertFalse(toggle(editor, SECOND));
        editor.findViewById(R.id.buttonOk).performClick();

        db = db();
        assertFalse(db.isPackageDismissed(FIRST));
        assertTrue(db.isPackageDismissed(SECOND));
        db.close();
    }

    @Test
    public void dismissStartPicksTimeAndShowsItInDeviceFormat() {
        openSettings();
        Preference start = fragment.findPreference("setting_dismiss_start");
        // With nothing saved yet the start summary shows 23:00, formatted the way the device
        // formats times.
        assertEquals(deviceTime(23, 0), start.getSummary().toString());

        // A phone user taps the dial, so the picker runs in touch mode.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        click("setting_dismiss_start");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The TimePicker is the first child of the dialog's custom content frame.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setHour(7);
        picker.setMinute(5);
        // The positive button saves the picked time. It is stored as zero-padded 24-hour "HH:mm"
        // text ("07:05"), while the summary uses the device format.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("07:05", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("setting_dismiss_start", null));
        assertEquals(deviceTime(7, 5), start.getSummary().toString());
    }

    private void openSettings() {
        // Builds and resumes SettingsActivity, then finds the PreferenceFragment placed in the
        // content container.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Intent click(String key) {
        // Clicks the preference as its screen would, idles the looper, and returns the next
        // started activity, or null when the click started none.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    private String deviceTime(int hour, int minute) {
        // Today's date at the given hour and minute, formatted with the system time format for the
        // settings context. That gives "7:05 AM" or "07:05" depending on the 12/24-hour setting.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return DateFormat.getTimeFormat(settings).format(time.getTime());
    }

    private static void install(String name) {
        // Registers a minimal package, only its name and an ApplicationInfo with the same name,
        // with Robolectric's package manager.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(getApplication().getPackageManager()).installPackage(info);
    }

    private static NotificationDatabase db() {
        // Each call opens a new connection that the caller must close.
        return new NotificationDatabase(getApplication()).open();
    }

    private static Activity startEditor(Class<? extends Activity> type, String mode) {
        Intent intent = new Intent(getApplication(), type);
        // The mode extra is added only when given, and every editor must start with layoutAbove
        // hidden.
        if (mode != null) {
            intent.putExtra("mode", mode);
        }
        Activity editor = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, editor.findViewById(R.id.layoutAbove).getVisibility());
        return editor;
    }

    /** Taps the package's row; returns the check mark shown before the tap. */
    private static boolean toggle(Activity editor, String packageName) {
        ListView list = editor.findViewById(R.id.listviewApps);
        // Finds the package's position by scanning adapter items for a matching packageName.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (packageName.equals(((AppItem) list.getAdapter().getItem(i)).packageName)) {
                // Builds a fresh row view for that position, so its check mark reflects the
                // current state.
                View row = list.getAdapter().getView(i, null, list);
                CheckedTextView name = row.findViewById(R.id.textViewAppName);
                boolean before = name.isChecked();
                row.performClick();
                // The tap must flip the mark; otherwise the test fails here.
                assertEquals(!before, name.isChecked());
                return before;
            }
        }
        // Reached only when no adapter item carries the package name.
        throw new AssertionError(packageName + " not listed");
    }
}
