package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The log-list editor's rows: a checked row means the app is logged, i.e. not ignored, so the
 * check mark shows and toggles the inverse of AppItem.ignored.
 */
public class LogListAdapter extends IgnoreAppAdapter {

    public LogListAdapter(Activity activity, ArrayList<AppItem> items) {
        super(activity, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = super.getView(position, convertView, parent);
        final IgnoreAppViewHolder holder = (IgnoreAppViewHolder)vi.getTag();

        holder.appName.setChecked(!holder.app.ignored);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.app.ignored = !holder.app.ignored;
                holder.appName.setChecked(!holder.app.ignored);
            }
        });

        return vi;
    }
}
