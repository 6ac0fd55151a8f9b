package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Static helpers for money strings, dates in US time zones and case-insensitive sorting.
 */
public final class MoneyUtil {
    /**
     * Constructs an Amount from a string.
     *
     * @param rawData Numbers in string format representing the dollars and cents.  Like regular strings of money this
     * can't have any currency symbols, commas etc. in it. IE if we want $720.54 then the string passed in will be "72054".
     *
     * @return an Amount based on the passed in value.
     */
    public static Amount parseAmount(String rawData) {
        // Examples: "72054" gives "720.54", "5" gives "0.05", and null or "" gives "0.00".
        Amount result = null;

        if (rawData == null || rawData.length() == 0) {
            result = new Amount(MoneyUtil.joinDollarsCents("0", "0"));
        } else if (rawData.length() == 1 || rawData.length() == 2) {
            result = new Amount(MoneyUtil.joinDollarsCents("0", rawData));
        } else {
            // The length is at least 3 here, so the last two characters are always the cents.
            String cents = rawData.substring(rawData.length() - 2, rawData.length());
            String dollars = "";
            if (rawData.length() > 2) {
                dollars = rawData.substring(0, rawData.length() - 2);
            }
            result = new Amount(MoneyUtil.joinDollarsCents(dollars, cents));
        }
        return result;
    }

    /**
     * Format an amount into a string like those sent in to parseAmount.
     *
     * @return A string containing the cents and dollars amounts, with no currency symbols etc.
     */
    public static String formatAmount(Amount amount) {
        if (amount == null) {
            return "";
        }
        // Joins the two parts with no separator, to match the input of parseAmount.
        return amount.getDollars() + amount.getCents();
    }

    /**
     * Takes in some raw data and returns a string in a fixed decimal(?) format.
     *
     * @param dollars String representing hundreds, tens, and ones, or some subset of those.  Ie "65" for $65.00.
     * @param cents String representing the cents portion only.  IE "95" for cents (ie $x.95).
     * @return String representing data in fixed point format.
     */
    private static String joinDollarsCents(String dollars, String cents) {
        // Both null or both empty gives "" rather than "0.00".
        if ((dollars == null && cents == null) || ((dollars != null && cents != null) && (dollars.equals("") && cents.equals("")))) {
            return "";
        }
        String result = new String();
        int cent = 0;
        // Non-numeric dollars throw NumberFormatException, as do values outside int range.
        if (dollars == null || dollars.equals("")) {
            dollars = "0";
        } else {
            // only checks that the dollars are numeric; the original text is kept
            Integer.parseInt(dollars);
        }

        if (cents == null || cents.equals("")) {
            result = dollars + ".00";
        } else {
            // Cents are padded to two places: "5" and "05" give ".05", and "50" gives ".50".
            if (cents.length() > 2) {
                throw new IllegalArgumentException("cents must be 2 digits or less");
            }
            cent = Integer.parseInt(cents);
            // "-5" passes the length check and is rejected here. "-50" is already rejected by the
            // length check.
            if (cent < 0) {
                throw new IllegalArgumentException("cents must be a positive number");
            }
            if (cent == 0) {
                result = dollars + ".00";
            } else if (cent < 10) {
                result = dollars + ".0" + cent;
            } else {
                result = dollars + "." + cent;
            }
        }
        return result;
    }

    /**
     * Formats a date into <month>/<day>/<year>.
     * Doesn't handle our offset / daylight savings *at all*.
     *
     * @param formatThis The Date to format.
     *
     * @return The date in the above format as a String.
     */
    public static String formatDate(Date formatThis) {
        // Uses the default time zone, unlike the zone-specific formatters. There is no zero
        // padding, so month 3, day 7 prints as 3/7/ followed by the year.
        Calendar cal = Calendar.getInstance();
        cal.setTime(formatThis);
        StringBuffer buf = new StringBuffer();
        buf.append(cal.get(Calendar.MONTH) + 1); // Calendar months are zero-based
        buf.append("/");
        buf.append(cal.get(Calendar.DATE));
        buf.append("/");
        buf.append(cal.get(Calendar.YEAR));
        return buf.toString();
    }

    /**
     * Formats a time into <month>/<day>/<year> for a US time zone.
     *
     * @param value The time in milliseconds.
     * @param tz 0 to 3 for Eastern, Central, Mountain and Pacific time; anything else applies no offset.
     * @param daylightSavings whether to add an hour for daylight savings.
     *
     * @return The date in the above format as a String.
     */
    public static String formatDateForZone(long value, int tz, boolean daylightSavings) {
        // Standard-time offsets west of GMT. For example, 5 hours is 18,000,000 ms and 8 hours is
        // 28,800,000 ms. Both fit in int before widening.
        long offset = 0;

        switch (tz) {
        case 0: // Eastern
            offset = 5 * (1000 * 60 * 60);
            break;
        case 1: // Central
            offset = 6 * (1000 * 60 * 60);
            break;
        case 2: // Mountain
            offset = 7 * (1000 * 60 * 60);
            break;
        case 3: // Pacific
            offset = 8 * (1000 * 60 * 60);
            break;
        default:
            break;
        }
        // Shift the time into the chosen zone.

        long newVal = value - offset;
        // Adding the hour turns Eastern's 5-hour offset into 4.
        if (daylightSavings) {
            newVal += (1000 * 60 * 60);
        }

        Date formatThis = new Date(newVal);
        // After the offset is subtracted, reading the fields in GMT gives the wall-clock date of
        // the chosen zone.
        Calendar cal = Calendar.getInstance();
        // Force the calendar to touch the date without applying the time zone
        // again.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.setTime(formatThis);
        StringBuffer buf = new StringBuffer();
        buf.append(cal.get(Calendar.MONTH) + 1); // Calendar months are zero-based
        buf.append("/");
        buf.append(cal.get(Calendar.DATE));
        buf.append("/");
        buf.append(cal.get(Calendar.YEAR));
        return buf.toString();
    }

    /**
     * Formats a time into a displayable format for a US time zone.  IE, <hour>:<minutes> <AM|PM>.
     *
     * @param value The time in milliseconds.
     * @param tz 0 to 3 for Eastern, Central, Mountain and Pacific time; anything else applies no offset.
     * @param daylightSavings whether to add an hour for daylight savings.
     *
     * @return A string in the above format.
     */
    public static String formatTimeForZone(long value, int tz, boolean daylightSavings) {
        // Uses the same offsets as formatDateForZone, so keep the two in step.
        long offset = 0;

        switch (tz) {
        case 0: // Eastern
            offset = 5 * (1000 * 60 * 60);
            break;
        case 1: // Central
            offset = 6 * (1000 * 60 * 60);
            break;
        case 2: // Mountain
            offset = 7 * (1000 * 60 * 60);
            break;
        case 3: // Pacific
            offset = 8 * (1000 * 60 * 60);
            break;
        default:
            break;
        }
        // Shift the time into the chosen zone.

        long newVal = value - offset;
        if (daylightSavings) {
            newVal += (1000 * 60 * 60);
        }

        Date formatThis = new Date(newVal);
        Calendar cal = Calendar.getInstance();
        // Force the calendar to touch the date without applying the time zone
        // again.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.setTime(formatThis);
        StringBuffer buf = new StringBuffer();
        // HOUR runs 0 to 11, so midnight and noon show as 12, e.g. 12:05 AM.
        int hour = cal.get(Calendar.HOUR);
        if (hour == 0) {
            hour = 12;
        }
        buf.append(hour);
        buf.append(":");
        // Minutes are padded to two digits; hours are not.
        if (cal.get(Calendar.MINUTE) < 10) {
            buf.append("0");
        }
        buf.append(cal.get(Calendar.MINUTE));
        buf.append(" ");
        if (cal.get(Calendar.AM_PM) == 0) {
            buf.append("AM");
        } else {
            buf.append("PM");
        }
        return buf.toString();
    }

    /**
     * If the time is today, rounded down to the midnight that came before it, then return true.
     *
     * @param test Date to test.
     * @return True if Date is in the same day as the current time.
     */
    public static boolean isSameDay(Date test) {
        // Both dates are read in GMT, so the day boundary is GMT midnight, not local midnight.
        Date today = new Date();
        Calendar otherDay = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        otherDay.setTime(today);

        int month = otherDay.get(Calendar.MONTH);
        int day = otherDay.get(Calendar.DATE);
        int year = otherDay.get(Calendar.YEAR);

        otherDay.setTime(test);

        int month2 = otherDay.get(Calendar.MONTH);
        int day2 = otherDay.get(Calendar.DATE);
        int year2 = otherDay.get(Calendar.YEAR);

        if ((year == year2) && (month == month2) && (day == day2)) {
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive quicksort of values[first..last], inclusive. An empty or single-element
     * range is left unchanged.
     */
    private static void sortRange(String[] values, int first, int last) {
        int left = first;
        int right = last;
        if (left < right) {
            // Two elements are ordered directly, without a pivot.
            if (left == right - 1) {
                if (values[left].toLowerCase().compareTo(values[right].toLowerCase()) >= 1) {
                    String temp = values[left];
                    values[left] = values[right];
                    values[right] = temp;
                }
                return;
            }

            // Parks the middle element at the end as the pivot. After partitioning it is put back
            // where the scans met, and each side is sorted without it.
            String pivot = values[(left + right) / 2];
            values[(left + right) / 2] = values[right];
            values[right] = pivot;
            // for performance, we store the lowercase pivot once.
            String pivotLower = pivot.toLowerCase();
            boolean test1 = false;
            boolean test2 = false;
            while (left < right) { //while indexes haven't passed each other
                // have we found an element to the right of the pivot that needs to be on the left side instead?
                test1 = values[left].toLowerCase().compareTo(pivotLower) > 0;
                while ((!test1) && (left < right)) {
                    //we haven't, move up one
                    left++;
                    test1 = values[left].toLowerCase().compareTo(pivotLower) > 0;
                }

                // have we found an element to the left of the pivot that needs to be on the right side instead?
                test2 = pivotLower.compareTo(values[right].toLowerCase()) > 0;
                while ((!test2) && (left < right)) {
                    //we haven't, move down one
                    right--;
                    test2 = pivotLower.compareTo(values[right].toLowerCase()) > 0;
                }

                if (left < right) {
                    // found a left and right element swap!
                    String temp = values[left];
                    values[left] = values[right];
                    values[right] = temp;
                }
            }
            values[last] = values[right];
            values[right] = pivot;
            int leftEnd = right - 1;
            int rightStart = right + 1;
            sortRange(values, first, leftEnd);
            sortRange(values, rightStart, last);
        }
    }

    /**
     * Sorts a string array.  Ignores case when comparing.
     *
     * @param unsorted A valid array that can't be null.  Sorts the array in place.
     */
    public static void sort(String[] unsorted) {
        // An empty array gives the range 0..-1 and is left as is. A null array throws
        // NullPointerException.
        sortRange(unsorted, 0, unsorted.length - 1);
    }

    /**
     * Converts an array to a vector.
     *
     * @param toConvert to convert to a vector.
     *
     * @return resulting vector.
     */
    public static Vector toVector(Object[] toConvert) {
        // Keeps the array order. A null array throws NullPointerException.
        Vector result = new Vector();
        for (int i = 0; i < toConvert.length; i++) {
            result.addElement(toConvert[i]);
        }
        return result;
    }

    /**
     * Returns the number of places in the dollars of the money amount being passed in.
     * @return length of dollars string
     */
    public static int dollarDigits(Amount moneyValueToCheck) {
        return moneyValueToCheck.getDollars().length();
    }
}
