package unnamed;

import java.util.Hashtable;

/**
 * These keys identify client-specific entries in the returned object.
 *
 * Provides a set of static methods for dealing with the reserved elements in the Hashtable
 * for RequestParams and the like.
 */
public final class RequestParams {
    /**
     * Gets the account kept in the params.
     *
     * @param params in which to search.  Can be null.
     *
     * @return MidletAccount in the Hashtable.
     */
    public static MidletAccount getAccount(Hashtable params) {
        // Returns null for null params or a missing entry. A value of another type throws
        // ClassCastException.
        if (params == null) {
            return null;
        }
        return (MidletAccount)params.get("param_account");
    }

    /**
     * If the user is asking for a force refresh.
     *
     * @param params in which to check.  Can be null.
     *
     * @return whether or not to force a refresh.  If RequestParams is null or
     * forceRefresh isn't set in the RequestParams, return false.
     */
    public static boolean isForceRefresh(Hashtable params) {
        if (params == null) {
            return false;
        }
        Boolean result = (Boolean)params.get("forceRefresh");
        if (result == null) {
            return false;
        } else {
            return result.booleanValue();
        }
    }

    /**
     * Some code needs to keep the backing object around.
     *
     * @param params in which to insert.  Must not be null.
     * @param payment MidletBillPayment to store (replace).
     */
    public static void setBillPayment(Hashtable params, MidletBillPayment payment) {
        // params must not be null, and payment must not be null either, since Hashtable rejects
        // null values. Replaces any earlier payment.
        params.put("midletBillPayment", payment);
    }

    /**
     * Some code needs to keep the backing object around.
     *
     * @param params in which to search.  Can be null.
     * @return MidletBillPayment containing the BillPayment backing object to update.
     */
    public static MidletBillPayment getBillPayment(Hashtable params) {
        if (params == null) {
            return null;
        }
        return (MidletBillPayment)params.get("midletBillPayment");
    }

    /**
     * Numeric keys are looked up as Integer objects, so an entry stored under the same number as a
     * String is not found.
     */
    private static Object getByKey(Hashtable params, int key) {
        if (params == null) {
            return null;
        }
        return params.get(new Integer(key));
    }

    public static void setBackingObject(Hashtable params, Object backingObject) {
        // Null params are ignored, but a null backingObject makes Hashtable.put throw.
        if (params != null) {
            params.put("backingObject", backingObject);
        }
    }

    public static Object getBackingObject(Hashtable params) {
        if (params == null) {
            return null;
        }
        return params.get("backingObject");
    }

    /**
     * Like the other numeric-key getters, this returns null when params is null or the key is
     * absent.
     */
    public static String getFromAccountParam(Hashtable params) {
        return (String)getByKey(params, 3010);
    }

    public static String getToAccountParam(Hashtable params) {
        return (String)getByKey(params, 3011);
    }

    public static String getAmountParam(Hashtable params) {
        return (String)getByKey(params, 3015);
    }

    public static String getPayeeParam(Hashtable params) {
        return (String)getByKey(params, 3014);
    }

    /**
     * Unlike the other getters, this one requires the entry. Null params or a missing value throws
     * NullPointerException.
     */
    public static char[] getPinChars(Hashtable params) {
        return ((String)getByKey(params, 3000)).toCharArray();
    }

    public static String getTimeZoneParam(Hashtable params) {
        return (String)getByKey(params, 3008);
    }

    public static String getReactivationCodeParam(Hashtable params) {
        return (String)getByKey(params, 3002);
    }

    public static String getActivationCodeParam(Hashtable params) {
        return (String)getByKey(params, 3001);
    }

    public static String getPinParam(Hashtable params) {
        return (String)getByKey(params, 3003);
    }

    public static String getPinConfirmParam(Hashtable params) {
        return (String)getByKey(params, 3004);
    }

    public static String getCurrentPinParam(Hashtable params) {
        return (String)getByKey(params, 3005);
    }

    public static String getNewPinParam(Hashtable params) {
        return (String)getByKey(params, 3006);
    }

    public static String getNewPinConfirmParam(Hashtable params) {
        return (String)getByKey(params, 3007);
    }

    public static String getPhoneParam(Hashtable params) {
        return (String)getByKey(params, 3017);
    }
}
