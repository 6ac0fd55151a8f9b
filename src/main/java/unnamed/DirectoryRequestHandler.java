/*
 * Builds the Request for each directory screen that dispatch is asked for, from provider
 * categories down to a single provider's detail. The commands placed on each screen carry ids that
 * dispatch itself handles. Categories yield 1112 commands, the list yields 1113, the detail may
 * yield 1073, and the questions screen yields 1119. Category lists are cached in the navigation
 * context's Hashtable, and provider metadata is cached on the provider object. A session
 * NotFoundException sends request 10001 and returns the server-unreachable request instead.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DirectoryRequestHandler {
  /**
   * Holds 1111, the same value as the dispatch case that reads the cache; Integer keys match by
   * value, so any Integer 1111 in the context is this key.
   */
  public static final Integer CACHE_KEY = new Integer(1111);
  private Restorable listener = null;
  private BankingClient session; 
  private FeatureFlags permissions;
  private ClientMidlet requestSender;
  private ClientMidlet history;

  public DirectoryRequestHandler(BankingClient session, Restorable listener, ClientMidlet requestSender, FeatureFlags permissions, ClientMidlet history) {
    this.session = session;
    this.listener = listener;
    this.requestSender = requestSender;
    this.permissions = permissions;
    this.history = history;
  }

  public final Request buildSplash() {
    Request splash = Request.createOptional(7040, false);

    splash.args = new Object[] { session.getSplashScreen() };

    return splash;
  }

  private Request buildWelcome() {
    // Sets soft-key flags and a pending sign-out command as side effects before returning screen
    // 7036.
    SoftKeyMenu.setFlags((short) 2);

    SoftKeyMenu.setPendingCommand(
      new Command(1045, listener, Actions.signOut, false));

    return Request.createOptional(7036, false);
  }

  private Request buildProviderCategories(NavigationState state) {
    // The cache lives in the current navigation context, so each context fetches its own list
    // once.
    Hashtable stash = state.currentContext();
    ContentProviderInfoList cached = 
      (ContentProviderInfoList) stash.get(CACHE_KEY);

    ContentProviderInfoList results = cached;

    if (cached == null) {
      try {
        results = session.getContentProviders();
      } catch (NotFoundException e) {
        // Nothing is cached on failure, so the next visit asks the session again.
        requestSender.sendRequest(10001, false);
        return Request.createServerUnreachable();
      }

      // cache results
      stash.put(CACHE_KEY, results);
      // Runs only after a fresh fetch; a cached list leaves the history event untouched.
      this.history.peekEvent().flagB = false;
    }

    Command back = Request.getLeftSoftKey();

    String[] names = results.subListTitles;
    ContentProviderDetail[][] subLists = results.providerSubLists;
    Vector listItems = new Vector();

    // names and subLists are read as parallel arrays: entry i of each forms one command, so
    // subLists needs at least names.length entries.
    for (int i = 0; i < names.length; ++i) {
      Command c = new Command(1112, this.listener, names[i], subLists[i], 2, false);
      listItems.addElement(c);
    }

    Request r = 
      Request.createOptional(7121, false);

    r.handler = back;
    r.extras = listItems;

    return r;
  }

  private Request buildProviderList(ContentProviderDetail[] providers) {
    String title = Messages.get(198);

    Command back = Request.getLeftSoftKey();
    Vector contentProviders = new Vector();

    for ( int i = 0; i < providers.length; ++i ) {
      Command c = 
        new Command(1113, listener, providers[i].name, providers[i], 2, true);

      contentProviders.addElement(c);
    }

    Request r = 
      Request.createMenu(title, back, null, contentProviders, null );

    return r;
  }

  private Request buildProviderDetail(ContentProviderDetail provider, NavigationState state) {
    String title = Messages.get(239);
    MidletContentProviderDetail metadata = provider.metadata;

    // Stored back on the provider, so later detail views of the same provider object skip the
    // session call.
    if (metadata == null) {
      try {
        metadata = session.getContentProviderDetail(provider.fiid);
      } catch (NotFoundException e) {
        requestSender.sendRequest(10001, false);
        return Request.createServerUnreachable();
      }

      // cache results
      provider.metadata = metadata;
    }

    Vector commands = new Vector();

    commands.addElement(new Command(1058, listener, Messages.get(202), 2, false));

    // The call command is added only when the feature flag allows it, and it reads the number from
    // the metadata fetched above.
    if (permissions.isCtcEnabled()) {
      commands.addElement(new Command(5033, listener, 
        Actions.call, metadata.phoneNumber.number, 2, false));
    }

    // Hidden states get command 1073 instead, which dispatch turns into the welcome screen.
    if (state.visible) {
      commands.addElement(Request.getRightSoftKey());
    } else {
      commands.addElement(new Command(1073, listener, 
        Messages.get(210), false));
    }

    Request detail = Request.createOptional(7120, false);

    detail.title = title;
    detail.text = metadata.informationText;

    detail.handlers = commands;
    detail.handler = Request.getLeftSoftKey();
    detail.args = new Object[] { metadata.logoData };

    return detail;
  }

  private Request buildQuestions() {
    // Command 1119 leads dispatch to the featured-providers screen.
    Command bankList = new Command(1119, listener, Messages.get(255), 2, false);

    Request questions = Request.createWithHandler(Messages.get(252), 
      Messages.get(254), Request.getLeftSoftKey(), bankList);

    return questions;
  }


  private Request buildFeatured() {
    ContentProviderDetail[] featured = session.loadFeaturedProviders();

    Request request = Request.createOptional(7119, false);
    request.args = new Object[] { featured };

    return request;
  }

  /**
   * Builds the request for the given command id.
   *
   * @param operation The command id.
   * @param params The parameters of the request.
   * @param state The current navigation state.
   * @return The built request, or null for an unhandled command id.
   */
  public final Request dispatch(int operation, Hashtable params, NavigationState state) {
    // Command 1073 maps to the welcome screen; ids not listed here return null.
    Request req = null;

    switch (operation) {
    case 1111:
      req = buildProviderCategories(state);
      break;

    case 1112:
      // The cast requires a ContentProviderDetail[]; any other backing object throws
      // ClassCastException.
      req = buildProviderList((ContentProviderDetail[]) RequestParams.getBackingObject(params));
      break;

    case 1113:
      req = buildProviderDetail((ContentProviderDetail) RequestParams.getBackingObject(params), state);
      break;

    case 1118:
      req = buildQuestions();
      break;

    case 1073: 
      req = buildWelcome();
      break;

    case 1119:
      req = buildFeatured();
      break;
    }

    return req;
  }
}
