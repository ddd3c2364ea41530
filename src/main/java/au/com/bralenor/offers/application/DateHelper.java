package au.com.bralenor.offers.application;

import java.util.Calendar;
import java.util.Date;

/**
 * Decides whether to show the main screen again after the app was last used. It returns true only
 * when both dates are non-null, now is after the first 6:00 following lastUse, and lastUse is more
 * than 15 minutes before now.
 */
public class DateHelper {
    public static boolean shouldShowMainScreen(Date lastUse, Date now) {
        return lastUse != null && now != null &&
                (isSixAmPassed(getNext6am(lastUse), now)
                        && lastUse.before(get15mAgo(now)));
    }

    private static Date get15mAgo(Date now) {
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(Calendar.MINUTE, -15);

        return c.getTime();
    }

    private static boolean isSixAmPassed(Date next6AmFromLast, Date now) {
        return  now.after(next6AmFromLast);
    }

    private static Date getNext6am(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Setting only the hour and minute keeps the seconds and milliseconds of date, so 05:30:20
        // gives 06:00:20 on the same day, and 07:10:05 gives 06:00:05 on the next day.
        c.set(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                6, 0);

        Date six = c.getTime();
        if (date.before(six)) { // Same day
            return six;
        }

        // Adds 24 hours in the default time zone when date is at or after that day's 6:00.
        c.add(Calendar.HOUR, 24); // Next day
        return c.getTime();
    }
}
