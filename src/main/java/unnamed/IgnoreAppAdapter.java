/*
 * Adapter that shows a list of AppItem objects as rows with an icon and a checkable name. getView
 * inflates a row only when no convertView is given and keeps the row's views in an
 * IgnoreAppViewHolder set as the row's tag. It then rebinds holder.app, the icon, the label and
 * the checked state on every call. The click listener reads the holder from the clicked view's
 * tag. getList returns the same list the caller passed in, so the caller sees the flags that
 * clicks have changed.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.ArrayList;

import net.pelnolin.notlog.R;

/**
 * List of apps with a checkbox that toggles whether each app is ignored; toggling changes the
 * AppItem in place.
 */
public class IgnoreAppAdapter extends BaseAdapter {

    public static class IgnoreAppViewHolder {
        View row;
        CheckedTextView appName;
        ImageView appIcon;
        /**
         * Reassigned on every bind, so a recycled row refers to the item at its new position.
         */
        AppItem app;

        protected IgnoreAppViewHolder() {}
    }

    protected Activity activity;
    protected ArrayList<AppItem> items;
    /**
     * Fetched lazily on the first getView call and reused for later rows.
     */
    protected PackageManager packageManager;

    public IgnoreAppAdapter(Activity activity, ArrayList<AppItem> items) {
        this.activity = activity;
        this.items = items;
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
        // Ids come from AppItem.hashCode, so items with equal hashes share an id.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        IgnoreAppViewHolder holder;

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {

            vi = inflater.inflate(R.layout.listview_ignore_app_row, parent, false);

            holder = new IgnoreAppViewHolder();

            holder.row = vi.findViewById(R.id.ignoreRow);
            holder.appIcon = vi.findViewById(R.id.imageViewIcon);
            holder.appName = vi.findViewById(R.id.textViewAppName);

            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IgnoreAppViewHolder h = (IgnoreAppViewHolder)view.getTag();

                    // Flips the flag on the AppItem held in the list and updates the checkbox to
                    // match; the adapter itself is not notified.
                    h.app.ignored = !h.app.ignored;

                    CheckedTextView text = view.findViewById(R.id.textViewAppName);
                    text.setChecked(h.app.ignored);
                }
            });

            vi.setTag(holder);

        }
        else {
            holder = (IgnoreAppViewHolder)vi.getTag();
        }

        AppItem app = items.get(position);
        holder.app = app;

        if (packageManager == null) {
            packageManager = activity.getPackageManager();
        }

        // The launcher icon fills in when the package isn't installed, which throws
        // NameNotFoundException, or when no icon is returned.
        try {
            ApplicationInfo info = packageManager
                    .getApplicationInfo(app.packageName, 0);
            Drawable icon = packageManager.getApplicationIcon(info);

            if (icon == null) {
                holder.appIcon.setImageResource(R.drawable.ic_launcher);
            } else {
                holder.appIcon.setImageDrawable(icon);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            holder.appIcon.setImageResource(R.drawable.ic_launcher);
        }
        // Only a null label falls back to the package name; an empty label is shown as it is.
        holder.appName.setText(app.label == null ? app.packageName : app.label);
        // Set on every bind, because a recycled row still shows the checked state of its previous
        // item.
        holder.appName.setChecked(app.ignored);

        return vi;
    }
}
