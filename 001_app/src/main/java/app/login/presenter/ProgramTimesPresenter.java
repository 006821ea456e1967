/*
 * Computes labels for a two-hour program grid. The constructor snaps the current local time down
 * to the last half hour and passes it to updateTimes. updateTimes stores start and end in epoch
 * seconds and sends a day label plus four times, 30 minutes apart, to the StreamInfoSink.
 * formatDayLabel writes Today with the date for the current calendar day and the weekday with the
 * date otherwise, always in US English.
 */
package app.login.presenter;

import android.content.Context;

import app.login.view.StreamInfoSink;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ProgramTimesPresenter implements Presentable {
    public final StreamInfoSink view;
    /**
     * Epoch seconds; endTime is always startTime plus 7200, which is two hours.
     */
    public int startTime, endTime;
    public long baseTime = -1;

    public ProgramTimesPresenter(StreamInfoSink view, Context context) {
        this.view = view;

        Calendar now = GregorianCalendar.getInstance();
        // Integer division already floors the minutes, so 47 / 30 * 30 gives 30 and 12 gives 0.
        // Seconds are set to 0 but milliseconds stay, and updateTimes drops them when it floors to
        // seconds.
        now.set(
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH),

            now.get(Calendar.HOUR_OF_DAY),
            (int) (Math.floor(now.get(Calendar.MINUTE) / 30) * 30),

            0
        );
        baseTime    = now.getTime().getTime();

        updateTimes(baseTime, context);
    }

    public void onStart() {}
    public void onResume() {}
    public void onPause() {}

    public static String formatDayLabel(Date t) {
        Calendar day = Calendar.getInstance();
        day.setTime(t);

        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));

        // Both day of year and year are compared, so the same date in another year is not labelled
        // Today.
        if(day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && day.get(Calendar.YEAR) == today.get(Calendar.YEAR))
            return String.format(Locale.US, "%s, %s",
                "Today", new SimpleDateFormat("MMM d", Locale.US).format(t));

        return new SimpleDateFormat("EEE, MMM d", Locale.US).format(t);
    }

    public void updateTimes(long ts, Context context) {
        this.startTime =    (int) Math.floor(ts / 1000);
        this.endTime =      this.startTime + (60 * 60 * 2);

        DateFormat timeFormat =         android.text.format.DateFormat.getTimeFormat(context);

        // The 1000L literal keeps the multiplication in long, so whole seconds turn back into
        // milliseconds without int overflow.
        Date today =            new Date(startTime * 1000L);
        Date plus30Minutes =    offsetTime(today, 30);
        Date plus60Minutes =    offsetTime(today, 60);
        Date plus90Minutes =    offsetTime(today, 90);

        view.onTimesReady(
            formatDayLabel(today),
            timeFormat.format(today),
            timeFormat.format(plus30Minutes),
            timeFormat.format(plus60Minutes),
            timeFormat.format(plus90Minutes)
        );
    }

    public final Date offsetTime(Date time, int minutes) {
        // minutes * 60 * 1000 is int arithmetic, which is enough for the offsets used here: 90
        // minutes is 5,400,000 ms.
        return new Date(time.getTime() + (minutes * 60 * 1000));
    }
}
