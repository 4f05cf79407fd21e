/*
 * Drives FilePickerActivity under Robolectric inside a temporary folder. start builds the activity
 * from intent extras for start path, mode, folder creation and single selection. Helpers then
 * click views or list rows by label and drain the main looper after each action, so queued work
 * runs before asserting. Each test checks the result code, the picked file's path in the result
 * intent's data Uri, and that the activity is finishing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import net.pelnolin.notlog.R;
import net.pelnolin.notlog.filepicker.FilePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The start path is the temporary root, so the list shows only what each test created there.
     */
    private Activity start(int mode, boolean allowDirCreate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class)
                .putExtra("nononsense.intent.START_PATH", tmp.getRoot().getPath())
                .putExtra("nononsense.intent.MODE", mode)
                .putExtra("nononsense.intent.ALLOW_CREATE_DIR", allowDirCreate)
                .putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        Activity activity = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, so effects of setup and clicks are visible to
        // the next lookup or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void tapRow(Activity activity, String label) {
        ListView list = activity.findViewById(R.id.pickerList);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows match only when the adapter item equals the label string; folders are looked up
            // with a trailing slash, as "old/" in the first test.
            if (label.equals(list.getItemAtPosition(i))) {
                // A null view with position and id i is passed to the list's item click handling.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached when no row equals the label, so a misspelled or absent entry fails loudly
        // instead of silently doing nothing.
        throw new AssertionError("no row " + label);
    }

    private static void assertResult(Activity activity, int code, File file) {
        assertEquals(code, shadowOf(activity).getResultCode());
        // Passing null skips the data check, as a cancelled result is not expected to carry a
        // file.
        if (file != null) {
            Intent data = shadowOf(activity).getResultIntent();
            assertEquals(file.getAbsolutePath(), data.getData().getPath());
        }
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void upThenTapOnFilePicksIt() throws Exception {
        File file = tmp.newFile("notifications.db");
        tmp.newFolder("old");
        Activity activity = start(0, false);
        // Entering the folder and then pressing up must return to the root, where the file row can
        // be tapped.
        tapRow(activity, "old/");
        click(activity, R.id.pickerUp);
        tapRow(activity, "notifications.db");
        assertResult(activity, Activity.RESULT_OK, file);
    }

    @Test
    public void cancelGivesCanceled() {
        Activity activity = start(1, true);
        click(activity, R.id.pickerCancel);
        assertResult(activity, Activity.RESULT_CANCELED, null);
    }
}
