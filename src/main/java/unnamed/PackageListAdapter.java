/*
 * Adapts a shared list of AppItem rows to the main screen's list view, recycling row views through
 * a view holder. getList returns the same list the adapter reads. Callers can change rows in place
 * and then notify the adapter. Each getView looks up the app icon through the package manager, and
 * formats the newest date and time with the device's settings.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

import net.pelnolin.notlog.R;

/**
 * The main screen's rows: one app each, with its icon, label (or package name until the label is
 * known), number of logged notifications, latest date and a mark when the app is ignored.
 */
public class PackageListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class PackageViewHolder {
        ImageView icon;
        TextView name;
        TextView ignored;
        TextView count;
        TextView date;
    }

    private Activity activity;
    private ArrayList<AppItem> items;
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    public PackageListAdapter(Activity activity, ArrayList<AppItem> items) {
        this.activity = activity;
        this.items = items;
        // The date and time formats follow the device's locale and 12/24-hour setting, read once
        // when the adapter is made.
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

    public ArrayList<AppItem> getList() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // AppItem has no hashCode of its own, so each id is the object's identity hash. A reloaded
        // list gives new ids.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        PackageViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and given a
        // fresh holder as its tag.
        if (convertView == null) {
            vi = activity.getLayoutInflater().inflate(R.layout.listview_package_row, parent, false);

            holder = new PackageViewHolder();
            holder.icon = vi.findViewById(R.id.imageViewIcon);
            holder.name = vi.findViewById(R.id.textViewAppName);
            holder.ignored = vi.findViewById(R.id.textViewIgnored);
            holder.count = vi.findViewById(R.id.textViewCount);
            holder.date = vi.findViewById(R.id.textViewDate);

            vi.setTag(holder);
        }
        else {
            holder = (PackageViewHolder)vi.getTag();
        }

        AppItem app = items.get(position);

        try {
            holder.icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(app.packageName));
        }
        catch (PackageManager.NameNotFoundException e) {
            // The app is gone, but its logged notifications are still listed.
            holder.icon.setImageResource(R.drawable.ic_launcher);
        }

        // When label is null the package name shows instead. This is what an uninstalled app's row
        // displays.
        holder.name.setText(app.label == null ? app.packageName : app.label);
        holder.ignored.setVisibility(app.ignored ? View.VISIBLE : View.GONE);
        holder.count.setText(String.valueOf(app.count));
        // Date and time share one field on two lines, for example the date and time of the app's
        // newest notification.
        holder.date.setText(dateFormat.format(app.date) + "\n" + timeFormat.format(app.date));

        return vi;
    }
}
