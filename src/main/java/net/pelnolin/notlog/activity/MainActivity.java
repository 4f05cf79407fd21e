/*
 * Main screen that lists package entries from NotificationDatabase.getPackageDatas. refresh fills
 * the list, and IconLoadTask then resolves app labels in the background while the refresh icon
 * animates. Tapping a row opens that app's notifications. Multi-selection lets the user ignore or
 * observe packages, or open the system app details. On creation the activity asks for the
 * notification access that the running Android version needs, shows InfoDialog and creates
 * AdsController, whose loaded ad is shown when the user leaves with Back. Menu actions cover
 * refresh, clear, backup and restore; the file picker results return through request codes in
 * onActivityResult.
 */
package net.pelnolin.notlog.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.util.ArrayList;

import net.pelnolin.notlog.R;
import net.pelnolin.notlog.filepicker.FilePickerActivity;
import net.pelnolin.notlog.service.NotificationServicePost18;
import net.pelnolin.notlog.service.NotificationServicePre18;

import unnamed.AppItem;
import unnamed.BaseAdActivity;
import unnamed.InfoDialog;
import unnamed.NotificationBackup;
import unnamed.NotificationDatabase;
import unnamed.PackageListAdapter;

public class MainActivity extends BaseAdActivity {

    /**
     * Set at the end of onCreate; exitWithAd checks it for null before use.
     */
    private AdsController ads;

    /**
     * The current label loader; refresh cancels it before starting a new one.
     */
    private IconLoadTask iconTask= null;
    /**
     * Holds the refresh menu icon when it is an AnimationDrawable. It is null until the menu is
     * built, and the label task skips animation while it is null.
     */
    private AnimationDrawable refreshAnimation= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ads are used unless this is the full build
        if(!"noads".equals("full")) {
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final ListView lv= findViewById(R.id.listviewApps);

        BaseAdapter adapter= new PackageListAdapter(this,new ArrayList<AppItem>(10));

        lv.setAdapter(adapter);

        // Request code 100 makes onActivityResult refresh the list on return, whatever the result
        // code.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                AppItem app=(AppItem)p.getAdapter().getItem(pos);

                Intent intent = new Intent(MainActivity.this, AppNotificationsActivity.class);
                intent.putExtra("package",app.packageName);

                startActivityForResult(intent, 100);
            }
        });

        lv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                // The count is updated, and invalidate makes onPrepareActionMode run again so the
                // visible actions match the new selection.
                updateSubtitle(mode, lv.getCheckedItemCount());

                mode.invalidate();

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.pck_contextual, menu);

                mode.setTitle(R.string.app_name);
                // The mode opens with the first long-pressed item, so the subtitle starts at 1.
                updateSubtitle(mode, 1);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Unchecked positions can remain in this array with a false value, so only true
                // values are counted.
                SparseBooleanArray positions=lv.getCheckedItemPositions();
                int count=0;
                boolean showIgnore=false;
                boolean showObserve=false;

                for(int i=0;i<positions.size();i++) {
                    if(positions.valueAt(i)) {
                        AppItem app=(AppItem)lv.getItemAtPosition(positions.keyAt(i));
                        // Ignore shows if any selected app is observed, and Observe shows if any
                        // is ignored, so a mixed selection shows both. Info needs exactly one
                        // selected item. Example: two apps, one of them ignored, show both actions
                        // and no Info.
                        showIgnore|= !app.ignored;
                        showObserve|= app.ignored;
                        count++;
                    }
                }

                menu.findItem(R.id.action_ignore_package).setVisible(showIgnore);
                menu.findItem(R.id.action_observe_package).setVisible(showObserve);
                menu.findItem(R.id.action_info_package).setVisible(count==1);

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The selected items are collected up front. The dialog callback below still uses
                // this list after mode.finish has cleared the checks.
                SparseBooleanArray positions=lv.getCheckedItemPositions();
                ArrayList<AppItem> selapps=new ArrayList<AppItem>(10);

                for(int i=0;i<positions.size();i++) {
                    if(positions.valueAt(i)) {
                        AppItem app=(AppItem)lv.getItemAtPosition(positions.keyAt(i));
                        selapps.add(app);
                    }
                }

                boolean done=false;

                switch(item.getItemId()) {
                    case R.id.action_info_package: {
                        if (selapps.size() == 1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:"+selapps.get(0).packageName);
                            intent.setData(uri);

                            startActivity(intent);

                            mode.finish();
                            done = true;
                            break;
                        }
                        }
                        // falls through to ignoring when not exactly one app is selected
                    case R.id.action_ignore_package: {
                        if (selapps.size() > 0) {
                            // The in-memory flag changes only where ignorePackage returns true, so
                            // the rows follow what the database reports.
                            NotificationDatabase db = new NotificationDatabase(MainActivity.this);

                            try {
                                db.open();

                                db.beginTransaction();
                                for (AppItem app : selapps) {
                                    if (db.ignorePackage(app.packageName)) {
                                        app.ignored = true;
                                    }
                                }

                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                            } finally {
                                ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();

                                if (db != null && db.isOpen()) {
                                    try {
                                        db.endTransaction();
                                        db.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // After ignoring, the dialog offers to delete the notifications
                            // already stored for the same apps.
                            AlertDialog.Builder ask_builder = new AlertDialog.Builder(MainActivity.this);
                            ask_builder.setTitle(R.string.title_remove_notifications)
                                    .setMessage(R.string.message_remove_notifications)
                                    .setCancelable(true)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dlg, int id) {
                                            NotificationDatabase db = new NotificationDatabase(MainActivity.this);

                                            try {
                                                db.open();

                                                db.beginTransaction();
                                                for (AppItem app : selapps) {
                                                    db.removeNotifications(app.packageName);
                                                }

                                                db.setTransactionSuccessful();
                                            } catch (Exception e) {
                                            } finally {
                                                if (db != null && db.isOpen()) {
                                                    try {
                                                        db.endTransaction();
                                                        db.close();
                                                    } catch (Exception e) {
                                                    }
                                                }

                                                // Reloads the list so that it reflects the deletion.
                                                refresh();
                                            }
                                        }
                                    });
                            ask_builder.show();
                        }
                        // The ignore action closes the mode and reports handled even when nothing
                        // was selected.
                        mode.finish();
                        done = true;
                    }
                    break;
                    case R.id.action_observe_package: {
                        if(selapps.size() > 0) {
                            NotificationDatabase db=new NotificationDatabase(MainActivity.this);

                            try {
                                db.open();

                                db.beginTransaction();
                                for (AppItem app : selapps) {
                                    if (db.removeIgnorePackage(app.packageName)) {
                                        app.ignored = false;
                                    }
                                }

                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                            } finally {
                                ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();

                                if (db != null && db.isOpen()) {
                                    try {
                                        db.endTransaction();
                                        db.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // Unlike ignore, with an empty selection the mode stays open and done
                            // stays false.
                            mode.finish();
                            done = true;
                        }
                    }
                    break;
                    default:
                        break;
                }

                return done;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            private void updateSubtitle(ActionMode mode, int count) {
                // The plural resource picks the wording for count and also inserts the number.
                mode.setSubtitle(getResources().getQuantityString(R.plurals.app_selected,count,count));
            }
        });

        refresh();

        // From API 18 the app asks for notification listener access, and below that for
        // accessibility access. Each branch prompts only when its check reports that access is
        // off. On Lollipop and later the message text differs.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(!NotificationServicePost18.isNotificationListenerSettingsOn(this)) {
                AlertDialog.Builder builder=new AlertDialog.Builder(this);

                builder.setTitle(R.string.app_name)
                        .setMessage((Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)?
                                R.string.message_post21_enable_security
                                :R.string.message_post18_enable_security)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // A false return means the settings screen could not be opened, so
                                // a second dialog explains the failure.
                                if(!NotificationServicePost18.openNotificationListenerSettings(MainActivity.this)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                    builder.setTitle(R.string.app_name)
                                            .setMessage(R.string.message_post18_enable_security_error)
                                            .setPositiveButton(android.R.string.yes, null);

                                    builder.show();
                                }
                            }
                        });

                builder.show();
            }
        }
        else {
            if(!NotificationServicePre18.isAccessibilitySettingsOn(this)) {
                AlertDialog.Builder builder=new AlertDialog.Builder(this);

                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.message_pre18_enable_accessibility)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // As above: the error dialog appears only when the accessibility
                                // settings screen cannot be opened.
                                if(!NotificationServicePre18.openAccessibilitySettings(MainActivity.this)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                                    builder.setTitle(R.string.app_name)
                                            .setMessage(R.string.message_pre18_enable_accessibility_error)
                                            .setPositiveButton(android.R.string.yes, null);

                                    builder.show();
                                }
                            }
                        });

                builder.show();
            }
        }

        new InfoDialog(this).show();

        if(!"noads".equals("full")) {
            ads=new AdsController();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity, after showing an ad if one is loaded.
        exitWithAd();
    }

    private void exitWithAd() {
        if(ads != null) {
            // The returned flag is ignored; the activity finishes whether or not an ad was shown.
            ads.shouldShowAds();
        }

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Reset on every menu build so that an icon from an earlier menu is never animated.
        refreshAnimation= null;

        MenuItem item= menu.findItem(R.id.action_refresh);
        if(item.getIcon()!=null && item.getIcon() instanceof AnimationDrawable) {
            refreshAnimation=(AnimationDrawable)item.getIcon();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 comes from the backup directory picker, and the chosen path is the backup
        // target. Request 2 comes from the restore file picker, and the chosen file is restored.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            NotificationBackup.backup(this, data.getData().getPath());
        }
        else if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Uri uri= data.getData();
            NotificationBackup.restore(this, new File(uri.getPath()));
        }
        else if(requestCode == 100) {
            // Returning from either notification screen (code 100) reloads the list, whatever the
            // result.
            refresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;

        switch(item.getItemId()) {
            case R.id.action_refresh:
                refresh();
                break;
            case R.id.action_clear:
                clearNotifications();
                break;
            case R.id.action_notifications:
                Intent intent = new Intent(this, SortedNotificationsActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.action_backup:
                boolean can_write= true;

                // From Android 6 the permission is checked at runtime. When it is missing, only
                // the permission request is made and the picker is not opened, so the user has to
                // pick Backup again after granting it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    can_write = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                    if(!can_write) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                }

                if(can_write) {
                    Intent i = new Intent(this, FilePickerActivity.class);

                    i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                    i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
                    // Directory mode with folder creation lets the user choose, or make, the
                    // folder the backup is written to.
                    i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);

                    startActivityForResult(i, 1);
                }
                break;
            case R.id.action_restore:
                boolean can_read= true;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Restore is gated on the same write-storage permission as backup.
                    can_read = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                    if(!can_read) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                }

                if(can_read) {
                    Intent i = new Intent(this, FilePickerActivity.class);

                    i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                    i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                    // File mode without folder creation limits the picker to choosing an existing
                    // file.
                    i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);

                    startActivityForResult(i, 2);
                }
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                done = super.onOptionsItemSelected(item);
                break;
        }

        return done;
    }

    /**
     * Deletes all stored notifications in one transaction. There is no catch, so a database error
     * propagates after finally closes the database, and refresh is then skipped.
     */
    private void clearNotifications() {
        NotificationDatabase db=new NotificationDatabase(this);

        try {
            db.open();

            db.beginTransaction();
            db.removeNotifications();
            db.setTransactionSuccessful();
        }
        finally {
            if(db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }

        refresh();
    }

    /**
     * Reads the database synchronously on the UI thread, replaces the adapter contents, then
     * passes a snapshot to IconLoadTask for labels. The overlay is hidden before this method
     * returns, so it covers only the database read, not label loading.
     */
    public void refresh() {
        findViewById(R.id.layoutAbove).setVisibility(View.VISIBLE);

        // Cancelling keeps an older task from continuing to post labels after the list has been
        // replaced.
        if(iconTask!=null) {
            iconTask.cancel(true);
            iconTask= null;
        }

        NotificationDatabase db= new NotificationDatabase(this);

        db.open();

        ArrayList<AppItem> items= db.getPackageDatas();

        db.close();

        PackageListAdapter adapter= (PackageListAdapter)((ListView)findViewById(R.id.listviewApps)).getAdapter();

        adapter.getList().clear();
        adapter.getList().addAll(items);
        adapter.notifyDataSetChanged();

        // The task gets an array copy, so it walks a fixed set of items even if a later refresh
        // clears the adapter's list.
        AppItem[] ary= new AppItem[items.size()];
        items.toArray(ary);

        iconTask= new IconLoadTask(adapter);
        iconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ary);

        findViewById(R.id.layoutAbove).setVisibility(View.GONE);
    }

    class IconLoadTask extends AsyncTask<AppItem,Integer,Integer> {

        private BaseAdapter adapter;

        private IconLoadTask(BaseAdapter adapter) {
            this.adapter= adapter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinning icon marks label loading; onPostExecute or onCancelled stops it.
            if(refreshAnimation!=null) refreshAnimation.start();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(refreshAnimation!=null) refreshAnimation.stop();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Integer result) {
            // A cancelled task never reaches onPostExecute, so the animation is stopped here as
            // well.
            if(refreshAnimation!=null) refreshAnimation.stop();
            super.onCancelled(result);
        }

        @Override
        protected Integer doInBackground(AppItem... items) {
            final MainActivity context= MainActivity.this;

            PackageManager pm= context.getPackageManager();

            for(final AppItem app:items) {
                // Checked before each lookup so that a cancelled task, or one whose activity is
                // finishing, stops early.
                if(isCancelled() || context.isFinishing()) break;

                try {
                    ApplicationInfo info = pm.getApplicationInfo(app.packageName, 0);
                    final CharSequence label= pm.getApplicationLabel(info);

                    // Each label is posted on its own, so rows update one at a time. The AppItem
                    // is shared with the adapter, so it is changed only on the UI thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app.label= label;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                catch (PackageManager.NameNotFoundException e) {
                    // A package that can no longer be found keeps its current label.
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Keeps an ad preloaded for exit: one is requested at construction and another after each ad
     * closes.
     */
    class AdsController implements AdListener {

        private AdManager adManager;
        private int adAttempts= 0;

        AdsController() {
            if(!"noads".equals("full")) {
                this.adManager = new AdManager(MainActivity.this,
                        "http://my.mobfox.com/request.php",
                        "YOUR_MOBFOX_PUBLISHER_ID",true);

                adManager.setInterstitialAdsEnabled(true);
                adManager.setVideoAdsEnabled(true);
                // Video ads are preferred when both kinds are enabled.
                adManager.setPrioritizeVideoAds(true);
                adManager.setListener(this);
                adManager.requestAd();
            }
        }

        @Override public void noAdFound() { }

        @Override public void adClicked() { }

        /**
         * Requesting the next ad as soon as one closes keeps an ad ready for a later exit.
         */
        @Override public void adClosed(Ad ad, boolean b) { adManager.requestAd(); }

        @Override public void adLoadSucceeded(Ad ad) { }

        @Override public void adShown(Ad ad, boolean b) { }

        /**
         * Shows an ad only when one has finished loading; returns true only in that case.
         */
        public boolean shouldShowAds() {
            if(!"noads".equals("full")) {
                if (adManager != null && adManager.isAdLoaded()) {
                    adManager.showAd();
                    return true;
                } else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
    }
}
