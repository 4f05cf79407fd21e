/*
 * Lets the user choose which installed apps are on the dismiss list kept in NotificationDatabase.
 * loadApps cancels any running LoadAppsTask, empties the adapter and starts a new task on the
 * thread pool. The task merges stored entries with installed packages, looks up labels, sorts them
 * and hands the result to the adapter on the UI thread. The OK button writes only the entries
 * whose state was toggled, in one transaction, and then finishes. Cancel finishes without writing.
 * The layoutAbove view is shown while loading or saving and hidden when the task completes.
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
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pelnolin.notlog.R;

import unnamed.AppItem;
import unnamed.IgnoreAppAdapter;
import unnamed.NotificationDatabase;

public class DismissListActivity extends Activity
{
    /**
     * Holds the running load so that a later loadApps can cancel it.
     */
    private LoadAppsTask currentTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ignore);
        setTitle(R.string.setting_apps);

        ListView listView = findViewById(R.id.listviewApps);
        listView.setAdapter(new IgnoreAppAdapter(this, new ArrayList<AppItem>(10)));

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                saveDismissList();
            }
        });

        loadApps();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void loadApps()
    {
        findViewById(R.id.layoutAbove).setVisibility(View.VISIBLE);

        if (currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }

        IgnoreAppAdapter adapter = (IgnoreAppAdapter) ((ListView) findViewById(R.id.listviewApps)).getAdapter();
        adapter.getList().clear();
        // Clearing first makes the list show empty while the new task runs.
        adapter.notifyDataSetChanged();

        currentTask = new LoadAppsTask(adapter);
        // The thread-pool executor lets the task run in parallel rather than queued behind other
        // AsyncTasks.
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void saveDismissList()
    {
        findViewById(R.id.layoutAbove).setVisibility(View.VISIBLE);

        ListView list = findViewById(R.id.listviewApps);

        NotificationDatabase database = new NotificationDatabase(DismissListActivity.this);
        try
        {
            database.open();
            database.beginTransaction();

            IgnoreAppAdapter adapter = (IgnoreAppAdapter) list.getAdapter();
            for (AppItem item : adapter.getList())
            {
                // initialIgnored holds the state as loaded, so only toggled apps are written to the
                // database.
                if (item.initialIgnored == item.ignored)
                    continue;
                // For example, an app loaded as not ignored and then checked is added with
                // dismissPackage, and one loaded as ignored and then unchecked is removed with
                // removeDismissPackage.
                if (item.ignored)
                {
                    database.dismissPackage(item.packageName);
                }
                else
                {
                    database.removeDismissPackage(item.packageName);
                }
            }

            database.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            // Errors are only logged; the finally block still closes the database and finishes the
            // activity.
            Log.e("NotificationsLogger", "DB Error", ex);
        }
        finally
        {
            if (database.isOpen())
            {
                database.endTransaction();
                database.close();
            }
            // The activity finishes whether or not the save succeeded.
            finish();
        }
    }

    class LoadAppsTask extends AsyncTask<Void, Integer, Integer>
    {
        private IgnoreAppAdapter adapter;

        private LoadAppsTask(IgnoreAppAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground; a cancelled task gets onCancelled
            // instead, so the overlay stays visible in that case.
            findViewById(R.id.layoutAbove).setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Void... voids)
        {
            final Activity context = DismissListActivity.this;

            NotificationDatabase database = new NotificationDatabase(context);
            database.open();

            final ArrayList<AppItem> dismissList = database.getDismissList();
            database.close();

            // Stored entries start as ignored in both fields, so saving leaves them alone unless
            // the user toggles them.
            for(AppItem ap : dismissList)
            {
                ap.initialIgnored = true;
                ap.ignored = true;
            }

            final PackageManager packageManager = getPackageManager();
            List<PackageInfo> packs = packageManager.getInstalledPackages(0);
            for(PackageInfo pi : packs)
            {
                final String pkg = pi.packageName;
                boolean exists = false;
                // This is a linear scan per installed package, so the cost grows with installed
                // apps times dismissed entries.
                for(AppItem ai : dismissList)
                {
                    if (!exists && pkg.equals(ai.packageName))
                    {
                        exists = true;
                    }
                }

                if (!exists)
                {
                    // Installed packages missing from the stored list are appended as not ignored
                    // with a count of zero.
                    AppItem ai = new AppItem();
                    ai.packageName = pkg;
                    ai.ignored = false;
                    ai.count = 0;
                    dismissList.add(ai);
                }
            }

            for(AppItem ai : dismissList)
            {
                // Breaking here leaves the remaining labels unset, and the comparator then falls
                // back to package names for them.
                if (isCancelled() || context.isFinishing())
                    break;

                try
                {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ai.packageName, 0);
                    ai.label = packageManager.getApplicationLabel(applicationInfo);
                }
                catch (PackageManager.NameNotFoundException ex)
                {

                }
            }

            Collections.sort(dismissList, new Comparator<AppItem>()
            {
                @Override
                public int compare(AppItem appItem, AppItem appItem2)
                {
                    int result = 0;
                    // Ignored apps sort before the others; for example an ignored "Zebra" comes
                    // before a non-ignored "Alpha".
                    if (appItem.ignored != appItem2.ignored)
                    {
                        result = appItem.ignored ? -1 : 1;
                    }

                    if (result == 0)
                    {
                        CharSequence c1 = appItem.label == null ? appItem.packageName : appItem.label;
                        CharSequence c2 = appItem2.label == null ? appItem2.packageName : appItem2.label;
                        // Within the same group the order is case-insensitive, so "alpha" comes
                        // before "Beta".
                        result = c1.toString().compareToIgnoreCase(c2.toString());
                    }
                    return result;
                }
            });

            // The list is built off the UI thread, and only the adapter swap is posted to the UI
            // thread.
            context.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.getList().clear();
                    adapter.getList().addAll(dismissList);
                    adapter.notifyDataSetChanged();
                }
            });

            return null;
        }
    }
}
