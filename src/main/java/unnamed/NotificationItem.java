package unnamed;

import java.util.Date;

/**
 * One logged notification as read from the database. dismissed is 0, or 1 when it was cancelled
 * because of its app, 2 because of the dismiss hours.
 */
public class NotificationItem {
    public int id;
    public String packageName;
    public String ticker;
    public String title;
    public String text;
    public String bigTitle;
    public String bigText;
    public String inbox0;
    public String inbox1;
    public String inbox2;
    public String inbox3;
    public String inbox4;
    public String inbox5;
    public String inbox6;
    public String inboxMore;
    public String summary;
    public int icon;
    public Date whenDate;
    public int dismissed;
    public boolean selected;
    public boolean bigStyle;
}
