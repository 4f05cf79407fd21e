/*
 * A Robolectric test that serves as a headless launch. It finds the activity the launcher intent
 * names, creates and starts it, and drains the main looper so posted work and dialogs run. It then
 * prints the action bar title, every row of the first list view found, and the title and message
 * of each showing alert dialog. It asserts nothing, so it fails only when an exception is thrown.
 */
package net.pelnolin.notlog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher icon does: resolves the MAIN/LAUNCHER activity from the manifest,
 * creates it, lets the main looper run and prints what shows. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.pelnolin.notlog");
        // The launch intent comes from the manifest, so the activity class is loaded by reflection
        // from the name it carries.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        // Idling runs the work posted during start-up, so rows and dialogs made by it exist before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getActionBar().getTitle());
        ListView list = findList(activity.getWindow().getDecorView());
        ListAdapter adapter = list.getAdapter();
        System.out.println(adapter.getCount() + " rows");
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view and printed as the texts visible in
            // it.
            System.out.println("  " + texts(adapter.getView(i, null, list)));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
    }

    /**
     * Depth-first search in child order that returns the first ListView, or null when the tree has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        // Hidden subtrees print nothing, so a row's GONE ignored mark is left out. Newlines become
        // spaces, so a two-line date and time prints on one line, and each text ends in " | ".
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString().replace('\n', ' ') + " | ";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
