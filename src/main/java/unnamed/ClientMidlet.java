/*
 * Central controller of the app. Its constructor builds the session, the display guard, the idle
 * timer and the request handlers, and every handler works on the same NavigationState. A request
 * enters through dispatch, sendRequest or restoreState and runs either on the caller's thread or
 * on a new one. routeRequest offers it to each handler in a fixed order, and the resulting Request
 * goes to processResult, which shows a screen, shuts down or forwards to another request.
 * ServiceExceptions become error screens in handleError, and prepare, openSmsListener and
 * notifyIncomingMessage manage one shared SMS push connection.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public final class ClientMidlet implements ComponentFactory, Restorable, MessageListener {
    private String[] connectionNames;
    /**
     * Static, so one connection is shared by every instance; null means none is open, and
     * closeSmsConnection sets it back to null after closing.
     */
    private static MessageConnection smsConnection = null;
    private BankingClient session;
    /**
     * Built before the session because the session takes it as a constructor argument, so its
     * owner can only be set once the session exists.
     */
    public RequestGuard display;
    private FeatureFlags featureFlags;
    private IdleTimer idleTimer = null;
    /**
     * Request history; its head (peek) is the current request, which preprocess uses to go back or
     * replay.
     */
    private RequestQueue eventQueue = new RequestQueue();
    /**
     * The one navigation state passed to the idle timer and to every handler call.
     */
    private NavigationState state = new NavigationState();
    private ProfileController profileController;
    private AccountRequestHandler accountHandler;
    private BillPayRequestHandler billPayHandler;
    private TransactionRequestHandler transactionHandler;
    private DirectoryRequestHandler directoryHandler;
    private PendingRequestHandler pendingHandler;
    private IntroRequestHandler introHandler;
    private MenuFactory menuFactory;
    private RewardsRequestHandler rewardsHandler;
    public ScreenDispatcher dispatcher;
    /**
     * Set by request 10004 and event 9014, and cleared by 10003 and 10005; while it is true,
     * request 5034 shuts the app down instead of resuming.
     */
    private boolean paused;

    public ClientMidlet() {
        this.dispatcher = new ScreenDispatcher();
        this.paused = false;
        this.idleTimer = new IdleTimer(this, this.state);
        this.idleTimer.ensureStarted();
        this.featureFlags = new FeatureFlags();
        this.display = new RequestGuard(this);
        this.session = new BankingClient(this, this.display, this.featureFlags, this.state,
                this.featureFlags.getString("MIDlet-Version"));
        this.display.owner = this.session;
        Request.init(this, this.session);

        AppImage offlineImage = null;

        // If the image cannot be loaded, the failure is ignored and the handlers below get a null
        // image.
        try {
            offlineImage = AppState.getApp().loadImage("offline.png");
        } catch (Exception ex) {
        }

        this.accountHandler = new AccountRequestHandler(this.session, this, offlineImage, this);
        this.transactionHandler = new TransactionRequestHandler(this.session, this);
        this.directoryHandler = new DirectoryRequestHandler(this.session, this, this, this.featureFlags, this);
        this.pendingHandler = new PendingRequestHandler(this.session, this);
        this.profileController = new ProfileController(this.session, this, this.featureFlags, this, offlineImage, this);
        this.billPayHandler = new BillPayRequestHandler(this.session, this);
        this.introHandler = new IntroRequestHandler(this);
        this.menuFactory = new MenuFactory(this.session, this, this.featureFlags);
        this.rewardsHandler = new RewardsRequestHandler(this.session, this);
    }

    /**
     * Opens the SMS listener, starts DelayedPostThread on its own thread, then shows the splash
     * screen.
     */
    public final void startSession() {
        openSmsListener();
        (new Thread(new DelayedPostThread(this))).start();
        // Shows the splash screen; it makes no history entry.
        this.processResult(this.directoryHandler.buildSplash());
    }

    public final void sendRequest(int requestType, boolean async) {
        // Always refreshes the display and passes no parameters.
        this.dispatch(requestType, null, async, true);
    }

    public final void dispatch(int requestType, Hashtable objects, boolean async, boolean refresh) {
        // Every dispatched request is stamped as activity for the idle timer before anything else
        // runs.
        IdleTimer.setLastActivity(System.currentTimeMillis());
        if (refresh) {
            this.refreshDisplay();
        }

        try {
            // While state.dirty is set, any request other than 1002, 1001 and 1045 is not run and
            // the profile prompt is shown instead; for example, a dirty state with request 5014
            // yields the prompt and 5014 is dropped.
            if (this.state.dirty && requestType != 1002 && requestType != 1001 && requestType != 1045) {
                this.processResult(this.profileController.buildPrompt(false, this.state));
            } else if (requestType == 1028) {
                // Request 1028 skips every handler: it opens the download URL and exits.
                this.reportConnected();
            } else if (async) {
                this.runAsync(requestType, objects);
            } else {
                this.processRequest(requestType, objects);
            }
        } catch (ServiceException se) {
            this.handleError(se, requestType, objects);
        } catch (Throwable th) {
            this.processResult(this.profileController.handleError(this.state, th));
        }
    }

    /**
     * Synchronized because the thread started by notifyIncomingMessage also calls it.
     */
    public final synchronized void handleEvent(int eventType) {
        switch (eventType) {
            case 9000:
                this.state.active = true;
                return;
            case 9007:
                return;
            case 9008:
                this.state.busy = false;
                return;
            case 9009:
                return;
            case 9010:
                return;
            // 9014 hides the view, marks the app paused and switches the idle timer to its short
            // timeout.
            case 9014:
                this.state.scrollable = true;
                this.state.visible = false;
                this.paused = true;
                this.idleTimer.startShortTimeout();
                return;
            default:
                // Any other event type is rejected with a RuntimeException.
                throw new RuntimeException("Unknown event type encountered:" + eventType);
        }
    }

    public final void restoreState(RequestKey request) {
        // preprocess may swap in a request taken from the history, or return null, in which case
        // nothing runs.
        if ((request = this.preprocess(request)) == null) {
            return;
        }

        this.dispatch(request.requestType, request.attributes, request.async, true);
    }

    // Updates the request history according to the request's history mode and returns the request to run.
    private RequestKey preprocess(RequestKey request) {
        if (request == null) {
            return null;
        }
        RequestKey result = null;
        int key = request.requestType;
        // Modes: 0 clears the history and contexts before recording; 1 resets the queue and pushes
        // a context; 2 only records; 3 goes back; 4 replays the head; 5 replaces the head; 6 runs
        // without recording.
        switch (request.historyMode) {
            case 0:
                this.eventQueue.clear();
                this.state.clearContexts();
                this.eventQueue.enqueue(request);
                break;
            case 1:
                this.eventQueue.reset();
                this.state.pushContext();
                this.eventQueue.enqueue(request);
                break;
            case 2:
                this.eventQueue.enqueue(request);
                break;
            case 3:
                boolean hadQueued;
                // A context is popped only when the queue reports queued entries.
                if (hadQueued = this.eventQueue.hasQueued()) {
                    this.state.popContext();
                }

                if ((result = this.eventQueue.peek()) == null) {
                    // When the history is empty after going back, request 1045 is run instead,
                    // which handleRequestType turns into an empty Request.
                    return new RequestKey(1045, 1, null);
                }

                return result;
            case 4:
                return this.eventQueue.peek();
            case 5:
                this.eventQueue.discardHead();
                this.state.popContext();
                // With a positive type, the request is recorded and control falls into case 6, so
                // the request itself is returned; otherwise the new head is returned.
                if (key > 0) {
                    this.eventQueue.enqueue(request);
                } else {
                    return this.eventQueue.peek();
                }
            case 6:
                break;
            default:
                // An unknown mode returns null, so restoreState runs nothing.
                return result;
        }

        result = request;
        return result;
    }

    /**
     * Returns -1 when the history is empty.
     */
    public final int getPendingType() {
        RequestKey request;
        if ((request = this.eventQueue.peek()) == null) {
            return -1;
        } else {
            return request.requestType;
        }
    }

    public final RequestKey peekEvent() {
        return this.eventQueue.peek();
    }

    public final void notifyIncomingMessage(MessageConnection connection) {
        // The waiting flag is set before the check thread starts, on the listener's callback
        // thread.
        ProfileController.setWaiting(true);
        new Thread(new Runnable() {
            private MessageConnection incoming;
            private final ClientMidlet client;

            {
                this.client = ClientMidlet.this;
                this.incoming = connection;
            }

            public final void run() {
                // Only when the session accepts the message as a termination is the app paused
                // through event 9014 and the cancel screen shown.
                if (ClientMidlet.getSession(this.client).handleTerminateMessage(this.incoming)) {
                    this.client.handleEvent(9014);
                    ClientMidlet.deliverResult(this.client, ClientMidlet.getProfileController(this.client).buildCancel(ClientMidlet.getState(this.client)));
                }

            }
        }).start();
    }

    public final void shutdown() {
        this.stopListening();
        AppState.exit();
    }

    private void refreshDisplay() {
        this.display.reset();
    }

    /**
     * The request runs on a new thread, and any exceptions are turned into results there, the same
     * way dispatch does, because dispatch's catch blocks do not cover this thread.
     */
    private void runAsync(int requestType, final Hashtable params) {
        new Thread() {
            private int type = requestType;
            private Hashtable parameters;
            private ClientMidlet owner;
            private final ClientMidlet client;

            {
                this.client = ClientMidlet.this;
                this.parameters = params;
                this.owner = ClientMidlet.this;
            }

            public final void run() {
                try {
                    ClientMidlet.runRequest(this.owner, this.type, this.parameters);
                } catch (ServiceException se) {
                    this.owner.handleError(se, this.type, this.parameters);
                } catch (Throwable th) {
                    ClientMidlet.deliverResult(this.client, ClientMidlet.getProfileController(this.client).handleError(ClientMidlet.getState(this.client), th));
                }

            }
        }.start();
    }

    private void processRequest(int type, Hashtable params) {
        boolean more = true;
        int requestType = type;
        Hashtable parameters = params;
        // Requests 10001, 10003, 10004 and 10005 leave the soft-key flags and pending command
        // alone; every other request clears them before it runs.
        if (requestType != 10001 && requestType != 10005 && requestType != 10004 && requestType != 10003) {
            SoftKeyMenu.setFlags((short) 0);
            SoftKeyMenu.setPendingCommand(null);
        }

        // A result of type 7006 forwards to another request, which is handled in the same pass.
        while (more) {
            more = false;
            // The error code is reset on each pass, except for 5034, which keeps whatever code was
            // set before it.
            if (requestType != 5034) {
                this.state.errorCode = -1000;
            }

            Object backingObject;
            // A BaseModel backing object or an account in the parameters selects its institution
            // before the request is routed.
            if (((backingObject = RequestParams.getBackingObject(parameters)) != null) && (backingObject instanceof BaseModel)) {
                this.session.selectInstitutionFrom((BaseModel) backingObject, false);
            }

            MidletAccount account;
            if ((account = RequestParams.getAccount(parameters)) != null) {
                this.session.selectInstitutionFrom(account, false);
            }

            Request result;
            if ((result = this.routeRequest(requestType, parameters)) == null) {
                // Only types that no handler claims reach handleRequestType, which receives the
                // null result.
                result = this.handleRequestType(requestType, parameters, result);
            }

            // Forwarding example: a result of type 7006 with number 5014 makes the loop run 5014
            // next with the result's properties, instead of showing a screen.
            if (result != null && result.type == 7006) {
                requestType = result.number;
                parameters = result.properties;
                more = true;
            } else {
                this.processResult(result);
            }
        }

    }

    /**
     * Unknown types throw a RuntimeException, which dispatch or runAsync turns into the profile
     * controller's error result.
     */
    private Request handleRequestType(int requestType, Hashtable params, Request current) {
        Request result;
        switch (requestType) {
            case 1045:
                result = Request.createEmpty();
                break;
            case 1057:
                result = this.profileController.buildPrompt(false, this.state);
                break;
            case 1058:
                result = this.profileController.checkCode(this.state);
                break;
            case 1098:
                result = this.profileController.buildPrompt(true, this.state);
                break;
            case 5014:
                result = this.pendingHandler.buildViewScreen((TimedEntry) RequestParams.getBackingObject(params));
                break;
            case 5034:
                result = this.handleSessionCheck();
                break;
            case 10001:
                this.display.stop();
                result = new Request(7000);
                break;
            case 10003:
                this.idleTimer.startLongTimeout();
                this.paused = false;
                result = new Request(7000);
                break;
            case 10004:
                this.idleTimer.startShortTimeout();
                this.paused = true;
                result = new Request(7000);
                break;
            case 10005:
                this.idleTimer.pause();
                this.paused = false;
                result = new Request(7000);
                break;
            default:
                throw new RuntimeException("Unknown request type encountered:" + requestType);
        }
        return result;
    }

    /**
     * The first non-null result wins, so if two handlers accept the same type, the one earlier in
     * this chain handles it; rewardsHandler's result, null or not, is the last resort.
     */
    private Request routeRequest(int requestType, Hashtable params) {
        Request result;
        if (((result = this.profileController.dispatch(requestType, params, this.state)) == null)
                && ((result = this.accountHandler.dispatch(requestType, params, this.state)) == null)
                && ((result = this.billPayHandler.dispatch(requestType, params, this.state)) == null)
                && ((result = this.directoryHandler.dispatch(requestType, params, this.state)) == null)
                && ((result = this.pendingHandler.handleCommand(requestType, params, this.state)) == null)
                && ((result = this.introHandler.createScreen(requestType)) == null)
                && ((result = this.transactionHandler.handleRequest(requestType, params)) == null)
                && ((result = this.menuFactory.createScreen(requestType)) == null)) {
            result = this.rewardsHandler.handleRequest(requestType, params);
        }

        return result;
    }

    public final void handleError(ServiceException se, int requestType, Hashtable arguments) {
        // The display is stopped before any error result is built.
        this.display.stop();
        Request result;
        switch (se.code) {
            case 1:
                result = ProfileController.buildRetry(this.state, requestType, arguments);
                break;
            case 2:
                this.state.visible = false;
                this.state.errorCode = 1091;
                result = this.profileController.buildCancel(this.state);
                break;
            case 3:
                // Code 3 refreshes the institutions and then falls through to code 9's handling:
                // the view is hidden and the error page is built.
                this.session.refreshInstitutions();
            case 9:
                this.state.visible = false;
                result = this.profileController.buildErrorPage(this.state);
                break;
            case 4:
                // Codes 4 and 106 show the exception's getText, while 104 shows getMessage.
                result = ProfileController.buildErrorMessage(this.state, se.getText());
                break;
            case 5:
                result = this.profileController.buildReactivation();
                break;
            case 101:
                result = this.profileController.buildUpdateNeeded();
                break;
            case 102:
                result = this.profileController.buildTerminated(this.state);
                break;
            case 103:
                result = this.profileController.buildTerminated(this.state);
                break;
            case 104:
                result = ProfileController.buildErrorMessage(this.state, se.getMessage());
                break;
            case 105:
                // Code 105 clears the lock, then shows message 51, which leads on to request 1099.
                this.state.locked = false;
                result = ProfileController.buildMessage(Messages.get(51), 1099, this.state);
                break;
            case 106:
                result = ProfileController.buildErrorMessage(this.state, se.getText());
                break;
            default:
                // Codes not listed above go to the profile controller's generic error handling.
                result = this.profileController.handleError(this.state, se);
        }

        this.processResult(result);
    }

    private void reportConnected() {
        try {
            // Exits only after the URL opens; if opening fails, message 52 is shown and the app
            // keeps running.
            AppState.getApp().openUrl(this.session.getDownloadUrl());
            this.shutdown();
        } catch (Exception e) {
            this.processResult(ProfileController.buildErrorMessage(this.state, Messages.get(52)));
        }
    }

    private void stopListening() {
        this.idleTimer.disable();
        closeSmsConnection();
    }

    private void openSmsListener() {
        try {
            // Skipped in update mode 1 or when a connection is already open; only the first
            // registered push connection is opened.
            if ((this.session.getUpdateMode() != 1) && (smsConnection == null)) {
                this.connectionNames = PushRegistry.listConnections(false);
                if (this.connectionNames.length > 0) {
                    smsConnection = ((MessageConnection) Connector.open(this.connectionNames[0]));
                    smsConnection.setMessageListener(this);
                }
            }
        } catch (Throwable e) {
            // Failures are only printed, and the app continues without a listener.
            e.printStackTrace();
        }

    }

    /**
     * Returns the SMS port in use, or 0 if none; the session is set to update mode 2 with that
     * port, or to mode 1 when there is none.
     */
    public final int prepare() {
        int port = 0;
        closeSmsConnection();
        this.connectionNames = PushRegistry.listConnections(false);
        smsConnection = null;
        // A new port is registered only when no push connection is registered yet.
        if (this.connectionNames.length == 0) {
            try {
                // Tries up to five ports, 10 apart, starting at 20400.
                int candidate = 20400;
                int attempts = 0;

                boolean registered;
                do {
                    registered = false;

                    try {
                        ++attempts;
                        // The port is opened before registration; if either step throws
                        // IOException, the catch below closes it and moves on to the next
                        // candidate.
                        smsConnection = ((MessageConnection) Connector.open(new StringBuffer().append("sms://:").append(candidate).toString()));
                        String url = new StringBuffer().append("sms://:").append(Integer.toString(candidate)).toString();
                        String midletClass = "unnamed.BankingMidlet";
                        String filter = "*";
                        PushRegistry.registerConnection(url, midletClass, filter);
                        registered = true;
                        port = candidate;
                    } catch (IOException e) {
                        // A port opened but not registered is let go before the next one.
                        closeSmsConnection();
                        // After the fifth failure the loop stops with port still 0; the ports
                        // tried are 20400, 20410, 20420, 20430 and 20440.
                        if (attempts >= 5) {
                            e.printStackTrace();
                            break;
                        }

                        candidate += 10;
                    }
                } while (!registered);

            } catch (Throwable th) {
                th.printStackTrace();
                port = 0;
            }
        } else {
            port = Integer.parseInt((this.connectionNames[0]).substring(7));
        }

        // The connection opened during registration is closed, and the listener is reopened from
        // the push registry's list.
        closeSmsConnection();
        this.openSmsListener();
        if (port != 0) {
            this.session.setSmsListeningPort(port);
            this.session.setUpdateMode(2);
        } else {
            this.session.setUpdateMode(1);
        }

        return port;
    }

    /**
     * Errors on close are ignored; the field is set to null only if close returns normally.
     */
    private static void closeSmsConnection() {
        try {
            if (smsConnection != null) {
                smsConnection.close();
                smsConnection = null;
            }
        } catch (Throwable th) {
        }

    }

    /**
     * When paused, the app shuts down and null is returned. Otherwise the view is hidden and
     * caches are cleared. If the state was not focused, it is marked focused, 10005 runs
     * synchronously, 1098 is replayed through restoreState, and a 7000 result is returned; if it
     * was already focused, null is returned and nothing is shown.
     */
    private Request handleSessionCheck() {
        Request request = null;

        if (this.paused) {
            this.shutdown();
        } else {
            this.state.visible = false;
            this.session.clearCaches();
            if (!this.state.focused) {
                this.state.focused = true;
                this.sendRequest(10005, false);
                this.restoreState(new RequestKey(1098, 0, null, false, false));
                request = Request.create(7000);
            }
        }

        return request;
    }

    /**
     * Null results are ignored, 7005 shuts down and 7006 forwards to another request; any other
     * result is shown only if the dispatcher builds a screen for it.
     */
    private void processResult(Request result) {
        if (result == null) {
            return;
        }

        switch (result.type) {
            case 7005:
                this.shutdown();
                return;
            case 7006:
                this.processRequest(result.number, result.properties);
                return;
            default:
                Screen screen;
                if ((screen = this.dispatcher.buildItem(result)) != null) {
                    AppState.show(screen);
                }

        }
    }

    /**
     * These static accessors are used by the anonymous thread classes above.
     */
    public static BankingClient getSession(ClientMidlet client) {
        return client.session;
    }

    public static NavigationState getState(ClientMidlet client) {
        return client.state;
    }

    public static ProfileController getProfileController(ClientMidlet client) {
        return client.profileController;
    }

    public static void deliverResult(ClientMidlet client, Request result) {
        client.processResult(result);
    }

    public static void runRequest(ClientMidlet client, int requestType, Hashtable params) {
        client.processRequest(requestType, params);
    }
}
