package net.pelnolin.notlog.activity;

import android.content.Context;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;

import unnamed.NotificationDatabase;

/**
 * Test helpers: stores a notification row as the logger does, and finds the action mode that a
 * long-press selection opened on a list.
 */
class TestRows {
    static void insert(Context context, String pck, String title, long when, int dismissed) {
        NotificationDatabase db = new NotificationDatabase(context).open();
        db.insertNotification(pck, null, title, "text " + title, null, null, null, null, null, null, null,
                null, null, null, null, 0, when, dismissed);
        db.close();
    }

    static ActionMode select(ListView list, int position) throws Exception {
        list.setItemChecked(position, true);
        Field field = AbsListView.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(list);
    }
}
