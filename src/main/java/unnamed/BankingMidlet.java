package unnamed;

/**
 * The MIDlet suite's start class (MIDlet-1); the push registration in ClientMidlet names it.
 */
public class BankingMidlet extends AppMidlet {

    public BankingMidlet() {
    }

    /**
     * Each call builds a new AppController.
     */
    public AppController createMainScreen() {
        return new AppController();
    }
}
