/*
 * Builds Request objects that describe a screen to show: its type code, title, text, logo images,
 * handler commands, label/value pairs and a positional args array. init must run first, because
 * the factory methods copy the stored default factory into each request and read logos and
 * institution details from the stored context. Each factory fills one layout; for example, input
 * and indexed requests put their details into args at fixed positions, and consumers read them
 * back with the typed getters. The getters return a fallback value for an index past the end of
 * args.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes a screen to be shown: its type, texts, images, commands and arguments.
 */
public final class Request {
    /**
     * Static state shared by every request, set once by init; before init runs, requests get a
     * null factory, and any factory that loads logos dereferences a null context.
     */
    private static Restorable defaultFactory = null;
    private static BankingClient context = null;

    private static Command leftSoftKey = null;
    private static Command rightSoftKey = null;

    public static void init(Restorable appFactory, BankingClient appContext) {
        defaultFactory = appFactory;
        context = appContext;
        // The two soft-key commands are built once here and handed out as the same instances by
        // the getters below.
        leftSoftKey = new Command(1094, appFactory, Actions.leftSoftKeyLabel, 3, false);
        rightSoftKey = new Command(1099, appFactory, Messages.get(210), 0, false);
    }

    public static Command getLeftSoftKey() {
        return leftSoftKey;
    }

    public static Command getRightSoftKey() {
        return rightSoftKey;
    }

    /**
     * The no-argument constructor keeps type 7001; number keeps -1000 unless createForward sets
     * it.
     */
    public int type = 7001;
    public String title;
    public String text;
    public AppImage primaryImage = null;
    public AppImage secondaryImage = null;
    public Restorable factory;
    public Object[] args = null;
    public Submittable handler = null;
    public Vector handlers = null;
    public Vector extras = null;
    public Vector keys = null;
    public Vector values = null;
    public int number = -1000;
    public Hashtable properties = null;
    public boolean dismissable = false;

    public static Request create(int type) {
        return createOptional(type, true);
    }

    /**
     * With images true, the primary image is context logo 2 and the secondary image is logo 1;
     * with false, both stay null.
     */
    public static Request createOptional(int type, boolean images) {
        Request request = new Request(type);
        request.factory = defaultFactory;

        if (images) {
            request.primaryImage = context.getLogo(2);
            request.secondaryImage = context.getLogo(1);
        }
        return request;
    }

    /**
     * Skips createOptional, so the factory stays null and no logos are loaded.
     */
    public static Request createEmpty() {
        return new Request(7005);
    }

    /**
     * Passes its numeric argument into the limitLength slot (args[6]) and showDetails as true.
     */
    public static Request createInput(String value, int kind, boolean securityPolicy, boolean secure, boolean numeric, String title) {
        return createInputFull(value, kind, securityPolicy, secure, numeric, title, true);
    }

    public static Request createInputFull(String value, int kind, boolean securityPolicy, boolean secure, boolean limitLength, String title, boolean showDetails) {
        Request request = create(7004);
        request.factory = defaultFactory;
        // A null title falls back to Actions.defaultInputTitle, and showDetails is stored as
        // dismissable.
        request.title = title != null ? title : Actions.defaultInputTitle;
        request.dismissable = showDetails;
        String institutionName = null;
        String institutionUrl = null;
        // Institution name and support number are filled in only when securityPolicy is false;
        // otherwise args[4] and args[5] stay null.
        if (!securityPolicy) {
            institutionName = context.getInstitutionName();
            institutionUrl = context.getSupportNumber();
        }
        // Positional layout read back by index: 0 value, 1 kind, 2 securityPolicy, 3 secure, 4
        // institution name, 5 support number, 6 limitLength; e.g. getBoolean(3) yields secure.
        request.args = new Object[]{
                value,
                new Integer(kind),
                new Boolean(securityPolicy),
                new Boolean(secure),
                institutionName,
                institutionUrl,
                new Boolean(limitLength)
        };
        return request;
    }

    /**
     * Unlike createFull, this puts primary into the handlers vector rather than the handler field
     * and loads no logos; a null primary leaves handlers null.
     */
    public static Request createTitled(String heading, String body, Submittable primary) {
        Request request = createOptional(7003, false);
        request.factory = defaultFactory;
        request.title = heading;
        request.text = body;
        request.addHandler(primary);
        return request;
    }

    public static Request createTitledSimple(String heading, String body, Submittable primary) {
        return createFull(heading, body, primary, null, false, true);
    }

    /**
     * The second option becomes the only element of the vector that createFull stores as handlers,
     * while firstOption goes in the handler field.
     */
    public static Request createTitledPair(String heading, String body, Submittable firstOption, Submittable secondOption, boolean applyWaveImages) {
        Vector extras = new Vector();
        extras.addElement(secondOption);
        return createFull(heading, body, firstOption, extras, applyWaveImages, true);
    }

    public static Request createTitledPairFlags(String heading, String body, Submittable firstOption, Submittable secondOption, boolean applyWaveImages, boolean applyLogo) {
        Vector extras = new Vector();
        extras.addElement(secondOption);
        return createFull(heading, body, firstOption, extras, applyWaveImages, applyLogo);
    }

    public static Request createWithHandler(String heading, String body, Submittable handler, Submittable extra) {
        Vector extras = new Vector();
        extras.addElement(extra);
        return createFull(heading, body, handler, extras, false, true);
    }

    public static Request createWithHandlers(String heading, String body, Submittable primary, Vector extrasVector) {
        return createFull(heading, body, primary, extrasVector, false, true);
    }

    /**
     * extrasVector is stored as handlers, not extras; applyWaveImages sets dismissable, and
     * applyLogo decides whether logos load.
     */
    public static Request createFull(String heading, String body, Submittable primary, Vector extrasVector, boolean applyWaveImages, boolean applyLogo) {
        Request request = createOptional(7003, applyLogo);
        request.factory = defaultFactory;
        request.title = heading;
        request.text = body;
        request.handler = primary;
        request.handlers = extrasVector;
        request.dismissable = applyWaveImages;
        return request;
    }

    /**
     * The handler field holds the primary command, optionsVector becomes handlers and extrasVector
     * becomes extras; type 7002 also gets logos through create.
     */
    public static Request createMenu(String optionName, Submittable handler, Vector optionsVector, Vector extrasVector, Vector unused) {
        Request request = create(7002);
        request.title = optionName;
        request.handler = handler;
        request.handlers = optionsVector;
        request.extras = extrasVector;
        return request;
    }

    public static Request createMenuWithHandler(String optionName, Submittable primary, Submittable extra, Vector extrasVector, Vector unused) {
        // Starts from an empty handlers vector, so a non-null extra becomes its first element.
        Request request = createMenu(optionName, primary, new Vector(), extrasVector, unused);
        if (extra != null) {
            request.addHandler(extra);
        }
        return request;
    }

    public static Request createIndexed(String description, String icon, Submittable primary, Submittable extra, boolean unused) {
        return createIndexedItem(description, icon, 0, primary, extra);
    }

    /**
     * primary is appended to handlers while extra goes in the handler field; args holds icon at 0,
     * index at 1, null at 2 and 0 at 3, so getInt(1) returns the index.
     */
    public static Request createIndexedItem(String description, String icon, int index, Submittable primary, Submittable extra) {
        Request request = create(7007);
        request.title = description;
        if (primary != null) {
            request.addHandler(primary);
        }
        request.handler = extra;
        request.args = new Object[]{
                icon,
                new Integer(index),
                null,
                new Integer(0)
        };

        request.dismissable = true;
        return request;
    }

    public static Request createForward(int id) {
        return createForward(id, null);
    }

    /**
     * id goes to number and the optional values table to properties; type 7006 also gets logos
     * through create.
     */
    public static Request createForward(int id, Hashtable values) {
        Request request = create(7006);
        request.number = id;
        request.properties = values;
        return request;
    }

    public Request() {
    }

    public Request(int type) {
        this.type = type;
    }

    /**
     * Unlike the typed getters, this throws on an index past the end of args.
     */
    public final Object getArg(int index) {
        return args[index];
    }

    /**
     * Only an index past the end is caught: null args or a null slot throws NullPointerException,
     * and a wrongly typed slot throws ClassCastException. Example: on an indexed request getInt(1)
     * returns its index, and getInt(7) returns -1000.
     */
    public final int getInt(int index) {
        try {
            return ((Integer) args[index]).intValue();
        } catch (IndexOutOfBoundsException e) {
            return -1000;
        }
    }

    public final boolean getBoolean(int index) {
        try {
            return ((Boolean) args[index]).booleanValue();
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    public final AppImage getItem(int index) {
        try {
            return (AppImage) args[index];
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public final String getString(int index) {
        try {
            return (String) args[index];
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public final Submittable getHandler(int index) {
        try {
            return (Submittable) args[index];
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public final Command getLink(int index) {
        try {
            return (Command) args[index];
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public final Vector getVector(int index) {
        try {
            return (Vector) args[index];
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Null handlers are ignored, and the vector is created on first use.
     */
    public final void addHandler(Submittable handler) {
        if (handler == null) {
            return;
        }

        if (handlers == null) {
            handlers = new Vector();
        }
        handlers.addElement(handler);
    }

    /**
     * keys and values are parallel vectors created together, so the i-th key labels the i-th
     * value; duplicate keys are kept in order.
     */
    public final void addPair(String key, String value) {
        if (keys == null) {
            keys = new Vector();
            values = new Vector();
        }
        keys.addElement(key);
        values.addElement(value);
    }

    public static Request createServerUnreachable() {
        // The primary is null, so the dismiss command in handlers is the only command, and the
        // flag passed as true makes the request dismissable.
        Request request = createTitledPair(Messages.get(249),
                Messages.get(250),
                null,
                new Command(1094, defaultFactory, Actions.dismissLabel, 3, false),
                true);
        return request;
    }

    public static Request createNotSent(Submittable backHandler) {
        Request request = createWithHandler(Messages.get(228),
                Messages.get(24),
                new Command(1030, defaultFactory, Messages.get(229), false),
                backHandler);
        return request;
    }

    public static Request createUpToDate() {
        Request request = createTitledPairFlags(Messages.get(267),
                Messages.get(272),
                null,
                new Command(1094, defaultFactory, Actions.dismissLabel, 3, false),
                true, false);
        return request;
    }

    public static Request createCommandGroup(Restorable factory, int titleKey, int bodyKey, int leftCommand, Object source, Submittable handler, String amount, String fromName, String toName) {
        // The command id comes from leftCommand; source, when given, is attached as its
        // backingObject.
        Command primary = new Command(leftCommand, factory, Messages.get(224), 2, true);
        if (source != null) {
            primary.backingObject = source;
        }
        Request request = createIndexed(Messages.get(titleKey),
                Messages.get(bodyKey),
                primary, handler, true);
        // Rows are added in the order to-name, then from-name if present, then amount;
        // createCommandGroupAlt lists the from-name row first.
        request.addPair(Actions.firstDetailKey, toName);
        if (fromName != null) {
            request.addPair(Actions.secondDetailKey, fromName);
        }
        // The amount row holds amount after MoneyUtil parsing, so its text is whatever that
        // value's toString yields.
        request.addPair(Actions.amountKey, MoneyUtil.parseAmount(amount).toString());
        return request;
    }

    public static Request createStillPending() {
        Request request = createTitledPair(Messages.get(249),
                Messages.get(263),
                null,
                new Command(1030, defaultFactory, Actions.dismissLabel, 0, false),
                true);
        return request;
    }

    /**
     * The message is formatted into text 188 under title 285, and dismissable is forced on after
     * createTitled.
     */
    public static Request createBelowMinimum(String message) {
        Request request = createTitled(Messages.get(285),
                Messages.getFormatted(188, new Object[]{ message }),
                new Command(1094, defaultFactory, Actions.dismissLabel, 3, false));
        request.dismissable = true;
        return request;
    }

    public static Request createAboveMaximum(String message) {
        Request request = createTitled(Messages.get(285),
                Messages.getFormatted(189, new Object[]{ message }),
                new Command(1094, defaultFactory, Actions.dismissLabel, 3, false));
        request.dismissable = true;
        return request;
    }

    /**
     * Same as createCommandGroup except that the from-name row, when present, comes before the
     * to-name row.
     */
    public static Request createCommandGroupAlt(Restorable factory, int titleKey, int bodyKey, int leftCommand, Object source, Submittable handler, String amount, String fromName, String toName) {
        Command primary = new Command(leftCommand, factory, Messages.get(224), 2, true);
        if (source != null) {
            primary.backingObject = source;
        }
        Request request = createIndexed(Messages.get(titleKey), Messages.get(bodyKey), primary, handler, true);
        if (fromName != null) {
            request.addPair(Actions.secondDetailKey, fromName);
        }
        request.addPair(Actions.firstDetailKey, toName);
        request.addPair(Actions.amountKey, MoneyUtil.parseAmount(amount).toString());
        return request;
    }
}
