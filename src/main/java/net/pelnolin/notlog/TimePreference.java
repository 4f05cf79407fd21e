/*
 * Dialog preference that lets the user pick a time of day and persists it as an "HH:mm" string.
 * The dialog's TimePicker starts from getTime(), which parses the stored text. When a button is
 * clicked, onClick reads the picker into pendingTime, and onDialogClosed commits it only for the
 * positive button. Committing goes through setTimeText and persistAndShow, which write the string
 * to preferences and set the summary in the device's time format. The field value is the cached
 * string these paths share, and getTimeText fills it with "00:00" when nothing is set yet.
 */
package net.pelnolin.notlog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference implements TimePicker.OnTimeChangedListener
{
	private String value; // stored in HH:mm format
	/**
	 * Set from the picker by onTimeChanged and cleared once committed, so it is non-null only
	 * between a click and its commit.
	 */
	private String pendingTime; // stored in HH:mm format
	private TimePicker picker = null;

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		Calendar t = getTime();

        picker.setCurrentHour(t.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(t.get(Calendar.MINUTE));
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));

		return (picker);
	}

	@Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// When restoring, the current text is the fallback for getPersistedString, so with nothing
		// stored yet value ends up "00:00".
		if (restorePersistedValue)
        {
            value = getPersistedString(getTimeText());
            setTimeText(value);
        }
        else
        {
            // The default comes from the XML attribute read by onGetDefaultValue, and it is
            // persisted immediately.
            value = (String) defaultValue;
            persistAndShow(value);
        }
	}

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return (a.getString(index));
	}

    @Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Only the hour and minute fields are set, so formatting keeps just those; for example 7
		// and 5 give "07:05".
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		pendingTime = formatter().format(c.getTime());
    }

    public static SimpleDateFormat formatter()
    {
        // A new instance is returned on each call, so no formatter object is shared between
        // callers.
        return new SimpleDateFormat("HH:mm");
    }

    public java.text.DateFormat summaryFormatter()
    {
        return DateFormat.getTimeFormat(getContext());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        // Clearing pendingTime afterwards makes a repeated close with no new click change nothing.
        if (positiveResult && pendingTime != null)
        {
            setTimeText(pendingTime);
            pendingTime = null;
        }
    }

    private void setTimeText(String time)
    {
        value = time;
        persistAndShow(value);
    }

    private void persistAndShow(String time)
    {
        persistString(time);
        // The summary uses the locale and user time format; for example "19:05" shows as "7:05 PM"
        // on a 12-hour device.
        setSummary(summaryFormatter().format(getTime().getTime()));
    }

	public Calendar getTime() {
		Calendar time;

		try {
			SimpleDateFormat format = formatter();
			// Parsing "HH:mm" yields 1 Jan 1970 at that time in the default time zone, so only
			// HOUR_OF_DAY and MINUTE are meaningful to callers.
			Date due=format.parse(getTimeText());

			time = Calendar.getInstance();
			time.setTime(due);
		}
        catch (ParseException e)
        {
			// Unparseable text falls back to midnight, the same time that getTimeText supplies
			// when value is null.
			time=new GregorianCalendar(1970, Calendar.JANUARY, 1);
        }

		return(time);
	}

    private String getTimeText()
    {
        if (value == null)
        {
            value = TimePreference.formatter().format((new GregorianCalendar(1970, Calendar.JANUARY, 1)).getTime());
        }
        return value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        super.onClick(dialog, which);

        // Clearing focus commits any hour or minute the user typed into the picker before its
        // values are read.
        picker.clearFocus();
        onTimeChanged(picker, picker.getCurrentHour(), picker.getCurrentMinute());
        // This commits the picker values when which is the positive button and discards them
        // otherwise.
        onDialogClosed(which == DialogInterface.BUTTON_POSITIVE);
    }
}
