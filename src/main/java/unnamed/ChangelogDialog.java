/*
 * Shows the changelog text from string resources in a dialog with one OK button. Nothing is
 * recorded, so each call to show builds and displays a new dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import net.pelnolin.notlog.R;

/**
 * Shows the changelog, opened from the settings screen.
 */
public class ChangelogDialog {
    private final Activity activity;

    public ChangelogDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_changelog)
                .setMessage(R.string.message_changelog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
