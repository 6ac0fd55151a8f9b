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
     * @param rp in which to search.  Can be null.
     *
     * @return MidletAccount in the Hashtable.
     */
    public static MidletAccount getAccount(Hashtable rp) {
        if (rp == null) {
            return null;
        }
        return (MidletAccount)rp.get("param_account");
    }

    /**
     * If the user is asking for a force refresh.
     *
     * @param rp in which to check.  Can be null.
     *
     * @return whether or not to force a refresh.  If RequestParams is null or
     * forceRefresh isn't set in the RequestParams, return false.
     */
    public static boolean isForceRefresh(Hashtable rp) {
        if (rp == null) {
            return false;
        }
        Boolean result = (Boolean)rp.get("forceRefresh");
        if (result == null) {
            return false;
        } else {
            return result.booleanValue();
        }
    }

    /**
     * Some code needs to keep the backing object around.
     *
     * @param rp in which to insert.  Must not be null.
     * @param newAcct MidletBillPayment to store (replace).
     */
    public static void setBillPayment(Hashtable rp, MidletBillPayment newAcct) {
        rp.put("midletBillPayment", newAcct);
    }

    /**
     * Some code needs to keep the backing object around.
     *
     * @param rp in which to search.  Can be null.
     * @return MidletBillPayment containing the BillPayment backing object to update.
     */
    public static MidletBillPayment getBillPayment(Hashtable rp) {
        if (rp == null) {
            return null;
        }
        return (MidletBillPayment)rp.get("midletBillPayment");
    }

    private static Object getByKey(Hashtable rp, int key) {
        if (rp == null) {
            return null;
        }
        return rp.get(new Integer(key));
    }

    public static void setBackingObject(Hashtable rp, Object newObj) {
        if (rp != null) {
            rp.put("backingObject", newObj);
        }
    }

    public static Object getBackingObject(Hashtable rp) {
        if (rp == null) {
            return null;
        }
        return rp.get("backingObject");
    }

    public static String getStringParam3010(Hashtable rp) {
        return (String)getByKey(rp, 3010);
    }

    public static String getStringParam3011(Hashtable rp) {
        return (String)getByKey(rp, 3011);
    }

    public static String getStringParam3015(Hashtable rp) {
        return (String)getByKey(rp, 3015);
    }

    public static String getStringParam3014(Hashtable rp) {
        return (String)getByKey(rp, 3014);
    }

    public static char[] getPinChars(Hashtable rp) {
        return ((String)getByKey(rp, 3000)).toCharArray();
    }

    public static String getLanguageParam(Hashtable rp) {
        return (String)getByKey(rp, 3008);
    }

    public static String getNewAliasParam(Hashtable rp) {
        return (String)getByKey(rp, 3002);
    }

    public static String getAliasParam(Hashtable rp) {
        return (String)getByKey(rp, 3001);
    }

    public static String getPinParam(Hashtable rp) {
        return (String)getByKey(rp, 3003);
    }

    public static String getPinConfirmParam(Hashtable rp) {
        return (String)getByKey(rp, 3004);
    }

    public static String getCurrentPinParam(Hashtable rp) {
        return (String)getByKey(rp, 3005);
    }

    public static String getNewPinParam(Hashtable rp) {
        return (String)getByKey(rp, 3006);
    }

    public static String getNewPinConfirmParam(Hashtable rp) {
        return (String)getByKey(rp, 3007);
    }

    public static String getPhoneParam(Hashtable rp) {
        return (String)getByKey(rp, 3017);
    }
}
