/*
 * Lets the user edit, for every installed app, either the ignore list or the log list, depending
 * on the "mode" value. onCreate picks the adapter and calls reloadApps, which starts LoadAppsTask.
 * The task merges the stored list with the installed packages, resolves labels, sorts the result
 * and hands it to the adapter on the UI thread. Each AppItem remembers its loaded state in
 * initialIgnored, and saveChanges writes only the items whose ignored flag now differs from it,
 * then closes the screen.
 */
package net.pelnolin.notlog.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.pelnolin.notlog.R;

import unnamed.AppItem;
import unnamed.IgnoreAppAdapter;
import unnamed.LogListAdapter;
import unnamed.NotificationDatabase;

public class IgnoreListActivity extends Activity  {

    /**
     * The running loader, kept so that reloadApps can cancel it before starting another.
     */
    private LoadAppsTask loadTask= null;
    /**
     * Holds "black_list" for the ignore list; every branch treats any other value as the log list.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore);

        setTitle(R.string.setting_apps);

        // A saved bundle takes precedence over the launch intent's extra; onSaveInstanceState
        // writes the key that is read here.
        if(savedInstanceState != null) {
            mode=savedInstanceState.getString("mode");
        }
        else {
            mode=this.getIntent().getStringExtra("mode");
        }

        ListView lv= findViewById(R.id.listviewApps);

        // Both adapters start empty, and LoadAppsTask fills them later.
        BaseAdapter adapter= mode.equals("black_list")?
                new IgnoreAppAdapter(this,new ArrayList<AppItem>(10))
                :new LogListAdapter(this,new ArrayList<AppItem>(10));

        lv.setAdapter(adapter);

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });

        reloadApps();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("mode",mode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;

        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                done = super.onOptionsItemSelected(item);
                break;
        }

        return done;
    }

    private void reloadApps() {
        findViewById(R.id.layoutAbove).setVisibility(View.VISIBLE);

        // Cancelling makes the old task's label loop stop early, because that loop checks
        // isCancelled on each item.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        IgnoreAppAdapter adapter=(IgnoreAppAdapter)((ListView)findViewById(R.id.listviewApps)).getAdapter();

        // The list is emptied first so that no stale rows show while the new load runs.
        adapter.getList().clear();
        adapter.notifyDataSetChanged();

        loadTask = new LoadAppsTask(adapter);
        // THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind other
        // AsyncTasks on the serial default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The same ignored flag means opposite writes in the two modes. In ignore mode, true adds the
     * package to the ignore list. In log mode, true removes it from the log list. Example: in log
     * mode, an app loaded with ignored=true and now set to false leads to logPackage.
     */
    private void saveChanges() {
        findViewById(R.id.layoutAbove).setVisibility(View.VISIBLE);

        ListView lv=findViewById(R.id.listviewApps);
        NotificationDatabase db=new NotificationDatabase(this);

        try {
            db.open();

            db.beginTransaction();

            IgnoreAppAdapter adapter=(IgnoreAppAdapter)lv.getAdapter();

            for(AppItem app:adapter.getList()) {
                // Untouched items skip the database, so saving an unchanged screen writes nothing.
                if(app.initialIgnored == app.ignored) continue;

                if(app.ignored) {
                    if(mode.equals("black_list")) {
                        db.ignorePackage(app.packageName);
                    }
                    else {
                        db.removeLogPackage(app.packageName);
                    }
                }
                else {
                    if(mode.equals("black_list")) {
                        db.removeIgnorePackage(app.packageName);
                    }
                    else {
                        db.logPackage(app.packageName);
                    }
                }
            }

            // Reached only if every write above returned without throwing.
            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            Log.e("NotificationsLogger","DB Error",e);
        }
        finally {
            if(db.isOpen()) {
                db.endTransaction();
                db.close();
            }

            // The screen closes even after a database error; that error appears only in the log.
            finish();
        }
    }

    /**
     * Builds the full list off the UI thread; only the final swap into the adapter runs on the UI
     * thread.
     */
    class LoadAppsTask extends AsyncTask<Void,Integer,Integer> {

        private IgnoreAppAdapter adapter;

        private LoadAppsTask(IgnoreAppAdapter adapter) {
            this.adapter= adapter;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Hides the overlay that reloadApps made visible.
            findViewById(R.id.layoutAbove).setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Void... args) {

            final Activity context= IgnoreListActivity.this;

            NotificationDatabase db=new NotificationDatabase(context);

            db.open();

            final ArrayList<AppItem> list;

            if(mode.equals("black_list")) {
                list=db.getIgnoreList();
            }
            else {
                list=db.getLogList();
            }

            db.close();

            // Records the stored state so that saveChanges can detect toggles.
            for(AppItem item:list) item.initialIgnored=item.ignored;

            PackageManager pm= getPackageManager();

            List<PackageInfo> pkgs=pm.getInstalledPackages(0);

            for(PackageInfo pkg:pkgs) {
                String pck= pkg.packageName;

                boolean found=false;

                // Stops at the first stored entry with the same package name, so installed
                // packages are never added twice.
                for(Iterator<AppItem> it = list.iterator(); it.hasNext() && !found;) {
                    found= pck.equals(it.next().packageName);
                }

                if(!found) {
                    AppItem app = new AppItem();
                    app.packageName= pck;

                    // Packages with no stored entry default to not ignored in ignore mode, and to
                    // ignored (not logged) in log mode. initialIgnored matches the default, so
                    // saving leaves them alone unless the user toggles them.
                    app.ignored = !mode.equals("black_list");
                    app.initialIgnored = !mode.equals("black_list");
                    app.count= 0;

                    list.add(app);
                }
            }

            for(AppItem item:list) {
                // When cancelled or finishing, label lookup stops, but the list is still sorted
                // and posted with whatever labels were gathered.
                if(isCancelled() || context.isFinishing()) break;

                try {
                    ApplicationInfo info = pm.getApplicationInfo(item.packageName, 0);
                    item.label = pm.getApplicationLabel(info);
                }
                catch (PackageManager.NameNotFoundException e) {
                }
            }

            // Items are grouped by flag first: ignored ones lead in ignore mode, and non-ignored
            // ones lead in log mode because the sign is flipped. Within a group, labels compare
            // case-insensitively, with the package name used when the label is null. Example: in
            // log mode with p1.ignored=true and p2.ignored=false, the result is -1 times -1 = 1,
            // so p2 comes first.
            Collections.sort(list, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem p1, AppItem p2) {
                    int ret= 0;
                    if(p1.ignored!=p2.ignored) {
                        ret=(p1.ignored)?-1:1;
                        ret*=(!mode.equals("black_list"))?-1:1;
                    }
                    if(ret==0) {
                        CharSequence name1= (p1.label==null)?p1.packageName:p1.label;
                        CharSequence name2= (p2.label==null)?p2.packageName:p2.label;
                        ret= name1.toString().compareToIgnoreCase(name2.toString());
                    }
                    return ret;
                }
            });

            // The adapter's list is replaced on the UI thread, because the ListView reads it
            // there.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.getList().clear();
                    adapter.getList().addAll(list);

                    adapter.notifyDataSetChanged();
                }
            });

            return null;
        }
    }
}
