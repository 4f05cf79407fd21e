/*
 * Adapter that turns a list of NotificationItem records into rows showing an icon, a dismiss
 * marker, the ticker, title, text, inbox lines, summary and date. getView reuses rows through a
 * NotificationViewHolder kept in the row's tag. On each bind it resets the icon and sets the
 * visibility of each optional view, because a recycled row otherwise keeps what it showed before.
 * Items with bigStyle set prefer the big title and text, join the inbox lines into one bulleted
 * block and show the summary; other items show only the title and text. Dates use the device's
 * date and time formats.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

import net.pelnolin.notlog.R;

public class NotificationAdapter extends BaseAdapter {

    /**
     * Views of one row, found once at inflation and reused whenever the row is recycled.
     */
    static class NotificationViewHolder {
        ImageView icon;
        TextView  ticker;
        ImageView dismissIcon;
        TextView  title;
        TextView  text;
        TextView  inboxes;
        TextView  summary;
        TextView  date;

        private NotificationViewHolder() {}
    }

    private Activity activity;
    private ArrayList<NotificationItem> items;
    private DateFormat dateFormat;
    /**
     * Both come from the device's date and time format settings; they are read once in the
     * constructor and used for every row.
     */
    private DateFormat timeFormat;

    public NotificationAdapter(Activity activity, ArrayList<NotificationItem> items) {
        this.activity = activity;
        this.items = items;
        dateFormat = android.text.format.DateFormat.getDateFormat(activity);
        timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public ArrayList<NotificationItem> getList() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from NotificationItem.hashCode, so items with equal hashes share an id.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        NotificationViewHolder holder;

        LayoutInflater inflater = activity.getLayoutInflater();

        // With no row to recycle, a new one is inflated and its eight views are looked up once.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.listview_notification_row, parent, false);

            holder = new NotificationViewHolder();

            holder.icon = vi.findViewById(R.id.imageViewIcon);
            holder.ticker = vi.findViewById(R.id.textViewTicker);
            holder.title = vi.findViewById(R.id.textViewTitle);
            holder.text = vi.findViewById(R.id.textViewText);
            holder.inboxes = vi.findViewById(R.id.textViewInboxes);
            holder.summary = vi.findViewById(R.id.textViewSummary);
            holder.date = vi.findViewById(R.id.textViewDate);
            holder.dismissIcon = vi.findViewById(R.id.imageViewDismissIcon);

            vi.setTag(holder);
        }
        else {
            holder = (NotificationViewHolder)vi.getTag();
        }

        NotificationItem notification = items.get(position);

        // The app's launcher icon stands in when the icon id is 0 or below or can't be resolved,
        // so a recycled row never keeps the image it showed before.
        holder.icon.setImageResource(R.drawable.ic_launcher);
        // The icon id belongs to the app that posted the notification, so it is resolved through
        // that package's resources rather than this app's.
        if (notification.icon > 0) {
            Drawable drawable;
            try {
                drawable = activity.getPackageManager()
                        .getResourcesForApplication(notification.packageName)
                        .getDrawable(notification.icon);
                holder.icon.setImageDrawable(drawable);
            } catch (Exception e) {
                // the icon of the app is not available
            }
        }

        // A value of 0 hides the marker; 1 shows the dismiss-app icon and 2 shows the dismiss-time
        // icon.
        if(notification.dismissed == 0) {
            holder.dismissIcon.setVisibility(View.GONE);
        }
        else {
            holder.dismissIcon.setVisibility(View.VISIBLE);
            if(notification.dismissed == 1) {
                holder.dismissIcon.setImageResource(R.drawable.ic_dismiss_app);
            } else if(notification.dismissed == 2) {
                holder.dismissIcon.setImageResource(R.drawable.ic_dismiss_time);
            }
        }

        // A null or empty ticker hides its view instead of leaving a blank line.
        if(notification.ticker != null && notification.ticker.length() > 0) {
            holder.ticker.setText(notification.ticker);
            holder.ticker.setVisibility(View.VISIBLE);
        }
        else {
            holder.ticker.setVisibility(View.GONE);
        }

        if(!notification.bigStyle) {
            holder.title.setText(notification.title);
            holder.text.setText(notification.text);

            holder.inboxes.setVisibility(View.GONE);
            holder.summary.setVisibility(View.GONE);

            // A whenDate of 0 ms leaves the date blank; otherwise the date and the time go on two
            // separate lines.
            holder.date.setText(
                    notification.whenDate.getTime() == 0
                        ? ""
                        : dateFormat.format(notification.whenDate) + "\n" + timeFormat.format(notification.whenDate));
        }
        else {

           StringBuilder sb = new StringBuilder(100);

            // The big title and text are used only when non-empty; otherwise the plain title and
            // text fill in.
            holder.title.setText(notification.bigTitle != null && notification.bigTitle.length() > 0
                    ? notification.bigTitle
                    : notification.title);

            holder.text.setText(notification.bigText != null && notification.bigText.length() > 0
                    ? notification.bigText
                    : notification.text);

            // Each non-empty inbox line becomes a bullet, with a newline before it only if sb
            // already holds text. This works because each argument is built after the previous
            // append returns. For example, inbox0 null, inbox1 "a" and inbox2 "b" give "• a\n• b".
            // inboxMore is added without a bullet.
            sb
                    .append((!(notification.inbox0 == null || notification.inbox0.length() == 0))
                            ? "• " + notification.inbox0
                            : "")
                    .append((!(notification.inbox1 == null || notification.inbox1.length() == 0))
                            ? (sb.length() > 0 ? "\n" : "") +"• " + notification.inbox1
                            : "")
                    .append((!(notification.inbox2 == null || notification.inbox2.length() == 0))
                            ? (sb.length() > 0 ? "\n" : "") + "• " + notification.inbox2
                            : "")
                    .append((!(notification.inbox3 == null || notification.inbox3.length() == 0))
                            ? (sb.length() > 0 ? "\n" : "") + "• " + notification.inbox3
                            : "")
                    .append((!(notification.inbox4 == null || notification.inbox4.length() == 0))
                            ? (sb.length() > 0 ? "\n" : "") + "• " + notification.inbox4
                            : "")
                    .append((!(notification.inbox5 == null || notification.inbox5.length() == 0))
                            ? (sb.length() > 0 ? "\n" : "") + "• " + notification.inbox5
                            : "")
                    .append((!(notification.inbox6 == null || notification.inbox6.length() == 0))
                            ? (sb.length() > 0 ? "\n" : "") + "• " + notification.inbox6
                            : "")
                    .append((!(notification.inboxMore == null || notification.inboxMore.length() == 0))
                            ? (sb.length() > 0 ? "\n" : "") + notification.inboxMore
                            : "");
            // When there are no inbox lines at all, the view is hidden rather than shown empty.
            if(sb.length() == 0) {
                holder.inboxes.setVisibility(View.GONE);
            }
            else {
                holder.inboxes.setText(sb.toString());
                holder.inboxes.setVisibility(View.VISIBLE);
            }

            // Only null hides the summary; an empty string still shows the view.
            if(notification.summary == null) {
                holder.summary.setVisibility(View.GONE);
            }
            else {
                holder.summary.setText(notification.summary);
                holder.summary.setVisibility(View.VISIBLE);
            }

            // In this branch a whenDate of 0 is formatted like any other value.
            holder.date.setText(dateFormat.format(notification.whenDate) + "\n" + timeFormat.format(notification.whenDate));
        }

        return vi;
    }
}
