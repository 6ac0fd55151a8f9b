package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * ClientMidlet's flow with no server: request history, routing, and server error codes.
 * Runs in name order: requestHistory comes last, since going back with no history ends the app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowEmulatorTest {
    /**
     * The screen titles the tests wait for. They are read once, so every test compares against the
     * same texts.
     */
    private static final String WELCOME = Messages.get(120), QUESTIONS = Messages.get(252),
        BANKS = Messages.get(256), ACTIVATE = Messages.get(202);

    @BeforeClass
    public static void start() throws Exception {
        // One app instance serves every test in this class. The welcome screen must be up before
        // the first test submits anything.
        Emulator.start(null);
        Emulator.waitForTitle(WELCOME, 5000);
    }

    /**
     * Submits with no form values and waits up to 3 s for the screen with this title.
     */
    private static Screen request(int id, int mode, String title) throws Exception {
        Emulator.submit(id, mode, null);
        return Emulator.waitForTitle(title, 3000);
    }

    @Test
    public void errorCodesShowTheirScreens() throws Exception {
        NavigationState state = ClientMidlet.getState(Emulator.app());
        // Parallel to shown: code i must show text i. Code 4 has no message of its own, so its
        // screen shows the exception's own text.
        int[] codes = {1, 2, 4, 5, 9, 101, 102, 700};
        String[] shown = {Messages.get(186), Messages.get(58), "Refused: 4", Messages.get(122), Messages.get(60),
            Messages.get(182), Messages.get(12), Messages.get(51)};
        Hashtable params = new Hashtable();
        for (int i = 0; i < codes.length; i++) {
            // The same params table is passed every time, so the identity check below proves the
            // retry keeps the caller's table and does not copy it.
            Emulator.app().handleError(new ServiceException(codes[i], "Refused: " + codes[i]), 1105, params);
            String text = Emulator.text(AppState.getCurrentScreen());
            assertTrue(codes[i] + ": " + text, text.indexOf(shown[i]) >= 0);
            if (codes[i] == 1) {
                // The PIN prompt, after which the refused request runs again.
                assertTrue(state.retryPending);
                assertEquals(1105, state.retryRequestType);
                assertSame(params, state.retryParams);
            } else if (codes[i] == 2) {
                assertEquals(1091, state.errorCode);
            } else if (codes[i] == 101) {
                assertNotNull(Emulator.command(Messages.get(180)));
            }
        }
    }

    @Test
    public void idsRouteToTheirHandlers() throws Exception {
        // 2082 passes every handler before MenuFactory, which builds its help topic.
        Screen help = request(2082, 2, Messages.get(80));
        // Greater than 0, not at least 0: the topic text must come after other content, not open
        // the screen.
        assertTrue(Emulator.text(help).indexOf(Messages.get(163)) > 0);
        // An id that no handler takes ends on the error screen.
        Emulator.submit(4242, 2, null);
        Emulator.waitForText(Messages.get(51), 3000);
    }

    @Test
    public void requestHistory() throws Exception {
        ClientMidlet app = Emulator.app();
        NavigationState state = ClientMidlet.getState(app);
        // Starts from the welcome entry with no context, so the checks do not depend on what
        // earlier tests left behind.
        request(1073, 0, WELCOME);
        assertNull(state.currentContext());
        // A new branch opens a navigation context; a push stays in it.
        request(1118, 1, QUESTIONS);
        Hashtable branch = state.currentContext();
        assertNotNull(branch);
        request(1119, 2, BANKS);
        assertSame(branch, state.currentContext());
        // Back re-runs the previous entry; the branch's context stays.
        request(1094, 3, QUESTIONS);
        assertSame(branch, state.currentContext());
        // The pending type is the id of the entry that was run again.
        assertEquals(1118, app.getPendingType());
        // A second branch, then drop (mode 5, id -1): the whole branch goes, back to the first.
        request(1119, 1, BANKS);
        // Mode 1 opens a fresh context even from inside a branch.
        assertFalse(branch == state.currentContext());
        request(1058, 2, ACTIVATE);
        request(-1, 5, QUESTIONS);
        assertSame(branch, state.currentContext());
        assertEquals(1118, app.getPendingType());
        // Back past the entry that opened the branch closes its context.
        request(1094, 3, WELCOME);
        assertNull(state.currentContext());
        assertEquals(1073, app.getPendingType());
        // Back with no history left ends the app.
        Emulator.submit(1094, 3, null);
        // Polls for up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && !Emulator.exited(); i++) {
            Thread.sleep(20);
        }
        assertTrue(Emulator.exited());
    }
}
