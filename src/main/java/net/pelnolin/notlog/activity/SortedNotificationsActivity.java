/*
 * Shows the logged notifications from NotificationDatabase and lets the user act on them.
 * refreshList reads every stored item into the adapter's own list, and it runs at creation, from
 * the refresh menu item and after a removal. A tap toggles an item's selected flag. Checking rows
 * opens a contextual action bar whose subtitle shows the checked count and whose app-info action
 * appears only when exactly one row is checked. Remove deletes the checked rows by id in one
 * database transaction, and clear deletes everything and closes the activity.
 */
package net.pelnolin.notlog.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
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

public class SortedNotificationsActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        final ListView listView = findViewById(R.id.listviewNotifications);
        // The adapter starts with an empty list (initial capacity 10), and refreshList later fills
        // that same list object in place, so the adapter is not replaced.
        listView.setAdapter(new NotificationAdapter(this, new ArrayList<NotificationItem>(10)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the item's own selected flag and redraws the rows; this flag is separate
                // from the ListView's checked positions that the contextual actions read.
                NotificationItem notification = (NotificationItem) parent.getAdapter().getItem(position);
                notification.selected = !notification.selected;
                ((NotificationAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            private void showSelectionCount(ActionMode mode, int count) {
                // Passes count both to choose the plural form and as the format argument, so the
                // number is filled into the matching phrase.
                mode.setSubtitle(getResources().getQuantityString(R.plurals.notification_selected, count, count));
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                showSelectionCount(mode, listView.getCheckedItemCount());
                // invalidate makes the framework call onPrepareActionMode again, which works out
                // whether the app-info action is visible for the new count.
                mode.invalidate();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.notification_contextual, menu);
                mode.setTitle(R.string.app_name);
                // The action mode starts when the first row is checked, so the subtitle begins at
                // 1 before onItemCheckedStateChanged takes over.
                showSelectionCount(mode, 1);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The checked positions can hold false entries for rows that were checked and then
                // unchecked, so only true values are counted; for example {2: true, 5: false}
                // counts 1 and shows the app-info action.
                SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
                int checkedCount = 0;
                for (int i = 0; i < checkedItems.size(); i++) {
                    if (checkedItems.valueAt(i)) {
                        checkedCount++;
                    }
                }
                menu.findItem(R.id.action_info_package).setVisible(checkedCount == 1);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean result = false;
                SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
                ArrayList<NotificationItem> checkedNotifications = new ArrayList<NotificationItem>();
                for (int i = 0; i < checkedItems.size(); i++) {
                    if (checkedItems.valueAt(i)) {
                        // keyAt gives the list position and valueAt tells whether that row is
                        // still checked; the NotificationItem is fetched by that position.
                        checkedNotifications.add((NotificationItem) listView.getItemAtPosition(checkedItems.keyAt(i)));
                    }
                }
                switch (item.getItemId()) {
                    case R.id.action_info_package:
                        if (checkedNotifications.size() == 1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Opens the system app-details screen for the one checked item, using
                            // a package: URI built from its package name.
                            intent.setData(Uri.parse("package:" + checkedNotifications.get(0).packageName));
                            startActivity(intent);

                            mode.finish();
                            result = true;
                            break;
                        }
                    case R.id.action_remove_notification:
                        if (checkedNotifications.size() > 0) {
                            // Every removal runs in one transaction, and setTransactionSuccessful
                            // is reached only after the last id is removed. Exceptions are caught
                            // and ignored. The finally block ends the transaction, closes the
                            // database and reloads the list whether or not the loop finished.
                            NotificationDatabase db = new NotificationDatabase(SortedNotificationsActivity.this);
                            try {
                                db.open();
                                db.beginTransaction();
                                for (NotificationItem notification : checkedNotifications) {
                                    db.removeNotification(notification.id);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                            } finally {
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                if (db != null && db.isOpen()) {
                                    try {
                                        db.endTransaction();
                                        db.close();
                                    } catch (Exception e) {
                                    }
                                }
                                refreshList();
                            }

                            mode.finish();
                            result = true;
                        }
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pck, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            case R.id.action_refresh:
                refreshList();
                break;
            case R.id.action_clear:
                clearNotifications();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void clearNotifications() {
        // Deletes every stored notification in one transaction and then finishes the activity; an
        // exception from open or the delete is not caught, but finally still ends the transaction
        // and closes the database if it reports open.
        NotificationDatabase db = new NotificationDatabase(this);
        try {
            db.open();
            db.beginTransaction();

            db.removeNotifications();

            db.setTransactionSuccessful();

            finish();
        } finally {
            if (db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    private void refreshList() {
        // layoutAbove is made visible before the read and hidden again once the adapter holds the
        // new data.
        findViewById(R.id.layoutAbove).setVisibility(View.VISIBLE);
        NotificationDatabase db = new NotificationDatabase(this);
        db.open();

        ArrayList<NotificationItem> notificationDatas = db.getNotificationDatas();

        db.close();

        NotificationAdapter listAdapter = (NotificationAdapter)((ListView) findViewById(R.id.listviewNotifications)).getAdapter();
        // The adapter's own list is cleared and refilled, then notifyDataSetChanged redraws the
        // rows.
        listAdapter.getList().clear();
        listAdapter.getList().addAll(notificationDatas);
        listAdapter.notifyDataSetChanged();

        findViewById(R.id.layoutAbove).setVisibility(View.GONE);
    }

}
