package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the bill payment requests and processes the commands submitted from
 * them. Entered values are kept in the navigation context between steps.
 */
public final class BillPayRequestHandler {

    /**
     * Owner of the commands created here.
     */
    private Restorable listener;

    /**
     * Context key of the saved state when paying a presented bill.
     */
    public static final Integer KEY_ITEM_STATE = new Integer(5011);

    /**
     * Context key of the saved state when paying a selected payee.
     */
    public static final Integer KEY_LIST_STATE = new Integer(1016);

    private BankingClient session;

    public BillPayRequestHandler(BankingClient session, Restorable listener) {
        this.listener = listener;
        this.session = session;
    }

    /**
     * Select the institution if none is current and list its presented bills.
     * A pay payee command is added when the module configuration allows it.
     */
    private Request listPresentedBills(NavigationState state) {
        // If no institution is current, one is selected by the context's resumeInstitutionId, which must
        // then be non-null.
        Request request;
        if (session.getCurrentInstitution() == null) {
            session.selectInstitution(state.resumeInstitutionId.longValue());
        }
        ModuleConfig config = session.getCurrentModuleConfig();
        if (!config.payBillOn) {
            // With bill pay off, request 1016 is returned instead of the bill list.
            request = Request.createForward(1016);
        } else {

            Bill[] presented = session.getBillsForInstitution(session.getCurrentInstitutionId());
            Command payPayee = null;
            if (config.payBillPayPayeeOn) {
                // Null when paying payees is disabled, and args still carries that null.
                payPayee = new Command(1016, listener, Messages.get(49), 1, false);
            }
            // The form's args are the presented bills, then the pay payee command or null.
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
    private Request preparePayeePayment(MidletBillPayment candidate, NavigationState state) {
        Hashtable params = state.currentContext();

        /**
         * The first time, the defaults come from the candidate or the primary
         * account and are stored in the context; later they are read back.
         */
        String payeeNickname = null, fromAccountName = null, amount = null;
        Object[] userState;
        // Read on every call, so the form lists the current active accounts even when the other
        // values come back from the context.
        Vector fundingAccounts = collectFundingAccountNames();
        // The state array layout is candidate, from account, payee nickname, amount, then a
        // Boolean; validatePayeePayment and submitPayeePayment index it the same way.
        if (params.get(KEY_LIST_STATE) == null) {

            if (candidate != null) {
                // A default funding account is only looked up when funding accounts are enabled
                // and at least one is active.
                if (fundingAccounts != null && !fundingAccounts.isEmpty()) {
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
                if (fundingAccounts != null && !fundingAccounts.isEmpty()) {
                    // Requires a current institution; listPresentedBills normally selects one first.
                    MidletAccount priAcct = session.getPrimaryAccount(session.getCurrentInstitution().financialInstitutionId);
                    if (priAcct != null) {
                        fromAccountName = priAcct.accountName;
                    }
                }
            }
            // Stored even when every value is null, so later calls take the else branch and keep
            // what the user entered.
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
            return Request.createWithHandler(Messages.get(49), Messages.get(46), null, new Command(1094, listener, Actions.OK, 3, false));
        }
        Vector selection = new Vector();
        for (int i = 0; i < names.length; i++) {
            selection.addElement(names[i]);
        }
        // The cancel command sends 1094, which dispatch does not handle, so dispatch returns null
        // for it.
        Command command = new Command(1094, listener, Actions.CANCEL, 3, false);
        // Submitting the form sends 5010, which dispatch routes to validatePayeePayment.
        Command addAccount = new Command(5010, listener, Messages.get(50), 2, true);
        Request request = Request.createOptional(7050, true);
        request.handler = command;
        // The form reads args in this order: payee names, chosen payee, amount, funding accounts
        // or null, chosen account, submit command.
        request.args = new Object[] { selection, payeeNickname, amount, fundingAccounts, fromAccountName, addAccount };
        return request;
    }

    /**
     * Store the entered values and validate the amount. Shows a confirmation
     * when valid, otherwise the validation message.
     */
    private Request validatePayeePayment(String payee, String amount, String from, NavigationState state) {
        Hashtable params = state.currentContext();
        // Assumes preparePayeePayment already stored the state; entered values are saved before
        // validation so an invalid amount is shown again on return.
        Object[] userState = (Object[]) params.get(KEY_LIST_STATE);
        userState[1] = from;
        userState[2] = payee;
        userState[3] = amount;
        String message = Validator.validateAmount(amount);
        // The validator reports success with the literal text "no errors".
        if ("no errors".equals(message)) {
            // Summary
            Command command = new Command(1094, listener, Actions.CANCEL, 3, false);
            // Confirming sends 1109, which dispatch routes to submitPayeePayment; the summary
            // shows amount, account and payee.
            return Request.createCommandGroup(listener, 213, 225, 1109, null, command, amount, from, payee);
        } else {
            return Request.createInput(message, 1094, true, false, false, Messages.get(285));
        }
    }

    /**
     * Submit the payment to the selected payee, updating the stored payment
     * when one was being edited.
     */
    private Request submitPayeePayment(NavigationState state) {

        Hashtable ctx = state.currentContext();
        Object[] userState = (Object[]) ctx.get(KEY_LIST_STATE);
        // Slot 1 holds the funding account name, not a payee nickname.
        String nickname = (String) userState[1];
        String payeeNickname = (String) userState[2];
        String amount = (String) userState[3];

        Long paymentId = null;
        MidletBillPayment editedPayment = (MidletBillPayment) userState[0];
        if (editedPayment != null) {
            // The payment's timestamp serves as the id of the stored payment to update.
            paymentId = new Long(editedPayment.clientTransactionId);
        }

        // Lookup by nickname must find a payee, or payee.payeeId fails.
        MidletBillPayPayee payee = session.getBillPayPayeeByName(session.getCurrentInstitutionId(), payeeNickname);
        MidletBillPayment record = null;
        if (paymentId != null) {
            // The stored transaction must still exist for this id.
            record = session.getBillPayTransaction(paymentId.longValue());
            record.billerId = payee.payeeId;
            // The amount is parsed again from the stored text that validatePayeePayment accepted.
            record.amount = MoneyUtil.parseAmount(amount);
        } else {
            Amount value = MoneyUtil.parseAmount(amount);
            record = new MidletBillPayment(session.getCurrentInstitutionId(), payee.payeeId, value);
        }
        // Done on both branches, so an edited payment also takes the newly chosen account, or -1.
        setFundingAccount(record, nickname);

        // Computed before payBill, which may change the record.
        boolean cancellable = !record.hasBillId();
        TransactionItem item = session.payBill(record);
        return buildResponse(item, cancellable);
    }

    /**
     * Build the response to a submitted payment: its details on success,
     * otherwise a cancel or back request.
     */
    private Request buildResponse(TransactionItem item, boolean cancellable) {
        // Command -1 with the OK label closes every outcome.
        Command reset = new Command(-1, listener, Actions.OK, 5, false);
        Request request = null;
        TransactionDetail details = item.detail;
        final String label = Messages.get(40);

        // Only a selected item shows details; otherwise the current institution is cleared.
        if (item.succeeded) {

            String summary = item.getDescription();
            if (details.overrideMessage) {

                // With an override message only the summary is shown, without the detail pairs.
                request = Request.createTitledPair(label, summary, null, reset, true);
            } else {

                request = Request.createIndexed(label, summary, reset, null, true);
                Object[] args = request.args;
                String date = MoneyUtil.formatDateForZone(details.createdDate, session.getTimeZone(), session.isDstEnabled());
                String fromKey = details.fromAccountNickname;

                request.addPair(Actions.TO_NICKNAME, details.toAccountNickname);
                // A missing from account leaves its row out; the to account, date and confirmation
                // number are always added.
                if (fromKey != null) {
                    request.addPair(Actions.FROM_NICKNAME, fromKey);
                }
                request.addPair(Labels.dateLabel, date);
                request.addPair(Messages.get(148), details.confirmationNumber);
                // Slot 2 of the indexed request's args is overwritten with the post message.
                args[2] = details.postMessage;
            }
        } else {
            session.setCurrentInstitution(null);
            // A payment without a bill id cancels; one tied to a bill goes back instead.
            if (cancellable) {
                request = Request.createStillPending();
            } else {
                request = Request.createNotSent(reset);
            }
        }
        return request;
    }

    /**
     * Build the pay bill form for a presented bill, optionally filled in from
     * an existing payment.
     */
    private Request prepareBillPayment(Bill item, MidletBillPayment payment, NavigationState state, boolean newPayment) {
        Request request;
        // The flag is reused by later steps; validateBillPayment clears it on a validation error.
        state.flag = new Boolean(newPayment);
        Command command = new Command(1094, listener, Actions.CANCEL, 3, false);
        // Submitting sends 5007, which dispatch routes to validateBillPayment.
        Command addAccount = new Command(5007, listener, Messages.get(50), 2, false);

        String payeeNickname = item.billerName;
        String dueDate = item.dueDate;
        String amount = MoneyUtil.formatAmount(item.amount);
        String paymentAmount = null;
        String fromAccountName = null;

        Hashtable params = state.currentContext();
        Vector fundingAccounts = collectFundingAccountNames();

        Object[] userState;
        // The state array layout is bill, payment, payee nickname, payment amount, from account,
        // then a Boolean; validateBillPayment and submitBillPayment rely on it.
        if (params.get(KEY_ITEM_STATE) == null) {

            // Default to the primary account
            if (fundingAccounts != null && !fundingAccounts.isEmpty() && state.flag != null && state.flag.booleanValue()) {
                MidletAccount priAcct = session.getPrimaryAccount(session.getCurrentInstitution().financialInstitutionId);
                if (priAcct != null) {
                    fromAccountName = priAcct.accountName;
                }
            }
            if (payment != null) {
                MidletAccount acct = session.getAccount(payment.fromAccountId);
                if (acct != null) {
                    fromAccountName = acct.accountName;
                }
                paymentAmount = MoneyUtil.formatAmount(payment.amount);
            }
            userState = new Object[] { item, payment, payeeNickname, paymentAmount, fromAccountName, new Boolean(false) };
            params.put(KEY_ITEM_STATE, userState);
        } else {
            // Once saved, the stored amount and account win over the item and the payment.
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
        // The form reads args in this order: payee, due date, bill amount, payment amount, funding
        // accounts or null, chosen account, submit command.
        request.args = new Object[] { payeeNickname, dueDate, amount, paymentAmount, fundingAccounts, fromAccountName, addAccount };
        return request;
    }
    /**
     * Stores the entered amount and account in slots 3 and 4 before validating, so the form shows
     * them again after an error; slot 2 supplies the payee for the summary.
     */
    private Request validateBillPayment(String amount, String from, NavigationState state) {
        Hashtable params = state.currentContext();
        Object[] userState = (Object[]) params.get(KEY_ITEM_STATE);
        userState[3] = amount;
        userState[4] = from;
        // Uses validateAmountText, unlike the payee path which uses validateAmount.
        String message = Validator.validateAmountText(amount);
        if ("no errors".equals(message)) {
            // Summary
            String label = (String) userState[2];
            Command command = new Command(1094, listener, Actions.CANCEL, 3, false);
            // Confirming sends 1110, which dispatch routes to submitBillPayment.
            return Request.createCommandGroup(listener, 213, 225, 1110, null, command, amount, from, label);
        } else {
            state.flag = null;
            return Request.createInput(message, 1094, true, false, false, Messages.get(285));
        }
    }


    /**
     * Submit the payment of the presented bill, updating the stored payment
     * when one was being edited.
     */
    private Request submitBillPayment(NavigationState state) {

        Hashtable params = state.currentContext();
        Object[] userState = (Object[]) params.get(KEY_ITEM_STATE);
        Bill bill = (Bill) userState[0];
        MidletBillPayment payment = (MidletBillPayment) userState[1];
        String amountText = (String) userState[3];
        String fromAcct = (String) userState[4];

        MidletBillPayment record = null;

        if (payment != null) {
            long paymentId = payment.clientTransactionId;
            // The stored transaction must still exist for this id.
            record = session.getBillPayTransaction(paymentId);
            record.amount = MoneyUtil.parseAmount(amountText);
            // Editing re-links the stored payment to the bill and its biller.
            record.billerId = bill.billerId;
            record.billId = bill.id;
        } else {
            Amount inputAmount = MoneyUtil.parseAmount(amountText);
            record = new MidletBillPayment(session.getCurrentInstitutionId(), bill.id, bill.billerId, inputAmount);
        }
        setFundingAccount(record, fromAcct);

        boolean cancellable = !record.hasBillId();
        TransactionItem item = session.payBill(record);
        return buildResponse(item, cancellable);
    }

    /**
     * Summarize a bill payment with its amount, funding account and payee.
     */
    private Request buildPendingPaymentConfirm(MidletBillPayment payment) {
        // Confirming sends 1122 with this payment as backing object, which dispatch hands to
        // submitPendingPayment; cancel sends 1030.
        Command command = new Command(1030, listener, Actions.CANCEL, 0, false);
        MidletAccount acct = session.getAccount(payment.fromAccountId);
        MidletBillPayPayee payee = session.getBillPayPayee(payment.billerId);
        String amount = MoneyUtil.formatAmount(payment.amount);
        String fromNickname = null;
        // Assumes the payee still exists; a missing payee fails here.
        String toNickname = payee.nickname;
        if (acct != null) {
            fromNickname = acct.accountName;
        }
        return Request.createCommandGroup(listener, 213, 225, 1122, payment, command, amount, fromNickname, toNickname);
    }
    /**
     * Submit the given bill payment.
     */
    private Request submitPendingPayment(MidletBillPayment payment, NavigationState state) {
        // The payment is submitted unchanged and always answered as if it had no bill, so failure
        // cancels.
        TransactionItem item = session.payBill(payment);
        return buildResponse(item, true);
    }

    /**
     * Set the funding account id of the payment from the account name, or -1
     * when there is none.
     */
    private void setFundingAccount(MidletBillPayment payment, String fromAcct) {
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
    private Vector collectFundingAccountNames() {
        if (!session.getCurrentModuleConfig().billPayFundingAccountOn) {
            return null;
        }
        Vector accts = session.getActiveAccounts(session.getCurrentInstitutionId());
        String[] names = new String[accts.size()];
        for (int i = 0; i < names.length; i++) {
            MidletAccount rec = (MidletAccount) accts.elementAt(i);
            names[i] = rec.accountName;
        }
        // The names are collected in active-account order and then sorted.
        MoneyUtil.sort(names);
        return MoneyUtil.toVector(names);
    }


    /**
     * Handle the given message and return the next request, or null when the
     * message is not handled here.
     */
    public final Request dispatch(int messageId, Hashtable params, NavigationState state) {
        Request request = null;
        // The flows are: 1024 lists bills; 1016, 5010, 1109 pay a payee; 1095 or 5011, then 5007,
        // 1110 pay a bill; 1121 then 1122 submit a pending payment. Any other id returns null.
        switch (messageId) {

            case 1024:
                {
                    // The screen is marked for a fresh layout before the bill list is built.
                    AppState.reset();
                    request = listPresentedBills(state);
                    break;
                }
            case 1016:
                {
                    // A null payment starts the form from the primary account instead.
                    request = preparePayeePayment(
                        RequestParams.getBillPayment(params), state);
                    break;
                }
            case 5010:
                {
                    request = validatePayeePayment(
                        RequestParams.getPayeeParam(params), RequestParams.getAmountParam(params), RequestParams.getFromAccountParam(params), state);
                    break;
                }
            case 1109:
                {
                    request = submitPayeePayment(state);
                    break;
                }
            case 1095:
                {
                    // The same payment supplies the bill id and the form values; the bill found
                    // must not be null.
                    long billId = RequestParams.getBillPayment(params).billId;
                    Bill item = session.findNotice(billId);
                    // Passes false, so no primary account is defaulted; the payment's own values
                    // fill the form.
                    request = prepareBillPayment(item, RequestParams.getBillPayment(params), state, false);
                    break;
                }
            case 5007:
                {
                    request = validateBillPayment(
                        RequestParams.getAmountParam(params), RequestParams.getFromAccountParam(params), state);
                    break;
                }
            case 1110:
                {
                    request = submitBillPayment(state);
                    break;
                }
            case 5011:
                {
                    // The backing object must be a Long bill id.
                    Long billId = (Long) RequestParams.getBackingObject(params);
                    Bill item = session.getPresentedBill(billId.longValue());
                    // Passes true with no payment, so the form defaults to the primary account and
                    // the bill amount.
                    request = prepareBillPayment(item, null, state, true);
                    break;
                }
            case 1121:
                {
                    MidletBillPayment payment = (MidletBillPayment) RequestParams.getBackingObject(params);
                    request = buildPendingPaymentConfirm(payment);
                    break;
                }
            case 1122:
                {
                    MidletBillPayment payment = (MidletBillPayment) RequestParams.getBackingObject(params);
                    request = submitPendingPayment(payment, state);
                    break;
                }
        }
        return request;
    }
}
