package unnamed;

import java.util.Date;

/**
 * One app row: its logged notifications (count, latest date) and its state in the ignore, log or
 * dismiss list. initialIgnored keeps the stored state so the editors write only toggled rows.
 */
public class AppItem {
    public String packageName;
    public CharSequence label;
    public int count;
    public Date date;
    public boolean ignored;
    public boolean initialIgnored;
}
