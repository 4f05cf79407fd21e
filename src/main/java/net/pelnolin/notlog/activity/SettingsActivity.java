/*
 * Builds the settings screen: the activity places a PreferenceFragment in its content area and
 * closes when the action bar Up button is pressed. The fragment loads the preference XML and wires
 * click handlers that open the list editors, the changelog dialog, an email chooser and the
 * website. It also sets the version title. It shows one pair of app-list and keyword-list entries
 * at a time, chosen by the blacklist-mode switch. It checks that switch on creation and, while
 * resumed, on each shared-preference change, registering the listener in onResume and removing it
 * in onPause.
 */
package net.pelnolin.notlog.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import net.pelnolin.notlog.R;

import unnamed.ChangelogDialog;

/**
 * View settings
 */
public class SettingsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace rather than add means a recreated activity ends up with one settings fragment in
        // android.R.id.content instead of a second one stacked on the first.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the Up button, which finishes the activity; any other item returns
        // false so the framework keeps looking for a handler.
        boolean result = true;
        switch (item.getItemId()) {
            // Home button pressed
            case android.R.id.home:
                finish();
                break;
            default:
                result = false;
        }
        return result;
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * The four list entries are kept in fields because updateListPreferences detaches two of
         * them from the screen at a time, and findPreference could then no longer reach them to
         * add them back.
         */
        private Preference ignoreAppsPreference;

        private Preference logAppsPreference;

        private Preference ignoreKeywordsPreference;

        private Preference logKeywordsPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);

            ignoreAppsPreference = findPreference("setting_ignore_apps");
            logAppsPreference = findPreference("setting_log_apps");

            ignoreKeywordsPreference = findPreference("setting_ignore_keywords");
            logKeywordsPreference = findPreference("setting_log_keywords");

            // Both app-list entries open IgnoreListActivity, and only the mode extra differs:
            // black_list here and white_list for the log-apps entry below.
            findPreference("setting_ignore_apps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), IgnoreListActivity.class);
                    intent.putExtra("mode", "black_list");
                    startActivity(intent);
                    return true;
                }
            });

            findPreference("setting_log_apps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), IgnoreListActivity.class);
                    intent.putExtra("mode", "white_list");
                    startActivity(intent);
                    return true;
                }
            });

            // Applies the current blacklist-mode value once at start, before onResume registers
            // the change listener, so the screen opens with the matching pair shown.
            updateListPreferences("setting_log_blacklist_mode");

            findPreference("setting_dismiss_apps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), DismissListActivity.class);
                    startActivity(intent);
                    return true;
                }
            });

            // These two entries are enabled only on API 18 and up, where the notification listener
            // service runs; the accessibility path always passes dismiss mode 0 and does not check
            // whether a notification is clearable.
            findPreference("setting_save_persistent_notification").setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
            findPreference("settings_dismiss").setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);

            Preference appVersionPreference = findPreference("setting_app_version");
            try {
                // The title becomes the about-app label followed by the installed versionName; if
                // the package lookup throws, the exception is ignored and the title from the XML
                // stays.
                appVersionPreference.setTitle(getText(R.string.setting_label_about_app) + getPreferenceScreen().getContext().getPackageManager().getPackageInfo(getPreferenceScreen().getContext().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }

            findPreference("setting_changelog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    new ChangelogDialog(getActivity()).show();
                    return true;
                }
            });

            findPreference("setting_contact").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // ACTION_SEND with the message/rfc822 type steers the chooser toward email
                    // apps, and the app name is used as the subject.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                    startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
                    return true;
                }
            });

            findPreference("setting_website").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example"));
                    startActivity(intent);
                    return true;
                }
            });
        }

        /**
         * Acts only for the blacklist-mode key, so changes to any other preference are ignored.
         * With the switch on, the ignore entries are shown and the log entries removed; with it
         * off, the log entries are shown and the ignore entries removed.
         */
        private void updateListPreferences(String key) {
            if ("setting_log_blacklist_mode".equals(key)) {
                SwitchPreference blacklistMode = (SwitchPreference) findPreference(key);
                PreferenceScreen screen = (PreferenceScreen) findPreference("settings_log_notifications");

                if (blacklistMode.isChecked()) {
                    screen.removePreference(logAppsPreference);
                    screen.addPreference(ignoreAppsPreference);

                    screen.removePreference(logKeywordsPreference);
                    screen.addPreference(ignoreKeywordsPreference);
                } else {
                    screen.addPreference(logAppsPreference);
                    screen.removePreference(ignoreAppsPreference);

                    screen.addPreference(logKeywordsPreference);
                    screen.removePreference(ignoreKeywordsPreference);

                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // The listener is unregistered while paused and registered again in onResume, so
            // preference changes update the list entries only while the fragment is resumed.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updateListPreferences(key);
        }
    }
}
