/*
 * Stores captured notifications in a SQLite database and keeps three lists of package names:
 * ignored, dismissed and logged packages. DatabaseHelper creates the four tables. Callers
 * construct NotificationDatabase, call open before any other method, and call close when done,
 * because every query uses the database field that open sets. Rows go in through
 * insertNotification and come back as AppItem or NotificationItem lists built row by row from a
 * cursor. Each add, remove or check method for the package lists works on a single-column table
 * keyed by package name.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

public class NotificationDatabase
{
    /**
     * These column names are shared by the create statements, inserts and queries. The raw queries
     * in getPackageDatas and the list methods spell pck and whendate out literally, so renaming
     * these keys alone would not update those queries.
     */
    static final String KEY_ID = "id";
    static final String KEY_TITLE = "title";
    static final String KEY_TEXT = "text";
    static final String KEY_BIGTITLE = "bigtitle";
    static final String KEY_BIGTEXT = "bigtext";
    static final String KEY_INBOX = "inbox";
    static final String KEY_SUMMARY = "summary";
    static final String KEY_ICON = "icon";
    static final String KEY_DATE = "date";
    static final String KEY_PACKAGENAME = "pck";
    static final String KEY_WHEN_DATE = "whendate";
    static final String KEY_DISMISSED  = "dismissed";
    static final String KEY_TICKER = "ticker";

    static final String TABLE_NOTIFICATION = "notification";
    static final String TABLE_IGNORENOTIFICATION = "ignore_notification";
    static final String TABLE_DISMISSNOTIFICATION = "dismiss_notification";
    static final String TABLE_LOGNOTIFICATION = "log_notification";

    /**
     * Inbox column names are built by appending 0 to 6 or more to the inbox key, giving inbox0 and
     * inboxmore; the insert and select code builds the same names, so all three places must change
     * together. whendate holds the value later read as milliseconds into a Date, while date is
     * filled by SQLite with the insertion time.
     */
    static final String CREATE_NOTIFICATION =
            "CREATE TABLE " + TABLE_NOTIFICATION + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_PACKAGENAME + " text not null, " +
                    KEY_TICKER + " text null, " +
                    KEY_TITLE + " text null, "+
                    KEY_TEXT + " text null, " +
                    KEY_BIGTITLE + " text null, " +
                    KEY_BIGTEXT + " text null, " +
                    KEY_INBOX + "0 text null, " +
                    KEY_INBOX + "1 text null, " +
                    KEY_INBOX + "2 text null, " +
                    KEY_INBOX + "3 text null, " +
                    KEY_INBOX + "4 text null, " +
                    KEY_INBOX + "5 text null, " +
                    KEY_INBOX + "6 text null, " +
                    KEY_INBOX + "more text null, " +
                    KEY_SUMMARY + " text null, " +
                    KEY_ICON + " integer null, " +
                    KEY_WHEN_DATE + " integer not null, " +
                    KEY_DISMISSED + " integer null, " +
                    KEY_DATE + " date default CURRENT_TIMESTAMP not null" +
                    ");";

    /**
     * Each of the three package tables holds only a primary-key package name, so a package appears
     * at most once in each.
     */
    static final String CREATE_IGNORENOTIFICATION  =
            "CREATE TABLE " + TABLE_IGNORENOTIFICATION + " (" +
                    KEY_PACKAGENAME + " text primary key" +
                    ");";

    static final String CREATE_DISMISSNOTIFICATION  =
            "CREATE TABLE " + TABLE_DISMISSNOTIFICATION + " (" +
                    KEY_PACKAGENAME + " text primary key" +
                    ");";

    static final String CREATE_LOGNOTIFICATION =
            "CREATE TABLE " + TABLE_LOGNOTIFICATION + " (" +
            KEY_PACKAGENAME + " text primary key" +
            ");";

    /**
     * Both onCreate and onUpgrade run this array in order, so listing a new table here is enough
     * for it to be created on new installs and on upgrades.
     */
    private static final String[] CREATE_STATEMENTS = {CREATE_NOTIFICATION, CREATE_IGNORENOTIFICATION, CREATE_DISMISSNOTIFICATION, CREATE_LOGNOTIFICATION};

    private final Context context;
    private final DatabaseHelper dbHelper;
    /**
     * Null until open succeeds; every query and transaction method dereferences it.
     */
    private SQLiteDatabase database;

    /**
     * Opens the database file NotLogDB at schema version 3; a device holding an older version gets
     * onUpgrade instead of onCreate.
     */
    static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, "NotLogDB", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // One try covers the whole loop, so the first failing statement stops the later tables
            // from being created.
            try
            {
                for(String createStatement: CREATE_STATEMENTS) {
                    db.execSQL(createStatement);
                }
            }
            catch (SQLException e) {
                // Fehler beim Anlegen werden ignoriert
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Each statement has its own try, so a table that already exists does not block the
            // ones after it. Existing tables keep their columns, because nothing here alters them.
            for(String createStatement: CREATE_STATEMENTS) {
                try {
                    db.execSQL(createStatement);
                } catch (SQLException e) {
                    //Erzeugen der Datenbank ist fehlgeschlagen weil schon vorhanden
                }
            }
        }
    }

    /**
     * Only builds the helper; no database file is opened until open is called.
     */
    public NotificationDatabase(Context c)
    {
        context = c;
        dbHelper = new DatabaseHelper(context);
    }

    // Opens the database
    public NotificationDatabase open() throws SQLException
    {
        // getWritableDatabase creates or upgrades the file on first use, which runs onCreate or
        // onUpgrade, and it can throw an SQLiteException if the file cannot be opened.
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * This only tells whether open has run; close does not reset the field, so the method still
     * returns true after close.
     */
    public boolean isOpen() {
        return database != null;
    }

    // Close the database
    public void close()
    {
        // Requires a prior open; with the field still null this throws NullPointerException.
        database.close();
    }

    /**
     * Usual sequence: beginTransaction, then the writes, then setTransactionSuccessful, then
     * endTransaction, which commits only if setTransactionSuccessful ran in between and otherwise
     * rolls back.
     */
    public void beginTransaction()
    {
        database.beginTransaction();
    }

    public void endTransaction()
    {
        database.endTransaction();
    }

    public void setTransactionSuccessful()
    {
        database.setTransactionSuccessful();
    }

    /**
     * Clears every notification row; the three package tables are left untouched.
     */
    public void resetNotificationTable()
    {
        database.delete(TABLE_NOTIFICATION, null, null);
    }

    /**
     * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does. A null
     * icon is stored as SQL NULL, and a null packageName fails the not-null constraint. The date
     * column is not set here, so SQLite fills in the current timestamp.
     */
    public long insertNotification(String packageName, String ticker, String title, String text, String bigTitle, String bigText, String inBox0, String inBox1, String inBox2, String inBox3, String inBox4, String inBox5, String inBox6, String inBoxMore, String summary, Integer icon, long whenDate, int dismissed) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PACKAGENAME, packageName);
        initialValues.put(KEY_TICKER, ticker);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_TEXT, text);
        initialValues.put(KEY_BIGTITLE, bigTitle);
        initialValues.put(KEY_BIGTEXT, bigText);
        initialValues.put(KEY_INBOX + "0", inBox0);
        initialValues.put(KEY_INBOX + "1", inBox1);
        initialValues.put(KEY_INBOX + "2", inBox2);
        initialValues.put(KEY_INBOX + "3", inBox3);
        initialValues.put(KEY_INBOX + "4", inBox4);
        initialValues.put(KEY_INBOX + "5", inBox5);
        initialValues.put(KEY_INBOX + "6", inBox6);
        initialValues.put(KEY_INBOX + "more", inBoxMore);
        initialValues.put(KEY_SUMMARY, summary);
        initialValues.put(KEY_ICON, icon);
        initialValues.put(KEY_WHEN_DATE, whenDate);
        initialValues.put(KEY_DISMISSED, dismissed);
        return database.insert(TABLE_NOTIFICATION, null, initialValues);
    }

    public ArrayList<AppItem> getPackageDatas() {
        ArrayList<AppItem> list = new ArrayList<AppItem>(10);
        // Groups rows by package. count(*) gives the number of stored notifications, the first
        // subquery gives the latest whendate, and ignorepck is 1 or 0 from the ignore table. For a
        // package with whendates 100, 300 and 200, the item gets count 3 and Date(300).
        Cursor cursor = database.rawQuery("select pck, count(*), (select max(whendate) from notification where pck = n.pck) whendate, (select count(*) from ignore_notification where pck = n.pck) ignorepck from notification n group by pck", null);
        // The first row is read before the loop and the rest inside it, so an empty result yields
        // an empty list.
        if (cursor.moveToFirst()) {
            AppItem item = new AppItem();
            item.packageName = cursor.getString(0);
            item.count = cursor.getInt(1);
            // new Date treats whendate as milliseconds since the epoch.
            item.date = new Date(cursor.getLong(2));
            item.ignored = cursor.getInt(3) > 0;
            list.add(item);
            while (cursor.moveToNext()) {
                item = new AppItem();
                item.packageName = cursor.getString(0);
                item.count = cursor.getInt(1);
                item.date = new Date(cursor.getLong(2));
                item.ignored = cursor.getInt(3) > 0;
                list.add(item);
            }
        }
        cursor.close();
        return list;
    }

    public ArrayList<NotificationItem> getNotificationDatas(String packageName) {
        ArrayList<NotificationItem> list = new ArrayList<NotificationItem>(20);
        // Returns the rows of one package, newest whendate first; the package name is bound as a
        // parameter instead of being concatenated into the SQL.
        Cursor cursor = database.rawQuery("select " +
                        KEY_ID + ", " +
                        KEY_TICKER + ", " +
                        KEY_TITLE + ", " +
                        KEY_TEXT + ", " +
                        KEY_BIGTITLE + ", " +
                        KEY_BIGTEXT + ", " +
                        KEY_INBOX + "0, " +
                        KEY_INBOX + "1, " +
                        KEY_INBOX + "2, " +
                        KEY_INBOX + "3, " +
                        KEY_INBOX + "4, " +
                        KEY_INBOX + "5, " +
                        KEY_INBOX + "6, " +
                        KEY_INBOX + "more, " +
                        KEY_SUMMARY + ", " +
                        KEY_ICON + ", " +
                        KEY_WHEN_DATE + ", " +
                        KEY_DISMISSED + " " +
                        "from notification where " + KEY_PACKAGENAME + " = ? order by " + KEY_WHEN_DATE + " desc", new String[]{packageName});
        if (cursor.moveToFirst()) {
            NotificationItem item = new NotificationItem();
            item.id = cursor.getInt(0);
            // packageName is not selected, so it is copied from the argument. The cursor indices
            // below follow the select order, from id at 0 to dismissed at 17.
            item.packageName = packageName;
            item.ticker = cursor.getString(1);
            item.title = cursor.getString(2);
            item.text = cursor.getString(3);
            item.bigTitle = cursor.getString(4);
            item.bigText = cursor.getString(5);
            item.inbox0 = cursor.getString(6);
            item.inbox1 = cursor.getString(7);
            item.inbox2 = cursor.getString(8);
            item.inbox3 = cursor.getString(9);
            item.inbox4 = cursor.getString(10);
            item.inbox5 = cursor.getString(11);
            item.inbox6 = cursor.getString(12);
            item.inboxMore = cursor.getString(13);
            item.summary = cursor.getString(14);
            // In Android SQLite cursors, getInt on a NULL icon returns 0.
            item.icon = cursor.getInt(15);
            item.whenDate = new Date(cursor.getLong(16));
            item.dismissed = cursor.getInt(17);
            item.bigStyle = isBigStyle(item);
            list.add(item);
            while (cursor.moveToNext()) {
                item = new NotificationItem();
                item.id = cursor.getInt(0);
                item.packageName = packageName;
                item.ticker = cursor.getString(1);
                item.title = cursor.getString(2);
                item.text = cursor.getString(3);
                item.bigTitle = cursor.getString(4);
                item.bigText = cursor.getString(5);
                item.inbox0 = cursor.getString(6);
                item.inbox1 = cursor.getString(7);
                item.inbox2 = cursor.getString(8);
                item.inbox3 = cursor.getString(9);
                item.inbox4 = cursor.getString(10);
                item.inbox5 = cursor.getString(11);
                item.inbox6 = cursor.getString(12);
                item.inboxMore = cursor.getString(13);
                item.summary = cursor.getString(14);
                item.icon = cursor.getInt(15);
                item.whenDate = new Date(cursor.getLong(16));
                item.dismissed = cursor.getInt(17);
                item.bigStyle = isBigStyle(item);
                list.add(item);
            }
        }
        cursor.close();
        return list;
    }

    public ArrayList<NotificationItem> getNotificationDatas() {
        ArrayList<NotificationItem> list = new ArrayList<NotificationItem>(100);
        // Selects the same columns as the per-package query plus pck, placed before dismissed, so
        // dismissed moves to index 18 here.
        Cursor cursor = database.rawQuery("select " +
                KEY_ID + ", " +
                KEY_TICKER + ", " +
                KEY_TITLE + ", " +
                KEY_TEXT + ", " +
                KEY_BIGTITLE + ", " +
                KEY_BIGTEXT + ", " +
                KEY_INBOX + "0, " +
                KEY_INBOX + "1, " +
                KEY_INBOX + "2, " +
                KEY_INBOX + "3, " +
                KEY_INBOX + "4, " +
                KEY_INBOX + "5, " +
                KEY_INBOX + "6, " +
                KEY_INBOX + "more, " +
                KEY_SUMMARY + ", " +
                KEY_ICON + ", " +
                KEY_WHEN_DATE + ", " +
                KEY_PACKAGENAME + ", " +
                KEY_DISMISSED + " " +
                "from notification order by " + KEY_WHEN_DATE + " desc", null);
        if (cursor.moveToFirst()) {
            NotificationItem item = new NotificationItem();
            item.id = cursor.getInt(0);
            item.ticker = cursor.getString(1);
            item.title = cursor.getString(2);
            item.text = cursor.getString(3);
            item.bigTitle = cursor.getString(4);
            item.bigText = cursor.getString(5);
            item.inbox0 = cursor.getString(6);
            item.inbox1 = cursor.getString(7);
            item.inbox2 = cursor.getString(8);
            item.inbox3 = cursor.getString(9);
            item.inbox4 = cursor.getString(10);
            item.inbox5 = cursor.getString(11);
            item.inbox6 = cursor.getString(12);
            item.inboxMore = cursor.getString(13);
            item.summary = cursor.getString(14);
            item.icon = cursor.getInt(15);
            item.whenDate = new Date(cursor.getLong(16));
            item.packageName = cursor.getString(17);
            item.dismissed = cursor.getInt(18);
            item.bigStyle = isBigStyle(item);
            list.add(item);
            while (cursor.moveToNext()) {
                item = new NotificationItem();
                item.id = cursor.getInt(0);
                item.ticker = cursor.getString(1);
                item.title = cursor.getString(2);
                item.text = cursor.getString(3);
                item.bigTitle = cursor.getString(4);
                item.bigText = cursor.getString(5);
                item.inbox0 = cursor.getString(6);
                item.inbox1 = cursor.getString(7);
                item.inbox2 = cursor.getString(8);
                item.inbox3 = cursor.getString(9);
                item.inbox4 = cursor.getString(10);
                item.inbox5 = cursor.getString(11);
                item.inbox6 = cursor.getString(12);
                item.inboxMore = cursor.getString(13);
                item.summary = cursor.getString(14);
                item.icon = cursor.getInt(15);
                item.whenDate = new Date(cursor.getLong(16));
                item.packageName = cursor.getString(17);
                item.dismissed = cursor.getInt(18);
                item.bigStyle = isBigStyle(item);
                list.add(item);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * A row is shown big-style when it has a big title, big text, an inbox line or a summary.
     */
    private static boolean isBigStyle(NotificationItem item) {
        // inboxMore and ticker are not among the checked fields, so a row with only those filled
        // counts as plain. An empty string is treated like null.
        for (String part : new String[]{item.bigTitle, item.bigText, item.inbox0, item.inbox1, item.inbox2,
                item.inbox3, item.inbox4, item.inbox5, item.inbox6, item.summary}) {
            if (part != null && part.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caller owns the returned cursor and must close it. Its column order differs from
     * getNotificationDatas: pck comes first and id is not selected.
     */
    public Cursor getNotificationsCursor() {
        return database.rawQuery("select " +
                KEY_PACKAGENAME + ", " +
                KEY_TICKER + ", " +
                KEY_TITLE + ", " +
                KEY_TEXT + ", " +
                KEY_BIGTITLE + ", " +
                KEY_BIGTEXT + ", " +
                KEY_INBOX + "0, " +
                KEY_INBOX + "1, " +
                KEY_INBOX + "2, " +
                KEY_INBOX + "3, " +
                KEY_INBOX + "4, " +
                KEY_INBOX + "5, " +
                KEY_INBOX + "6, " +
                KEY_INBOX + "more, " +
                KEY_SUMMARY + ", " +
                KEY_ICON + ", " +
                KEY_WHEN_DATE + ", " +
                KEY_DISMISSED + " " +
                "from notification order by " + KEY_WHEN_DATE + " desc", null);
    }

    /**
     * Returns false when the package is already listed, true when the insert succeeds, and false
     * when insert reports -1. The lookup before the insert keeps a duplicate from reaching the
     * primary-key constraint.
     */
    public boolean ignorePackage(String packageName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PACKAGENAME, packageName);
        if (isPackageIgnored(packageName))
            return false;
        return database.insert(TABLE_IGNORENOTIFICATION, null, initialValues) >= 0;

    }

    /**
     * Follows the same pattern as ignorePackage, applied to the log table.
     */
    public boolean logPackage(String packageName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PACKAGENAME, packageName);
        if (isPackageLogged(packageName))
            return false;
        return database.insert(TABLE_LOGNOTIFICATION, null, initialValues) >= 0;

    }

    /**
     * Returns true when no row for the package remains after the delete, so removing a package
     * that was never listed also returns true.
     */
    public boolean removeIgnorePackage(String packageName) {
        database.delete(TABLE_IGNORENOTIFICATION,
                KEY_PACKAGENAME + " = ?", new String[]{packageName});

        // The count after the delete decides the result, not how many rows the delete removed.
        Cursor cursor = database.rawQuery("select count(*) from " + TABLE_IGNORENOTIFICATION + " where " + KEY_PACKAGENAME + " = ?", new String[] { packageName });
        boolean ret;
        if (cursor.moveToFirst()) {
            ret = cursor.getInt(0) == 0;
        } else {
            ret = false;
        }
        cursor.close();
        return ret;
    }

    /**
     * Runs the same delete-then-count check as removeIgnorePackage, on the log table.
     */
    public boolean removeLogPackage(String packageName) {
        database.delete(TABLE_LOGNOTIFICATION,
                KEY_PACKAGENAME + " = ?", new String[]{packageName});

        Cursor cursor = database.rawQuery("select count(*) from " + TABLE_LOGNOTIFICATION + " where " + KEY_PACKAGENAME + " = ?", new String[] { packageName });
        boolean ret;
        if (cursor.moveToFirst()) {
            ret = cursor.getInt(0) == 0;
        } else {
            ret = false;
        }
        cursor.close();
        return ret;
    }

    /**
     * count(*) always yields exactly one row, so the cursor is read without checking moveToFirst.
     * Any count above 0 means listed, though the primary key keeps the count at 1 at most.
     */
    public boolean isPackageIgnored(String packageName) {
        Cursor cursor = database.rawQuery("select count(*) from " + TABLE_IGNORENOTIFICATION + " where " + KEY_PACKAGENAME + " = ?", new String[] { packageName });
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    public boolean isPackageLogged(String packageName) {
        Cursor cursor = database.rawQuery("select count(*) from " + TABLE_LOGNOTIFICATION + " where " + KEY_PACKAGENAME + " = ?", new String[] { packageName });
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }


    /**
     * Follows the same pattern as ignorePackage, on the dismiss table.
     */
    public boolean dismissPackage(String packageName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PACKAGENAME, packageName);
        if (isPackageDismissed(packageName))
            return false;
        return database.insert(TABLE_DISMISSNOTIFICATION, null, initialValues) >= 0;
    }

    public boolean removeDismissPackage(String packageName) {
        database.delete(TABLE_DISMISSNOTIFICATION,
                KEY_PACKAGENAME + " = ?", new String[]{packageName});

        Cursor cursor = database.rawQuery("select count(*) from " + TABLE_DISMISSNOTIFICATION + " where " + KEY_PACKAGENAME + " = ?", new String[] { packageName });
        boolean ret;
        if (cursor.moveToFirst()) {
            ret = cursor.getInt(0) == 0;
        } else {
            ret = false;
        }
        cursor.close();
        return ret;
    }

    public boolean isPackageDismissed(String packageName) {
        Cursor cursor = database.rawQuery("select count(*) from " + TABLE_DISMISSNOTIFICATION + " where " + KEY_PACKAGENAME + " = ?", new String[] { packageName });
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Deletes every stored notification of the package; its entries in the package tables stay.
     */
    public void removeNotifications(String packageName) {
        database.delete(TABLE_NOTIFICATION, KEY_PACKAGENAME + " = ?", new String[]{packageName});
    }

    /**
     * The id is bound as text. SQLite applies the key column's integer affinity when comparing, so
     * id 42 matches the row with key 42.
     */
    public void removeNotification(int id) {
        database.delete(TABLE_NOTIFICATION, KEY_ID + " = ?", new String[]{id + ""});
    }

    /**
     * Has the same effect as resetNotificationTable.
     */
    public void removeNotifications() {
        database.delete(TABLE_NOTIFICATION, null, null);
    }

    public ArrayList<AppItem> getIgnoreList() {
        ArrayList<AppItem> list = new ArrayList<AppItem>(5);
        // The count may be 0, since a package can sit in the ignore table with no stored
        // notifications. ignored is set to true because every row here comes from the ignore
        // table.
        Cursor cursor = database.rawQuery("select pck, (select count(*) from notification where pck = ign.pck) from ignore_notification ign", null);
        if (cursor.moveToFirst()) {
            AppItem item = new AppItem();
            item.packageName = cursor.getString(0);
            item.count = cursor.getInt(1);
            item.ignored = true;
            list.add(item);
            while (cursor.moveToNext()) {
                item = new AppItem();
                item.packageName = cursor.getString(0);
                item.count = cursor.getInt(1);
                item.ignored = true;
                list.add(item);
            }
        }
        cursor.close();
        return list;
    }

    public ArrayList<AppItem> getLogList() {
        ArrayList<AppItem> list = new ArrayList<AppItem>(5);
        // ignored is false here only because the log table is read; whether the package is also in
        // the ignore table is not checked.
        Cursor cursor = database.rawQuery("select pck, (select count(*) from notification where pck = ln.pck) from log_notification ln", null);
        if (cursor.moveToFirst()) {
            AppItem item = new AppItem();
            item.packageName = cursor.getString(0);
            item.count = cursor.getInt(1);
            item.ignored = false;
            list.add(item);
            while (cursor.moveToNext()) {
                item = new AppItem();
                item.packageName = cursor.getString(0);
                item.count = cursor.getInt(1);
                item.ignored = false;
                list.add(item);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Only package names are filled; count and date keep AppItem's defaults.
     */
    public ArrayList<AppItem> getDismissList() {
        ArrayList<AppItem> list = new ArrayList<AppItem>(5);
        Cursor cursor = database.rawQuery("select pck from dismiss_notification ign", null);
        // Uses the same first-row-then-loop reading as the other list methods, so an empty table
        // gives an empty list.
        if (cursor.moveToFirst()) {
            AppItem item = new AppItem();
            item.packageName = cursor.getString(0);
            list.add(item);
            while (cursor.moveToNext()) {
                item = new AppItem();
                item.packageName = cursor.getString(0);
                list.add(item);
            }
        }
        cursor.close();
        return list;
    }



}
