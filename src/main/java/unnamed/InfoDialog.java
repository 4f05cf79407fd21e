package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.pelnolin.notlog.R;

/**
 * Tells in a few words what the app does. It is shown until the user has seen it once, which a
 * flag in the default preferences records.
 */
public class InfoDialog {
    private static final String KEY_SHOWN = "info_dialog_shown";

    private final Activity activity;

    public InfoDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sp.getBoolean(KEY_SHOWN, false)) return;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_info)
                .setMessage(R.string.message_info)
                .setPositiveButton(android.R.string.ok, null)
                .show();

        sp.edit().putBoolean(KEY_SHOWN, true).apply();
    }
}
