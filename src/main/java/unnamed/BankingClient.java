/*
 * Runs a mobile banking session on the device: it activates the device, checks the PIN, and
 * fetches institutions, accounts, bill-pay payees, bills, logos and module configs from the
 * server, keeping them in a local store and in memory. Most server calls go through sendRequest,
 * which adds session and device headers, resends once with the salt on code 609, turns failure
 * codes into exceptions, applies logos and module configs, and accepts 600, 601 and 602 as
 * success. The accounts, payees and presented-bills arrays are in-memory copies of StorageManager
 * data and are rebuilt from the store whenever they are null. Transfers and bill payments that
 * cannot reach the server are kept as pending entries and retried under their client transaction
 * id, and each sync prunes pending entries whose institution, accounts or payee no longer exist.
 * PIN and key state lives in PinSecurityStore and is written back through saveSecureState after
 * logins, PIN changes, locks and unlocks.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class BankingClient {
    /**
     * Receives numeric events: 9000 after a download redirect, 9007 after module configs are
     * saved, and 9009 just before a transaction detail joins the recent history.
     */
    private ClientMidlet notifier;
    private StorageManager cache;
    private HttpTransport server;
    private FeatureFlags deviceProperties;
    /**
     * Bracket for network activity: start before a sync, finish after a successful one, and stop
     * whenever a request fails with NotFoundException or a ServiceException during sync.
     */
    private RequestGuard listener;
    /**
     * May be null before any institution is chosen; getLogo, getInstitutionName and
     * getSupportNumber then return null, and getCurrentInstitutionId returns 0.
     */
    public FinancialInstitution currentInstitution;
    /**
     * In-memory copy of the stored accounts; null means the next getAccounts call reloads them
     * from the store and sorts them.
     */
    private MidletAccount[] accounts;
    private MidletBillPayPayee[] billPayPayees;
    /**
     * Bills offered for payment; null makes getPresentedBills reload and copy them from the store.
     */
    private Bill[] presentedBills;
    /**
     * Holds at most one institution's offers, because getOffers clears the table before adding a
     * new entry; rewardsCache works the same way.
     */
    private Hashtable offersCache;
    private Hashtable rewardsCache;
    private PinSecurityStore secureStore;
    private String clientVersion;
    /**
     * Set by 601, 602 and 607 responses and by a content provider detail that carries a
     * downloadURL.
     */
    private String downloadUrl;
    /**
     * Sent to the server only while the update mode is 2.
     */
    private int smsPort;
    /**
     * Filled lazily from the secure store's device id by getSessionId and then reused for every
     * request.
     */
    private String sessionId;
    /**
     * Institution list taken from responses to 213, 210 when the client is not unlocked, and 605;
     * it is separate from the stored list that findInstitution searches.
     */
    private FinancialInstitution[] institutions;

    public final FinancialInstitution[] getInstitutions() {
        return this.institutions;
    }

    public BankingClient(ClientMidlet notifier, RequestGuard listener, FeatureFlags deviceProps, NavigationState navigation, String clientVersion) {
        this.notifier = notifier;
        // The secure store is built first because both StorageManager and HttpTransport receive
        // it, so all three share one key state.
        this.secureStore = new PinSecurityStore();
        this.deviceProperties = deviceProps;
        this.cache = new StorageManager(this.secureStore);
        this.server = new HttpTransport(listener, deviceProps, this.secureStore, navigation);
        this.clientVersion = clientVersion;
        this.listener = listener;
        this.offersCache = new Hashtable();
        this.rewardsCache = new Hashtable();
    }

    /**
     * Returns the institution name on success, throws ServiceException code 10 with the server's
     * text when activation is refused with a message, and returns null when it is refused without
     * one.
     */
    public final String activateDevice(String initCode, String cellNumber) {
        RemoteModelRequest request = new RemoteModelRequest(100);
        request.putParameter("initializationCode", initCode);
        request.putParameter("cellNumber", cellNumber);
        ServerResponse response = this.sendRequest(request);
        long clientId = ((Long)response.get("mobileClientId")).longValue();
        // A mobile client id of zero is the server's way of refusing the code; only a non-zero id
        // installs keys.
        if (clientId != 0L) {
            byte[] authKey = (byte[])response.get("authenticationKey");
            byte[] encKey = (byte[])response.get("encryptionKey");
            byte[] salt = (byte[])response.get("salt");
            // Keys and salt are installed before the client id and version are stored, so later
            // requests can carry the new id.
            this.secureStore.initialize(authKey, encKey, salt);
            this.cache.setClientVersion(this.clientVersion);
            this.cache.setMobileClientId(clientId);
            return (String)response.get("financialInstitutionName");
        } else {
            if (response.get("errorMessage") != null) {
                throw new ServiceException(10, (String)response.get("errorMessage"));
            }

            return null;
        }
    }

    public final String activateContent(String activationCode) {
        // Request 214 only returns the institution name; null when the response has no such key.
        RemoteModelRequest request = new RemoteModelRequest(214);
        request.putParameter("contentActivationCode", activationCode);
        ServerResponse response = this.sendRequest(request);
        return (String)response.get("financialInstitutionName");
    }

    /**
     * With useLogin true the PIN goes through login, otherwise through authenticate; either way a
     * success also migrates the store when the saved client version differs from this one.
     */
    public final boolean authenticate(char[] pin, boolean useLogin) {
        boolean success = false;

        try {
            if (useLogin) {
                success = this.secureStore.login(pin);
            } else {
                success = this.secureStore.authenticate(pin, true);
            }
        } finally {
            // In a finally block so any change the secure store made, even a failed attempt, is
            // written to the primary record before an exception leaves.
            this.saveSecureState();
        }

        // Clears the caller's PIN characters once they are no longer needed.
        ArrayUtils.zeroize(pin);
        if (success) {
            String storedVersion = this.cache.getClientVersion();
            // A different stored version resets the cache version to 0, migrates the store and
            // drops legacy records; the current version is then saved so this runs once per
            // upgrade.
            if (!this.clientVersion.equals(storedVersion)) {
                this.cache.setCacheVersion(new Long(0L));
                this.cache.migrateStore();
                this.cache.deleteLegacyRecords();
            }

            this.cache.setClientVersion(this.clientVersion);
        }

        return success;
    }

    public final void changePin(char[] pin) {
        // The new PIN takes effect in memory and is persisted right away by saveSecureState.
        this.secureStore.setPin(pin);
        this.saveSecureState();
    }

    /**
     * Reads one SMS; only a text payload starting with "terminate" whose signature matches causes
     * a local wipe and a true result, and every other case, including an IOException, returns
     * false.
     */
    public final boolean handleTerminateMessage(MessageConnection connection) {
        try {
            Message message = connection.receive();
            if (message instanceof TextMessage) {
                TextMessage textMessage = (TextMessage)message;
                String payloadText = textMessage.getPayloadText();
                if (payloadText.startsWith("terminate")) {
                    // The signature is the text after the first '-'; with no '-' indexOf gives -1,
                    // so the whole payload is decoded.
                    String signature = payloadText.substring(payloadText.indexOf('-') + 1);
                    byte[] actualHmac = Base64Codec.decode(signature);
                    byte[] hmacInput = "terminate".getBytes();
                    // The expected value is hmacWithKey over the bytes of "terminate", keyed by
                    // the stored salt, so only a sender holding this device's salt can produce a
                    // match.
                    byte[] expectedHmac = this.secureStore.hmacWithKey(this.secureStore.getSalt(), hmacInput);
                    if (!ArrayUtils.areEqual(actualHmac, expectedHmac)) {
                        return false;
                    }

                    // Passes false so the wipe does not send request 224 back to the server.
                    this.terminate(false);
                    return true;
                }
            }

            return false;
        } catch (IOException e) {
            return false;
        }
    }

    public final void terminate(boolean notifyServer) {
        // Request 224 tells the server first when asked; any failure there is only printed so the
        // wipe still happens.
        if (notifyServer) {
            try {
                RemoteModelRequest request = new RemoteModelRequest(224);
                this.sendRequest(request);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Runs in every case, so the local data is gone even if the server never heard of the
        // termination.
        this.cache.wipe();
    }

    public final void refreshInstitutions() {
        try {
            // Request 213 is one of the types that prepareForRequest does not treat as a completed
            // login; any failure is printed and the previous institutions value stays.
            RemoteModelRequest request = new RemoteModelRequest(213);
            ServerResponse response = this.sendRequest(request);
            this.institutions = parseInstitutions(response);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public final boolean openSession() {
        // The saved PIN record is loaded first, as the request headers need its salt; without a
        // record the device is not activated and there is no session to verify.
        if (!this.restoreKeys()) {
            return false;
        }

        try {
            // Request 101 only checks that the stored keys are accepted; its response content is
            // not used.
            RemoteModelRequest request = new RemoteModelRequest(101);
            this.sendRequest(request);
            return true;
        } catch (ServiceException e) {
            // Code 1 comes from a 603 response or an unauthenticated reply in checkResponseCode,
            // and means the session could not be verified; any other code still propagates.
            if (e.code != 1) {
                throw e;
            } else {
                return false;
            }
        }
    }

    public final boolean restoreKeys() {
        byte[] record;
        if ((record = this.cache.readPrimaryRecord()) != null) {
            // Clearing first keeps values from an earlier record from mixing with the loaded one.
            this.secureStore.clearSecurityData();
            this.secureStore.loadSecurityData(record);
            return true;
        } else {
            return false;
        }
    }

    public final boolean isUpdatePending() {
        return this.cache.isSyncMarkerZero();
    }

    public final boolean unlockClient() {
        // Returns true only when the server marks this client for unlock; otherwise the response's
        // institution list replaces institutions, which is null when that key is absent.
        boolean unlocked = false;

        try {
            RemoteModelRequest request = new RemoteModelRequest(210);
            ServerResponse response = this.sendRequest(request);
            Boolean isClientMarker = (Boolean)response.get("isClientMarkedForUnlock");
            if (isClientMarker != null && isClientMarker.booleanValue()) {
                // The unlock is persisted at once, as the next start reads the security state from
                // the primary record.
                this.secureStore.unlock();
                this.saveSecureState();
                unlocked = true;
            } else {
                this.institutions = parseInstitutions(response);
            }
        } catch (NotFoundException e) {
            // A NotFoundException leaves the client locked and returns false.
            this.listener.stop();
        }

        return unlocked;
    }

    public final boolean hasCachedAccounts() {
        return this.cache.isFlagCleared();
    }

    public final ModuleConfig getModuleConfig() {
        return this.cache.getMergedModuleConfig();
    }

    private ModuleConfig findModuleConfig(long institutionId) {
        return this.cache.findModuleConfig(institutionId);
    }

    public final ModuleConfig getCurrentModuleConfig() {
        ModuleConfig moduleConfig = null;

        // Any exception, including a null currentInstitution, results in null rather than an
        // error.
        try {
            moduleConfig = this.findModuleConfig(this.currentInstitution.financialInstitutionId);
        } catch (Exception e) {
            moduleConfig = null;
        }

        return moduleConfig;
    }

    public final int getUpdateMode() {
        return this.cache.getUpdateMode();
    }

    public final void setUpdateMode(int updateMode) {
        this.cache.setUpdateMode(updateMode);
    }

    public final void setSmsListeningPort(int smsListeningPort) {
        this.smsPort = smsListeningPort;
    }

    /**
     * Returns 1 when all account details arrived, 2 when at least one account's detail retrieval
     * failed, and 0 when the request got a NotFoundException; a ServiceException is rethrown after
     * stopping the listener.
     */
    public final int syncInstitutions(boolean fullSync) {
        RemoteModelRequest request = null;

        try {
            // Type 211 is the full sync and 209 the partial one; the response is processed the
            // same way for both.
            if (fullSync) {
                request = new RemoteModelRequest(211);
            } else {
                request = new RemoteModelRequest(209);
            }

            // The server is only asked for logos or module configs when the store reports they are
            // needed, keeping the response small otherwise.
            if (this.cache.needsLogos()) {
                request.putParameter("needLogos", new Boolean(true));
            }

            if (this.cache.hasMissingModuleConfigs()) {
                request.putParameter("needModuleConfigList", new Boolean(true));
            }

            this.listener.start();
            ServerResponse response = this.sendRequest(request);
            // Institutions go first so account-id lists of dropped institutions are removed before
            // accounts are merged; accounts go before payees and bills, and each step prunes
            // pending entries against the lists just set.
            this.applyInstitutionResponse(response);
            this.applyAccountResponse(response);
            this.applyBillPayPayees(response);
            this.applyBills(response);
            // The cache version from the response is saved only after every part was applied, so
            // an exception midway leaves the old version in place.
            this.cache.setCacheVersion((Long)response.get("cacheVersion"));
            this.listener.finish();
            return !this.hasFailedAccounts() ? 1 : 2;
        } catch (NotFoundException e) {
            // The sync is marked incomplete in shared app state so other screens can tell the data
            // is stale.
            this.listener.stop();
            AppState.syncComplete = false;
            return 0;
        } catch (ServiceException e) {
            this.listener.stop();
            throw e;
        }
    }

    private boolean hasFailedAccounts() {
        boolean retrievalFailed = false;
        // Uses the in-memory accounts without refreshing; an empty list gives false.
        MidletAccount[] allAccounts = this.getAccounts(false);

        for(int i = 0; i < allAccounts.length; ++i) {
            if (allAccounts[i].detailRetrievalFailed) {
                retrievalFailed = true;
            }
        }

        return retrievalFailed;
    }

    public final void clearCaches() {
        // Nulling the arrays forces the next getters to reload from the store; the offer and
        // reward tables empty so both are fetched again.
        this.accounts = null;
        this.billPayPayees = null;
        this.presentedBills = null;
        this.offersCache.clear();
        this.rewardsCache.clear();
    }

    private void refreshAccounts() {
        // Request 200 returns institutions and accounts only; institutions are applied first for
        // the same reason as in syncInstitutions.
        RemoteModelRequest request = new RemoteModelRequest(200);
        ServerResponse response = this.sendRequest(request);
        this.applyInstitutionResponse(response);
        this.applyAccountResponse(response);
        this.cache.setCacheVersion((Long)response.get("cacheVersion"));
    }

    /**
     * A null list (no key in the response) leaves the stored list as is. When the count changes,
     * pending transactions and logos of dropped institutions are purged. The current institution
     * is then looked up again, and findInstitution throws if it was removed.
     */
    private void applyInstitutionResponse(ServerResponse response) {
        FinancialInstitution[] newList = parseInstitutions(response);
        if (newList != null) {
            // The id order list is updated before the new institutions are saved, which also drops
            // account-id lists of institutions that are gone.
            this.syncInstitutionIds(newList);
            // The old list is read before saveInstitutions overwrites it, so the count comparison
            // below compares previous and new lists.
            FinancialInstitution[] oldList = this.getStoredInstitutions();
            this.cache.saveInstitutions(newList);
            if (oldList != null && newList.length != oldList.length) {
                this.removeStaleInstitutionTransactions(newList);
                this.cache.purgeOrphanLogos();
            }

            if (this.currentInstitution != null) {
                // Re-resolves the current institution against the saved list so it points at the
                // fresh object, or throws if the institution was removed.
                this.selectInstitution(this.currentInstitution.financialInstitutionId);
            }
        }

    }

    /**
     * Keeps the stored display order: ids still present stay where they were, removed ones are
     * dropped with their account-id lists, and new ones are appended in server order; for example
     * cached [5, 7, 9] and updated {9, 5, 11} give [5, 9, 11].
     */
    private void syncInstitutionIds(FinancialInstitution[] updatedFIs) {
        long[] cachedIds = this.getCachedInstitutionIds();
        Vector idVector = new Vector();

        for(int i = 0; i < cachedIds.length; ++i) {
            idVector.addElement(new Long(cachedIds[i]));
        }

        for(int i = 0; i < cachedIds.length; ++i) {
            if (!containsInstitution(updatedFIs, cachedIds[i])) {
                // Vector.removeElement matches by Long.equals and removes the first equal element
                // only.
                idVector.removeElement(new Long(cachedIds[i]));
                this.cache.removeAccountIdList(cachedIds[i]);
            }
        }

        for(int i = 0; i < updatedFIs.length; ++i) {
            if (!containsId(cachedIds, updatedFIs[i].financialInstitutionId)) {
                idVector.addElement(new Long(updatedFIs[i].financialInstitutionId));
            }
        }

        long[] finalIds = new long[idVector.size()];

        for(int i = 0; i < idVector.size(); ++i) {
            finalIds[i] = ((Long)idVector.elementAt(i)).longValue();
        }

        this.cache.saveInstitutionIds(finalIds);
    }

    private static boolean containsInstitution(FinancialInstitution[] list, long targetId) {
        // A null list counts as containing nothing, so every cached id would then be removed.
        if (list != null) {
            for(int i = 0; i < list.length; ++i) {
                if (list[i].financialInstitutionId == targetId) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean containsId(long[] ids, long targetId) {
        for(int i = 0; i < ids.length; ++i) {
            if (ids[i] == targetId) {
                return true;
            }
        }

        return false;
    }

    private static FinancialInstitution[] parseInstitutions(ServerResponse response) {
        Vector list;
        // Null is returned when the response has no financialInstitutionList key, which callers
        // treat as "no change" rather than "no institutions".
        if ((list = (Vector)response.get("financialInstitutionList")) == null) {
            return null;
        } else {
            FinancialInstitution[] arr = new FinancialInstitution[list.size()];

            for(int i = 0; i < list.size(); ++i) {
                arr[i] = FinancialInstitution.fromHashtable((Hashtable)list.elementAt(i));
            }

            return arr;
        }
    }

    private void applyAccountResponse(ServerResponse response) {
        // The response timestamp is stored as the last update time whether or not an account list
        // came with it.
        Long lastUpdateTime = (Long)response.get("timestamp");
        this.cache.setLastUpdateTime(lastUpdateTime.longValue());
        Vector list;
        if ((list = (Vector)response.get("accountList")) != null) {
            MidletAccount[] arr = new MidletAccount[list.size()];

            for(int i = 0; i < list.size(); ++i) {
                arr[i] = MidletAccount.fromHashtable((Hashtable)list.elementAt(i));
            }

            // Merging against the stored accounts keeps the old data of accounts whose detail
            // retrieval failed this time.
            this.accounts = this.mergeAccounts(arr);

            for(int i = 0; i < this.accounts.length; ++i) {
                if (!this.accounts[i].detailRetrievalFailed) {
                    // Only accounts whose details arrived get the current time as their last
                    // successful retrieval; failed ones keep the time from their cached copy.
                    this.accounts[i].lastSuccessfulDetailRetrieval = (new Date()).getTime();
                }
            }

            this.cache.saveAccounts(this.accounts);
            // Runs after this.accounts is set, because the pruning looks accounts up through
            // getAccount.
            this.removeOrphanedTransactions(this.accounts);
        } else {
            // Without an account list the accounts are reloaded from the store; unlike
            // getAccounts, this path does not sort them.
            this.accounts = this.cache.loadAccounts(false);
        }

    }

    /**
     * Returns the server's accounts in server order, keeping each failed account's cached copy,
     * and brings every institution's account-id list in line with the server list before saving
     * those lists.
     */
    private MidletAccount[] mergeAccounts(MidletAccount[] accountList) {
        // The id lists are loaded first because getAccountIdList and allAccountIdLists below work
        // on the loaded lists, which saveAccountIdLists writes back at the end.
        this.cache.loadAccountIdLists();
        MidletAccount[] mergedAccounts = new MidletAccount[accountList.length];
        MidletAccount[] cachedAccounts = this.cache.loadAccounts(true);

        for(int i = 0; i < accountList.length; ++i) {
            MidletAccount account = accountList[i];
            boolean accountExists;
            // A failed account uses its cached copy, with the failed flag set, so the screen can
            // still show the last known balance.
            if (account.detailRetrievalFailed) {
                accountExists = false;

                for(int j = 0; j < cachedAccounts.length; ++j) {
                    MidletAccount cachedAccount = cachedAccounts[j];
                    if (account.accountId == cachedAccount.accountId) {
                        mergedAccounts[i] = cachedAccount;
                        mergedAccounts[i].detailRetrievalFailed = true;
                        accountExists = true;
                    }
                }

                if (!accountExists) {
                    // A failed account with no cached copy has no known balance, so its balance is
                    // cleared before it is kept.
                    account.balance = null;
                    mergedAccounts[i] = account;
                    Vector accountIds = this.cache.getAccountIdList(account.financialInstitutionId);
                    Long accountIdKey = new Long(account.accountId);
                    // The contains check keeps an id from being added twice when the server lists
                    // an account more than once.
                    if (!accountIds.contains(accountIdKey)) {
                        accountIds.addElement(accountIdKey);
                    }
                }
            } else {
                mergedAccounts[i] = account;
                accountExists = false;

                for(int j = 0; j < cachedAccounts.length; ++j) {
                    MidletAccount cachedAccount = cachedAccounts[j];
                    if (account.accountId == cachedAccount.accountId) {
                        accountExists = true;
                    }
                }

                if (!accountExists) {
                    Vector accountIds = this.cache.getAccountIdList(account.financialInstitutionId);
                    Long accountIdKey = new Long(account.accountId);
                    if (!accountIds.contains(accountIdKey)) {
                        accountIds.addElement(accountIdKey);
                    }
                }
            }
        }

        for(int i = 0; i < cachedAccounts.length; ++i) {
            MidletAccount cachedAccount = cachedAccounts[i];
            // Cached accounts the server no longer sends leave their institution's id list.
            if (!containsAccount(accountList, cachedAccount.accountId)) {
                Vector accountIds = this.cache.getAccountIdList(cachedAccount.financialInstitutionId);
                accountIds.removeElement(new Long(cachedAccount.accountId));
            }
        }

        // A second pass over every id list removes ids missing from the server list, which also
        // covers lists whose accounts were never in the cache.
        Enumeration e = this.cache.allAccountIdLists();

        while(e.hasMoreElements()) {
            Vector ids = (Vector)e.nextElement();

            // walk backwards so removals do not skip the following element
            for(int i = ids.size() - 1; i >= 0; --i) {
                Long accountId = (Long)ids.elementAt(i);
                if (!containsAccount(accountList, accountId.longValue())) {
                    ids.removeElementAt(i);
                }
            }
        }

        this.cache.saveAccountIdLists();
        return mergedAccounts;
    }

    private static boolean containsAccount(MidletAccount[] list, long targetId) {
        for(int i = 0; i < list.length; ++i) {
            if (list[i].accountId == targetId) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null payee list leaves the in-memory and stored payees as they were; a new list replaces
     * both, unsorted, before pending payments to vanished payees are dropped.
     */
    private void applyBillPayPayees(ServerResponse response) {
        Vector list;
        if ((list = (Vector)response.get("billPayPayeeList")) != null) {
            MidletBillPayPayee[] arr = new MidletBillPayPayee[list.size()];

            for(int i = 0; i < list.size(); ++i) {
                arr[i] = MidletBillPayPayee.fromHashtable((Hashtable)list.elementAt(i));
            }

            this.billPayPayees = arr;
            this.cache.saveBillPayPayees(this.billPayPayees);
            this.removeOrphanedBillPayments();
        }

    }

    /**
     * Presented bills become the server's bills minus those already held as notices; for example
     * server bills 1, 2 and 3 with a stored notice 2 give presented bills 1 and 3.
     */
    private void applyBills(ServerResponse response) {
        Vector list;
        if ((list = (Vector)response.get("billList")) != null) {
            Bill[] bills = new Bill[list.size()];

            for(int i = 0; i < list.size(); ++i) {
                bills[i] = Bill.fromHashtable((Hashtable)list.elementAt(i));
            }

            Bill[] existingNotices = this.cache.getNotices();
            // The map is keyed by bill id so each server bill is checked with one lookup.
            Hashtable existingIds = new Hashtable();

            for(int i = 0; i < existingNotices.length; ++i) {
                existingIds.put(new Long(existingNotices[i].id), existingNotices[i]);
            }

            Vector newBills = new Vector();

            for(int i = 0; i < bills.length; ++i) {
                if (existingIds.get(new Long(bills[i].id)) == null) {
                    newBills.addElement(bills[i]);
                }
            }

            Bill[] newBillArray = new Bill[newBills.size()];

            for(int i = 0; i < newBills.size(); ++i) {
                newBillArray[i] = (Bill)newBills.elementAt(i);
            }

            // The in-memory list is replaced directly with the new array, without the copy that
            // getPresentedBills makes.
            this.presentedBills = newBillArray;
            this.cache.savePresentedBills(this.presentedBills);
        }

    }

    private void applyModuleConfigs(ServerResponse response) {
        Vector list;
        if ((list = (Vector)response.get("moduleConfigList")) != null) {
            ModuleConfig[] configs = new ModuleConfig[list.size()];

            for(int i = 0; i < configs.length; ++i) {
                configs[i] = ModuleConfig.fromHashtable((Hashtable)list.elementAt(i));
            }

            // An empty list does nothing, so neither the store nor the event is touched.
            if (configs.length > 0) {
                this.cache.saveModuleConfigs(configs);
                this.notifier.handleEvent(9007);
            }
        }

    }

    /**
     * Drops each pending transfer or bill payment whose institution id is not in the given list.
     */
    private void removeStaleInstitutionTransactions(FinancialInstitution[] fiList) {
        TimedEntry[] cachedTransactions = this.getPendingTransactions();
        boolean transactionStillExists = false;

        for(int i = 0; i < cachedTransactions.length; ++i) {
            for(int j = 0; j < fiList.length; ++j) {
                if (cachedTransactions[i].financialInstitutionId == fiList[j].financialInstitutionId) {
                    transactionStillExists = true;
                }
            }

            if (!transactionStillExists) {
                this.cache.removePendingTransaction(cachedTransactions[i]);
            }

            // The flag is reset so each pending entry is judged on its own.
            transactionStillExists = false;
        }

    }

    /**
     * Drops each pending transfer whose source or destination account is no longer found by
     * getAccount; bill payments are not touched here.
     */
    private void removeOrphanedTransactions(MidletAccount[] accountList) {
        TimedEntry[] cachedTransactions = this.getPendingTransactions();
        boolean transactionStillExists = true;

        for(int i = 0; i < cachedTransactions.length; ++i) {
            for(int j = 0; j < accountList.length; ++j) {
                if (cachedTransactions[i] instanceof Transfer && (this.getAccount(((Transfer)cachedTransactions[i]).fromAccountId) == null || this.getAccount(((Transfer)cachedTransactions[i]).toAccountId) == null)) {
                    transactionStillExists = false;
                }
            }

            if (!transactionStillExists) {
                this.cache.removePendingTransaction(cachedTransactions[i]);
            }

            transactionStillExists = true;
        }

    }

    /**
     * Drops each pending bill payment whose billerId matches no current payee.
     */
    private void removeOrphanedBillPayments() {
        TimedEntry[] cachedTransactions = this.getPendingTransactions();
        boolean transactionStillExists = true;

        for(int i = 0; i < cachedTransactions.length; ++i) {
            if (cachedTransactions[i] instanceof MidletBillPayment && this.getBillPayPayee(((MidletBillPayment)cachedTransactions[i]).billerId) == null) {
                transactionStillExists = false;
            }

            if (!transactionStillExists) {
                this.cache.removePendingTransaction(cachedTransactions[i]);
            }

            transactionStillExists = true;
        }

    }

    public final FinancialInstitution getCurrentInstitution() {
        return this.currentInstitution;
    }

    public final void setCurrentInstitution(FinancialInstitution inst) {
        this.currentInstitution = inst;
    }

    public final void selectInstitution(long financialInstitutionId) {
        // If the id is unknown, findInstitution throws before the assignment, so
        // currentInstitution keeps its old value.
        this.currentInstitution = this.findInstitution(financialInstitutionId);
    }

    public final FinancialInstitution[] getStoredInstitutions() {
        return this.cache.getInstitutions();
    }

    public final void selectInstitutionByName(String financialInstitutionName) {
        // Throws IllegalArgumentException when no stored institution has that exact name, leaving
        // currentInstitution unchanged.
        this.currentInstitution = this.findInstitutionByName(financialInstitutionName);
    }

    /**
     * Searches the stored institutions, not the institutions field, and throws instead of
     * returning null for an unknown id.
     */
    public final FinancialInstitution findInstitution(long financialInstitutionId) {
        FinancialInstitution[] institutions = this.getStoredInstitutions();

        for(int i = 0; i < institutions.length; ++i) {
            if (institutions[i].financialInstitutionId == financialInstitutionId) {
                return institutions[i];
            }
        }

        throw new IllegalArgumentException("Invalid financialInstitutionId!");
    }

    private FinancialInstitution findInstitutionByName(String financialInstitutionName) {
        FinancialInstitution[] institutions = this.getStoredInstitutions();

        for(int i = 0; i < institutions.length; ++i) {
            if (institutions[i].name.equals(financialInstitutionName)) {
                return institutions[i];
            }
        }

        throw new IllegalArgumentException("Invalid financialInstitutionName!");
    }

    /**
     * With refresh true it first asks the server; a NotFoundException stops the listener and falls
     * back to the cached accounts, while other exceptions propagate.
     */
    public final MidletAccount[] getAccounts(boolean refresh) {
        if (refresh) {
            try {
                this.refreshAccounts();
            } catch (NotFoundException e) {
                this.listener.stop();
            }
        }

        // Only the reload from the store sorts; accounts set by applyAccountResponse keep the
        // server's order.
        if (this.accounts == null) {
            this.accounts = this.cache.loadAccounts(true);
            this.accounts = MidletAccount.sortAccounts(this.accounts);
        }

        return this.accounts;
    }

    public final MidletAccount[] getAccountsForInstitution(long financialInstitutionId, boolean refresh) {
        // Filters in the order of getAccounts; refresh is passed through, so true triggers a
        // network call.
        MidletAccount[] allAccounts = this.getAccounts(refresh);
        Vector list = new Vector();

        for(int i = 0; i < allAccounts.length; ++i) {
            if (allAccounts[i].financialInstitutionId == financialInstitutionId) {
                list.addElement(allAccounts[i]);
            }
        }

        MidletAccount[] accounts = new MidletAccount[list.size()];
        list.copyInto(accounts);
        return accounts;
    }

    /**
     * Linear search over the in-memory accounts; returns null when no account matches.
     */
    public final MidletAccount getAccount(long accountId) {
        MidletAccount[] accounts = this.getAccounts(false);

        for(int i = 0; i < accounts.length; ++i) {
            MidletAccount account = accounts[i];
            if (account.accountId == accountId) {
                return account;
            }
        }

        return null;
    }

    public final MidletAccount getAccountByName(long financialInstitutionId, String accountName) {
        MidletAccount[] accounts = this.getAccounts(false);

        for(int i = 0; i < accounts.length; ++i) {
            MidletAccount account = accounts[i];
            // Both the institution id and the exact account name must match; the first such
            // account wins.
            if (account.financialInstitutionId == financialInstitutionId && account.accountName.equals(accountName)) {
                return account;
            }
        }

        return null;
    }

    /**
     * Sends request 223 and returns the history and flexible balance info that the institution's
     * module config enables; the returned version is latestSeen unchanged.
     */
    public final SyncResult getAccountHistory(long accountId, long latestSeen) {
        HistoryPage history = null;
        BalanceInfo flexInfo = null;
        MidletAccount account = this.getAccount(accountId);
        // The module config is looked up by the account's institution, so the account must already
        // be known to getAccount.
        ModuleConfig module = this.findModuleConfig(account.financialInstitutionId);
        RemoteModelRequest request = new RemoteModelRequest(223);
        request.putParameter("accountId", new Long(accountId));
        request.putParameter("historyIndex", new Long(latestSeen));
        ServerResponse response = this.sendRequest(request);
        Hashtable table = null;
        // History is parsed only when the module enables it; otherwise the result's history stays
        // null.
        if (module.accountHistoryOn) {
            table = (Hashtable)response.get("midletAccountHistory");
            history = HistoryPage.fromHashtable(table);
        }

        if (module.flexibleInfoOn) {
            table = (Hashtable)response.get("midletFlexibleInfo");
            if (table != null) {
                flexInfo = BalanceInfo.fromHashtable(table);
                // Flexible info without any labels is treated as absent so callers get null
                // instead of an empty block.
                if (flexInfo.attributes.labels.length == 0) {
                    flexInfo = null;
                }
            }
        }

        SyncResult syncResult = new SyncResult();
        syncResult.balance = flexInfo;
        syncResult.history = history;
        syncResult.version = latestSeen;
        return syncResult;
    }

    private Bill[] getPresentedBills() {
        if (this.presentedBills == null) {
            this.presentedBills = this.cache.getPresentedBills();
            // The loaded array goes through Bill.copyArray before it is kept in memory.
            this.presentedBills = Bill.copyArray(this.presentedBills);
        }

        return this.presentedBills;
    }

    /**
     * Keeps the order of the presented bills and returns an empty array when none match.
     */
    public final Bill[] getBillsForInstitution(long financialInstitutionId) {
        Bill[] bills = this.getPresentedBills();
        Vector list = new Vector();

        for(int i = 0; i < bills.length; ++i) {
            if (bills[i].financialInstitutionId == financialInstitutionId) {
                list.addElement(bills[i]);
            }
        }

        Bill[] matchingItems = new Bill[list.size()];
        list.copyInto(matchingItems);
        return matchingItems;
    }

    public final Bill getPresentedBill(long billId) {
        Bill[] presentedBills = this.getPresentedBills();

        for(int i = 0; i < presentedBills.length; ++i) {
            if (presentedBills[i].id == billId) {
                return presentedBills[i];
            }
        }

        // A NestedRuntimeException is thrown instead of returning null, so callers always get a
        // bill.
        throw new NestedRuntimeException("billId not found in presentedBills list. This should never happen.");
    }

    /**
     * Reads the stored notices on each call and returns null when the id is absent.
     */
    public final Bill findNotice(long billId) {
        Bill[] storedBills = this.cache.getNotices();

        for(int i = 0; i < storedBills.length; ++i) {
            Bill candidate = storedBills[i];
            if (candidate.id == billId) {
                return candidate;
            }
        }

        return null;
    }

    public final MidletBillPayment getBillPayTransaction(long billPayPendingTransactionId) {
        MidletBillPayment[] payments = this.getPendingBillPayments();

        for(int i = 0; i < payments.length; ++i) {
            if (payments[i].clientTransactionId == billPayPendingTransactionId) {
                return payments[i];
            }
        }

        // Unknown ids throw IllegalArgumentException rather than returning null.
        throw new IllegalArgumentException("Invalid bill payment transaction id.");
    }

    private MidletBillPayPayee[] getBillPayPayeesFor(long financialInstitutionId) {
        MidletBillPayPayee[] allPayees = this.getBillPayPayees();
        Vector list = new Vector();

        for(int i = 0; i < allPayees.length; ++i) {
            if (allPayees[i].financialInstitutionId == financialInstitutionId) {
                list.addElement(allPayees[i]);
            }
        }

        MidletBillPayPayee[] payees = new MidletBillPayPayee[list.size()];
        list.copyInto(payees);
        return payees;
    }

    public final String[] getBillPayPayeeNames(long financialInstitutionId) {
        // Names come from the payees' nicknames, in the sorted payee order.
        MidletBillPayPayee[] payees = this.getBillPayPayeesFor(financialInstitutionId);
        String[] payeeNames = new String[payees.length];

        for(int i = 0; i < payees.length; ++i) {
            payeeNames[i] = payees[i].nickname;
        }

        return payeeNames;
    }

    private MidletBillPayPayee[] getBillPayPayees() {
        // Loaded and sorted only when the in-memory list is null; applyBillPayPayees sets the list
        // without sorting.
        if (this.billPayPayees == null) {
            this.billPayPayees = this.cache.loadBillPayPayees();
            this.billPayPayees = MidletBillPayPayee.sortPayees(this.billPayPayees);
        }

        return this.billPayPayees;
    }

    public final MidletBillPayPayee getBillPayPayee(long payeeId) {
        MidletBillPayPayee[] payees = this.getBillPayPayees();

        for(int i = 0; i < payees.length; ++i) {
            MidletBillPayPayee payee = payees[i];
            if (payee.payeeId == payeeId) {
                return payee;
            }
        }

        return null;
    }

    public final MidletBillPayPayee getBillPayPayeeByName(long financialInstitutionId, String billPayPayeeName) {
        MidletBillPayPayee[] payees = this.getBillPayPayees();

        for(int i = 0; i < payees.length; ++i) {
            MidletBillPayPayee payee = payees[i];
            // The payee must belong to the given institution and its nickname must match exactly.
            if (payee.financialInstitutionId == financialInstitutionId && payee.nickname.equals(billPayPayeeName)) {
                return payee;
            }
        }

        return null;
    }

    public final TransactionDetail[] getTransactionRecords() {
        return this.cache.getRecentEntries();
    }

    /**
     * Sends a transfer or bill-payment request and always marks the result succeeded, because
     * sendRequest throws on any failure first.
     */
    private TransactionItem fetchTransactionHistory(RemoteModelRequest transferRequest) {
        ServerResponse response = this.sendRequest(transferRequest);
        Hashtable table = (Hashtable)response.get("transactionHistory");
        TransactionDetail transactionDetail = TransactionDetail.fromHashtable(table);
        TransactionItem transactionItem = new TransactionItem();
        transactionItem.succeeded = true;
        transactionItem.detail = transactionDetail;
        // Accounts are applied before the history entry is recorded and the cache version saved,
        // so the balances the server sent are stored with the transaction.
        this.applyAccountResponse(response);
        this.recordHistory(transactionDetail);
        this.cache.setCacheVersion((Long)response.get("cacheVersion"));
        return transactionItem;
    }

    /**
     * A new transfer gets a fresh sequence number. A retried one first drops its stored pending
     * copy. When the server is unreachable the transfer is saved as pending and the result is
     * returned as not succeeded. A server rejection saves only retried transfers, so a new one that
     * fails is not kept.
     */
    public final TransactionItem transferFunds(Transfer transfer) {
        TransactionItem result = new TransactionItem();
        result.succeeded = false;
        boolean isNewTransaction = transfer.hasNoClientTransactionId();
        if (isNewTransaction) {
            transfer.clientTransactionId = this.cache.nextClientTransactionId();
        } else {
            // A retried transfer's stored pending copy is removed before sending, so a successful
            // retry leaves no duplicate pending entry.
            this.cancelPendingTransaction(transfer.clientTransactionId);
        }

        try {
            // Cleared before the attempt; only a transfer saved as pending gets the flag set.
            transfer.receiptMessageNeeded = false;
            result = this.executeTransfer(transfer);
        } catch (NotFoundException e) {
            this.listener.stop();
            // An unreachable server stores the transfer as pending and returns the result with
            // succeeded false, since result was not replaced.
            transfer.receiptMessageNeeded = true;
            this.cache.savePendingTransfer(transfer);
        } catch (ServiceException e) {
            this.listener.stop();
            // A retried transfer that the server rejects is stored again, so it is not lost after
            // its earlier copy was removed.
            if (!isNewTransaction) {
                transfer.receiptMessageNeeded = true;
                this.cache.savePendingTransfer(transfer);
            }

            throw e;
        }

        return result;
    }

    private TransactionItem executeTransfer(Transfer transfer) {
        RemoteModelRequest request = new RemoteModelRequest(201);
        request.putParameter("transfer", transfer);
        return this.fetchTransactionHistory(request);
    }

    public final TransactionItem payBill(MidletBillPayment billPayment) {
        // Payments tied to a presented bill take the path that moves the bill between the
        // presented list and the notices.
        return !billPayment.hasBillId() ? this.executeBillPayment(billPayment) : this.payPresentedBill(billPayment);
    }

    private TransactionItem payPresentedBill(MidletBillPayment billPayment) {
        TransactionItem result = new TransactionItem();
        result.succeeded = false;
        boolean isNewBill = billPayment.hasNoClientTransactionId();
        Bill bill;
        // A new payment finds its bill among the presented bills, where getPresentedBill throws if
        // it is missing.
        if (isNewBill) {
            bill = this.getPresentedBill(billPayment.billId);
        } else {
            // This lookup must run before executeBillPayment, because confirmBillPayment there
            // removes the notice.
            bill = this.findNotice(billPayment.billId);
        }

        result = this.executeBillPayment(billPayment);
        // A retried payment's bill is back among the presented ones (confirmBillPayment), so both
        // take it out of that list.
        this.cache.removePresentedBill(bill.id);

        // When the payment did not go through, as with an unreachable server, the bill is kept as
        // a notice so it can be paid later.
        if (!result.succeeded) {
            this.cache.saveNotice(bill);
        }

        // The in-memory list is dropped so the next read picks up the removal from the store.
        this.presentedBills = null;
        return result;
    }

    /**
     * Works like transferFunds: a new payment gets a fresh client transaction id, a retried one
     * first clears its pending copy, and an unreachable server stores it as pending.
     */
    private TransactionItem executeBillPayment(MidletBillPayment billPayment) {
        TransactionItem result = new TransactionItem();
        result.succeeded = false;
        boolean isNewTransaction = billPayment.hasNoClientTransactionId();
        if (isNewTransaction) {
            billPayment.clientTransactionId = this.cache.nextClientTransactionId();
        } else {
            // For a retry, confirmBillPayment removes the pending entry and puts the bill's notice
            // back among the presented bills.
            this.confirmBillPayment(billPayment.clientTransactionId, billPayment.billId);
        }

        try {
            result = this.sendBillPayment(billPayment);
        } catch (NotFoundException e) {
            this.listener.stop();
            // Unlike transfers, no receipt flag is set before a bill payment is stored as pending.
            this.cache.savePendingBillPayment(billPayment);
        } catch (ServiceException e) {
            this.listener.stop();
            // A new payment that the server rejects is not stored; a retried one is, so it remains
            // available.
            if (!isNewTransaction) {
                this.cache.savePendingBillPayment(billPayment);
            }

            throw e;
        }

        return result;
    }

    private TransactionItem sendBillPayment(MidletBillPayment billPayment) {
        RemoteModelRequest request = new RemoteModelRequest(206);
        request.putParameter("billPayment", billPayment);
        return this.fetchTransactionHistory(request);
    }

    private Transfer[] getPendingTransfers() {
        return this.cache.getPendingTransfers();
    }

    private MidletBillPayment[] getPendingBillPayments() {
        return this.cache.getPendingBillPayments();
    }

    public final TimedEntry[] getPendingTransactions() {
        Transfer[] transfers = this.getPendingTransfers();
        MidletBillPayment[] billPayments = this.getPendingBillPayments();
        // Transfers and bill payments are concatenated and then ordered by client transaction id,
        // so the sort alone decides the final order.
        TimedEntry[] transactions = new TimedEntry[transfers.length + billPayments.length];
        System.arraycopy(transfers, 0, transactions, 0, transfers.length);
        System.arraycopy(billPayments, 0, transactions, transfers.length, billPayments.length);
        transactions = this.sortTransactions(transactions);
        return transactions;
    }

    private TimedEntry[] sortTransactions(TimedEntry[] transactions) {
        this.quickSort(transactions, 0, transactions.length - 1);
        return transactions;
    }

    /**
     * Sorts by client transaction id ascending in place, using the middle element as the pivot.
     * With hi0 equal to -1 (an empty array), nothing happens.
     */
    private void quickSort(TimedEntry[] transactions, int lo0, int hi0) {
        int lo = lo0;
        int hi = hi0;
        if (hi0 > lo0) {
            // Example with ids [3, 1, 2]: the pivot is 1, the first pass swaps positions 0 and 1
            // to give [1, 3, 2], the call on positions 1 to 2 uses pivot 3 and swaps to give [1,
            // 2, 3].
            TimedEntry mid = transactions[(lo0 + hi0) / 2];

            while(lo <= hi) {
                // The bounds lo < hi0 and hi > lo0 keep both scans inside the current range.
                while(lo < hi0 && transactions[lo].clientTransactionId < mid.clientTransactionId) {
                    ++lo;
                }

                while(hi > lo0 && transactions[hi].clientTransactionId > mid.clientTransactionId) {
                    --hi;
                }

                if (lo <= hi) {
                    TimedEntry temp = transactions[lo];
                    transactions[lo] = transactions[hi];
                    transactions[hi] = temp;
                    ++lo;
                    --hi;
                }
            }

            // Each side is sorted only when it holds at least two elements.
            if (lo0 < hi) {
                this.quickSort(transactions, lo0, hi);
            }

            if (lo < hi0) {
                this.quickSort(transactions, lo, hi0);
            }
        }

    }

    public final void cancelPendingTransaction(long pendingTransactionId) {
        // Only the pending transfers are searched; pending bill payments are removed by
        // confirmBillPayment.
        this.cache.removePendingTransfer(pendingTransactionId);
    }

    /**
     * A billId of 0 means no presented bill. A matching notice goes back to the end of the
     * presented bills and leaves the notices. The pending payment is removed in every case.
     */
    public final void confirmBillPayment(long billPayPendingTransactionId, long billId) {
        if (billId != 0L) {
            Bill[] notices = this.cache.getNotices();

            for(int i = 0; i < notices.length; ++i) {
                if (notices[i].id == billId) {
                    Bill[] oldBills = this.cache.getPresentedBills();
                    Bill[] newBills = new Bill[oldBills.length + 1];
                    System.arraycopy(oldBills, 0, newBills, 0, oldBills.length);
                    newBills[newBills.length - 1] = notices[i];
                    this.cache.savePresentedBills(newBills);
                    // The list is re-read from the store after saving, and Bill.copyArray then
                    // gives the in-memory list its own copy.
                    this.presentedBills = this.cache.getPresentedBills();
                    this.cache.removeNotice(billId);
                }
            }

            this.presentedBills = Bill.copyArray(this.presentedBills);
        }

        // Runs even when billId is 0 or no notice matched.
        this.cache.removePendingBillPayment(billPayPendingTransactionId);
    }

    private void recordHistory(TransactionDetail detail) {
        this.persistHistory(detail);
    }

    private void persistHistory(TransactionDetail detail) {
        // The event is fired before the entry is stored.
        this.notifier.handleEvent(9009);
        this.cache.addRecentEntry(detail);
    }

    public final void setTimeZone(int zone) {
        this.cache.setTimeZone(zone);
    }

    public final int getTimeZone() {
        return this.cache.getTimeZone();
    }

    public final boolean isDstEnabled() {
        return this.cache.getDstFlag();
    }

    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    public final Long getLastUpdateTime() {
        return this.cache.getLastUpdateTime();
    }

    public final AppImage getLogo(int id) {
        // Logos belong to an institution, so null is returned when none is selected.
        return this.currentInstitution == null ? null : this.findLogo(this.currentInstitution.financialInstitutionId, id);
    }

    public final AppImage findLogo(long institutionId, int id) {
        return this.cache.readLogoImage(institutionId, id);
    }

    public final AppImage getSplashScreen() {
        AppImage image = null;

        try {
            // The splash image is loaded from the application's resources, and a read failure
            // yields null.
            image = AppState.getApp().loadImage("splash.png");
        } catch (IOException e) {
            image = null;
        }

        return image;
    }

    public final String getInstitutionName() {
        if (this.currentInstitution != null) {
            return this.currentInstitution.name;
        } else {
            return null;
        }
    }

    public final String getSupportNumber() {
        if (this.currentInstitution != null) {
            // The support number is converted with toString, and null stays null.
            return this.currentInstitution.supportNumber != null ? this.currentInstitution.supportNumber.toString() : null;
        } else {
            return null;
        }
    }

    /**
     * Adds an IMEI and an MSISDN from device system properties to every request built by
     * addRequestHeaders, sending "NA" for each one the device does not expose.
     */
    private void addDeviceIdentifiers(RemoteModelRequest request) {
        String imei = null;
        Hashtable names = new Hashtable();
        names.put("IMEI", "IMEI");
        names.put("phone.imei", "phone.imei");
        names.put("nokia", "com.nokia.mid.imei");
        names.put("motorola", "IMEI");
        names.put("sony", "com.sonyericsson.imei");
        names.put("samsung", "IMEI");
        names.put("siemens", "com.siemens.IMEI");
        names.put("siemens2", "device.imei");
        // Hashtable keys come back in hash order, not insertion order, so the probing order is not
        // the order of the put calls.
        Enumeration e = names.keys();

        // stop at the first vendor property the device answers
        while(e.hasMoreElements() && (imei = System.getProperty((String)names.get(e.nextElement()))) == null) {
        }

        if (imei == null) {
            imei = "NA";
        }

        request.putParameter("imei", imei);
        String msisdn = this.getMsisdn();
        if (msisdn == null) {
            msisdn = "NA";
        }

        request.putParameter("msisdn", msisdn);
    }

    /**
     * Tries a few system property names and returns the first value found, cut to its last 10
     * characters; null when none is set.
     */
    public final String getMsisdn() {
        Hashtable names = new Hashtable();
        names.put("MSISDN", "MSISDN");
        names.put("phone.msisdn", "phone.msisdn");
        names.put("sony", "com.sonyericsson.msisdn");
        Enumeration e = names.keys();

        while(e.hasMoreElements()) {
            String name = (String)names.get(e.nextElement());
            String msisdn = System.getProperty(name);
            if (msisdn != null) {
                msisdn = trimMsisdn(msisdn);
                return msisdn;
            }
        }

        return null;
    }

    /**
     * Values longer than 10 characters keep only their last 10; for example a 13-character value
     * loses its first 3 characters, while shorter values pass unchanged.
     */
    private static String trimMsisdn(String msisdn) {
        if (msisdn != null && msisdn.length() > 10) {
            msisdn = msisdn.substring(msisdn.length() - 10);
        }

        return msisdn;
    }

    private String getSessionId() {
        if (this.sessionId == null) {
            this.sessionId = this.secureStore.getDeviceId();
        }

        return this.sessionId;
    }

    /**
     * Every caller relies on this throwing for any response it cannot accept, so a returned
     * response always has code 600, 601 or 602.
     */
    private ServerResponse sendRequest(RemoteModelRequest request) {
        this.addRequestHeaders(request);
        ServerResponse response = this.performRequest(request);
        // Status checks run before anything from the response is stored, so a rejected response
        // never writes logos or module configs.
        this.checkResponseCode(response);
        this.applyLogos(response);
        this.applyModuleConfigs(response);
        response.get("brewAppId");
        // The DST flag is only taken from responses to retryable requests.
        if (request.isRetryable()) {
            this.applyDstFlag(request, response);
        }

        if (response.responseCode == 600 || response.responseCode == 601 || response.responseCode == 602) {
            // Success codes update the update mode and, for most request types, mark the login
            // complete before the response is returned.
            this.prepareForRequest(request);
        }

        if (response.responseCode == 600) {
            return response;
        } else if (response.responseCode == 601 || response.responseCode == 602) {
            // 601 and 602 are successful responses that also carry a download address and notify
            // the client.
            this.handleDownloadRedirect(response);
            return response;
        } else {
            // Any other code goes to handleErrorResponse, which always throws, so its return value
            // is never used.
            return this.handleErrorResponse(response);
        }
    }

    private void handleDownloadRedirect(ServerResponse response) {
        this.downloadUrl = (String)response.get("downloadURL");
        this.notifier.handleEvent(9000);
    }

    /**
     * Maps 700 to code 104 with the server's message or 103 without one, 606 to 102, 607 to 101
     * after saving the download URL, and 701 to 105 after applying the data it carries; unknown
     * codes raise NestedRuntimeException.
     */
    private ServerResponse handleErrorResponse(ServerResponse response) {
        if (response.responseCode == 700) {
            if (response.get("errorMessage") != null) {
                throw new ServiceException(104, (String)response.get("errorMessage"));
            } else {
                throw new ServiceException(103);
            }
        } else if (response.responseCode == 606) {
            throw new ServiceException(102);
        } else if (response.responseCode == 607) {
            this.downloadUrl = (String)response.get("downloadURL");
            throw new ServiceException(101);
        } else if (response.responseCode == 701) {
            // A 701 response still carries fresh institution, payee, bill, account and module
            // data, which is applied before the exception is thrown.
            this.applyInstitutionResponse(response);
            this.applyBillPayPayees(response);
            this.applyBills(response);
            this.applyAccountResponse(response);
            this.applyModuleConfigs(response);
            throw new ServiceException(105);
        } else {
            throw new NestedRuntimeException("Received unrecognized responseCode from server.");
        }
    }

    /**
     * Runs only for success codes. Request types 100, 101, 210 and 213 do not mark the login as
     * complete, since they go out before a login or while locked.
     */
    private void prepareForRequest(RemoteModelRequest request) {
        if (this.isSmsListening()) {
            // Switches from update mode 2 to 3 after a successful response, so later requests no
            // longer carry the SMS listening port.
            this.setUpdateMode(3);
        }

        // 100 is activation, 101 the start check, 210 unlock and 213 the institution list, as built
        // elsewhere in this class.
        if (request.requestType != 100 && request.requestType != 101 && request.requestType != 210 && request.requestType != 213) {
            this.secureStore.completeLogin(true);
            this.saveSecureState();
        }

    }

    private void applyDstFlag(RemoteModelRequest request, ServerResponse response) {
        // Activation and unlock responses do not change the DST flag.
        if (request.requestType != 100 && request.requestType != 210) {
            boolean dstFlag = false;
            boolean cachedDstFlag = this.cache.getDstFlag();
            Long serverDst = (Long)response.get("dst");
            // Only a dst value of 1 means true; an absent or any other value sets false.
            if (serverDst != null && serverDst.longValue() == 1L) {
                dstFlag = true;
            }

            // The store is written only when the value changes.
            if (cachedDstFlag != dstFlag) {
                this.cache.setDstFlag(dstFlag);
            }
        }

    }

    private void applyLogos(ServerResponse response) {
        Vector list;
        // Logos arrive only when a response carries a logoList, for example after a sync asked for
        // them.
        if ((list = (Vector)response.get("logoList")) != null) {
            MidletLogo[] arr = new MidletLogo[list.size()];

            for(int i = 0; i < arr.length; ++i) {
                arr[i] = MidletLogo.fromHashtable((Hashtable)list.elementAt(i));
            }

            this.cache.saveLogos(arr);
        }

    }

    private ServerResponse performRequest(RemoteModelRequest request) {
        ServerResponse response = this.server.sendRequest(request);
        // Code 609 makes the transport send the same request once more, now carrying the salt; the
        // second response is returned whatever its code.
        if (response.responseCode == 609) {
            request.putParameter("salt", this.secureStore.getSalt());
            response = this.server.sendRequest(request);
        }

        return response;
    }

    /**
     * Adds the session id and client version to every request, the mobile client id and cache
     * version when the request type calls for them, and device identifiers at the end.
     */
    private void addRequestHeaders(RemoteModelRequest request) {
        request.putParameter("sessionId", this.getSessionId());
        request.putParameter("clientVersion", this.clientVersion);
        if (request.isNotCancelable()) {
            request.putParameter("mobileClientId", this.cache.getMobileClientId());
        }

        String operatorCode;
        // Operator code and build id are optional device properties and are only sent when set.
        if ((operatorCode = this.deviceProperties.getString("Firethorn-OperatorCode")) != null) {
            request.putParameter("operatorCode", operatorCode);
        }

        String buildId;
        if ((buildId = this.deviceProperties.getString("Firethorn-BuildId")) != null) {
            request.putParameter("buildId", buildId);
        }

        if (!request.isPendingStatus() && request.isNotCancelable()) {
            request.putParameter("cacheVersion", this.cache.getCacheVersion());
            // Each such request takes the next request id from the store, so ids advance even if
            // the request later fails.
            request.putParameter("requestId", new Long(this.cache.nextRequestId()));
        }

        // The listening port is sent only while update mode is 2.
        if (this.isSmsListening()) {
            request.putParameter("smsListeningPort", Integer.toString(this.smsPort));
        }

        this.addDeviceIdentifiers(request);
    }

    private boolean isSmsListening() {
        return this.getUpdateMode() == 2;
    }

    /**
     * Handles the codes that end the request before any data is applied: 604 wipes local data, 608
     * also resets the secure store, 605 locks the client, 603 marks the login failed, and any
     * other code must come with authenticated set to true.
     */
    private void checkResponseCode(ServerResponse response) {
        if (response.responseCode != 700 && response.responseCode != 606) {
            if (response.responseCode == 604) {
                // 604 wipes the local data without notifying the server and throws code 2.
                this.terminate(false);
                throw new ServiceException(2);
            } else if (response.responseCode == 608) {
                // 608 clears memory and the store and drops all key data, so the device must be
                // activated again; it throws code 5.
                this.clearCaches();
                this.cache.wipe();
                this.cache.resetFlag();
                this.secureStore.clearSecurityData();
                throw new ServiceException(5);
            } else if (response.responseCode == 605) {
                try {
                    // The lock is persisted in a finally block so it holds even if parsing the
                    // institution list throws; then code 9 is thrown.
                    this.institutions = parseInstitutions(response);
                    this.secureStore.lock();
                } finally {
                    this.saveSecureState();
                }

                throw new ServiceException(9);
            } else if (response.responseCode == 603) {
                try {
                    // A rejected login is recorded and saved before code 1 is thrown.
                    this.secureStore.completeLogin(false);
                } finally {
                    this.saveSecureState();
                }

                throw new ServiceException(1);
            } else {
                Boolean wasAuthenticated = (Boolean)response.get("authenticated");
                if (!wasAuthenticated) {
                    throw new ServiceException(1);
                }
            }
        } else {
            // 700 and 606 go straight to handleErrorResponse, which always throws.
            this.handleErrorResponse(response);
        }
    }

    private void saveSecureState() {
        // Writes the current key and PIN state as the primary record that restoreKeys reads back
        // on the next start.
        this.cache.writePrimaryRecord(this.secureStore.buildSecurityData());
    }

    public final Vector getAccountIdList(long financialInstitutionId) {
        return this.cache.getAccountIdList(financialInstitutionId);
    }

    public final void setAccountIdList(long financialInstitutionId, Vector accountIdList) {
        this.cache.putAccountIdList(financialInstitutionId, accountIdList);
    }

    /**
     * Returns accounts in the stored id order, first building and saving a list from the current
     * accounts if none is stored; an id without a matching account gives a null element.
     */
    public final MidletAccount[] getAccountsByIds(long financialInstitutionId) {
        Vector accountIdList = this.getAccountIdList(financialInstitutionId);
        if (accountIdList == null) {
            accountIdList = this.buildAccountIdList(financialInstitutionId);
            this.cache.putAccountIdList(financialInstitutionId, accountIdList);
        }

        MidletAccount[] accounts = new MidletAccount[accountIdList.size()];

        for(int i = 0; i < accountIdList.size(); ++i) {
            accounts[i] = this.getAccount(((Long)accountIdList.elementAt(i)).longValue());
        }

        return accounts;
    }

    public final long[] getCachedInstitutionIds() {
        long[] ids;
        if ((ids = this.cache.getInstitutionIds()) == null) {
            // An empty array stands in for no stored ids, so callers never get null.
            ids = new long[0];
        }

        return ids;
    }

    /**
     * Keeps the stored id order; an id missing from the stored institutions makes findInstitution
     * throw.
     */
    public final FinancialInstitution[] getInstitutionsList() {
        long[] ids = this.getCachedInstitutionIds();
        FinancialInstitution[] institutions = new FinancialInstitution[ids.length];

        for(int i = 0; i < ids.length; ++i) {
            institutions[i] = this.findInstitution(ids[i]);
        }

        return institutions;
    }

    public final void setInstitutionIds(long[] idList) {
        this.cache.saveInstitutionIds(idList);
    }

    private Vector buildAccountIdList(long financialInstitutionId) {
        // The list follows the order of getAccounts for that institution.
        MidletAccount[] accounts = this.getAccountsForInstitution(financialInstitutionId, false);
        Vector accountIdList = new Vector(accounts.length);

        for(int i = 0; i < accounts.length; ++i) {
            accountIdList.addElement(new Long(accounts[i].accountId));
        }

        return accountIdList;
    }

    /**
     * Parses a bundled resource whose first line is a count and whose later lines are "key,name";
     * for example "2", "A,Alpha", "B,Beta" yields two details with keys A and B; any failure is
     * printed and the array is returned as far as it was filled, or null.
     */
    public final ContentProviderDetail[] loadFeaturedProviders() {
        InputStream in = this.getClass().getResourceAsStream("/featured_providers.txt");
        StringBuffer text = new StringBuffer();
        int size = 0;
        boolean firstLine = true;

        int c;
        ContentProviderDetail[] details = null;

        try {
            while((c = in.read()) != -1) {
                // A backslash followed by 'n' adds a newline inside the text; a backslash followed
                // by any other character drops both.
                if (c == '\\') {
                    int next = in.read();
                    if (next == 'n') {
                        text.append('\n');
                    }
                } else if (c != '\r') {
                    if (c == '\n') {
                        String line;
                        if (firstLine) {
                            firstLine = false;
                            // The count line sizes the array, so more data lines than the count
                            // would overflow it.
                            int count = Integer.parseInt(text.toString());
                            details = new ContentProviderDetail[count];
                        } else {
                            line = text.toString();
                            // The key ends at the first comma, so a name may itself contain
                            // commas.
                            String newKey = line.substring(0, line.indexOf(","));
                            String newName = line.substring(line.indexOf(",") + 1);
                            details[size] = new ContentProviderDetail(-1L, newKey, newName, -1, null);
                            ++size;
                        }

                        text = new StringBuffer();
                    } else {
                        text.append((char)c);
                    }
                }
            }

            // A final line without a trailing newline is still added.
            if (text.length() > 0) {
                String line = text.toString();
                String newKey = line.substring(0, line.indexOf(","));
                String newName = line.substring(line.indexOf(",") + 1);
                details[size] = new ContentProviderDetail(-1L, newKey, newName, -1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }

        return details;
    }

    /**
     * Calls the transport directly instead of sendRequest, so no status checks, logos, module
     * configs or DST flag are applied; a failed response goes to handleErrorResponse, which
     * throws.
     */
    public final ContentProviderInfoList getContentProviders() {
        RemoteModelRequest request = new RemoteModelRequest(222);
        this.addRequestHeaders(request);
        ServerResponse response = this.performRequest(request);
        if (!response.isSuccess()) {
            this.handleErrorResponse(response);
        }

        Hashtable table = (Hashtable)response.get("midletContentProviderInfoList");
        ContentProviderInfoList result = null;
        if (table != null) {
            result = ContentProviderInfoList.fromHashtable(table);
        }

        return result;
    }

    /**
     * Like getContentProviders, this bypasses sendRequest; the only extra step is taking a
     * download URL from the response when one is given.
     */
    public final MidletContentProviderDetail getContentProviderDetail(String financialInstitutionId) {
        RemoteModelRequest request = new RemoteModelRequest(217);
        request.putParameter("financialInstitutionId", financialInstitutionId);
        this.addRequestHeaders(request);
        ServerResponse response = this.performRequest(request);
        if (!response.isSuccess()) {
            this.handleErrorResponse(response);
        }

        this.updateDownloadUrl(response);
        Hashtable table = (Hashtable)response.get("contentProviderDetail");
        return MidletContentProviderDetail.fromHashtable(table);
    }

    public final boolean isOtaEnabled() {
        String ota = this.deviceProperties.getString("Firethorn-OTA");
        // Only the exact string "true" enables OTA.
        return ota != null && ota.equals("true");
    }

    private void updateDownloadUrl(ServerResponse response) {
        String url;
        if ((url = (String)response.get("downloadURL")) != null) {
            this.downloadUrl = url;
        }

    }

    /**
     * Keeps the institution's accounts whose bill-pay funding state is 1 or 2, in account order.
     */
    public final Vector getActiveAccounts(long financialInstitutionId) {
        MidletAccount[] activeAccounts = this.getAccountsForInstitution(financialInstitutionId, false);
        Vector accountList = new Vector();
        int recordCount = activeAccounts.length;

        for(int i = 0; i < recordCount; ++i) {
            if (activeAccounts[i].billPayFundingState == 1 || activeAccounts[i].billPayFundingState == 2) {
                accountList.addElement(activeAccounts[i]);
            }
        }

        return accountList;
    }

    /**
     * Returns the first account of the institution with bill-pay funding state 2, or null.
     */
    public final MidletAccount getPrimaryAccount(long financialInstitutionId) {
        MidletAccount[] activeAccounts = this.getAccountsForInstitution(financialInstitutionId, false);
        int recordCount = activeAccounts.length;

        for(int i = 0; i < recordCount; ++i) {
            if (activeAccounts[i].billPayFundingState == 2) {
                return activeAccounts[i];
            }
        }

        return null;
    }

    public final long getCurrentInstitutionId() {
        return this.currentInstitution != null ? this.currentInstitution.financialInstitutionId : 0L;
    }

    /**
     * A model selects its own institution, throwing if unknown; without a model, a missing current
     * institution is an error only when required is true.
     */
    public final void selectInstitutionFrom(BaseModel model, boolean required) {
        if (model != null) {
            this.selectInstitution(model.financialInstitutionId);
        } else if (this.currentInstitution == null && required) {
            throw new IllegalStateException("There is no current FI.");
        }

    }

    public final int getCredentialCount() {
        return this.secureStore.getFailedAttempts();
    }

    public final int getCredentialLimit() {
        return this.secureStore.getTotalAttempts();
    }

    /**
     * Fetches rewards with request 220 on a cache miss and turns each hashtable element into a
     * MidletReward in place; for example calls for institution 5, then 7, then 5 make three
     * requests, since only the last institution is kept.
     */
    public final Vector getRewards(long financialInstitutionId) {
        Long instId = new Long(financialInstitutionId);
        Vector rewards = (Vector)this.rewardsCache.get(instId);
        if (rewards == null) {
            RemoteModelRequest request = new RemoteModelRequest(220);
            request.putParameter("financialInstitutionId", new Long(financialInstitutionId));
            ServerResponse response = this.sendRequest(request);
            rewards = (Vector)response.get("midletRewardList");
            int size = rewards.size();

            for(int i = 0; i < size; ++i) {
                rewards.setElementAt(MidletReward.fromHashtable((Hashtable)rewards.elementAt(i)), i);
            }

            // Clearing before putting keeps at most one institution's rewards in memory.
            this.rewardsCache.clear();
            this.rewardsCache.put(instId, rewards);
        }

        return rewards;
    }

    /**
     * Same scheme as getRewards, using request 218 and MidletOffer, with the result kept in
     * offersCache.
     */
    public final Vector getOffers(long financialInstitutionId) {
        Long instId = new Long(financialInstitutionId);
        Vector offers = (Vector)this.offersCache.get(instId);
        if (offers == null) {
            RemoteModelRequest request = new RemoteModelRequest(218);
            request.putParameter("financialInstitutionId", instId);
            ServerResponse response = this.sendRequest(request);
            offers = (Vector)response.get("midletOfferList");
            int size = offers.size();

            for(int i = 0; i < size; ++i) {
                offers.setElementAt(MidletOffer.fromHashtable((Hashtable)offers.elementAt(i)), i);
            }

            this.offersCache.clear();
            this.offersCache.put(instId, offers);
        }

        return offers;
    }

    public final void countOfferView(long offerId) {
        // Counts are kept in the store until flushViewedOffers sends them.
        this.cache.incrementCount(offerId);
    }

    /**
     * Sends the stored view counts with request 219 only when there are any.
     */
    public final void flushViewedOffers() {
        Hashtable viewedOffers = this.cache.getCounts();
        if (!viewedOffers.isEmpty()) {
            RemoteModelRequest request = new RemoteModelRequest(219);
            request.putParameter("viewedOfferDetails", viewedOffers);

            try {
                this.sendRequest(request);
                // Counts are cleared only after a successful send; on NotFoundException they stay
                // for the next flush, and other exceptions propagate with the counts kept.
                this.cache.clearCounts();
            } catch (NotFoundException e) {
            }
        }

    }
}
