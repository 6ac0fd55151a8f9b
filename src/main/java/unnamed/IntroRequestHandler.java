/*
 * Builds the requests for a small intro section: a menu and two text screens. createScreen maps
 * request type 1085 to the menu. The menu's two commands carry codes 1086 and 1087, the same
 * numbers createScreen maps to the settings and getting-started screens. Submitting either command
 * hands that code to the listener. No state is kept apart from the listener.
 */
package unnamed;

import java.util.Vector;

public final class IntroRequestHandler {
    private Restorable listener;

    public IntroRequestHandler(Restorable listener) {
        this.listener = listener;
    }
    
    /**
     * Static because it needs no listener; each text screen uses the shared left soft key as its
     * only command.
     */
    private static Request createGettingStartedScreen() {
        Command command = Request.getLeftSoftKey();
        Request request = Request.createTitledSimple(Messages.get(127), Messages.get(124), command);
        return request;
    }
        
    private static Request createSettingsScreen() {
        Command command = Request.getLeftSoftKey();
        Request request = Request.createTitledSimple(Messages.get(128), Messages.get(125), command);
        return request;
    }
        
    private Request createMenuScreen() {
        Command command;
        Vector children = new Vector();
        // History mode 2 and enabled=false go into the RequestKey that Command.submit passes to
        // the listener.
        command = new Command(1086, listener, Messages.get(129), 2, false);
        children.addElement(command);
        command = new Command(1087, listener, Messages.get(130), 2, false);
        children.addElement(command);
        command = Request.getLeftSoftKey();
        Request request = Request.createMenuWithHandler(Messages.get(203), command, null, children, null);
        return request;
    }
        
    /**
     * Create the screen for the given request type. Returns null when the type
     * is not handled here.
     */
    public final Request createScreen(int requestType) {
        Request request = null;
        
        switch (requestType) {
            case 1085:
                request = createMenuScreen();
                break;
            case 1086:
                request = createSettingsScreen();
                break;
            case 1087:
                request = createGettingStartedScreen();
                break;
        }
        
        return request;
    }

}
