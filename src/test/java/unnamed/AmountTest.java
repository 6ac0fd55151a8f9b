/*
 * Checks that entered digits are read as cents, how amounts print with and without the dollar
 * sign, and that Validator's limit checks compare by value, sign included.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Money as the transfer and payment screens enter, check and show it. */
public class AmountTest {

    @Test
    public void enteredDigitsBecomeDollarsAndCents() {
        Amount a = MoneyUtil.parseAmount("7");
        assertEquals("0.07", a.toString());
        assertEquals("0", a.getDollars());
        assertEquals("07", a.getCents());
        // "7" is seven cents: zero dollars, cents "07", and formatAmount gives its digits back
        // padded to "007".
        assertEquals("007", MoneyUtil.formatAmount(a));
        assertEquals("123456.70", MoneyUtil.parseAmount("12345670").toString());
        assertEquals("$123,456.70", MoneyUtil.parseAmount("12345670").format(true, true));
        assertEquals("-5.05", new Amount("-5.05").format(false, false));
        // With the dollar sign, the minus goes before it.
        assertEquals("-$0.50", new Amount("-0.50").format(true, false));
    }

    @Test
    public void limitsCompareByValue() {
        Amount min = new Amount("1.00");
        Amount max = new Amount("2500.00");
        assertTrue(Validator.isBefore(new Amount("0.99"), min));
        assertFalse(Validator.isBefore(new Amount("1.00"), min));
        assertTrue(Validator.isAfter(MoneyUtil.parseAmount("250001"), max));
        assertFalse(Validator.isAfter(new Amount("900.00"), max));
        // -3.00 is below -2.99, so negatives order by value.
        assertTrue(Validator.isBefore(new Amount("-3.00"), new Amount("-2.99")));
    }
}
