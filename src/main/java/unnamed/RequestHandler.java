package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class RequestHandler {
  public static final Integer CACHE_KEY = new Integer(1111);
  private Restorable listener = null;
  private BankingClient session; 
  private FeatureFlags permissions;
  private ClientMidlet errors;
  private ClientMidlet state;

  public RequestHandler(BankingClient session, Restorable listener, ClientMidlet errors, FeatureFlags permissions, ClientMidlet state) {
    this.session = session;
    this.listener = listener;
    this.errors = errors;
    this.permissions = permissions;
    this.state = state;
  }

  public final Request buildHeader() {
    Request music = Request.createOptional(7040, false);

    music.args = new Object[] { session.getSplashScreen() };

    return music;
  }

  private Request buildSignOut() {
    SoftKeyMenu.setFlags((short) 2);

    SoftKeyMenu.setPendingCommand(
      new Command(1045, listener, Actions.signOut, false));

    return Request.createOptional(7036, false);
  }

  /**
   * Providers are fetched once per navigation context and cached under CACHE_KEY; a cache hit
   * skips the network call and the event change.
   */
  private Request buildServerList(NavigationState state) {
    Hashtable stash = state.currentContext();
    ContentProviderInfoList cached = 
      (ContentProviderInfoList) stash.get(CACHE_KEY);

    ContentProviderInfoList results = cached;

    if (cached == null) {
      try {
        results = session.getContentProviders();
      } catch (NotFoundException e) {
        errors.sendRequest(10001, false);
        return Request.createInfoItem();
      }

      // cache results
      stash.put(CACHE_KEY, results);
      this.state.peekEvent().flagB = false;
    }

    Command back = Request.getLeftSoftKey();

    String[] names = results.subListTitles;
    ContentProviderDetail[][] indexes = results.providerSubLists;
    Vector listItems = new Vector();

    // Assumes subListTitles and providerSubLists have the same length and order; each title
    // command carries its provider sub-list.
    for (int i = 0; i < names.length; ++i) {
      Command c = new Command(1112, this.listener, names[i], indexes[i], 2, false);
      listItems.addElement(c);
    }

    Request r = 
      Request.createOptional(7121, false);

    r.handler = back;
    r.extras = listItems;

    return r;
  }

  private Request buildEntryList(ContentProviderDetail[] providers) {
    String title = Messages.get(198);

    Command back = Request.getLeftSoftKey();
    Vector contentProviders = new Vector();

    for ( int i = 0; i < providers.length; ++i ) {
      Command c = 
        new Command(1113, listener, providers[i].name, providers[i], 2, true);

      contentProviders.addElement(c);
    }

    Request r = 
      Request.createMenu(title, back, (Vector) null, contentProviders, null );

    return r;
  }

  private Request buildEntry(ContentProviderDetail provider, NavigationState state) {
    String title = Messages.get(239);
    MidletContentProviderDetail metadata = provider.metadata;

    // Account details are fetched on first view and stored on the provider, so later views reuse
    // them.
    if (metadata == null) {
      try {
        metadata = session.getContentProviderDetail(provider.fiid);
      } catch (NotFoundException e) {
        errors.sendRequest(10001, false);
        return Request.createInfoItem();
      }

      // cache results
      provider.metadata = metadata;
    }

    Vector commands = new Vector();

    commands.addElement(new Command(1058, listener, Messages.get(202), 2, false));

    // The call command is offered only when the feature flag allows it.
    if (permissions.isCtcEnabled()) {
      commands.addElement(new Command(5033, listener, 
        Actions.call, metadata.phoneNumber.number, 2, false));
    }

    if (state.visible) {
      commands.addElement(Request.getRightSoftKey());
    } else {
      commands.addElement(new Command(1073, listener, 
        Messages.get(210), false));
    }

    Request bullet = Request.createOptional(7120, false);

    bullet.title = title;
    bullet.text = metadata.informationText;

    bullet.handlers = commands;
    bullet.handler = Request.getLeftSoftKey();
    bullet.args = new Object[] { metadata.logoData };

    return bullet;
  }

  private Request buildFooter() {
    Command callCenter = new Command(1119, listener, Messages.get(255), 2, false);

    Request footer = Request.createWithHandler(Messages.get(252), 
      Messages.get(254), Request.getLeftSoftKey(), callCenter);

    return footer;
  }


  private Request buildOverview() {
    ContentProviderDetail[] overviewItems = session.loadFeaturedProviders();

    Request sender = Request.createOptional(7119, false);
    sender.args = new Object[] { overviewItems };

    return sender;
  }

  /**
   * Builds the request for the given command id.
   *
   * @param operation The command id.
   * @param request The parameters of the request.
   * @param state The current navigation state.
   * @return The built request, or null for an unhandled command id.
   */
  public final Request dispatch(int operation, Hashtable request, NavigationState state) {
    // Command 1073 maps to sign-out; ids not listed here return null.
    int c = operation;
    Hashtable r = request;
    NavigationState s = state;

    Request req = null;

    switch (c) {
    case 1111:
      req = buildServerList(s);
      break;

    case 1112:
      req = buildEntryList((ContentProviderDetail[]) RequestParams.getBackingObject(r));
      break;

    case 1113:
      req = buildEntry((ContentProviderDetail) RequestParams.getBackingObject(r), s);
      break;

    case 1118:
      req = buildFooter();
      break;

    case 1073: 
      req = buildSignOut();
      break;

    case 1119:
      req = buildOverview();
      break;
    }

    return req;
  }
}
