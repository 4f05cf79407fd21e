/*
 * Exports the notification table to a JSON file and imports it back. Each job runs on
 * AsyncTask.THREAD_POOL_EXECUTOR, so file and database work stay off the main thread. backup
 * writes a timestamped file into the given folder holding the package name, the app's version code
 * and, when the table has rows, a notifications array with one object per row. restore reads such
 * a file and, inside one database transaction, clears the table and inserts each entry, then asks
 * MainActivity to refresh when started from one. Each task shows a non-cancelable progress dialog
 * from onPreExecute until onPostExecute, so the Context passed in must be able to host a dialog,
 * such as an Activity; doInBackground returns 0 on success or -1 on failure.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.pelnolin.notlog.R;
import net.pelnolin.notlog.activity.MainActivity;

public class NotificationBackup {

    /**
     * Returns at once; the file is written later on a pool thread, and a failure shows up only as
     * a toast.
     */
    public static final void backup(Context context, String targetFolder) {
        BackupTask backupTask = new BackupTask(context);
        backupTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                targetFolder);
    }

    /**
     * Returns at once; on success the table holds only the entries read from sourceFile, while a
     * failure leaves the table as it was.
     */
    public static final void restore(Context context, File sourceFile) {
        RestoreTask restoreTask = new RestoreTask(context);
        restoreTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                sourceFile);
    }

    /**
     * Its single String parameter is the path of the target folder.
     */
    static class BackupTask extends AsyncTask<String, Void, Integer> {

        /**
         * Used on the main thread for the dialog and toast and on the pool thread for the database
         * and package info, so it is held for the task's whole run.
         */
        private Context context;

        private ProgressDialog progressDialog;

        private BackupTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.title_backup);
            progressDialog.setMessage(context.getString(R.string.message_backup));
            progressDialog.setIcon(R.drawable.ic_launcher);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();

            // Success closes the dialog silently; a failure is told, so no backup is assumed.
            if(result >= 0) { // ok

            }
            else { // error
                Toast.makeText(context, R.string.message_backup_error, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(String... param) {
            File file;

            // The timestamp is yyyyMMddHHmmss in the default time zone, so two backups within the
            // same second get the same name, and FileOutputStream overwrites the first.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(
                    Calendar.getInstance().getTime());
            String fileName = "notification_logger_" + timeStamp +".json";

            // param[0] is the target folder and is not created here, so a missing folder makes
            // FileOutputStream throw and the task return -1.
            File dir = new File(param[0]);

            file = new File(dir, fileName);
            Log.e("F", file.getAbsolutePath());


            NotificationDatabase database = new NotificationDatabase(context);
            // These start as null so that finally can tell which resources were created before a
            // failure.
            Cursor cursor = null;
            JsonWriter jsonWriter = null;
            FileOutputStream out = null;
            // 0 on success and -1 after any exception; onPostExecute branches on the sign.
            int res = 0;

            try {
                database.open();

                cursor = database.getNotificationsCursor();

                out = new FileOutputStream(file);
                // UTF-8 here matches the reader that RestoreTask builds.
                jsonWriter = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));

                jsonWriter.setIndent(" ");

                jsonWriter.beginObject();
                jsonWriter.name("package").value(context.getPackageName());
                // RestoreTask reads past the package and version values without using them.
                jsonWriter.name("version").value(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode );

                // An empty table writes no notifications key, so the file holds only the package
                // and version; restoring such a file clears the table and inserts nothing.
                if(cursor.moveToFirst()) {
                    jsonWriter.name("notifications");
                    jsonWriter.beginArray();

                    do {
                        jsonWriter.beginObject();
                        // Fields are read by column position 0 to 17, so they rely on the column
                        // order of the cursor from getNotificationsCursor. A null string column is
                        // written as JSON null, which restore skips, leaving that field null.
                        jsonWriter.name("pck").value(cursor.getString(0));
                        jsonWriter.name("ticker").value(cursor.getString(1));
                        jsonWriter.name("title").value(cursor.getString(2));
                        jsonWriter.name("text").value(cursor.getString(3));
                        jsonWriter.name("bigtitle").value(cursor.getString(4));
                        jsonWriter.name("bigtext").value(cursor.getString(5));
                        jsonWriter.name("inbox0").value(cursor.getString(6));
                        jsonWriter.name("inbox1").value(cursor.getString(7));
                        jsonWriter.name("inbox2").value(cursor.getString(8));
                        jsonWriter.name("inbox3").value(cursor.getString(9));
                        jsonWriter.name("inbox4").value(cursor.getString(10));
                        jsonWriter.name("inbox5").value(cursor.getString(11));
                        jsonWriter.name("inbox6").value(cursor.getString(12));
                        jsonWriter.name("inboxmore").value(cursor.getString(13));
                        jsonWriter.name("summary").value(cursor.getString(14));
                        // icon and dismissed are written as ints and whendate as a long, matching
                        // the NUMBER checks in RestoreTask.
                        jsonWriter.name("icon").value(cursor.getInt(15));
                        jsonWriter.name("whendate").value(cursor.getLong(16));
                        jsonWriter.name("dismissed").value(cursor.getInt(17));
                        jsonWriter.endObject();
                    }
                    while(cursor.moveToNext());
                    jsonWriter.endArray();
                }
                jsonWriter.endObject();

                // Closing inside the try flushes the file, so an error while writing its end is
                // caught and turns into -1.
                jsonWriter.close();
            }
            catch(Exception e) {
                Log.e("NotificationsLogger", "" + e.getMessage(), e);
                res = -1;
            }
            finally {
                // Closing the JsonWriter also closes the stream beneath it; out is closed on its
                // own only when the writer was never built.
                if(jsonWriter != null) {
                    try {
                        jsonWriter.close();
                    }
                    catch(IOException e) {
                    }
                }
                else if(out != null) {
                    try {
                        out.close();
                    }
                    catch(IOException e) {
                    }
                }

                // The cursor and the database are released whether or not writing succeeded.
                if(cursor != null) {
                    cursor.close();
                }

                if(database.isOpen()) {
                    database.close();
                }
            }

            return res;
        }

    }

    /**
     * Takes the File passed to restore as its single parameter; its result follows the same 0 or
     * -1 rule as BackupTask.
     */
    static class RestoreTask extends AsyncTask<File, Void, Integer> {

        private Context context;

        private ProgressDialog progressDialog;

        private RestoreTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.title_restore);
            progressDialog.setMessage(context.getString(R.string.message_restore));
            progressDialog.setIcon(R.drawable.ic_launcher);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();

            // Only a MainActivity that isn't finishing is asked to refresh; other contexts, and
            // failures, leave the screen as it is and show no message.
            if(result >= 0 && context != null && context instanceof MainActivity
                    && !((MainActivity)context).isFinishing()) {
                ((MainActivity)context).refresh();
            }

            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(File... param) {

            File sourceFile = param[0];


            NotificationDatabase database = new NotificationDatabase(context);
            JsonReader jsonReader = null;
            int res = 0;
            try {
                database.open();
                // The table is cleared and refilled in one transaction, so a parse error partway
                // through rolls back to the entries that were there before.
                database.beginTransaction();

                // Opened after the transaction has begun but before the reset, so a missing file
                // throws before any row is deleted.
                FileInputStream in = new FileInputStream(sourceFile);
                jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));

                database.resetNotificationTable();

                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    // Only the notifications key is read; other top-level values such as package
                    // and version are consumed with nextString, which also accepts numbers.
                    if("notifications".equals(jsonReader.nextName())) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            // read entry
                            String pck = null;
                            String ticker = null;
                            String title = null;
                            String text = null;
                            String bigtitle = null;
                            String bigtext = null;
                            String inbox0 = null;
                            String inbox1 = null;
                            String inbox2 = null;
                            String inbox3 = null;
                            String inbox4 = null;
                            String inbox5 = null;
                            String inbox6 = null;
                            String inboxmore = null;
                            String summary = null;
                            Integer icon = null;
                            // Defaults for keys that are missing or have the wrong type: the
                            // strings and icon stay null, and whendate and dismissed stay 0.
                            Long whendate = 0L;
                            Integer dismissed = 0;

                            jsonReader.beginObject();

                            while(jsonReader.hasNext()) {
                                String name = jsonReader.nextName();
                                // A value is taken only when its token has the expected type;
                                // anything else, including JSON null, falls to skipValue and keeps
                                // the default. For example, "title": null leaves title null, and
                                // "icon": "7" leaves icon null.
                                if ("pck".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    pck = jsonReader.nextString();
                                }
                                else if ("ticker".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    ticker = jsonReader.nextString();
                                }
                                else if ("title".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    title = jsonReader.nextString();
                                }
                                else if ("text".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    text = jsonReader.nextString();
                                }
                                else if ("bigtitle".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    bigtitle = jsonReader.nextString();
                                }
                                else if ("bigtext".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    bigtext = jsonReader.nextString();
                                }
                                else if ("inbox0".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    inbox0 = jsonReader.nextString();
                                }
                                else if ("inbox1".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    inbox1 = jsonReader.nextString();
                                }
                                else if ("inbox2".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    inbox2 = jsonReader.nextString();
                                }
                                else if ("inbox3".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    inbox3 = jsonReader.nextString();
                                }
                                else if ("inbox4".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    inbox4 = jsonReader.nextString();
                                }
                                else if ("inbox5".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    inbox5 = jsonReader.nextString();
                                }
                                else if ("inbox6".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    inbox6 = jsonReader.nextString();
                                }
                                else if ("inboxmore".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    inboxmore = jsonReader.nextString();
                                }
                                else if ("summary".equals(name) && jsonReader.peek() == JsonToken.STRING) {
                                    summary = jsonReader.nextString();
                                }
                                else if ("icon".equals(name) && jsonReader.peek() == JsonToken.NUMBER) {
                                    icon = jsonReader.nextInt();
                                }
                                else if ("whendate".equals(name) && jsonReader.peek() == JsonToken.NUMBER) {
                                    whendate = jsonReader.nextLong();
                                }
                                else if ("dismissed".equals(name) && jsonReader.peek() == JsonToken.NUMBER) {
                                    dismissed = jsonReader.nextInt();
                                }
                                else {
                                    // Also covers keys this reader doesn't know, so extra fields
                                    // in a file are ignored.
                                    jsonReader.skipValue();
                                }
                            }
                            jsonReader.endObject();

                            // Each entry is inserted in file order as soon as it is read, inside
                            // the open transaction.
                            database.insertNotification(pck, ticker, title, text, bigtitle, bigtext,
                                    inbox0, inbox1, inbox2, inbox3, inbox4, inbox5, inbox6, inboxmore,
                                    summary, icon, whendate, dismissed);
                        }
                        jsonReader.endArray();
                    }
                    else {
                        jsonReader.nextString();
                    }
                }

                // Reached only after the whole file has been parsed; an exception jumps past it,
                // so endTransaction in finally undoes the reset and the inserts.
                database.setTransactionSuccessful();
            }
            catch(Exception e) {
                Log.e("NotificationsLogger", "" + e.getMessage(), e);
                res = -1;
            }
            finally {
                // Closing the reader also closes the file stream beneath it.
                if(jsonReader != null) {
                    try {
                        jsonReader.close();
                    }
                    catch(IOException e) {
                    }
                }

                if(database.isOpen()) {
                    database.endTransaction();
                    database.close();
                }
            }

            return res;
        }
    }
}
