/*
 * Turns user action codes into Request screens for account history, balance snapshots and funds
 * transfers. History builders fetch a SyncResult from the session, cache it under CACHE_KEY in the
 * navigation state's current context, and pick a history, last-update or refresh screen from the
 * page status and version. Transfer builders keep a four-slot Object[] under STATE_KEY so that
 * building the form, validating the entries and submitting can share the user's choices. The form
 * must be built first so that the slot exists when validateTransfer and submitTransfer read it.
 * dispatch routes each action code to one of these builders.
 */
package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AccountRequestHandler {

  /**
   * Key for the saved transfer state: slot 0 holds the Transfer, slot 1 the source name, slot 2
   * the target name, and slot 3 the amount text.
   */
  public static final Integer  STATE_KEY    = new Integer(1005);
  /**
   * A fresh Object compares only by identity, so no other key in the context can clash with it; it
   * maps to the last cached SyncResult.
   */
  public static final Object   CACHE_KEY    = new Object();

  private BankingClient      session;
  private Restorable       listener;
  private ClientMidlet             midlet;

  /**
   * The listener is the target of every Command built by this handler, and the midlet supplies the
   * current event whose flagB is cleared after each history fetch.
   */
  public AccountRequestHandler(final BankingClient session,
                             final Restorable listener,
                             final AppImage offlineImage,
                             final ClientMidlet midlet) {
    this.session = session;
    this.listener = listener;
    this.midlet = midlet;
  }

  /**
   * The layout of a message for fetching initial history data
   */
  private Request fetchInitial(final MidletAccount selected,
                                    final boolean refresh,
                                    final NavigationState state) {
    // Refresh means go to server for update
    return this.fetchFromVersion(selected, refresh, state, 0L, false, true);
  }

  /**
   * The layout of a message for fetching history updates
   */
  private Request fetchMore(final MidletAccount selected,
                                  final boolean refresh,
                                  final NavigationState state) {
    // Passing next=true makes fetchFromVersion ask for the version after the cached one; for
    // example, a cached version 4 leads to a request for version 5.
    return this.fetchFromVersion(selected, refresh, state, 0L, true, false);
  }


  /**
   * The layout of a message for fetching history updates
   */
  private Request fetchFromVersion(final MidletAccount selected,
                                       final boolean refresh,
                                       final NavigationState state,
                                       final long rowVersion,
                                       final boolean next,
                                       final boolean current) {
    // Refresh means go to server for update
    long version = rowVersion;
    // The cache lives in the context of the current navigation state, so each context keeps its
    // own last result.
    Hashtable stateValues = state.currentContext();
    SyncResult syncResult = (SyncResult) stateValues.get(CACHE_KEY);
    // Callers pass rowVersion 0, so the first fetch asks for version 0 whenever nothing is cached
    // or a refresh is forced.
    if ((syncResult == null) || (refresh)) {
      try {
        syncResult = this.session.getAccountHistory(selected.accountId, version);
        stateValues.put(CACHE_KEY, syncResult);
        // flagB on the current event is cleared both after a server fetch and when the cached
        // result is reused.
        this.midlet.peekEvent().flagB = false;
      } catch (NotFoundException e) {
        // A NotFoundException produces an up-to-date request instead of a screen, and the cache is
        // left as it was.
        return Request.createUpToDate();
      }
    } else {
      this.midlet.peekEvent().flagB = false;
    }

    // Chooses the target version. next gives the cached version plus 1, and current gives the
    // cached version itself, so no second fetch happens. Otherwise rowVersion is kept.
    if (next) {
      version = syncResult.version + 1L;
    } else if (current) {
      version = syncResult.version;
    }
    // A second fetch happens only when the target differs from the version in hand. That is always
    // true for fetchMore and never true for fetchInitial.
    if (syncResult.version != version) {
      try {
        syncResult = this.session.getAccountHistory(selected.accountId, version);
        // A newer result with no items, or with no history page at all, does not replace the
        // cache, so the previous page stays available.
        if (syncResult.history != null && syncResult.history.items.length != 0) {
          stateValues.put(CACHE_KEY, syncResult);
        }
        this.midlet.peekEvent().flagB = false;
      } catch (NotFoundException e) {
        return Request.createUpToDate();
      }
    }

    // When a page is present the history screen is shown. With no page, version 0 leads to the
    // last-update screen and any other version to a refresh prompt.
    HistoryPage historyPage;
    if ((historyPage = syncResult.history) != null) {
      return this.buildHistoryMessage(selected, historyPage, state, syncResult.version);
    } else if (syncResult.version == 0L) {
      return this.buildLastUpdateMessage(selected);
    } else {
      return this.buildRefreshMessage(selected, state);
    }
  }

  /**
   * The layout of a message for fetching data snapshot and history updates
   */
  private Request fetchSnapshot(final MidletAccount selected,
                                    final boolean refresh,
                                    final NavigationState state) {
    // Unlike fetchFromVersion, a cached result is reused here even when refresh is set; refresh
    // only passes through to fetchInitial.
    Hashtable stateValues = state.currentContext();
    SyncResult syncResult = (SyncResult) stateValues.get(CACHE_KEY);
    if (syncResult == null) {
      try {
        syncResult = this.session.getAccountHistory(selected.accountId, 0L);
        // A page with status "error" forwards to screen 1129 without caching, so the next call
        // fetches again.
        if ((syncResult.history != null) && (syncResult.history.status.equals("error"))) {
          return Request.createForward(1129);
        }
        stateValues.put(CACHE_KEY, syncResult);
        this.midlet.peekEvent().flagB = false;
      } catch (NotFoundException e) {
        return Request.createUpToDate();
      } catch (ServiceException e) {
        // Only a ServiceException with code 103 is turned into the forward; any other code is
        // rethrown to the caller.
        if (e.code == 103) {
          return Request.createForward(1129);
        } else {
          throw e;
        }
      }
    }

    // When there is no balance, fetchInitial runs next and finds the result just cached, unless
    // refresh forces another fetch.
    if (syncResult.balance != null) {
      return this.buildBalanceMessage(selected, syncResult);
    } else {
      return fetchInitial(selected, refresh, state);
    }
  }

  /**
   * The layout of a message for sending account history data
   */
  private Request buildHistoryMessage(final MidletAccount selected,
                                          final HistoryPage page,
                                          final NavigationState state,
                                          final long rowVersion) {
    // Status checks run in order: "notSupported" leads to last update, "error" to an input screen
    // with the error message, and "empty" to a refresh prompt. A page with no items leads to last
    // update at version 0 and to a refresh prompt otherwise.
    if (page.status.compareTo("notSupported") == 0) {
      return this.buildLastUpdateMessage(selected);
    } else if (page.status.compareTo("error") == 0) {
      return Request.createInput(Labels.errorMessage,
                                        1094,
                                        true, false, false, null);
    } else if (page.status.compareTo("empty") == 0) {
      return this.buildRefreshMessage(selected, state);
    } else if (page.items.length == 0) {
      if (rowVersion == 0L)
        return this.buildLastUpdateMessage(selected);
      else
        return this.buildRefreshMessage(selected, state);
    }

    // Storing the account here lets action 5003 reload the history of the same account later.
    state.selected = selected;

    StringBuffer titleBuffer = new StringBuffer();
    // For a page dated today the title shows the time plus the zone abbreviation; for any other
    // day it shows only the date.
    if (MoneyUtil.isSameDay(new Date(page.date))) {
      int finInstSyncTimeZone = this.session.getTimeZone();
      String formattedDate = MoneyUtil.formatTimeForZone(page.date,
                                                               finInstSyncTimeZone,
                                                               this.session.isDstEnabled());
      titleBuffer.append(Messages.get(31)).append(" ");
      titleBuffer.append(formattedDate).append(" ");
      // getTimeZone is used as an index into zoneAbbreviations, so it must lie within that array.
      titleBuffer.append(TimeZoneData.zoneAbbreviations[finInstSyncTimeZone]);
    } else {
      int finInstSyncTimeZone = this.session.getTimeZone();
      String formattedDate = MoneyUtil.formatDateForZone(page.date,
                                                               finInstSyncTimeZone,
                                                               this.session.isDstEnabled());
      titleBuffer.append(Messages.get(31)).append(" ");
      titleBuffer.append(formattedDate);
    }
    String title = page.title;
    // The page balance is passed as the third screen argument.
    String nickname = page.balance.toString();
    Command back = Request.getLeftSoftKey();
    Request history = Request.createOptional(7044, true);
    history.handler = back;
    // Argument order: title text, page title, balance text, the item array, then the selected
    // account.
    history.args = new Object[] {
      titleBuffer.toString(),
      title,
      nickname,
      page.items,
      selected
    };
    return history;
  }

  /**
   * The layout of a message for sending account balance data
   */
  private Request buildBalanceMessage(final MidletAccount selected,
                                          final SyncResult result) {
    // The command that goes back to history is offered only when the page exists, has a usable
    // status and holds at least one item.
    boolean goodResponse = true;
    // Adjust history refresh button choice based on server response
    HistoryPage historyPage;
    if ((historyPage = result.history) == null ||
        historyPage.status.compareTo("notSupported") == 0 ||
        historyPage.status.compareTo("error") == 0 ||
        historyPage.status.compareTo("empty") == 0 ||
        historyPage.items.length == 0) {
      goodResponse = false;
    }

    Command previousCmd = null;
    if (goodResponse) {
      // Action 5005 carries the selected account as its backing object, and dispatch then calls
      // fetchInitial for that account.
      previousCmd = new Command(5005,
                                    this.listener,
                                    Messages.get(33),
                                    selected, 2, false);
    }
    BalanceInfo onlineBalance = result.balance;
    // fetchSnapshot calls this only when result.balance is non-null.
    Balance balance = onlineBalance.attributes;
    Command back = Request.getLeftSoftKey();
    Request balanceMessage = Request.create(7049);
    balanceMessage.handler = back;
    balanceMessage.addHandler(previousCmd);
    balanceMessage.args = new Object[] {
      selected.accountName,
      balance
    };

    return balanceMessage;
  }

  /**
   * Shows the time of the last update and the balance of the account.
   */
  private Request buildLastUpdateMessage(final MidletAccount selected) {
    Command back = Request.getLeftSoftKey();
    Request update = Request.createIndexedItem(Messages.get(38),
                                                  selected.accountName,
                                                  1, null, back);
    // When the last update time falls on today, the time is shown in the session's zone; otherwise
    // only the date is formatted.
    long timeMS = this.session.getLastUpdateTime().longValue();
    Date date = new Date(timeMS);
    if (MoneyUtil.isSameDay(date)) {
      String formattedDate = MoneyUtil.formatTimeForZone(date.getTime(),
                                                               this.session.getTimeZone(), this.session.isDstEnabled());
      update.addPair(Messages.get(31), formattedDate);
    } else {
      String formattedDate = MoneyUtil.formatDate(date);
      update.addPair(Messages.get(31), formattedDate);
    }
    // The last row shows the account's own balance text.
    update.addPair(Messages.get(69), selected.balance.toString());
    return update;
  }

  /**
   * Returns false when there are no targets or no sources, or when there is exactly one of each
   * and both are the same account (same as A to A). Any other mix, such as one source and two
   * targets, allows a transfer.
   */
  private static boolean canTransfer(final Vector targets, final Vector sources) {
    if (targets.isEmpty()) {
      return false;
    } else if (sources.isEmpty()) {
      return false;
    } else if (targets.size() == 1 &&
               sources.size() == 1 &&
               targets.elementAt(0).equals(sources.elementAt(0))) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * item.amount must be non-null, because it is formatted for the second argument.
   */
  private Request buildHistoryItemMessage(final AccountHistoryItem item) {
    Command back = Request.getLeftSoftKey();
    Vector commands = new Vector();
    commands.addElement(new Command(1099,
                                        this.listener, Messages.get(210),
                                        5, false));
    Request history = Request.createOptional(7048, true);
    history.handlers = commands;
    history.handler = back;
    history.args = new Object[] {
      item.date,
      item.amount.format(false, false),
      item.description
    };

    return history;
  }

  /**
   * Returns the id of the first account whose name matches, so duplicate names resolve to the
   * earlier account. It returns -1 when no name matches, and hasChanged treats that value as not
   * found.
   */
  private static long findAccountId(final String name, final MidletAccount[] existingAccounts) {
    for (int i = 0; i < existingAccounts.length; ++i) {
      if (name.equals(existingAccounts[i].accountName)) {
        return existingAccounts[i].accountId;
      }
    }
    return -1L;
  }

  /**
   * Message with an OK command that loads the selected account's history again
   */
  private Request buildRefreshMessage(final MidletAccount selected, final NavigationState state) {
    Vector commands = new Vector();
    Command ok = new Command(5003, this.listener,
                                 Labels.okLabel, 6, false);
    // dispatch reads state.selected for action 5003, not this backing object.
    ok.backingObject = selected;
    commands.addElement(ok);
    // With editable false, pressing OK (action 5003) runs fetchInitial without forcing a refresh,
    // so the cached result is used.
    state.editable = false;
    Request refresh = Request.createFull(Messages.get(41),
                                            Messages.get(42),
                                            null, commands, true, true);
    return refresh;
  }

  /**
   * The layout of a message for initiating a funds transfer
   */
  private Request prepareTransfer(final MidletAccount selected,
                                      final MidletAccount transferable,
                                      final NavigationState state) {
    Hashtable stateValues = state.currentContext();
    Transfer transfer = null;
    // Builds a new Transfer only on the first visit; otherwise transfer stays null and
    // buildTransferForm takes it from saved state.
    if (stateValues.get(STATE_KEY) == null) {
      transfer = new Transfer();
      // A new transfer is tied to the session's current institution and takes its to and from ids
      // from the given accounts when they are present.
      transfer.financialInstitutionId = this.session.getCurrentInstitution().financialInstitutionId;
      if (selected != null) {
        transfer.toAccountId = selected.accountId;
      }
      if (transferable != null) {
        transfer.fromAccountId = transferable.accountId;
      }
      Object[] savedState = {
        transfer, null, null, null
      };
      stateValues.put(STATE_KEY, savedState);
    }
    return this.buildTransferForm(transfer, state);
  }

  /**
   * The layout of a message for selecting one of many accounts
   */
  private Request buildTransferForm(final Transfer typed,
                                            final NavigationState state) {
    // A Transfer already saved under STATE_KEY takes priority over the one passed in.
    Transfer transfer = typed;
    Hashtable stateValues = state.currentContext();
    Object[] savedState = null;
    if (stateValues.containsKey(STATE_KEY)) {
      savedState = (Object[]) stateValues.get(STATE_KEY);
      transfer = (Transfer) savedState[0];
    }
    // If neither the argument nor the saved state gives a Transfer, a blank one is created for the
    // current institution.
    if (transfer == null) {
      transfer = new Transfer();
      transfer.financialInstitutionId = this.session.getCurrentInstitution().financialInstitutionId;
    }
    if (!stateValues.containsKey(STATE_KEY)) {
      savedState = new Object[] { transfer, null, null, null };
      stateValues.put(STATE_KEY, savedState);
    }

    // Only the accounts of the transfer's institution are offered.
    MidletAccount[] accountItems = this.session.getAccountsByIds(transfer.financialInstitutionId);

    // Compute possible targets
    Vector vecTargets = new Vector();
    for (int i = 0; i < accountItems.length; ++i) {
      // A target is any account flagged canTransferTo.
      if (accountItems[i].canTransferTo) {
        vecTargets.addElement(accountItems[i]);
      }
    }

    // Compute possible sources
    Vector vecSources = new Vector();
    for (int i = 0; i < accountItems.length; ++i) {
      // A source is any account that lists at least one account it can transfer from.
      if (accountItems[i].transferFromAccounts.length > 0) {
        vecSources.addElement(accountItems[i]);
      }
    }

    // Number of dollar digits allowed by the transfer maximum
    int maximumDigits = MoneyUtil.dollarDigits(this.session.getCurrentModuleConfig().transferMaximum);

    // When no valid pair exists, an info screen names the institution and its support number
    // instead of showing the form.
    if (!canTransfer(vecTargets, vecSources)) {
      state.locked = false;
      String infoMessage = Messages.getFormatted(34,
                                                   new Object[] {
                                                     this.session.getCurrentInstitution().name,
                                                     this.session.getCurrentInstitution().supportNumber
                                                   });
      return Request.createInput(infoMessage,
                                        1094,
                                        true, false, state.locked, null);
    }

    // validateTransfer later uses state.items to map the chosen names back to account ids.
    state.items = accountItems;
    if (accountItems == null) {
      throw new IllegalArgumentException(Messages.get(35));
    }

    Command ok = new Command(1094, this.listener,
                                 Labels.backLabel, 3, false);
    Command next = new Command(5001, this.listener,
                                   Labels.submitLabel, 2, false);

    // Source and target names are sorted before being turned into the list vectors.
    String[] sources = toStringArray(vecSources);
    MoneyUtil.sort(sources);
    Vector stringSources = MoneyUtil.toVector(sources);
    String[] targets = toStringArray(vecTargets);
    MoneyUtil.sort(targets);
    Vector stringTargets = MoneyUtil.toVector(targets);
    // Names the user already chose, saved by validateTransfer, come first. Otherwise the names are
    // resolved from the transfer's ids, which gives null when no account matches.
    String selectedSource = (String) savedState[1];
    String selectedTarget = (String) savedState[2];
    if (selectedSource == null) {
      selectedSource = resolveName(selectedSource, vecSources, transfer.fromAccountId);
    }
    if (selectedTarget == null) {
      selectedTarget = resolveName(selectedTarget, vecTargets, transfer.toAccountId);
    }
    if (accountItems != null) {
      for (int i = 0; i != accountItems.length; ++i) {
        vecTargets.addElement(accountItems[i]);
      }
    }
    String amount = null;
    // Amount text the user already entered takes priority over formatting transfer.amount.
    if ((amount = (String) savedState[3]) == null) {
      amount = MoneyUtil.formatAmount(transfer.amount);
    }
    Request createXfer = Request.createOptional(7043, true);

    createXfer.handler = ok;
    createXfer.addHandler(next);
    // Argument order: source names, target names, chosen source, chosen target, amount text, then
    // the maximum number of dollar digits.
    createXfer.args = new Object[] {
      stringSources,
      stringTargets,
      selectedSource,
      selectedTarget,
      amount,
      new Integer(maximumDigits)
    };

    return createXfer;
  }

  /**
   * The last matching account gives the name; with no match the given name is returned unchanged.
   */
  private static String resolveName(String name, Vector vecAccounts, long accountId) {
    for (Enumeration e = vecAccounts.elements(); e.hasMoreElements(); ) {
      MidletAccount account = (MidletAccount) e.nextElement();
      if (accountId == account.accountId) {
        name = account.accountName;
      }
    }
    return name;
  }

  /**
   * Keeps the order of the vector, one account name per element.
   */
  private static String[] toStringArray(final Vector items) {
    String[] array = new String[items.size()];
    for (int i = 0; i < items.size(); ++i) {
      array[i] = ((MidletAccount) items.elementAt(i)).accountName;
    }
    return array;
  }

  /**
   * Verify form data based on other form data
   * Verify nonequality among source and targets
   * Verify amount between a minimum and a maximum
   */
  private Request validateTransfer(final String source, final String target, final String amount,
                                    final NavigationState state) {
    // Unknown names become -1.
    Long sourceId = new Long(findAccountId(source, state.items));
    Long targetId = new Long(findAccountId(target, state.items));
    Hashtable stateValues = state.currentContext();
    Object[] savedState = (Object[]) stateValues.get(STATE_KEY);
    Transfer transferParams = (Transfer) savedState[0];
    // The entries are saved before any check, so if an error occurs the form shows them again.
    savedState[1] = source;
    savedState[2] = target;
    savedState[3] = amount;

    ModuleConfig fundsTransfer = this.session.getCurrentModuleConfig();
    Amount maximum = fundsTransfer.transferMaximum;
    Amount minimum = fundsTransfer.transferMinimum;
    Amount typed = MoneyUtil.parseAmount(amount);
    Request errorRequest = null;
    // Picking the same known account on both sides gives error 190.
    if (!Validator.hasChanged(sourceId, targetId)) {
      errorRequest = Request.createTitled(Labels.errorTitle,
                                                Messages.get(190),
                                                new Command(1094,
                                                                this.listener,
                                                                Labels.okLabel,
                                                                3,
                                                                false));
    } else {
      // The ids are stored before the amount is checked, so a failed amount check still keeps the
      // chosen accounts.
      transferParams.fromAccountId = sourceId.longValue();
      transferParams.toAccountId = targetId.longValue();
      // The amount must lie within the configured minimum and maximum; the limit text goes into
      // the error screen.
      if (Validator.isBefore(typed, minimum)) {
        String minimumText = minimum.toString();
        errorRequest = Request.createBelowMinimum(minimumText);
      } else if (Validator.isAfter(typed, maximum)) {
        String maximumText = maximum.toString();
        errorRequest = Request.createAboveMaximum(maximumText);
      }
    }

    if (errorRequest != null) {
      return errorRequest;
    }
    // The typed amount is stored only after both checks pass.
    transferParams.amount = typed;
    Command back = new Command(1094, this.listener,
                                   Labels.cancelLabel, 3, false);
    // The confirm action 1006 leads to submitTransfer, which reads the Transfer saved above.
    Request confirmation = Request.createCommandGroupAlt
      (this.listener, 213,
       214, 1006,
       null, back, amount, source, target);
    return confirmation;
  }

  private Request submitTransfer(final NavigationState state) {
    Hashtable stateValues = state.currentContext();
    Object[] savedState = (Object[]) stateValues.get(STATE_KEY);
    state.locked = true;
    Transfer transferParams = (Transfer) savedState[0];
    state.locked = false;
    // The transfer counts as cancellable when it carries a client transaction id, and that choice
    // picks the failure screen later.
    boolean cancellable = !transferParams.hasNoClientTransactionId();
    TransactionItem item = this.session.transferFunds(transferParams);
    return this.buildAcknowledgement(item, cancellable);
  }

  /**
   * On failure the current institution is cleared, and the failure screen depends on cancellable.
   */
  private Request buildAcknowledgement(final TransactionItem topItem,
                                           final boolean cancellable) {
    TransactionDetail detail = topItem.detail;
    Command ok = new Command(-1, this.listener, Labels.okLabel, 5, false);
    Request acknowledged;
    // When the top item succeeded, the details show unless overrideMessage is set, and
    // postMessage goes into args[2].
    if (topItem.succeeded) {
      String infoMessage = Messages.get(40);
      String title = topItem.getDescription();
      if (detail.overrideMessage) {
        acknowledged = Request.createWithHandler(infoMessage, title, null, ok);
      } else {
        acknowledged = Request.createIndexed(infoMessage, title, ok, null, true);
        Object[] args = acknowledged.args;
        String formattedDate = MoneyUtil.formatDateForZone(detail.createdDate,
                                                                  this.session.getTimeZone(),
                                                                  this.session.isDstEnabled());
        acknowledged.addPair(Labels.fromLabel, detail.fromAccountNickname);
        acknowledged.addPair(Labels.toLabel, detail.toAccountNickname);
        acknowledged.addPair(Labels.dateLabel, formattedDate);
        acknowledged.addPair(Messages.get(148), detail.confirmationNumber);
        args[2] = detail.postMessage;
      }
    } else {
      this.session.setCurrentInstitution(null);
      if (cancellable) {
        // A cancellable failure shows the still-pending screen; any other failure shows the
        // not-sent screen with an OK command.
        acknowledged = Request.createStillPending();
      } else {
        acknowledged = Request.createNotSent(ok);
      }
    }

    return acknowledged;
  }

  /**
   * The confirm action 1124 carries transferParams, and dispatch submits them through
   * submitPendingTransfer.
   */
  private Request buildPendingTransferConfirm(final Transfer transferParams) {
    Command confirm = new Command(1030, this.listener,
                                      Labels.cancelLabel, 0, false);
    MidletAccount from = this.session.getAccount(transferParams.fromAccountId);
    MidletAccount to = this.session.getAccount(transferParams.toAccountId);
    String amount = MoneyUtil.formatAmount(transferParams.amount);
    Request result =
      Request.createCommandGroup(this.listener,
                                    213,
                                    214,
                                    1124,
                                    transferParams, confirm, amount, from.accountName, to.accountName);
    return result;
  }

  private Request submitPendingTransfer(final Transfer transferParams,
                                     final NavigationState state) {
    TransactionItem topItem;
    topItem = this.session.transferFunds(transferParams);
    // Pending transfers always report cancellable, so a failure shows the still-pending screen.
    boolean cancellable = true;
    return this.buildAcknowledgement(topItem, cancellable);
  }

  /**
   * Returns null for any action code not listed. Actions 1005 and 5015 build the same form, and
   * 5004 and 5027 show the same item screen.
   */
  public Request dispatch(final int action,
                              final Hashtable params,
                              final NavigationState state) {
    Request nextRequest = null;
    switch (action) {
      case 1005:
        Transfer transfer = (Transfer) RequestParams.getBackingObject(params);
        nextRequest = this.buildTransferForm(transfer, state);
        break;
      case 1006:
        nextRequest = this.submitTransfer(state);
        break;
      case 1123:
        Transfer transferParams = (Transfer) RequestParams.getBackingObject(params);
        nextRequest = this.buildPendingTransferConfirm(transferParams);
        break;
      case 1124:
        transferParams = (Transfer) RequestParams.getBackingObject(params);
        nextRequest = this.submitPendingTransfer(transferParams, state);
        break;
      case 5001:
        nextRequest = this.validateTransfer(
                RequestParams.getFromAccountParam(params),
                RequestParams.getToAccountParam(params),
                RequestParams.getAmountParam(params),
                state);
        break;
      case 5003:
        // state.editable decides whether the reload forces a server fetch.
        if (state.editable) {
          nextRequest = this.fetchInitial(state.selected, true, state);
        } else {
          nextRequest = this.fetchInitial(state.selected, false, state);
        }
        break;
      case 5004:
        AccountHistoryItem item = (AccountHistoryItem) RequestParams.getBackingObject(params);
        nextRequest = this.buildHistoryItemMessage(item);
        break;
      case 5005:
        MidletAccount selected = (MidletAccount) RequestParams.getBackingObject(params);
        boolean refresh = RequestParams.isForceRefresh(params);
        nextRequest = this.fetchInitial(selected, refresh, state);
        break;
      case 5015:
        transfer = (Transfer) RequestParams.getBackingObject(params);
        nextRequest = this.buildTransferForm(transfer, state);
        break;
      case 5026:
        selected = (MidletAccount) RequestParams.getBackingObject(params);
        refresh = RequestParams.isForceRefresh(params);
        nextRequest = this.fetchSnapshot(selected, refresh, state);
        break;
      case 5027:
        item = (AccountHistoryItem) RequestParams.getBackingObject(params);
        nextRequest = this.buildHistoryItemMessage(item);
        break;
      case 5028:
        // The single backing object is passed as both the target and the source account.
        nextRequest = this.prepareTransfer((MidletAccount) RequestParams.getBackingObject(params),
                                          (MidletAccount) RequestParams.getBackingObject(params),
                                          state);
        break;
      case 5035:
        selected = (MidletAccount) RequestParams.getBackingObject(params);
        nextRequest = this.fetchMore(selected, false, state);
        break;
      default:
        break;
    }

    return nextRequest;
  }

}
