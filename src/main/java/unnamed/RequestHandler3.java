package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the bill payment requests and processes the commands submitted from
 * them. Entered values are kept in the navigation context between steps.
 */
public final class RequestHandler3 {

    /**
     * Owner of the commands created here.
     */
    private Restorable context;

    /**
     * Context key of the saved state when paying a presented bill.
     */
    public static final Integer KEY_ITEM_STATE = new Integer(5011);

    /**
     * Context key of the saved state when paying a selected payee.
     */
    public static final Integer KEY_LIST_STATE = new Integer(1016);

    private BankingClient session;

    public RequestHandler3(BankingClient session, Restorable context) {
        this.context = context;
        this.session = session;
    }

    /**
     * Select the institution if none is current and list its presented bills.
     * A pay payee command is added when the module configuration allows it.
     */
    private Request loadSession(NavigationState ctx2) {
        // If no institution is current, one is selected with the context's timeout, which must
        // then be non-null.
        final BankingClient session = this.session;
        Request request;
        if (session.getCurrentInstitution() == null) {
            session.selectInstitution(ctx2.timeout.longValue());
        }
        ModuleConfig config = session.getCurrentModuleConfig();
        if (!config.payBillOn) {
            // With bill pay off, request 1016 is returned instead of the bill list.
            request = Request.createById(1016);
        } else {

            Bill[] presented = session.getBillsForInstitution(session.getCurrentInstitutionId());
            Command payPayee = null;
            if (config.payBillPayPayeeOn) {
                // Null when paying payees is disabled, and args still carries that null.
                payPayee = new Command(1016, context, Messages.get(49), 1, false);
            }
            request = Request.createOptional(7113, true);
            request.args = new Object[] { presented, payPayee };
        }
        return request;
    }

    /**
     * Build the pay payee form with the payee names, the amount and the
     * funding accounts.
     *
     * @param candidate if not null, an existing payment used to fill in the
     *        form the first time.
     */
    private Request prepareSelection(MidletBillPayment candidate, NavigationState ctx2) {
        final BankingClient session = this.session;
        Hashtable params = ctx2.currentContext();

        /**
         * The first time, the defaults come from the candidate or the primary
         * account and are stored in the context; later they are read back.
         */
        String payeeNickname = null, fromAccountName = null, amount = null;
        Object[] userState;
        Vector removeAccts = collectNames();
        // The state array layout is candidate, from account, payee nickname, amount, then a
        // Boolean; validateCreate and submitCreate index it the same way.
        if (params.get(KEY_LIST_STATE) == null) {

            if (candidate != null) {
                // A default funding account is only looked up when funding accounts are enabled
                // and at least one is active.
                if (removeAccts != null && !removeAccts.isEmpty()) {
                    MidletAccount ar = session.getAccount(candidate.fromAccountId);
                    if (ar != null) {
                        fromAccountName = ar.accountName;
                    }
                }
                MidletBillPayPayee payee = session.getBillPayPayee(candidate.billerId);
                if (payee != null) {
                    payeeNickname = payee.nickname;
                }
                amount = MoneyUtil.formatAmount(candidate.amount);
            } else {
                // Default to the primary account
                if (removeAccts != null && !removeAccts.isEmpty()) {
                    // Requires a current institution; loadSession normally selects one first.
                    MidletAccount priAcct = session.getPrimaryAccount(session.getCurrentInstitution().financialInstitutionId);
                    if (priAcct != null) {
                        fromAccountName = priAcct.accountName;
                    }
                }
            }
            userState = new Object[] { candidate, fromAccountName, payeeNickname, amount, new Boolean(false) };
            params.put(KEY_LIST_STATE, userState);
        } else {
            userState = (Object[]) params.get(KEY_LIST_STATE);
            // Retrieve from the historical state from a prior transition
            fromAccountName = (String) userState[1];
            payeeNickname = (String) userState[2];
            amount = (String) userState[3];
        }


        String[] names = session.getBillPayPayeeNames(session.getCurrentInstitutionId());
        // With no payees a message with only a cancel command is returned and the state stays
        // stored.
        if (names.length == 0) {
            return Request.createWithHandler(Messages.get(49), Messages.get(46), null, new Command(1094, context, Actions.CANCEL, 3, false));
        }
        Vector selection = new Vector();
        for (int i = 0; i < names.length; i++) {
            selection.addElement(names[i]);
        }
        Command command = new Command(1094, context, Actions.CONFIRM, 3, false);
        Command addAccount = new Command(5010, context, Messages.get(50), 2, true);
        Request request = Request.createOptional(7050, true);
        request.handler = command;
        request.args = new Object[] { selection, payeeNickname, amount, removeAccts, fromAccountName, addAccount };
        return request;
    }

    /**
     * Store the entered values and validate the amount. Shows a confirmation
     * when valid, otherwise the validation message.
     */
    private Request validateCreate(String input, String amount, String from, NavigationState state) {
        Hashtable params = state.currentContext();
        // Assumes prepareSelection already stored the state; entered values are saved before
        // validation so an invalid amount is shown again on return.
        Object[] userState = (Object[]) params.get(KEY_LIST_STATE);
        userState[1] = from;
        userState[2] = input;
        userState[3] = amount;
        String message = Validator.validateAmount(amount);
        // The validator reports success with the literal text "no errors".
        if ("no errors".equals(message)) {
            // Summary
            Command command = new Command(1094, context, Actions.CONFIRM, 3, false);
            return Request.createCommandGroup(context, 213, 225, 1109, null, command, amount, from, input);
        } else {
            return Request.createInput(message, 1094, true, false, false, Messages.get(285));
        }
    }

    /**
     * Submit the payment to the selected payee, updating the stored payment
     * when one was being edited.
     */
    private Request submitCreate(NavigationState presenter) {

        Hashtable ctx = presenter.currentContext();
        Object[] userState = (Object[]) ctx.get(KEY_LIST_STATE);
        String nickname = (String) userState[1];
        String payeeNickname = (String) userState[2];
        String amount = (String) userState[3];

        Long mementoId = null;
        MidletBillPayment memento = (MidletBillPayment) userState[0];
        if (memento != null) {
            // The payment's timestamp serves as the id of the stored payment to update.
            mementoId = new Long(memento.clientTransactionId);
        }

        // Lookup by nickname must find a payee, or payee.payeeId fails.
        MidletBillPayPayee payee = session.getBillPayPayeeByName(session.getCurrentInstitutionId(), payeeNickname);
        MidletBillPayment record = null;
        if (mementoId != null) {
            // The stored transaction must still exist for this id.
            record = session.getBillPayTransaction(mementoId.longValue());
            record.billerId = payee.payeeId;
            record.amount = MoneyUtil.parseAmount(amount);
        } else {
            Amount value = MoneyUtil.parseAmount(amount);
            record = new MidletBillPayment(session.getCurrentInstitutionId(), payee.payeeId, value);
        }
        resolveLink(record, nickname);

        // Computed before payBill, which may change the record.
        boolean recheck = !record.hasBillId();
        TransactionItem item = session.payBill(record);
        return buildResponse(item, recheck);
    }

    /**
     * Build the response to a submitted payment: its details on success,
     * otherwise a cancel or back request.
     */
    private Request buildResponse(TransactionItem item, boolean reconcile) {
        Command reset = new Command(-1, context, Actions.CANCEL, 5, false);
        Request request = null;
        TransactionDetail details = item.detail;
        final String label = Messages.get(40);

        // Only a selected item shows details; otherwise the current institution is cleared.
        if (item.succeeded) {

            String summary = item.getDescription();
            if (details.overrideMessage) {

                request = Request.createTitledPair(label, summary, null, reset, true);
            } else {

                request = Request.createIndexed(label, summary, reset, null, true);
                Object[] offset = request.args;
                String date = MoneyUtil.formatDateForZone(details.createdDate, session.getTimeZone(), session.isDstEnabled());
                String fromKey = details.fromAccountNickname;

                request.addPair(Actions.TO_NICKNAME, details.toAccountNickname);
                if (fromKey != null) {
                    request.addPair(Actions.FROM_NICKNAME, fromKey);
                }
                request.addPair(Labels.dateLabel, date);
                request.addPair(Messages.get(148), details.confirmationNumber);
                // Slot 2 of the indexed request's args is overwritten with the post message.
                offset[2] = details.postMessage;
            }
        } else {
            session.setCurrentInstitution(null);
            // A payment without a bill id cancels; one tied to a bill goes back instead.
            if (reconcile) {
                request = Request.createCancel();
            } else {
                request = Request.createBackCommand(reset);
            }
        }
        return request;
    }

    /**
     * Build the pay bill form for a presented bill, optionally filled in from
     * an existing payment.
     */
    private Request prepareUpdate(Bill item, MidletBillPayment transfer, NavigationState ctx2, boolean proxy) {
        final BankingClient session = this.session;
        Request request;
        // The flag is reused by later steps; validateUpdate clears it on a validation error.
        ctx2.flag = new Boolean(proxy);
        Command command = new Command(1094, context, Actions.CONFIRM, 3, false);
        Command addAccount = new Command(5007, context, Messages.get(50), 2, false);

        String payeeNickname = item.billerName;
        String dueDate = item.dueDate;
        String amount = MoneyUtil.formatAmount(item.amount);
        String paymentAmount = null;
        String fromAccountName = null;

        Hashtable params = ctx2.currentContext();
        Vector removeAccts = collectNames();

        Object[] userState;
        // The state array layout is bill, payment, payee nickname, payment amount, from account,
        // then a Boolean; validateUpdate and submitUpdate rely on it.
        if (params.get(KEY_ITEM_STATE) == null) {

            // Default to the primary account
            if (removeAccts != null && !removeAccts.isEmpty() && ctx2.flag != null && ctx2.flag.booleanValue()) {
                MidletAccount priAcct = session.getPrimaryAccount(session.getCurrentInstitution().financialInstitutionId);
                if (priAcct != null) {
                    fromAccountName = priAcct.accountName;
                }
            }
            if (transfer != null) {
                MidletAccount acct = session.getAccount(transfer.fromAccountId);
                if (acct != null) {
                    fromAccountName = acct.accountName;
                }
                paymentAmount = MoneyUtil.formatAmount(transfer.amount);
            }
            userState = new Object[] { item, transfer, payeeNickname, paymentAmount, fromAccountName, new Boolean(false) };
            params.put(KEY_ITEM_STATE, userState);
        } else {
            userState = (Object[]) params.get(KEY_ITEM_STATE);
            // Retrieve from the historical state from a prior transition
            paymentAmount = (String) userState[3];
            fromAccountName = (String) userState[4];
        }
        // With no amount entered or stored, the bill amount is offered.
        if (paymentAmount == null) {
            paymentAmount = amount;
        }

        request = Request.createOptional(7051, true);
        request.handler = command;
        request.args = new Object[] { payeeNickname, dueDate, amount, paymentAmount, removeAccts, fromAccountName, addAccount };
        return request;
    }
    private Request validateUpdate(String amount, String from, NavigationState state) {
        Hashtable params = state.currentContext();
        Object[] userState = (Object[]) params.get(KEY_ITEM_STATE);
        userState[3] = amount;
        userState[4] = from;
        // Uses validateAmountText, unlike the payee path which uses validateAmount.
        String message = Validator.validateAmountText(amount);
        if ("no errors".equals(message)) {
            // Summary
            String label = (String) userState[2];
            Command command = new Command(1094, context, Actions.CONFIRM, 3, false);
            return Request.createCommandGroup(context, 213, 225, 1110, null, command, amount, from, label);
        } else {
            state.flag = null;
            return Request.createInput(message, 1094, true, false, false, Messages.get(285));
        }
    }


    /**
     * Submit the payment of the presented bill, updating the stored payment
     * when one was being edited.
     */
    private Request submitUpdate(NavigationState state) {

        Hashtable params = state.currentContext();
        Object[] userState = (Object[]) params.get(KEY_ITEM_STATE);
        Bill bill = (Bill) userState[0];
        MidletBillPayment transfer = (MidletBillPayment) userState[1];
        String input = (String) userState[3];
        String fromAcct = (String) userState[4];

        MidletBillPayment record = null;

        if (transfer != null) {
            long mementoId = transfer.clientTransactionId;
            record = session.getBillPayTransaction(mementoId);
            record.amount = MoneyUtil.parseAmount(input);
            // Editing re-links the stored payment to the bill and its biller.
            record.billerId = bill.billerId;
            record.billId = bill.id;
        } else {
            Amount inputAmount = MoneyUtil.parseAmount(input);
            record = new MidletBillPayment(session.getCurrentInstitutionId(), bill.id, bill.billerId, inputAmount);
        }
        resolveLink(record, fromAcct);

        boolean recheck = !record.hasBillId();
        TransactionItem item = session.payBill(record);
        return buildResponse(item, recheck);
    }

    /**
     * Summarize a bill payment with its amount, funding account and payee.
     */
    private Request buildDetail(MidletBillPayment payment) {
        Command command = new Command(1030, context, Actions.CONFIRM, 0, false);
        MidletAccount acct = session.getAccount(payment.fromAccountId);
        MidletBillPayPayee payee = session.getBillPayPayee(payment.billerId);
        String amount = MoneyUtil.formatAmount(payment.amount);
        String fromNickname = null;
        // Assumes the payee still exists; a missing payee fails here.
        String toNickname = payee.nickname;
        if (acct != null) {
            fromNickname = acct.accountName;
        }
        return Request.createCommandGroup(context, 213, 225, 1122, payment, command, amount, fromNickname, toNickname);
    }
    /**
     * Submit the given bill payment.
     */
    private Request deleteRecord(MidletBillPayment payment, NavigationState state) {
        // The payment is submitted unchanged and always answered as if it had no bill, so failure
        // cancels.
        TransactionItem item = session.payBill(payment);
        return buildResponse(item, true);
    }

    /**
     * Set the funding account id of the payment from the account name, or -1
     * when there is none.
     */
    private void resolveLink(MidletBillPayment payment, String fromAcct) {
        MidletAccount acct;
        // An unknown or missing name both map to account id -1.
        if (fromAcct != null) {
            acct = session.getAccountByName(session.getCurrentInstitutionId(), fromAcct);
            if (acct == null) {
                payment.fromAccountId = -1;
            } else {
                payment.fromAccountId = acct.accountId;
            }
        } else {
            payment.fromAccountId = -1;
        }
    }
    /**
     * Returns null when funding accounts are disabled, otherwise the active account names sorted;
     * the list can be empty.
     */
    private Vector collectNames() {
        if (!session.getCurrentModuleConfig().billPayFundingAccountOn) {
            return null;
        }
        Vector accts = session.getActiveAccounts(session.getCurrentInstitutionId());
        String[] names = new String[accts.size()];
        for (int i = 0; i < names.length; i++) {
            MidletAccount rec = (MidletAccount) accts.elementAt(i);
            names[i] = rec.accountName;
        }
        MoneyUtil.sort(names);
        return MoneyUtil.toVector(names);
    }


    /**
     * Handle the given message and return the next request, or null when the
     * message is not handled here.
     */
    public final Request dispatch(int messageId, Hashtable params, NavigationState ctx2) {
        Request request = null;
        switch (messageId) {

            case 1024:
                {
                    AppState.reset();
                    request = loadSession(ctx2);
                    break;
                }
            case 1016:
                {
                    request = prepareSelection(
                        RequestParams.getBillPayment(params), ctx2);
                    break;
                }
            case 5010:
                {
                    request = validateCreate(
                        RequestParams.getStringParam3014(params), RequestParams.getStringParam3015(params), RequestParams.getStringParam3010(params), ctx2);
                    break;
                }
            case 1109:
                {
                    request = submitCreate(ctx2);
                    break;
                }
            case 1095:
                {
                    // The same payment supplies the bill id and the form values; the bill found
                    // must not be null.
                    long billId = RequestParams.getBillPayment(params).billId;
                    Bill item = session.findNotice(billId);
                    request = prepareUpdate(item, RequestParams.getBillPayment(params), ctx2, false);
                    break;
                }
            case 5007:
                {
                    request = validateUpdate(
                        RequestParams.getStringParam3015(params), RequestParams.getStringParam3010(params), ctx2);
                    break;
                }
            case 1110:
                {
                    request = submitUpdate(ctx2);
                    break;
                }
            case 5011:
                {
                    // The backing object must be a Long bill id.
                    Long num = (Long) RequestParams.getBackingObject(params);
                    Bill item = session.getPresentedBill(num.longValue());
                    request = prepareUpdate(item, null, ctx2, true);
                    break;
                }
            case 1121:
                {
                    MidletBillPayment payment = (MidletBillPayment) RequestParams.getBackingObject(params);
                    request = buildDetail(payment);
                    break;
                }
            case 1122:
                {
                    MidletBillPayment payment = (MidletBillPayment) RequestParams.getBackingObject(params);
                    request = deleteRecord(payment, ctx2);
                    break;
                }
        }
        return request;
    }
}
