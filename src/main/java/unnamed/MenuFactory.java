/*
 * Turns a request type into a help Request: createScreen dispatches on the type, menu builders
 * list Commands aimed at the navigator, and leaf builders pair a title message with a body
 * message. Most menu entries carry types that createScreen itself handles, so picking one leads
 * back here for the next screen. The banking and settings menus drop entries whose feature is
 * switched off in the session's module config. Every screen built here gets the help icon, when it
 * loads.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/** Builds the app's menu and help screens. */
public final class MenuFactory {
    private BankingClient session;
    private Restorable navigator;
    private FeatureFlags featureFlags;

    public MenuFactory(BankingClient session, Restorable navigator, FeatureFlags featureFlags) {
        this.session = session;
        this.navigator = navigator;
        this.featureFlags = featureFlags;
    }

    private Request buildHelp(int titleKey, int textKey) {
        // Leaf help screens take the standard left and right soft-key commands as their handlers.
        Request r = Request.createWithHandler(Messages.get(titleKey), Messages.get(textKey), Request.getLeftSoftKey(), Request.getRightSoftKey());
        setHelpIcon(r);
        return r;
    }

    private void addCommand(Vector commands, int requestType, int labelKey) {
        commands.addElement(new Command(requestType, this.navigator, Messages.get(labelKey), 2, false));
    }

    private Request buildSupportList() {
        FinancialInstitution[] institutions;
        // Falls back to the stored institutions whenever the session returns null or an empty
        // array.
        if ((institutions = this.session.getInstitutions()) == null || institutions.length == 0) {
            institutions = this.session.getStoredInstitutions();
        }

        // Logos line up with institutions by index; each is looked up by the institution's id with
        // variant 2.
        AppImage[] logos = new AppImage[institutions.length];

        for (int i = 0; i < institutions.length; ++i) {
            logos[i] = this.session.findLogo(institutions[i].financialInstitutionId, 2);
        }

        Request r = Request.create(7033);
        r.handler = new Command(1082, this.navigator, Actions.backText, false);
        // Screen 7033 receives the institutions, their logos and the CTC feature flag, in that
        // order.
        r.args = new Object[] { institutions, logos, new Boolean(this.featureFlags.isCtcEnabled()) };
        setHelpIcon(r);
        return r;
    }

    private Request buildHelpMenu() {
        // The top help menu is not tied to an institution, so the session's current one is cleared
        // first.
        this.session.setCurrentInstitution(null);
        Vector commands = new Vector();
        this.addCommand(commands, 2074, 150);
        this.addCommand(commands, 2075, 167);
        this.addCommand(commands, 2076, 168);
        this.addCommand(commands, 1072, 291);
        Command back = Request.getLeftSoftKey();
        Request r = Request.createMenuWithHandler(Actions.helpTitle, back, null, commands, null);
        setHelpIcon(r);
        return r;
    }

    private Request buildBankingHelpMenu() {
        ModuleConfig cfg = this.session.getModuleConfig();
        Vector commands = new Vector();
        // Bill payment help is listed only when the pay-bill payee feature is on, and transfer
        // help only when transfers are on.
        if (cfg.payBillPayPayeeOn)
            this.addCommand(commands, 2077, 141);
        
        if (cfg.transfersOn)
            this.addCommand(commands, 2078, 155);
        
        // Balances and pending help are always listed, so this menu never comes out empty.
        this.addCommand(commands, 2079, 157);
        this.addCommand(commands, 2080, 159);
        Command back = Request.getLeftSoftKey();
        Request r = Request.createMenuWithHandler(Messages.get(167), back, null, commands, null);
        setHelpIcon(r);
        return r;
    }

    private Request buildAboutHelp() {
        return this.buildHelp(150, 153);
    }

    private Request buildBillPaymentsHelp() {
        return this.buildHelp(141, 154);
    }

    private Request buildTransfersHelp() {
        return this.buildHelp(280, 156);
    }

    private Request buildBalancesHelp() {
        return this.buildHelp(281, 158);
    }

    private Request buildPendingHelp() {
        return this.buildHelp(159, 160);
    }

    private Request buildSettingsHelpMenu() {
        ModuleConfig cfg = this.session.getModuleConfig();
        Vector commands = new Vector();
        // Bills help appears only when pay-bill is on; the other three entries are always present.
        if (cfg.payBillOn)
            this.addCommand(commands, 2081, 161);
                
        this.addCommand(commands, 2082, 80);
        this.addCommand(commands, 2083, 288);
        this.addCommand(commands, 2084, 165);
        Command back = Request.getLeftSoftKey();
        Request r = Request.createMenuWithHandler(Messages.get(168), back, null, commands, null);
        setHelpIcon(r);
        return r;
    }

    private static void setHelpIcon(Request request) {
        try {
            // A failed load is ignored and leaves primaryImage as it was, so a screen can still
            // show without its icon.
            request.primaryImage = AppState.getApp().loadImage("help_20x20.png");
        }
        catch (IOException e) {
        }
    }

    private Request buildBillsHelp() {
        return this.buildHelp(161, 162);
    }

    private Request buildChangePinHelp() {
        return this.buildHelp(80, 163);
    }

    private Request buildMoreHelp() {
        return this.buildHelp(97, 164);
    }

    private Request buildDeactivateHelp() {
        return this.buildHelp(165, 166);
    }

    /**
     * Returns null for any type not listed here.
     */
    public final Request createScreen(int requestType) {
        switch (requestType) {
            case 1049:
                return this.buildHelpMenu();
            case 2076:
                return this.buildSettingsHelpMenu();
            case 2075:
                return this.buildBankingHelpMenu();
            case 2081:
                return this.buildBillsHelp();
            case 2082:
                return this.buildChangePinHelp();
            case 2083:
                return this.buildMoreHelp();
            case 2084:
                return this.buildDeactivateHelp();
            case 2077:
                return this.buildBillPaymentsHelp();
            case 2078:
                return this.buildTransfersHelp();
            case 2079:
                return this.buildBalancesHelp();
            case 2080:
                return this.buildPendingHelp();
            case 1081:
                return this.buildSupportList();
            case 2074:
                return this.buildAboutHelp();
            default:
                return null;
        }
    }
}
