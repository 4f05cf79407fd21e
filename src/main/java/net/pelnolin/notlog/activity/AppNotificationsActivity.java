/*
 * Shows the stored notifications for one package, taken from the "package" intent extra or from
 * saved state. The list supports a multi-choice action mode for deleting the checked rows.
 * reloadNotifications reads the rows from NotificationDatabase into the adapter's own list and
 * sets the action bar subtitle and icon from the package's app info. It runs on create, on refresh
 * and after each deletion. The options menu can also clear every notification of the package,
 * which then closes the activity. Database writes open the database and begin a transaction, then
 * end it and close the database in a finally block when it is still open.
 */
package net.pelnolin.notlog.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.pelnolin.notlog.R;

import unnamed.BaseAdActivity;
import unnamed.NotificationAdapter;
import unnamed.NotificationDatabase;
import unnamed.NotificationItem;

public class AppNotificationsActivity extends BaseAdActivity
{
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        final ListView listview = findViewById(R.id.listviewNotifications);
        // The adapter starts empty and is filled in place by reloadNotifications at the end of
        // onCreate.
        listview.setAdapter(new NotificationAdapter(this, new ArrayList<NotificationItem>()));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NotificationItem item = (NotificationItem) adapterView.getAdapter().getItem(i);
                // A plain tap flips the item's own selected flag, which is separate from the
                // ListView checked state that the action mode reads.
                item.selected = !item.selected;
                ((NotificationAdapter)adapterView.getAdapter()).notifyDataSetChanged();
            }
        });
        listview.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
        {
            private void updateSubtitle(ActionMode mode, int selectedCount) {
                // The plural form is chosen by count; for example 3 selects the form for three and
                // substitutes 3 into it.
                String subTitle = getResources().getQuantityString(
                        R.plurals.notification_selected,
                        selectedCount,
                        selectedCount
                );
                mode.setSubtitle(subTitle);
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
            {
                // The count is read after the change, so it already includes or excludes the row
                // at position.
                updateSubtitle(mode, listview.getCheckedItemCount());
                mode.invalidate();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.notification_contextual, menu);

                mode.setTitle(R.string.app_name);
                // The subtitle starts at one, and onItemCheckedStateChanged then replaces it with
                // the real checked count.
                updateSubtitle(mode, 1);

                return true;
            }

            @Override
            public boolean onPrepareActionMode (ActionMode mode, Menu menu)
            {
                // Returning false tells the action mode that the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                boolean result = false;

                // The array can hold positions whose value became false after being unchecked,
                // hence the valueAt test; for example with 2 and 5 true and 3 false, only rows 2
                // and 5 are collected.
                SparseBooleanArray array = listview.getCheckedItemPositions();
                final ArrayList<NotificationItem> selected = new ArrayList<>();
                for(int i = 0; i < array.size(); i++)
                {
                    if (array.valueAt(i) == true)
                    {
                        selected.add((NotificationItem) listview.getItemAtPosition(array.keyAt(i)));
                    }
                }

                switch(item.getItemId())
                {
                    case R.id.action_remove_notification:
                        // With nothing selected, nothing is deleted, the mode stays open and false
                        // is returned.
                        if (selected.size() > 0)
                        {
                            final NotificationDatabase database = new NotificationDatabase(AppNotificationsActivity.this);
                            try
                            {
                                database.open();
                                database.beginTransaction();

                                for(NotificationItem data : selected)
                                {
                                    // Rows are removed by their database id, not by their list
                                    // position.
                                    database.removeNotification(data.id);
                                }

                                // Any exception before this point is swallowed, and the finally
                                // block still ends the transaction and refreshes the list.
                                database.setTransactionSuccessful();
                            }
                            catch (Exception ex)
                            {

                            }
                            finally {
                                ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
                                if (database != null && database.isOpen())
                                {
                                    try {
                                        database.endTransaction();
                                        database.close();
                                    } catch (Exception ex) {

                                    }
                                }
                                // Re-reading from the database makes the list show exactly what
                                // remains after the deletes.
                                reloadNotifications();
                            }
                            // Finishing the action mode clears its menu and subtitle once a
                            // deletion has been attempted.
                            mode.finish();
                            result = true;
                        }
                        break;

                }

                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {

            }
        });

        // On first launch the package comes from the intent; after recreation it comes from the
        // saved bundle written in onSaveInstanceState.
        if( savedInstanceState == null )
        {
            packageName = getIntent().getStringExtra("package");
        }
        else
        {
            packageName = savedInstanceState.getString("package");
        }

        reloadNotifications();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Kept under the same "package" key that onCreate reads on recreation.
        outState.putString("package", packageName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pck, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow enabled in onCreate simply closes this screen.
                finish();
                break;
            case R.id.action_refresh:
                reloadNotifications();
                break;
            case R.id.action_clear:
                clearNotifications();
                break;
            default:
                // Unhandled items go to the superclass, and its answer becomes the result.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void clearNotifications()
    {
        NotificationDatabase database = new NotificationDatabase(this);
        try
        {
            database.open();
            database.beginTransaction();
            // All notifications for the package are removed inside one transaction.
            database.removeNotifications(packageName);
            database.setTransactionSuccessful();
            // finish() runs before the finally block, and with no catch here, an exception skips
            // finish() and propagates after the transaction is ended.
            finish();
        }
        finally
        {
            if (database.isOpen())
            {
                database.endTransaction();
                database.close();
            }
        }

    }

    private void reloadNotifications()
    {
        // The overlay is shown and hidden within this same synchronous call on the UI thread.
        findViewById(R.id.layoutAbove).setVisibility(View.VISIBLE);
        ArrayList<NotificationItem> result;

        NotificationDatabase database = new NotificationDatabase(this);

        database.open();
        // The database is read synchronously, then closed before the adapter is touched.
        result = database.getNotificationDatas(packageName);
        database.close();

        ListView listView = findViewById(R.id.listviewNotifications);
        NotificationAdapter adapter = (NotificationAdapter) listView.getAdapter();
        // Contents are replaced in the adapter's existing list, so the adapter instance set in
        // onCreate stays in use.
        adapter.getList().clear();
        adapter.getList().addAll(result);
        adapter.notifyDataSetChanged();

        PackageManager packageManager = getPackageManager();
        try
        {
            // If the package is not found, for example because it was uninstalled, the action bar
            // keeps its previous subtitle and icon.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            Drawable icon = packageManager.getApplicationIcon(appInfo);
            CharSequence name = packageManager.getApplicationLabel(appInfo);

            getActionBar().setSubtitle(name);
            getActionBar().setIcon(icon);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            // just ignore it
        }

        findViewById(R.id.layoutAbove).setVisibility(View.GONE);
    }
}
