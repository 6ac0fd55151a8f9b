package unnamed;

import java.io.IOException;
import java.util.Vector;

/** Builds the app's menu and help screens. */
public final class MenuFactory {
    private BankingClient settings;
    private Restorable navigator;
    private FeatureFlags capabilities;

    public MenuFactory(BankingClient m, Restorable n, FeatureFlags c) {
        this.settings = m;
        this.navigator = n;
        this.capabilities = c;
    }

    private Request buildHelp(int k1, int k2) {
        Request r = Request.createWithHandler(Messages.get(k1), Messages.get(k2), Request.getLeftSoftKey(), Request.getRightSoftKey());
        setHelpIcon(r);
        return r;
    }

    private void addCommand(Vector v, int cmd, int key) {
        v.addElement(new Command(cmd, this.navigator, Messages.get(key), 2, false));
    }

    private Request buildListScreen() {
        FinancialInstitution[] list;
        if ((list = this.settings.getInstitutions()) == null || list.length == 0) {
            list = this.settings.getStoredInstitutions();
        }

        AppImage[] logos = new AppImage[list.length];

        for (int i = 0; i < list.length; ++i) {
            logos[i] = this.settings.findLogo(list[i].financialInstitutionId, 2);
        }

        Request r = Request.create(7033);
        r.handler = new Command(1082, this.navigator, Actions.e, false);
        r.args = new Object[] { list, logos, new Boolean(this.capabilities.isCtcEnabled()) };
        setHelpIcon(r);
        return r;
    }

    private Request buildOptionsScreen() {
        this.settings.setCurrentInstitution(null);
        Vector h = new Vector<>();
        this.addCommand(h, 2074, 150);
        this.addCommand(h, 2075, 167);
        this.addCommand(h, 2076, 168);
        this.addCommand(h, 1072, 291);
        Command f = Request.getLeftSoftKey();
        Request r = Request.createMenuWithHandler(Actions.a, f, null, h, null);
        setHelpIcon(r);
        return r;
    }

    private Request buildSecurityMenu() {
        ModuleConfig cfg = this.settings.getModuleConfig();
        Vector h = new Vector<>();
        if (cfg.payBillPayPayeeOn)
            this.addCommand(h, 2077, 141);
        
        if (cfg.transfersOn)
            this.addCommand(h, 2078, 155);
        
        this.addCommand(h, 2079, 157);
        this.addCommand(h, 2080, 159);
        Command f = Request.getLeftSoftKey();
        Request r = Request.createMenuWithHandler(Messages.get(167), f, null, h, null);
        setHelpIcon(r);
        return r;
    }

    private Request buildPromptScreen() {
        return this.buildHelp(150, 153);
    }

    private Request buildConfirmScreen() {
        return this.buildHelp(141, 154);
    }

    private Request buildEditScreen() {
        return this.buildHelp(280, 156);
    }

    private Request buildDeleteScreen() {
        return this.buildHelp(281, 158);
    }

    private Request buildRestoreScreen() {
        return this.buildHelp(159, 160);
    }

    private Request buildSettingsMenu() {
        ModuleConfig cfg = this.settings.getModuleConfig();
        Vector h = new Vector<>();
        if (cfg.payBillOn)
            this.addCommand(h, 2081, 161);
                
        this.addCommand(h, 2082, 80);
        this.addCommand(h, 2083, 288);
        this.addCommand(h, 2084, 165);
        Command f = Request.getLeftSoftKey();
        Request r = Request.createMenuWithHandler(Messages.get(168), f, null, h, null);
        setHelpIcon(r);
        return r;
    }

    private static void setHelpIcon(Request r2) {
        try {
            r2.primaryImage = AppState.getApp().loadImage("help_20x20.png");
        }
        catch (IOException e) {
        }
    }

    private Request buildHelpScreen() {
        return this.buildHelp(161, 162);
    }

    private Request buildAlertScreen() {
        return this.buildHelp(80, 163);
    }

    private Request buildExportScreen() {
        return this.buildHelp(97, 164);
    }

    private Request buildImportScreen() {
        return this.buildHelp(165, 166);
    }

    public final Request createScreen(int screenID) {
        switch (screenID) {
            case 1049:
                return this.buildOptionsScreen();
            case 2076:
                return this.buildSettingsMenu();
            case 2075:
                return this.buildSecurityMenu();
            case 2081:
                return this.buildHelpScreen();
            case 2082:
                return this.buildAlertScreen();
            case 2083:
                return this.buildExportScreen();
            case 2084:
                return this.buildImportScreen();
            case 2077:
                return this.buildConfirmScreen();
            case 2078:
                return this.buildEditScreen();
            case 2079:
                return this.buildDeleteScreen();
            case 2080:
                return this.buildRestoreScreen();
            case 1081:
                return this.buildListScreen();
            case 2074:
                return this.buildPromptScreen();
            default:
                return null;
        }
    }
}
