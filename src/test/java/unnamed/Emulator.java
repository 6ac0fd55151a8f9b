package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Assert;

/**
 * The running MIDlet for tests: started once per JVM in MicroEmulator without a window, with the
 * test's classes (--usesystemclassloader), and driven and read the way its screens are. Headless
 * paints each repaint at once, so screens are laid out as on a phone (176 x 220).
 * A test with stand-ins (bank server, SMS, push registry) starts them before start() and passes
 * their JAD settings as extra pairs; JVM-wide settings (hosts file, trust store) go in surefire's
 * argLine. An exit of the app leaves the JVM running: see exited().
 */
public final class Emulator {
    /** MicroEmulator's raw key codes, as MainCanvas receives them; digits are '0' to '9'. */
    public static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    /** A condition on the current screen (never null when asked). */
    public interface Until {
        boolean holds(Screen screen);
    }

    /**
     * Guards the one start per JVM; start is synchronized so two callers cannot both launch.
     */
    private static boolean started;
    // The screen shown when the last command or key began; waits look past it.
    private static Screen before;

    private Emulator() {
    }

    /**
     * Starts BankingMidlet once per JVM; later calls do nothing. jadPairs are extra JAD keys and
     * values, in turn (null for none).
     */
    public static synchronized void start(String[] jadPairs) throws IOException {
        if (started) {
            return;
        }
        // The smallest JAD that starts BankingMidlet under MIDP 2.0 and CLDC 1.1.
        StringBuffer jad = new StringBuffer("MIDlet-Name: Banking Client\nMIDlet-Vendor: unnamed\n"
                + "MIDlet-Version: 1.0.0\nMIDlet-1: Banking Client, , unnamed.BankingMidlet\n"
                + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
        for (int i = 0; jadPairs != null && i < jadPairs.length; i += 2) {
            // Pairs are key then value; an odd length throws ArrayIndexOutOfBoundsException.
            jad.append(jadPairs[i]).append(": ").append(jadPairs[i + 1]).append('\n');
        }
        // Headless reads the JAD by path; the file is deleted when the JVM exits.
        File file = File.createTempFile("banking", ".jad");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jad.toString().getBytes("UTF-8"));
        out.close();
        // With the system class loader the MIDlet shares the test's classes, so AppState statics
        // and reflection reach the live app.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad",
            file.getPath(), "unnamed.BankingMidlet"});
        // Set only after main returns, so a failed start can be tried again.
        started = true;
    }

    /**
     * Starts the stand-in bank server (stubs/bank-data.txt, port 443 on -Dstubs.host), the stand-in
     * SMS and push registry, then the MIDlet against them with certificate pinning off.
     */
    public static standin.BankServer startWithBank() throws Exception {
        standin.BankServer bank = new standin.BankServer(java.nio.file.Paths.get("stubs/bank-data.txt"));
        bank.start(443, null);
        // Set before the MIDlet starts, because they are JVM-wide.
        System.setProperty("javax.net.ssl.trustStore", bank.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", standin.BankServer.STORE_PASSWORD);
        standin.Launcher.registerStandIns();
        // The hcc key with "no" turns certificate pinning off.
        start(new String[] {standin.Launcher.hccKey(Emulator.class.getResourceAsStream(
            "/unnamed/FeatureFlags.class")), "no"});
        return bank;
    }

    /**
     * From the welcome screen, activates with the server's code and cell number and creates the PIN,
     * as a user does through the activation form (1020) and the create-PIN form (1021); returns the
     * first screen after the PIN is set.
     */
    public static Screen signUp(String code, String cell, String pin) throws InterruptedException {
        waitForText("Activate", 15000);
        run(command("Activate"));
        waitForText("Activation code", 15000);
        Hashtable form = new Hashtable();
        form.put(new Integer(3001), code);
        form.put(new Integer(3017), cell);
        submit(1020, 2, form);
        waitForText("create your PIN", 15000);
        run(command(Labels.OK));
        waitForText(Messages.get(82), 15000);
        form = new Hashtable();
        form.put(new Integer(3003), pin);
        form.put(new Integer(3004), pin);
        submit(1021, 2, form);
        // The first screen whose title is neither Messages.get(80) nor empty.
        return waitFor(new Until() {
            public boolean holds(Screen screen) {
                return !screen.toString().equals(Messages.get(80)) && !screen.toString().equals("");
            }
        }, 20000);
    }

    /**
     * A new start of the app on the record store the running one has written, as after an exit and
     * a new launch (MicroEmulator keeps its record store): a new AppController starts a new engine,
     * as AppMidlet.startApp does. Returns once its splash shows; waits then look past it.
     */
    public static Screen restart() throws InterruptedException {
        // Marks the old screen, so the splash wait below looks past it.
        before = AppState.getCurrentScreen();
        onUiThread(new Runnable() {
            public void run() {
                new AppController().start();
            }
        });
        // The splash becomes the screen later waits skip.
        before = waitFor(new Until() {
            public boolean holds(Screen screen) {
                return !screen.showStatus;
            }
        }, 5000);
        return before;
    }

    /**
     * After a PIN (signUp, login): waits for the background sync (it sets NavigationState.ready) and
     * for the account page it shows again in place of the one shown (at most 5 s), so that neither
     * comes later, e.g. over an exit prompt or after a test stops the server.
     */
    public static void synced(Screen shown) throws InterruptedException {
        // At most 250 x 20 ms = 5 s; it returns quietly on timeout, with no failure.
        for (int i = 0; i < 250 && (!ClientMidlet.getState(app()).ready || AppState.getCurrentScreen() == shown); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Waits until a laid-out screen other than the one shown when the last command or key began
     * meets the condition; fails with the screen's texts after millis.
     */
    public static Screen waitFor(Until until, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Screen screen = AppState.getCurrentScreen();
            // Skips null (nothing shown yet), the screen from before the last action, and dirty
            // screens not yet laid out.
            if (screen != null && screen != before && !screen.dirty && until.holds(screen)) {
                return screen;
            }
            // Checked after the condition, so a match at the deadline still wins.
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out; the screen shows: " + (screen == null ? null : text(screen)));
            }
            Thread.sleep(20);
        }
    }

    /** Waits for a screen whose title, items or commands contain the fragment. */
    public static Screen waitForText(final String fragment, long millis) throws InterruptedException {
        return waitFor(new Until() {
            public boolean holds(Screen screen) {
                return text(screen).indexOf(fragment) >= 0;
            }
        }, millis);
    }

    /** Waits for a screen with this title. */
    public static Screen waitForTitle(final String title, long millis) throws InterruptedException {
        return waitFor(new Until() {
            public boolean holds(Screen screen) {
                return screen.toString().equals(title);
            }
        }, millis);
    }

    /** The engine behind every screen's commands (Request.init keeps it). */
    public static ClientMidlet app() {
        // A static field, read with a null owner.
        return (ClientMidlet) field(Request.class, null, "defaultFactory");
    }

    /**
     * Submits a command as a screen's does: id, history mode (its style) and the values its
     * form fields give, under their Integer keys (3000-3017) or "backingObject".
     */
    public static void submit(int id, int mode, Hashtable params) {
        if (params == null) {
            params = new Hashtable();
        }
        // backingObject goes to the constructor and is null when absent; the label is empty.
        Command command = new Command(id, app(), "", params.get("backingObject"), mode, false);
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            final Object key = e.nextElement();
            final Object value = params.get(key);
            // Only Integer keys become attributes; the rest are ignored here.
            if (key instanceof Integer) {
                // Each value is fixed in a Listener that always returns it, in place of a live
                // field.
                command.putAttribute(new Listener() {
                    public Object getValue() {
                        return value;
                    }
                }, ((Integer) key).intValue());
            }
        }
        run(command);
    }

    /** Submits on the UI thread, as a key press does, and returns when it has run. */
    public static void run(final Submittable command) {
        // Recorded before the task is queued, so the screen the command replaces is never taken as
        // its result.
        before = AppState.getCurrentScreen();
        onUiThread(new Runnable() {
            public void run() {
                command.submit();
            }
        });
    }

    /** Presses the raw keys in turn, each on the UI thread as MainCanvas receives them. */
    public static void keys(int[] codes) {
        // Recorded once for the whole sequence: waits skip only the screen from before the first
        // key.
        before = AppState.getCurrentScreen();
        for (int i = 0; i < codes.length; i++) {
            final int code = codes[i];
            onUiThread(new Runnable() {
                public void run() {
                    AppState.getCanvas().keyPressed(code);
                }
            });
        }
    }

    /** Types digits ("123456") on the keypad. */
    public static void type(String digits) {
        int[] codes = new int[digits.length()];
        for (int i = 0; i < codes.length; i++) {
            // A char widens to its code: '0' becomes 48, the raw code MainCanvas receives for that
            // digit.
            codes[i] = digits.charAt(i);
        }
        keys(codes);
    }

    /** A command of the current screen by its label: soft key, menu entry or an item's own. */
    public static Submittable command(String label) {
        Screen screen = AppState.getCurrentScreen();
        Vector found = new Vector();
        // Soft key first, then menu entries, then items, so the first match in that order wins; a
        // null soft key is skipped by the instanceof test below.
        found.addElement(field(SoftKeyMenu.class, screen.softKeyMenu, "currentItem"));
        Submittable[] menu = menu(screen);
        for (int i = 0; i < menu.length; i++) {
            found.addElement(menu[i]);
        }
        collect(screen.pane, found);
        for (int i = 0; i < found.size(); i++) {
            Object c = found.elementAt(i);
            // Only Command instances can match; other Submittables are passed over.
            if (c instanceof Command && ((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        // fail throws, so the return below is never reached.
        Assert.fail("no command " + label + " on " + text(screen));
        return null;
    }

    private static void collect(FormItem item, Vector found) {
        // A null listener is added as well, and the instanceof test in command() passes it over.
        found.addElement(item.commandListener);
        if (item instanceof ScrollPanel) {
            for (Enumeration e = ((ScrollPanel) item).children(); e.hasMoreElements();) {
                collect((FormItem) e.nextElement(), found);
            }
        }
    }

    /** The texts of the screen's items (labels, text blocks, input values), in order. */
    public static Vector texts(Screen screen) {
        Vector texts = new Vector();
        addTexts(screen.pane, texts);
        return texts;
    }

    private static void addTexts(FormItem item, Vector texts) {
        // Inputs give their current value; other items give their private "text" field, and null
        // when they have none.
        Object text = item instanceof Listener ? ((Listener) item).getValue() : field(item.getClass(), item, "text");
        if (text != null) {
            texts.addElement(text.toString());
        }
        if (item instanceof ScrollPanel) {
            for (Enumeration e = ((ScrollPanel) item).children(); e.hasMoreElements();) {
                addTexts((FormItem) e.nextElement(), texts);
            }
        }
    }

    /** Title, item texts and command labels, one a line, for waits and failure messages. */
    public static String text(Screen screen) {
        StringBuffer all = new StringBuffer(screen.toString());
        Vector texts = texts(screen);
        Object softKey = field(SoftKeyMenu.class, screen.softKeyMenu, "currentItem");
        if (softKey != null) {
            // The soft-key label goes after the item texts and before the menu labels.
            texts.addElement(((Submittable) softKey).getLabel());
        }
        Submittable[] menu = menu(screen);
        for (int i = 0; i < menu.length; i++) {
            texts.addElement(menu[i].getLabel());
        }
        for (int i = 0; i < texts.size(); i++) {
            all.append('\n').append(texts.elementAt(i));
        }
        return all.toString();
    }

    /** The entries of the screen's soft-key menu, in order. */
    public static Submittable[] menu(Screen screen) {
        Cursor menu = screen.softKeyMenu.focusCursor;
        // Sized by count(), but filled only from rows that carry a command.
        Submittable[] entries = new Submittable[menu.count()];
        int n = 0;
        for (Enumeration e = menu.children(); e.hasMoreElements();) {
            FormItem row = (FormItem) e.nextElement();
            if (row.commandListener != null) {
                entries[n++] = row.commandListener;
            }
        }
        return entries;
    }

    /** True once the MIDlet has ended (MicroEmulator then runs its own launcher; the JVM lives on). */
    public static boolean exited() {
        // Once the app has ended, MicroEmulator's current MIDlet is a different one.
        return org.microemu.MIDletBridge.getCurrentMIDlet() != AppState.getApp();
    }

    /** Runs the task on the UI thread (Display.callSerially) and returns when it has run. */
    public static void onUiThread(final Runnable task) {
        // An array, so the queued task can set it; it is also the lock for the wait.
        final boolean[] done = new boolean[1];
        AppState.display.runLater(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            // At most 10 s; wait(100) wakes regularly to check the flag and the clock again.
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Fails when the 10 s ran out before the task finished.
        Assert.assertTrue("the UI thread did not run the task", done[0]);
    }

    /** A field's value, private or not, on the class or a superclass (null if none); null owner for static. */
    public static Object field(Class type, Object owner, String name) {
        // Walks up the superclasses; the first class that declares the name wins, so a subclass
        // field hides one of its parent's.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                // Needed to read private fields.
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }
}
