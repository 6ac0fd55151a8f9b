/*
 * Turns numbered navigation events into screen requests for sign-in, activation, the institution
 * and account lists, settings, and reordering of institutions and accounts. dispatch is the entry
 * point that maps each event number to a private builder or handler. Handlers share a
 * NavigationState (error code, resume event, retry event and the busy, closing, visible and ready
 * flags) and the BankingClient session. Each handler either returns a Request to display or posts
 * a follow-up RequestKey through the ComponentFactory and returns a type-7000 request. A
 * background thread started by runInBackground synchronises institutions and later drives
 * navigation through handleFinish or by posting 1129 and 1130, which dispatch routes to the date
 * screens.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the screens of the profile, institution and account flows and dispatches
 * their events.
 */
public final class ProfileController {

    /**
     * Set from outside through setWaiting and read only by checkSession, which sleeps two seconds
     * after opening the session while it is true. The field is volatile, so a write from another
     * thread is seen without locking.
     */
    private static volatile boolean waiting = false;

    /**
     * Receives only sendRequest codes (10001, 10003, 10004), while navigator is asked for pending
     * events, preparation, error handling and its display.
     */
    private ClientMidlet view;
    private FeatureFlags featureFlags;
    private BankingClient session;
    /**
     * Target of every Command built here and the receiver of each posted RequestKey through
     * restoreState.
     */
    private ComponentFactory sender;
    private ClientMidlet navigator;

    /* key of the selected institution in the navigation context */
    public static final Integer institutionKey	= new Integer(1126);

    /**
     * Only stores references; nothing is read from the session until an event is dispatched.
     */
    public ProfileController(BankingClient session, ClientMidlet view, FeatureFlags featureFlags, ComponentFactory sender, AppImage logo, ClientMidlet navigator) {
        this.view = view;
        this.featureFlags = featureFlags;
        this.session = session;
        this.sender = sender;
        this.navigator = navigator;
    }

    /**
     * Builds the prompt asking the user for their security code. Returns null
     * when the navigation state is scrollable.
     */
    public final Request buildPrompt(boolean busy, NavigationState navigationState) {
        // The caller has to accept a null result, because a scrollable state skips the prompt
        // before any field of navigationState is changed.
        boolean empty = navigationState.scrollable;
        if (empty) {
            return null;
        }

        // errorCode records the current screen. handleFinish compares it with 1092, so 1057 here
        // lets a finished sync navigate instead of resetting the display.
        navigationState.errorCode = 1057;
        Request r;
        r = Request.createOptional(7108, false);
        r.secondaryImage = session.findLogo(0L, 4);

        // A credential limit of 2 overrides busy. Otherwise busy picks message 211 and not busy
        // picks message 93.
        if (session.getCredentialLimit() == 2) {
            r.text = Messages.get(212);
        } else {
            if (busy == true) {
                r.text = Messages.get(211);
            } else {
                r.text = Messages.get(93);
            }
        }

        return r;
    }

    /**
     * A titled two-text screen with no first command; its OK posts 1094 with mode 3.
     */
    private Request buildForgotPin() {
        return Request.createTitledPair(Messages.get(259),
                Messages.get(260),
                null, new Command(1094, sender, Labels.ok, 3, false), true);
    }

    /**
     * Entrance that tests the number of stored institutions and routes to the
     * institution list, the account list or the main menu.
     */
    private Request handleStart(NavigationState navigationState) {
        // Set before routing so that handleFinish does not treat this state as the 1092 pending
        // warning.
        navigationState.errorCode = 1099;
        // Clears flagB on the navigator's queued event, if there is one; when nothing is queued
        // peekEvent gives null and nothing is touched.
        RequestKey newEvent = navigator.peekEvent();
        if (newEvent != null) {
            newEvent.flagB = false;
        }

        /* test the number of financial institutions that are stored */
        FinancialInstitution[] stored;
        // A null or empty array takes the else branch, where readiness of the background sync
        // decides between the main menu and a bare 7000 request.
        if ( ((stored = session.getStoredInstitutions()) != null) && (stored.length != 0)) {

            // Example: three stored institutions forward to 1104 (loadInstitutions). Exactly one
            // institution goes to its account page through 1105.
            if (stored.length > 1) {
                /* more than one institution, display the institution list */
                return Request.createForward(1104);
            }
            else if (stored.length == 1) {
                MidletAccount[] acct;
                // && binds tighter than ||, so the forward happens when the institution has at
                // least one account or when AppState.verified is false. Only a verified session
                // with no accounts falls through to a plain 7000 request.
                if (((acct = session.getAccountsForInstitution(stored[0].financialInstitutionId, false)) != null) && (acct.length != 0) || !AppState.verified) {
                    Hashtable params;
                    // The id goes in as a Long because dispatch unboxes 1105's backing object with
                    // longValue before calling loadAccountPage.
                    RequestParams.setBackingObject(params = new Hashtable(), new Long(session.getStoredInstitutions()[0].financialInstitutionId));
                    return Request.createForward(1105, params);
                }

                return new Request(7000);
            }

            return new Request(7000);
        }
        else {
            // ready is set by the runInBackground thread on every exit path. Until then, an empty
            // institution store only yields a 7000 request.
            if (navigationState.ready) {
                return buildMainMenu();
            } else {
                return new Request(7000);
            }
        }
    }

    /**
     * Displays the main menu of the midlet.
     */
    private Request buildMainMenu() {
        // Through dispatch, 1019 runs handleSubmit and 1023 opens buildSettingsMenu; the other two
        // entries are routed outside this switch.
        Vector l = new Vector();

        l.addElement(new Command(1019, sender, Messages.get(20), 2, true));
        l.addElement(new Command(1051, sender, Messages.get(221), 1, false));
        l.addElement(new Command(1023, sender, Messages.get(98), 2, false));
        l.addElement(new Command(1049, sender, Labels.helpLabel, 1, false));

        // The exit soft key posts 1045, the same event as the exit commands of the list pages and
        // the error page.
        Command lsk = new Command(1045, sender, Labels.exit, false);

        return Request.createWithHandlers(Labels.mainTitle, Messages.get(292), lsk, l);
    }

    /**
     * Builds the account list of the given institution.
     */
    private Request loadAccountPage(NavigationState navigationState, long instId) {
        // resumeEvent and resumeInstitutionId record this page so navigate can return to it through event 1092
        // with the same institution id.
        navigationState.resumeEvent = 1105;
        navigationState.resumeInstitutionId = new Long(instId);

        // Selects instId first; the module config and the current-institution reads below come
        // after it.
        session.selectInstitution(instId);

        ModuleConfig cfg = session.getCurrentModuleConfig();

        // closing is set by the background sync when result 0 left pending transactions. It is
        // consumed once here, showing the update notice whose OK posts 1099.
        if (navigationState.closing == true) {
            navigationState.closing = false;
            Command backLink = new Command(1099, sender, Labels.ok, 0, false);

            Request r = Request.createTitled(Messages.get(267), Messages.get(269), backLink);
            r.dismissable = true;
            return r;
        } else {
            try {
                // active forwards once to 1096 (buildNewVersion) and clears itself. busy is set by
                // verifyPin when transactions are pending, and it forwards to 1092 with this
                // page's event so navigate can offer a way back.
                if (navigationState.active == true) {
                    navigationState.active = false;
                    return Request.createForward(1096);
                } else if (navigationState.busy == true) {
                    // Soft-key flags and an exit command are queued before forwarding. The page id
                    // goes in as an Integer because dispatch unboxes 1092's backing object with
                    // intValue.
                    SoftKeyMenu.setFlags((short) 2);
                    SoftKeyMenu.setPendingCommand(new Command(1045, sender, Labels.exit, false));
                    Hashtable params;
                    RequestParams.setBackingObject(params = new Hashtable(), new Integer(1105));
                    return Request.createForward(1092, params);
                } else {
                    MidletAccount[] accounts = session.getAccountsByIds(session.getCurrentInstitution().financialInstitutionId);
                    Vector rows = new Vector();
                    for (int i = 0; i < accounts.length; i++) {
                        MidletAccount acct = accounts[i];

                        // A null balance keeps placeholder message 32. Otherwise a failed detail
                        // retrieval appends a star; for example, if valueOf gives "125.5", the
                        // text becomes "125.5*".
                        String balance = Messages.get(32);
                        if (acct.balance != null) {
                            /* starred if not completely updated */
                            balance = String.valueOf(acct.balance);
                            if (acct.detailRetrievalFailed) {
                                balance += "*";
                            }
                        }

                        // A fixed 22-slot positional row: slots 0-3, 5 and 6 are filled, while
                        // slot 4 and slots 7-21 stay null.
                        Object[] row = new Object[22];
                        row[0] = acct.accountName;
                        // findInstitution is called once per account. handleFinish and
                        // buildNextStep expect it to throw IllegalArgumentException for unknown
                        // ids, and here that would reach the catch (Exception) below.
                        row[1] = session.findInstitution(acct.financialInstitutionId).name;
                        row[2] = balance;
                        row[3] = new Command(5026, sender, Messages.get(38), acct, 1, true);
                        row[5] = session.findLogo(acct.financialInstitutionId, 2);
                        row[6] = new Boolean(acct.detailRetrievalFailed);
                        rows.addElement(row);
                    }
                    Request r = Request.create(7112);
                    FinancialInstitution[] institutions = session.getStoredInstitutions();
                    // With more than one stored institution the handler returns to the list
                    // (1104). Otherwise it posts 1001, which dispatch maps to handleExit.
                    if ((institutions != null) && (institutions.length > 1)) {
                        r.handler = new Command(1104, sender, Labels.institutions, 0, false);
                    } else {
                        r.handler = new Command(1001, sender, Labels.exit, 2, false);
                    }
                    int pendingCount = session.getPendingTransactions().length;
                    Vector extras = new Vector();
                    /* check if bills are set up for this institution */
                    if (cfg.payBillOn || cfg.payBillPayPayeeOn) {
                        // The count goes into message 271 when it is zero and into 223 otherwise.
                        // For example, three bills give message 223 formatted with "3".
                        int billCount = session.getBillsForInstitution(session.getCurrentInstitutionId()).length;
                        if (billCount == 0) {
                            extras.addElement(new Command(1024, sender, Messages.getFormatted(271, new Object[]{new Integer(billCount).toString()}), 1, false));
                        } else {
                            extras.addElement(new Command(1024, sender, Messages.getFormatted(223, new Object[]{new Integer(billCount).toString()}), 1, false));
                        }
                    }

                    if (cfg.transfersOn) {
                        extras.addElement(new Command(1005, sender, Messages.get(155), 1, false));
                    }

                    if (cfg.rewardsOn) {
                        extras.addElement(new Command(1106, sender, Messages.get(219), 1, true));
                    }

                    if (cfg.offersOn) {
                        extras.addElement(new Command(1107, sender, Messages.get(220), 1, true));
                    }

                    r.extras = extras;

                    // Seven positional arguments: institution name, logo, rows, pending count,
                    // verified flag, the wrapped flag (set by handleCancel, cleared by
                    // handleSubmit) and whether more than one institution is stored.
                    r.args = new Object[]{session.getInstitutionName(), session.getLogo(2), rows, new Integer(pendingCount), new Boolean(AppState.verified), new Boolean(navigationState.wrapped), new Boolean(session.getStoredInstitutions().length > 1)};

                    return r;
                }
            } catch (Exception e) {
                // Any exception while building becomes an input screen with message 51 that posts
                // 1099, restarting at handleStart.
                return Request.createInput(Messages.get(51), 1099, true, true, false, null);
            }
        }
    }

    /**
     * Marks wrapped, which the account page passes on in its args, then reopens the current
     * institution's page through 1105. A current institution has to be selected before this is
     * called.
     */
    private Request handleCancel(NavigationState navigationState) {
        navigationState.wrapped = true;
        Hashtable params;
        RequestParams.setBackingObject(params = new Hashtable(), new Long(session.getCurrentInstitution().financialInstitutionId));
        return Request.createForward(1105, params);
    }

    /**
     * Displays the list of stored financial institutions with their first accounts.
     */
    private Request loadInstitutions(NavigationState navigationState) {
        /* reset the current financial institution */
        session.setCurrentInstitution(null);
        // Records 1104 with a null institution id, so a later navigate builds its Next command for
        // this list with no argument.
        navigationState.resumeEvent = 1104;
        navigationState.resumeInstitutionId = null;

        if (navigationState.closing == true) {
            navigationState.closing = false;
            Command backLink = new Command(1099, sender, Labels.ok, 0, false);

            Request r = Request.createTitled(Messages.get(267), Messages.get(269), backLink);
            r.dismissable = true;
            return r;
        } else {
            try {
                // Set only after the closing check, so the closing notice leaves the previous
                // error code in place.
                navigationState.errorCode = 1104;

                if (navigationState.active == true) {
                    navigationState.active = false;
                    return Request.createForward(1096);
                } else if (navigationState.busy == true) {
                    SoftKeyMenu.setFlags((short) 2);
                    SoftKeyMenu.setPendingCommand(new Command(1045, sender, Labels.exit, false));
                    Hashtable params;
                    RequestParams.setBackingObject(params = new Hashtable(), new Integer(1104));
                    return Request.createForward(1092, params);
                } else {
                    FinancialInstitution[] instList = session.getInstitutionsList();
                    // logos and allAccts are parallel to instList by index; both are filled in the
                    // same loop.
                    AppImage[] logos = new AppImage[instList.length];

                    Vector allAccts = new Vector(instList.length);
                    /* keep at most two accounts per institution */
                    for (int i = 0; i < instList.length; i++) {
                        logos[i] = session.findLogo(instList[i].financialInstitutionId, 2);
                        MidletAccount[] accounts;
                        // Institutions with two or fewer accounts keep their own array. Larger
                        // ones are cut to a new array of the first two; for example, five accounts
                        // give accounts[0] and accounts[1].
                        if ((accounts = session.getAccountsByIds(instList[i].financialInstitutionId)).length <= 2) {
                            allAccts.addElement(accounts);
                        } else {
                            MidletAccount[] trimmed = new MidletAccount[2];
                            for (int j = 0; j < trimmed.length; j++) {
                                trimmed[j] = accounts[j];
                            }
                            allAccts.addElement(trimmed);
                        }
                    }
                    Request r = Request.create(7106);

                    int pendingCount = session.getPendingTransactions().length;

                    // Five positional arguments; the verified flag and pending count come last
                    // here, in the opposite order from the account page.
                    r.args = new Object[]{instList, logos, allAccts, new Boolean(AppState.verified), new Integer(pendingCount)};

                    return r;
                }
            } catch (Exception e) {
                return Request.createInput(Messages.get(51), 1099, true, true, false, null);
            }
        }
    }

    /**
     * Shows the settings menu.
     */
    private Request buildSettingsMenu() {
        /* set the financial institution to null */
        session.setCurrentInstitution(null);

        // Through dispatch: 1116 buildMore, 1125 buildBankOrder, 1055 the change-PIN panel, 1056
        // the time-zone list and 1101 the deactivation confirmation.
        Vector menuitems = new Vector();
        menuitems.addElement(new Command(1116, sender, Messages.get(97), 1, false));
        menuitems.addElement(new Command(1125, sender, Messages.get(103), 1, false));
        menuitems.addElement(new Command(1055, sender, Messages.get(80), 1, false));
        menuitems.addElement(new Command(1056, sender, Messages.get(84), 1, false));
        menuitems.addElement(new Command(1101, sender, Messages.get(165), 1, false));

        // Reuses the shared left soft key instead of building an exit command.
        Command lsk = Request.getLeftSoftKey();
        return Request.createMenu(Messages.get(98), lsk, null, menuitems, null);
    }

    private static Request buildMore() {
        return Request.create(7118);
    }

    /**
     * defaultevent is the page event that forwarded to 1092. The Next command carries
     * resumeInstitutionId, which is the Long from loadAccountPage or null from loadInstitutions
     * and handleExit.
     */
    private Request navigate(int defaultevent, NavigationState navigationState) {
        Command menu = new Command(defaultevent, sender, Labels.next, navigationState.resumeInstitutionId, false);
        return navigateWithLink(navigationState, menu);
    }

    /**
     * Clears busy so the next visit to a list page shows content instead of forwarding again. It
     * also sets errorCode 1092, which makes handleFinish reset the display and app state instead
     * of navigating.
     */
    private Request navigateWithLink(NavigationState navigationState, Command menu) {
        navigationState.busy = false;
        navigationState.errorCode = 1092;
        // The current institution is cleared, so pages reached from here select their institution
        // again.
        session.setCurrentInstitution(null);
        // The back command posts 1030, which is labelled as pending.
        Command backLink = new Command(1030, sender, Labels.pending, false);

        Request r = Request.createWithHandler(Messages.get(230), Messages.get(231), menu, backLink);

        return r;
    }

    /**
     * Static because it only touches the state passed in; errorCode 2020 marks the create-PIN
     * screen.
     */
    private static Request buildCreatePin(NavigationState navigationState) {
        navigationState.errorCode = 2020;
        return Request.create(7103);
    }


    /**
     * The only argument is the session's msisdn; dispatch sets the error code for 1060 before
     * calling this.
     */
    public final Request buildReactivation() {
        String msisdn = session.getMsisdn();
        Request r = Request.create(7102);
        r.args = new Object[]{msisdn};
        return r;
    }

    /**
     * Arguments are the msisdn and whether the session was opened as enabled; the shared left soft
     * key is the handler.
     */
    private Request buildActivation(NavigationState navigationState) {
        navigationState.errorCode = 1058;
        String msisdn = session.getMsisdn();
        Command lsk = Request.getLeftSoftKey();

        Request r = Request.createOptional(7110, false);
        r.handler = lsk;
        r.args = new Object[]{msisdn, new Boolean(navigationState.enabled)};
        return r;
    }

    /**
     * Copies each zone name in table order, so a name's position matches the index that
     * selectTimeZone stores. The current zone index is the second argument.
     */
    private Request buildTimeZoneList() {
        Vector localCodes = new Vector();
        for (int i = 0; i < TimeZoneData.zoneNames.length; i++) {
            localCodes.addElement(TimeZoneData.zoneNames[i]);
        }
        Command lsk = Request.getLeftSoftKey();
        Request r = Request.create(7101);
        r.handler = lsk;
        r.args = new Object[]{localCodes, new Integer(session.getTimeZone())};
        return r;
    }

    /**
     * Offers two ways out: exit (1045) and support (1081).
     */
    public final Request buildErrorPage(NavigationState navigationState) {
        Command backLink = new Command(1045, sender, Labels.exit, false);
        Command lsk = new Command(1081, sender, Labels.supportLabel, false);
        Request r = Request.createWithHandler(Messages.get(183), Messages.get(60), backLink, lsk);

        return r;
    }

    /**
     * Its link posts 1028 and its handler exits. Unlike buildNewVersion, this screen has no
     * command that leads back to 1099.
     */
    public final Request buildUpdateNeeded() {
        Command href = new Command(1028, sender, Messages.get(180), false);
        Command lsk = new Command(1045, sender, Labels.exit, false);
        String helpText = Messages.get(182);

        Request r = Request.createTitled(Messages.get(181), helpText, href);
        r.handler = lsk;

        return r;
    }

    /**
     * Reached through 1096 from the list pages when active is set; its handler returns to
     * handleStart through 1099.
     */
    private Request buildNewVersion() {
        Command href = new Command(1028, sender, Messages.get(180), false);
        Command lsk = new Command(1099, sender, Messages.get(22), false);
        String helpText = Messages.get(185);

        Request r = Request.createTitled(Messages.get(184), helpText, href);
        r.handler = lsk;

        return r;
    }

    /**
     * Displays the list of institutions, or the accounts directly when only one
     * institution is stored.
     */
    private Request buildBankOrder(Hashtable idc) {
        // source is the institution just moved, stored under "financialInstitution" by
        // moveInstitutionUp or moveInstitutionDown. It is null when that key is absent.
        FinancialInstitution[] instList = session.getInstitutionsList();
        FinancialInstitution source = (FinancialInstitution) idc.get("financialInstitution");

        // With a single institution the ordering step is skipped, and account ordering (1126)
        // opens directly for it.
        if (instList.length == 1) {
            /* single institution, show it directly */
            Hashtable newtable;
            RequestParams.setBackingObject(newtable = new Hashtable(), instList[0]);
            return Request.createForward(1126, newtable);
        }

        AppImage[] logo = new AppImage[instList.length];
        for (int i = 0; i < instList.length; i++) {
            logo[i] = session.findLogo(instList[i].financialInstitutionId, 2);
        }

        // Logos are looked up per institution, in the same order as instList.
        Request r = Request.create(7100);
        r.args = new Object[]{instList, logo, source};
        return r;
    }

    /**
     * Swaps the id in the cached array, writes the array back with setInstitutionIds, then reopens
     * 1125 with the moved institution as buildBankOrder's third argument.
     */
    private Request moveInstitutionUp(FinancialInstitution object) {
        long[] currentList = swapInstitutionUp(object, session.getCachedInstitutionIds());

        /* update the order of the institutions */
        session.setInstitutionIds(currentList);
        Hashtable params;
        (params = new Hashtable()).put("financialInstitution", object);
        return Request.createForward(1125, params);
    }

    /**
     * Starts at index 1, so the first entry never moves. Example: ids {7,9,4} with inst 9 become
     * {9,7,4}. An id that is not found, or is at index 0, leaves the array unchanged. The array is
     * changed in place and returned.
     */
    private static long[] swapInstitutionUp(FinancialInstitution inst, long[] currentList) {
        /* swap the institution up */
        for (int i = 1; i < currentList.length; i++) {
            if (currentList[i] == inst.financialInstitutionId) {
                long fin = currentList[i - 1];
                currentList[i - 1] = currentList[i];
                currentList[i] = fin;
                break;
            }
        }
        return currentList;
    }

    /**
     * Mirror of moveInstitutionUp, using swapInstitutionDown on the same cached array.
     */
    private Request moveInstitutionDown(FinancialInstitution object) {
        long[] currentList = swapInstitutionDown(object, session.getCachedInstitutionIds());

        /* update the order of the institutions */
        session.setInstitutionIds(currentList);
        Hashtable params;
        (params = new Hashtable()).put("financialInstitution", object);
        return Request.createForward(1125, params);
    }

    /**
     * Stops before the last index, so the last entry never moves. Example: {7,9,4} with inst 9
     * become {7,4,9}.
     */
    private static long[] swapInstitutionDown(FinancialInstitution inst, long[] currentList) {
        /* swap the institution down */
        for (int i = 0; i < currentList.length - 1; i++) {
            if (currentList[i] == inst.financialInstitutionId) {
                long fin = currentList[i + 1];
                currentList[i + 1] = currentList[i];
                currentList[i] = fin;
                break;
            }
        }
        return currentList;
    }

    /**
     * Retrieve the accounts for a given financial institution. When no institution is
     * given, the one stored in the navigation context is used.
     */
    private Request buildAccountOrder(FinancialInstitution inst, Hashtable idc, NavigationState navigationState) {

        // The institution is kept in the current context under institutionKey. A later call with a
        // null institution reuses the saved one, and a non-null institution replaces it.
        Hashtable stored = navigationState.currentContext();

        if (inst == null) {
            inst = (FinancialInstitution) stored.get(institutionKey);
        } else {
            stored.put(institutionKey, inst);
        }

        MidletAccount[] accounts = session.getAccountsByIds(inst.financialInstitutionId);
        AppImage logo = session.findLogo(inst.financialInstitutionId, 2);

        Request r = Request.create(7099);
        r.primaryImage = logo;
        // focus is the account moved last, or null when the "account" key is absent; it is passed
        // as the second argument.
        MidletAccount focus = (MidletAccount) idc.get("account");

        r.args = new Object[]{accounts, focus};
        return r;
    }

    /**
     * The matching id moves one place toward the end of the list. Example: [3,8,5] with account 8
     * becomes [3,5,8]. The loop stops before the last element, so the last element never moves.
     */
    private Request moveAccountUp(MidletAccount object) {
        Vector currentList = session.getAccountIdList(object.financialInstitutionId);
        /* swap the account with the next one */
        for (int i = 0; i < currentList.size() - 1; i++) {
            Long index;
            // Ids are compared as long values because the Vector holds Long objects.
            if ((index = (Long) currentList.elementAt(i)).longValue() == object.accountId) {
                currentList.setElementAt(currentList.elementAt(i + 1), i);
                currentList.setElementAt(index, i + 1);
                break;
            }
        }

        /* update the order of the accounts */
        session.setAccountIdList(object.financialInstitutionId, currentList);
        Hashtable params;
        (params = new Hashtable()).put("account", object);
        return Request.createForward(1126, params);
    }

    /**
     * Forwards to 1126 with the moved account, like moveAccountUp.
     */
    private Request moveAccountDown(MidletAccount object) {
        Vector currentList = session.getAccountIdList(object.financialInstitutionId);

        /* swap the account with the previous one */
        for (int i = 1; i < currentList.size(); i++) {
            Long index;
            // The matching id moves one place toward the front; [3,8,5] with account 8 becomes
            // [8,3,5]. Index 0 is skipped, so the first element never moves.
            if ((index = (Long) currentList.elementAt(i)).longValue() == object.accountId) {
                currentList.setElementAt(currentList.elementAt(i - 1), i);
                currentList.setElementAt(index, i - 1);
                break;
            }
        }

        /* update the order of the accounts */
        session.setAccountIdList(object.financialInstitutionId, currentList);
        Hashtable params;
        (params = new Hashtable()).put("account", object);
        return Request.createForward(1126, params);
    }

    /**
     * msg is the first text; message goes in the slot where the other input calls pass their help
     * text. The input posts 1094.
     */
    private static Request errorBox(String msg, String message) {
        Request r = Request.createInputFull(msg, 1094, true, false, false, message, true);
        return r;
    }

    /**
     * Verify the entered password against the local database and, on success,
     * start the background synchronisation.
     */
    private Request verifyPin(char[] pin, NavigationState navigationState) {
        boolean success;
        // On success, the view gets request 10003 and visible is set. buildErrorMessage reads
        // visible to send errors back to 1099 instead of 1057.
        if ((success = session.authenticate(pin, false)) == true) {
            view.sendRequest(10003, false);
            navigationState.visible = true;
            // A retry recorded by buildRetry is resumed first, unless its event is 0 or 1002,
            // which dispatch maps to this method.
            if ((navigationState.retryPending == true) && (navigationState.retryRequestType != 0) && (navigationState.retryRequestType != 1002)) {
                /* the password has been approved, resume the pending event */
                navigationState.retryPending = false;
                // This early return skips runInBackground and the AppState.verified update below.
                return Request.createForward(navigationState.retryRequestType, navigationState.retryParams);
            }
            else if ((session.getUpdateMode() == 0) || (session.getUpdateMode() == 2)) {
                navigator.prepare();
            }

            RequestKey newEvent;
            TimedEntry[] pending;
            // busy makes the next list page forward to 1092 and show the pending-transactions
            // warning.
            if ((pending = session.getPendingTransactions()).length > 0) {
                navigationState.busy = true;
            }

            /* schedule a background synchronisation thread */
            runInBackground(navigationState);
            // The sync thread is already started when verified is set and 1099 is posted, so
            // handleStart may run before the sync ends.
            navigationState.focused = false;
            AppState.verified = true;
            newEvent = new RequestKey(1099, 0, null, false, false);
            sender.restoreState(newEvent);
            return Request.create(7000);
        } else {
            // A wrong PIN clears visible and shows message 57 with help 186, posting 1057.
            navigationState.visible = false;
            return Request.createInputFull(Messages.get(57), 1057, true, false, false, Messages.get(186), true);
        }
    }

    /**
     * Synchronises the institutions in the background and navigates according to the result.
     */
    private void runInBackground(final NavigationState navigationState) {
        // Runs on a new thread, so the navigationState fields written here change while the UI
        // thread is running. ready is set on every exit path, including the finally block, and
        // handleStart reads it.
        new Thread() {
            public final void run() {
                try {
                    // Result 2 posts 1129 (buildDateWithNext). Result 1 runs handleFinish. Result
                    // 0 runs handleFinish, then posts 1130 (buildLastDate) when nothing is
                    // pending, or sets closing otherwise. Any other value only sets ready.
                    int result = getSession(ProfileController.this).syncInstitutions(false);

                    navigationState.ready = true;
                    if (result == 2) {
                        RequestKey myEvent = new RequestKey(1129, 2, null, true, false);
                        getNavigator(ProfileController.this).restoreState(myEvent);
                    } else if (result == 1) {
                        handleFinish(navigationState);
                    } else if (result == 0) {
                        handleFinish(navigationState);
                        if (getSession(ProfileController.this).getPendingTransactions().length == 0) {
                            RequestKey myEvent = new RequestKey(1130, 2, null, true, false);
                            getNavigator(ProfileController.this).restoreState(myEvent);
                        } else {
                            navigationState.closing = true;
                        }
                    }
                } catch (ServiceException ex) {
                    // ServiceException goes to the navigator's handleError with 1040.
                    navigationState.ready = true;
                    getNavigator(ProfileController.this).handleError(ex, 1040, null);
                    return;
                } catch (Throwable eref) {
                    // Any other throwable is turned into a message request by handleError and
                    // handed to the navigator through deliverResult.
                    navigationState.ready = true;
                    ClientMidlet.deliverResult(getNavigator(ProfileController.this),
                            handleError(navigationState, eref));
                    return;
                } finally {
                    navigationState.ready = true;
                }
            }
        }. start ();
    }

    /**
     * Only an enabled and visible session with pending transactions is stopped: it records 1045 as
     * the resume event and shows the warning, whose command posts 1045. Every other path returns a
     * 7038 request, and soft-key flags are set to 1 only when visible is set and nothing is
     * pending.
     */
    private Request handleExit(NavigationState navigationState) {
        if (navigationState.enabled == true) {
            if (navigationState.visible == true) {
                TimedEntry[] rows;
                /* check if the user has pending transactions */
                if ((rows = session.getPendingTransactions()).length > 0) {
                    navigationState.resumeEvent = 1045;
                    navigationState.resumeInstitutionId = null;
                    Command menu = new Command(1045, sender, Labels.next, false);
                    return navigateWithLink(navigationState, menu);
                }

                SoftKeyMenu.setFlags((short) 1);
                return Request.create(7038);
            } else {
                return Request.create(7038);
            }
        }
        return Request.create(7038);
    }

    /**
     * Asks for the password again and remembers the event to resume afterwards.
     */
    public static Request buildRetry(NavigationState navigationState, int retcode, Hashtable idc) {
        // The event and its parameters are kept so that verifyPin can resume them through
        // createForward once the password is accepted.
        navigationState.visible = false;
        navigationState.retryPending = true;
        navigationState.retryRequestType = retcode;
        navigationState.retryParams = idc;

        // The same input as a failed verifyPin (message 57, help 186, posting 1057), except that
        // locked is passed on.
        return Request.createInputFull(Messages.get(57),
                1057, true, false,
                navigationState.locked, Messages.get(186), true);
    }

    /**
     * errorCode 1091; the only command is exit (1045).
     */
    public final Request buildCancel(NavigationState navigationState) {
        navigationState.errorCode = 1091;
        Command lsk = new Command(1045, sender, Labels.exit, false);
        Request r = Request.createTitledPairFlags(Messages.get(187), Messages.get(58), null, lsk, true, false);
        return r;
    }

    private Request handleCreatePin(final char[] code, String pin, NavigationState navigationState) {
        // The validator returns a message string. When it equals message 191 the create-PIN screen
        // is rebuilt; "no errors" means the pair is accepted; any other text is shown as an input
        // that posts 1059 (buildCreatePin).
        String message = Validator.validateCodePair(code, pin.toCharArray());

        if (message.equals(Messages.get(191))) {
            return buildCreatePin(navigationState);
        } else if ("no errors".equals(message)) {
            // After changePin, it follows verifyPin's success path (view request 10003, visible,
            // background sync, posting 1099) but leaves AppState.verified and focused untouched.
            view.sendRequest(10003, false);
            session.changePin(code);
            navigationState.visible = true;
            runInBackground(navigationState);
            RequestKey myEvent = new RequestKey(1099, 0, null, true, false);
            sender.restoreState(myEvent);
            return Request.create(7000);
        } else {
            // errorCode 2021 marks the create-PIN error input.
            navigationState.errorCode = 2021;
            Request r = Request.createInput(message, 1059, true, false, false, Messages.get(284));
            return r;
        }
    }

    private Request handleChangePin(String currentPin, String newPin, String confirmPin) {
        int status;
        // A current PIN that fails checkCredentials stops here. Invalid or corrupted shows title
        // 57 with message 186. Expired sends view request 10001 and returns an empty request.
        if ((status = checkCredentials(currentPin.toCharArray())) != CRED_VALID) {
            String message = null;
            String title = null;

            if ((status == CRED_INVALID) || (status == CRED_CORRUPTED)) {
                title = Messages.get(57);
                message = Messages.get(186);
            } else if (status == CRED_EXPIRED) {
                view.sendRequest(10001, false);
                return Request.createEmpty();
            }
            Request r = Request.createInputFull(title, 1094, true, false, false, message, true);
            return r;
        }

        /* check that the new password is valid */
        String message = Validator.validateCodePair(newPin.toCharArray(), confirmPin.toCharArray());

        // A valid pair replaces the PIN and confirms with an OK that posts -1 with mode 5.
        // Otherwise the validator's text is shown with help 284, posting 1094.
        if ("no errors".equals(message)) {
            session.changePin(newPin.toCharArray());
            Command lsk = new Command(-1, sender, Labels.ok, 5, false);

            Request r = Request.createWithHandler(Messages.get(80), Messages.get(55), null, lsk);
            return r;
        } else {
            Request r = Request.createInput(message, 1094, true, false, false, Messages.get(284));

            return r;
        }
    }

    /** credential is... */
    private static final int CRED_INVALID    = 1;
    private static final int CRED_CORRUPTED  = 2;
    private static final int CRED_EXPIRED    = 3;
    /**
     * 0 is the only success value; checkCredentials returns exactly one of these four.
     */
    private static final int CRED_VALID      = 0;

    /**
     * Verify whether the given credentials unlock the session.
     *
     * <ol>
     * <li> {@link #CRED_INVALID}: the credentials aren't valid </li>
     * <li> {@link #CRED_CORRUPTED}: the keys could not be restored </li>
     * <li> {@link #CRED_EXPIRED}: the stored keys were not found </li>
     * <li> {@link #CRED_VALID}: authentication is valid </li>
     * </ol>
     */
    private int checkCredentials(char[] key) {
        boolean success;
        // authenticate is called with true here, as in deactivate; verifyPin passes
        // false.
        if ((success = session.authenticate(key, true)) == false) {
            return CRED_INVALID;
        }

        boolean authenticated;
        try {
            // restoreKeys is tried only after authenticate accepts the key. NotFoundException maps
            // to expired after view request 10001, false maps to corrupted and true maps to valid.
            authenticated = session.restoreKeys();
        } catch (NotFoundException ex) {
            view.sendRequest(10001, false);
            return CRED_EXPIRED;
        }

        if (authenticated == false) {
            return CRED_CORRUPTED;
        } else {
            return CRED_VALID;
        }
    }

    /**
     * Validates the entered activation code and phone number and activates the device, or only
     * the content when an update is pending and no phone number was given.
     */
    private Request handleActivation(NavigationState navigationState, String activationCode, String phoneNumber) {
        // errorCode 2018 is shared with handleReactivation and checkCode.
        navigationState.errorCode = 2018;
        String message;
        // Validators return the literal "no errors" on success; any other string is shown as the
        // error text. The activation code is always checked.
        if ((!(message = Validator.validateNotEmpty(activationCode)).equals("no errors"))) {
            return Request.createInputFull(message, 1094, true, false, false, Messages.get(283), true);
        }

        // The phone number is checked only when no update is pending, so a pending update accepts
        // any value, including null.
        if (session.isUpdatePending() == false && (!(message = Validator.validateTenDigits(phoneNumber)).equals("no errors"))) {
            return Request.createInputFull(message, 1094, true, false, false, Messages.get(286), true);
        }

        String institutionName = null;
        /* indicates whether only the content is activated */
        boolean upload = (phoneNumber == null) && session.isUpdatePending();

        // upload is true only when the phone number is null and an update is pending. A pending
        // update with a ten-digit number still activates the device.
        try {
            // The navigator is prepared before either activation call, inside the try, so its
            // failures take the same catches.
            navigator.prepare();

            if (upload == true) {
                institutionName = session.activateContent(activationCode);
            } else {
                institutionName = session.activateDevice(activationCode, phoneNumber);
            }
        }
        catch (NotFoundException ex) {
            // NotFoundException sends view request 10001 and yields an empty request.
            // ServiceException code 10 shows its own message through errorBox, and other codes
            // propagate to dispatch's caller.
            view.sendRequest(10001, false);
            return Request.createEmpty();
        } catch (ServiceException ex) {
            if (ex.code == 10) {
                return errorBox(ex.getMessage(), Messages.get(290));
            } else {
                throw ex;
            }
        }

        // A null name means activation gave no institution, and message 244 is shown with help
        // 283.
        if (institutionName != null) {
            Request r;
            if (upload == true) {
                // Content activation stores the name in label. handleSubmit later selects the
                // institution by that label and clears it.
                navigationState.label = institutionName;
                r = Request.createTitledPair(Messages.get(293), Messages.getFormatted(242, new Object[]{institutionName}), null, new Command(1019, sender, Labels.ok, true), true);
            } else {
                // Device activation sends view request 10004, then forwards the name to 1128,
                // which dispatch turns into buildActivated.
                view.sendRequest(10004, false);
                Hashtable hash;
                RequestParams.setBackingObject(hash = new Hashtable(), institutionName);
                r = Request.createForward(1128, hash);
                // enabled is set only for device activation; buildErrorMessage and
                // handleExit read it.
                navigationState.enabled = true;
            }
            return r;
        } else {
            message = Messages.get(244);
            return errorBox(message, Messages.get(283));
        }
    }

    private Request buildActivated(String institutionName) {
        // The name is formatted into message 243. The OK posts 1059, leading to the create-PIN
        // screen.
        String descriptiveText = Messages.getFormatted(243, new Object[]{institutionName});
        return Request.createTitledPair(
                Messages.get(241),
                descriptiveText,
                null, new Command(1059, sender, Labels.ok, false), true);
    }

    /**
     * Validates the entered activation code and phone number and activates the device again.
     */
    private Request handleReactivation(NavigationState navigationState, String activationCode, String phoneNumber) {
        // Same checks as handleActivation, except that the phone number is always validated and
        // the device is always activated. Success shows messages 265 and 266 with an OK that leads
        // to 1059.
        navigationState.errorCode = 2018;

        String message;
        if ((!(message = Validator.validateNotEmpty(activationCode)).equals("no errors"))) {
            return Request.createInputFull(message, 1094, true, false, false, Messages.get(283), true);

            /* validate the phone number text field */
        } else if ((!(message = Validator.validateTenDigits(phoneNumber)).equals("no errors"))) {
            return Request.createInputFull(message, 1094, true, false, false, Messages.get(286), true);
        }

        String institutionName = null;
        try {
            navigator.prepare();

            // navigator.prepare runs first, as in handleActivation.
            institutionName = session.activateDevice(activationCode, phoneNumber);
        }
        catch (NotFoundException ex) {
            view.sendRequest(10001, false);
            return Request.createEmpty();
        } catch (ServiceException ex) {
            if (ex.code == 10) {
                return errorBox(ex.getMessage(), Messages.get(290));
            } else {
                throw ex;
            }
        }

        if (institutionName != null) {
            view.sendRequest(10004, false);
            return Request.createTitledPair(Messages.get(265), Messages.getFormatted(266, new Object[]{institutionName}), null, new Command(1059, sender, Labels.ok, false), true);
        } else {
            message = Messages.get(244);
            return errorBox(message, Messages.get(283));
        }
    }

    /**
     * Asks the platform to call the given number.
     */
    private Request placeCall(String number, NavigationState navigationState) {
        try {
            // Posting 1094 with mode 3 returns to the same place as the OK commands built by
            // buildNextStep and buildDateScreen.
            RequestKey myEvent = new RequestKey(1094, 3, null, true, false);

            PhoneCaller caller;
            // A refused call, or a call that does not need the app to exit first, returns to 1094
            // unless placing the call failed, in which case the screen is left as it is.
            if (!(caller = AppState.getPhoneCaller()).call(number) || (AppState.getPhoneCaller().mustExitFirst() == false)) {
                // Reached when the platform refused the call, or when it accepted it without
                // needing the app to exit first; the return event is posted only when the caller
                // reports no failure. An accepted call that needs an exit returns a 7005 request,
                // the type deactivate returns after terminate.
                if (caller.hasFailed() == false) {
                    sender.restoreState(myEvent);
                }
            } else {
                Request r = new Request();
                r.type = 7005;
                return r;
            }

            return Request.create(7000);

        } catch (Throwable er) {
            // Any throwable shows message 61 with help 287, posting 1094 and passing locked.
            er.printStackTrace();
            return Request.createInput(Messages.get(61), 1094, true, false, navigationState.locked, Messages.get(287));
        }
    }

    private Request buildSupportList() {
        FinancialInstitution[] instList;
        AppImage[] logo;

        // Uses the stored institutions rather than getInstitutionsList, which the ordering screens
        // use. Logos are parallel by index, and the third argument is isCtcEnabled.
        logo = new AppImage[(instList = session.getStoredInstitutions()).length];

        for (int i = 0; i < instList.length; i++) {

            logo[i] = session.findLogo(instList[i].financialInstitutionId, 2);

        }

        Request r = Request.create(7033);
        r.handler = Request.getLeftSoftKey();
        r.args = new Object[]{instList, logo, new Boolean(featureFlags.isCtcEnabled())};

        return r;

    }

    /**
     * Return a standard message for a given code.
     */
    public static Request buildMessage(String msg, int retcode, NavigationState navigationState) {
        // A locked state overrides the requested event; for example, retcode 1099 becomes 1094.
        if (navigationState.locked == true) {
            retcode = 1094;
        }

        return Request.createInput(msg, retcode, true, false, false, null);
    }

    private Request selectTimeZone(String zoneName) {
        // Matches by exact string comparison against the zone table, and the stored index is that
        // of the last match. An unknown name leaves the time zone unchanged; -1 with mode 5 is
        // posted either way.
        for (int i = 0; i < TimeZoneData.zoneNames.length; i++) {
            if (zoneName.compareTo(TimeZoneData.zoneNames[i]) == 0) {
                session.setTimeZone(i);
            }
        }
        RequestKey myEvent = new RequestKey(-1, 5, null, true, false);
        sender.restoreState(myEvent);
        return new Request(7000);
    }

    public final Request checkCode(NavigationState navigationState) {
        navigationState.errorCode = 2018;
        // A known download URL forwards to 1097; otherwise it forwards to 1058, which dispatch
        // maps to buildActivation.
        if (session.getDownloadUrl() != null) {
            return Request.createForward(1097);
        } else {
            return Request.createForward(1058);
        }
    }

    /**
     * Synchronises the institutions and shows the result of the download.
     */
    private Request handleSubmit(NavigationState navigationState) {
        // A foreground sync, called with true. wrapped is cleared, so the next account page
        // receives false.
        int result = session.syncInstitutions(true);
        navigationState.wrapped = false;

        // Result 2 shows the common update date for the current institution's accounts when one is
        // selected, or for all accounts otherwise. The OK goes to 1099 when a content activation
        // left a label; otherwise buildNextStep chooses.
        if (result == 2) {
            MidletAccount[] accounts;
            if (session.getCurrentInstitution() != null) {
                accounts = session.getAccountsForInstitution(session.getCurrentInstitutionId(), false);
            } else {
                accounts = session.getAccounts(false);
            }

            Command lsk;
            if (navigationState.label != null) {
                lsk = new Command(1099, sender, Labels.ok, 0, false);
                navigationState.label = null;
            } else {
                lsk = buildNextStep();
            }

            return buildDateScreenWith(findCommonDate(accounts), lsk);
        } else if (result == 1) {
            // With a label from content activation, the institution is selected by name and 1099
            // is posted with its id as a Long.
            if (navigationState.label != null) {
                session.selectInstitutionByName(navigationState.label);
                Hashtable params;
                RequestParams.setBackingObject(params = new Hashtable(), new Long(session.getCurrentInstitutionId()));
                navigationState.label = null;
                RequestKey myEvent = new RequestKey(1099, 0, params, true, false);
                sender.restoreState(myEvent);

                return Request.create(7000);
            }

            TimedEntry[] ent;
            // Pending transactions show the warning with a command posting 1094; busy is cleared
            // once more after navigateWithLink.
            if ((ent = session.getPendingTransactions()).length > 0) {
                Request r = navigateWithLink(navigationState, new Command(1094, sender, Labels.next, 3, false));
                navigationState.busy = false;
                return r;
            }

            // If the navigator's pending event is 1019 (this handler), the shared left soft key is
            // submitted; otherwise handleFinish picks the next event.
            if (navigator.getPendingType() == 1019) {
                Request.getLeftSoftKey().submit();
            } else {
                handleFinish(navigationState);
            }

            return Request.create(7000);

        } else {
            // Any other result marks every account's details as failed, which the account page
            // shows as a trailing star. The date screen then uses the current institution's
            // accounts when one is selected.
            MidletAccount[] accounts = session.getAccounts(false);
            /* mark the details of all accounts as failed */
            for (int i = 0; i < accounts.length; i++) {
                accounts[i].detailRetrievalFailed = true;
            }

            if (session.getCurrentInstitution() != null) {
                accounts = session.getAccountsForInstitution(session.getCurrentInstitutionId(), false);
            }

            return buildDateScreen(findCommonDate(accounts));
        }
    }

    /**
     * Returns the retrieval date shared by all given accounts, or null when there are
     * none, they differ or it is unset (-1).
     */
    private static Date findCommonDate(MidletAccount[] ent) {
        if (ent.length == 0) {
            return null;
        }
        // Long.MIN_VALUE marks that no value has been seen yet. Example: times {500,500,500} give
        // Date(500), {500,700} return null at the second entry, and {-1,-1} return null after the
        // loop.
        long lq = Long.MIN_VALUE;
        for (int j = 0; j < ent.length; j++) {
            long cur;
            if ((cur = ent[j].lastSuccessfulDetailRetrieval) != lq) {
                if (lq != Long.MIN_VALUE) {
                    return null;
                }
                lq = cur;
            }
        }
        if (lq == -1L) {
            return null;
        }
        return new Date(lq);
    }

    private Command buildNextStep() {
        long instId;
        // For a current institution id above 0 that findInstitution rejects, the OK returns to
        // handleStart through 1099. Ids of 0 or less skip the check, and every other case posts
        // 1094 with mode 3.
        if ((instId = session.getCurrentInstitutionId()) > 0L) {
            /* ensure that the institution exists in the local database */
            try {
                session.findInstitution(session.getCurrentInstitutionId());
            } catch (IllegalArgumentException ex) {
                return new Command(1099, sender, Labels.ok, 0, false);
            }
        }
        return new Command(1094, sender, Labels.ok, 3, false);
    }

    private Request buildLastDate() {
        // Reached through 1130 after background result 0 with nothing pending, and it uses all
        // accounts.
        return buildDateScreen(findCommonDate(session.getAccounts(false)));
    }

    private Request buildDateScreen(Date lastTime) {
        String header;
        // A null date gives message 269. Otherwise the "at"/"on" text is formatted into message
        // 268, using the session's time zone and DST setting for same-day times.
        if (lastTime == null) {
            header = Messages.get(269);
        } else {
            StringBuffer buffer = new StringBuffer();

            /* if the same day, use the 'at' clause, otherwise use the 'on' clause */
            if (MoneyUtil.isSameDay(lastTime) == true) {
                buffer.append("at ").append(MoneyUtil.formatTimeForZone(lastTime.getTime(),
                        session.getTimeZone(), session.isDstEnabled()));
            } else {
                buffer.append("on ").append(MoneyUtil.formatDate(lastTime));
            }

            header = Messages.getFormatted(268, new Object[]{buffer.toString()});
        }

        Command lsk = new Command(1094, sender, Labels.ok, 3, false);
        Request r = Request.createTitled(Messages.get(267), header, lsk);
        // Dismissable like the closing notice in the list pages, which uses the same title 267 and
        // message 269.
        r.dismissable = true;

        return r;
    }

    private Request buildDateWithNext() {
        // Reached through 1129 after background result 2. The arguments, including buildNextStep,
        // are evaluated before buildDateScreenWith clears the institution.
        return buildDateScreenWith(findCommonDate(session.getAccounts(false)), buildNextStep());
    }

    private Request buildDateScreenWith(Date lastTime, Command lsk) {
        String header;

        // The current institution is cleared here, so each caller computes its accounts and its
        // command before calling; Java evaluates the arguments first.
        session.setCurrentInstitution(null);

        if (lastTime == null) {
            // Uses messages 275, 274 and 273 where buildDateScreen uses 269, 268 and 267, and puts
            // the command in the second handler slot.
            header = Messages.get(275);
        } else {
            StringBuffer buffer = new StringBuffer();

            if (MoneyUtil.isSameDay(lastTime) == true) {
                buffer.append("at ").append(MoneyUtil.formatTimeForZone(lastTime.getTime(), session.getTimeZone(), session.isDstEnabled()));
            } else {
                buffer.append("on ").append(MoneyUtil.formatDate(lastTime));
            }

            header = Messages.getFormatted(274, new Object[]{buffer.toString()});
        }

        String message = Messages.get(273);
        Request r = Request.createWithHandler(message, header, null, lsk);

        return r;
    }

    /**
     * Navigates back after the background synchronisation has finished.
     */
    public final void handleFinish(NavigationState navigationState) {
        // When the last screen was the pending warning (errorCode 1092, set by navigateWithLink),
        // the display and app state are reset and nothing is posted.
        if (navigationState.errorCode == 1092) {
            navigator.display.reset();
            AppState.reset();
            return;
        }
        long instId;
        // A current institution that no longer exists posts 1099 with mode 4; the switch below
        // still runs and may post a second event.
        if ((instId = this.session.getCurrentInstitutionId()) > 0L) {
            try {
                this.session.findInstitution(this.session.getCurrentInstitutionId());
            } catch (IllegalArgumentException ex) {
                RequestKey newEvent = new RequestKey(1099, 4, null, true, false);
                sender.restoreState(newEvent);
            }
        }

        int currevent = navigator.getPendingType();

        // Pending events 1013, 1099, 1104 and 1105 get -1 with mode 4. 1040 restarts at 1099.
        // Anything else only resets AppState.
        switch (currevent) {
            case 1013:
            case 1099:
            case 1104:
            case 1105:
                {
                    RequestKey newEvent = new RequestKey(-1, 4, null);
                    sender.restoreState(newEvent);
                    return;
                }
            case 1040:
                {
                    RequestKey newEvent = new RequestKey(1099, 0, null);
                    sender.restoreState(newEvent);
                    return;
                }
            default:
                AppState.reset();
                return;
        }
    }

    public final Request handleError(NavigationState navigationState, Throwable ex) {
        // OutOfMemoryError gets message 65 and everything else gets 51; the target event comes
        // from buildErrorMessage.
        ex.printStackTrace();
        String statusText;
        if (ex instanceof OutOfMemoryError) {
            statusText = Messages.get(65);
        } else {
            statusText = Messages.get(51);
        }
        return buildErrorMessage(navigationState, statusText);
    }

    public final Request buildTerminated(NavigationState navigationState) {
        return buildErrorMessage(navigationState, Labels.terminated);
    }

    public static Request buildErrorMessage(NavigationState navigationState, String message) {
        // Once the PIN is accepted (visible), the message returns to 1099 without the extra flag.
        // When enabled without visible it goes to 1057, and otherwise to 1045. Example: an
        // activated user who has not signed in gets 1057.
        if (navigationState.visible == true) {
            return Request.createInput(message, 1099, false, false, navigationState.locked, null);
        } else if (navigationState.enabled == true) {
            return Request.createInput(message, 1057, true, false, navigationState.locked, null);
        } else {
            return Request.createInput(message, 1045, true, false, navigationState.locked, null);
        }
    }

    /**
     * Opens the session and navigates according to its state.
     */
    private Request checkSession(NavigationState navigationState) {

        try {
            // openSession's result becomes enabled, which buildErrorMessage and handleExit read
            // later.
            navigationState.enabled = this.session.openSession();
            Thread.yield();

            // The yield and the optional two-second sleep come before any event is posted.
            if (isWaiting()) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ie) {
                }
            }

            // Checks run in order: enabled goes to 1057, cached accounts to 1060 (reactivation),
            // OTA to 1058 (activation), and otherwise 1073.
            if (navigationState.enabled == true) {
                return sendEvent(1057);
            }
            if (this.session.hasCachedAccounts()) {
                return sendEvent(1060);
            }
            if (this.session.isOtaEnabled()) {
                return sendEvent(1058);
            }
            return sendEvent(1073);

        } catch (ServiceException ex) {
            // Code 3 tries unlockClient: true goes to 1057, false to 1061. If unlocking throws,
            // code 5 goes to 1060, code 2 goes to 1091 and other codes return null. Code 5 goes to
            // 1060 with cached accounts and to 1061 without; any other code returns null.
            if (ex.code == 3) {
                try {
                    if (this.session.unlockClient()) {
                        return sendEvent(1057);
                    } else {
                        return sendEvent(1061);
                    }
                } catch (ServiceException ex2) {
                    if (ex2.code == 5) {
                        return sendEvent(1060);
                    } else if (ex2.code == 2) {
                        return sendEvent(1091);
                    }
                    return null;
                }
            } else if (ex.code == 5) {
                if (this.session.hasCachedAccounts()) {
                    return sendEvent(1060);
                } else {
                    return sendEvent(1061);
                }
            }
            return null;
        }
    }

    /**
     * Send a navigation event.
     */
    private Request sendEvent(int eventId) {
        RequestKey newEvent;
        // Posts with mode 0 and no parameters and returns 7000, the type the other handlers return
        // when the next screen comes from a posted event.
        newEvent = new RequestKey(eventId, 0, null, false, false);
        sender.restoreState(newEvent);

        return Request.create(7000);
    }

    private Request buildDeactivateConfirm() {
        // Back posts 1094 with mode 3; the second command, 1102, opens the PIN panel for
        // deactivation.
        Command prompt = new Command(1094, sender, Labels.backToMenu, 3, false);
        Command signupLink = new Command(1102, sender, Messages.get(215), 2, false);
        Request r = Request.createTitledPair(Messages.get(165), Messages.get(216), prompt, signupLink, true);
        return r;
    }

    private Request buildDeactivatePinPanel() {
        Request r = Request.create(7111);

        // The single argument is true only when exactly two credentials exist; buildChangePinPanel
        // uses the same test.
        boolean enabled = session.getCredentialCount() == 2;
        r.args = new Object[]{new Boolean(enabled)};
        return r;
    }

    private Request deactivate(String credential) {
        boolean success;
        /* we have to check that the supplied password is actually valid */
        if ((success = session.authenticate(credential.toCharArray(), true)) == false) {
            // A wrong credential shows message 57 with help 186, posting 1094. A right one
            // terminates the session with true and returns a 7005 request.
            return Request.createInputFull(Messages.get(57), 1094, true, false, false, Messages.get(186), true);
        } else {
            session.terminate(true);
            return new Request(7005);
        }
    }

    private Request buildChangePinPanel() {
        Request r = Request.create(7107);
        // Type 7107 with the same credential-count flag as the deactivation panel.
        boolean enabled = session.getCredentialCount() == 2;
        r.args = new Object[]{new Boolean(enabled)};

        return r;
    }

    /**
     * Dispatch all events based on the content of the navigation table.
     */
    public final Request dispatch(int target, Hashtable idc, NavigationState navigationState) {
        // Unknown targets fall to default and return null, as checkSession can, so callers have to
        // handle a null request.
        Request r = null;

        switch (target) {
            case 1001:
                r = handleExit(navigationState);
                break;
            case 1002:
                r = verifyPin(RequestParams.getPinChars(idc), navigationState);
                break;
            case 1019:
                r = handleSubmit(navigationState);
                break;
            case 1020:
                r = handleActivation(navigationState, RequestParams.getActivationCodeParam(idc), RequestParams.getPhoneParam(idc));
                break;
            case 1021:
                r = handleCreatePin(RequestParams.getPinParam(idc).toCharArray(), RequestParams.getPinConfirmParam(idc), navigationState);
                break;
            case 1023:
                r = buildSettingsMenu();
                break;
            case 1031:
                r = moveInstitutionUp((FinancialInstitution) RequestParams.getBackingObject(idc));
                break;
            case 1032:
                r = moveInstitutionDown((FinancialInstitution) RequestParams.getBackingObject(idc));
                break;
            case 1040:
                // handleStart runs at once without waiting for the new thread, which sets ready
                // only when its sync ends.
                runInBackground(navigationState);
                r = handleStart(navigationState);
                break;
            case 1041:
                r = handleChangePin(RequestParams.getCurrentPinParam(idc), RequestParams.getNewPinParam(idc), RequestParams.getNewPinConfirmParam(idc));
                break;
            case 1054:
                r = selectTimeZone(RequestParams.getTimeZoneParam(idc));
                break;
            case 1055:
                r = buildChangePinPanel();
                break;
            case 1056:
                r = buildTimeZoneList();
                break;
            case 1058:
                r = buildActivation(navigationState);
                break;
            case 1059:
                r = buildCreatePin(navigationState);
                break;
            case 1060:
                // 1060 sets its own error code here; buildReactivation does not change the navigation
                // state.
                navigationState.errorCode = 2049;
                r = buildReactivation();
                break;
            case 1061:
                r = buildErrorPage(navigationState);
                break;
            case 1065:
                r = checkSession(navigationState);
                break;
            case 1072:
                r = buildSupportList();
                break;
            case 1082:
                r = buildErrorPage(navigationState);
                break;
            case 1091:
                r = buildCancel(navigationState);
                break;
            case 1092:
                // 1092's backing object has to be an Integer, as the list pages put it; 1105
                // unboxes a Long.
                r = navigate(((Integer) RequestParams.getBackingObject(idc)).intValue(), navigationState);
                break;
            case 1096:
                r = buildNewVersion();
                break;
            case 1099:
                r = handleStart(navigationState);
                break;
            case 1101:
                r = buildDeactivateConfirm();
                break;
            case 1102:
                r = buildDeactivatePinPanel();
                break;
            case 1103:
                r = deactivate(RequestParams.getPinParam(idc));
                break;
            case 1104:
                r = loadInstitutions(navigationState);
                break;
            case 1105:
                r = loadAccountPage(navigationState, ((Long) RequestParams.getBackingObject(idc)).longValue());
                break;
            case 1116:
                r = buildMore();
                break;
            case 1117:
                r = handleCancel(navigationState);
                break;
            case 1120:
                r = buildForgotPin();
                break;
            case 1125:
                r = buildBankOrder(idc);
                break;
            case 1126:
                r = buildAccountOrder((FinancialInstitution) RequestParams.getBackingObject(idc), idc, navigationState);
                break;
            case 1127:
                r = handleReactivation(navigationState, RequestParams.getReactivationCodeParam(idc), RequestParams.getPhoneParam(idc));
                break;
            case 1128:
                // Concatenation with "" turns the backing object into its string, which is "null"
                // when it is absent.
                r = buildActivated("" + RequestParams.getBackingObject(idc));
                break;
            case 1129:
                r = buildDateWithNext();
                break;
            case 1130:
                r = buildLastDate();
                break;
            case 5029:
                r = moveAccountUp((MidletAccount) RequestParams.getBackingObject(idc));
                break;
            case 5030:
                r = moveAccountDown((MidletAccount) RequestParams.getBackingObject(idc));
                break;
            case 5033:
                r = placeCall((String) RequestParams.getBackingObject(idc), navigationState);
                break;
            default:
                break;
        }

        return r;
    }

    /**
     * Static, so it applies to every instance; checkSession reads it through isWaiting.
     */
    public static void setWaiting(boolean state) {
        waiting = state;
    }

    private static boolean isWaiting() {
        return waiting;
    }

    /**
     * Static accessors let the anonymous thread in runInBackground reach the session and navigator
     * through ProfileController.this.
     */
    public static BankingClient getSession(ProfileController that) {
        return that.session;
    }

    public static ClientMidlet getNavigator(ProfileController that) {
        return that.navigator;
    }
}
