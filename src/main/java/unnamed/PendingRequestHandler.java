/*
 * Builds screens and carries out actions for pending transfers and bill payments, starting from a
 * command id passed to handleCommand and returning null for ids it does not handle. Deletion takes
 * two steps. The confirmation screen stores the chosen entry in the navigation state's current
 * context under entryKey, and deleteEntry reads it back, so both steps must run in that order
 * against the same context. Entries are either Transfer or MidletBillPayment, and each screen
 * resolves account names, payee nicknames and logos through the session. After opening or deleting
 * an entry, control passes on through navigator.restoreState with a RequestKey.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/** Builds the screens for pending transfers and bill payments. */
public final class PendingRequestHandler {
    /**
     * Its value is the same id as the delete command, so the stored entry and the action share one
     * number.
     */
    public static final Integer entryKey = new Integer(1115);
    private Restorable navigator;
    private BankingClient session;

    public PendingRequestHandler(BankingClient session, Restorable navigator) {
        this.session = session;
        this.navigator = navigator;
    }

    private Request openFirstEntry(NavigationState state) {
        TimedEntry[] pending;
        // With nothing pending, a dismissable message is shown whose OK command resumes
        // state.resumeEvent for state.resumeInstitutionId.
        if ((pending = this.session.getPendingTransactions()).length == 0) {
            Request r2 = Request.createTitled(Messages.get(261), Messages.get(262), new Command(state.resumeEvent, this.navigator, Actions.okText, state.resumeInstitutionId, false));
            r2.dismissable = true;
            return r2;
        }
        // Only the first pending entry is opened, and its institution is made current before its
        // screen is requested.
        TimedEntry entry = pending[0];
        this.session.selectInstitutionFrom(entry, true);
        Hashtable h;
        RequestParams.setBackingObject(h = new Hashtable(), entry);
        // Stays -1 for an entry that is neither a bill payment nor a transfer.
        int requestType = -1;
        if (entry instanceof MidletBillPayment)
            requestType = 1121;
        else if (entry instanceof Transfer)
            requestType = 1123;

        RequestKey key = new RequestKey(requestType, 1, h, false, false);
        // The entry's screen is reached through the navigator with this key; the returned Request
        // is only type 7000.
        this.navigator.restoreState(key);
        return Request.createOptional(7000, false);
    }

    private Request buildPendingList(NavigationState state) {
        // The list spans every institution, with each row showing its own logo, so the current
        // institution is cleared first.
        this.session.setCurrentInstitution(null);
        TimedEntry[] entries;
        if ((entries = this.session.getPendingTransactions()).length == 0) {
            Command c = new Command(state.resumeEvent, this.navigator, Actions.okText, state.resumeInstitutionId, false);
            return Request.createWithHandler(Messages.get(159), Messages.get(140), null, c);
        }
        Vector rows = new Vector();

        for (int i = 0; i < entries.length; ++i) {
            // Each row holds the logo, the display name, the formatted creation date, and a 5014
            // command that carries the entry.
            Object[] row = new Object[4];
            BaseModel model = entries[i];
            row[0] = this.session.findLogo(model.financialInstitutionId, 2);

            if (model instanceof Transfer) {
                Transfer transfer = (Transfer)model;
                String nickname;
                // A null account name shows as an empty string rather than failing.
                if ((nickname = this.session.getAccount(transfer.toAccountId).accountName) == null) nickname = "";
                row[1] = nickname;
                row[2] = MoneyUtil.formatDate(new Date(transfer.creationDate));
                row[3] = new Command(5014, this.navigator, nickname, model, 1, false);
                rows.addElement(row);
            }
            else if (model instanceof MidletBillPayment) {
                MidletBillPayment payment = (MidletBillPayment)model;
                String nickname;
                if ((nickname = this.session.getBillPayPayee(payment.billerId).nickname) == null) nickname = "";
                row[1] = nickname;
                row[2] = MoneyUtil.formatDate(new Date(payment.creationDate));
                row[3] = new Command(5014, this.navigator, nickname, model, 1, false);
                rows.addElement(row);
            }
        }

        Command listCommand = new Command(state.resumeEvent, this.navigator, Actions.backText, state.resumeInstitutionId, false);

        Vector commands = new Vector();
        // Send All raises 1044, which handleCommand routes to openFirstEntry.
        commands.addElement(new Command(1044, this.navigator, "Send All", 1, false));
        commands.addElement(Request.getRightSoftKey());

        Request r = Request.createOptional(7114, false);
        r.args = new Object[] { rows };
        r.handlers = commands;
        r.handler = listCommand;
        return r;
    }

    private Request buildDeleteConfirm(Object entry, NavigationState state) {
        String message = null;
        Hashtable ctx = state.currentContext();
        // Stored before the screen is built, so deleteEntry can find it once the user confirms.
        ctx.put(entryKey, entry);
        String toName = null;
        String fromName = null;
        String amount = null;
        if (entry instanceof Transfer) {
            message = Messages.get(13);
            Transfer transfer = (Transfer)entry;
            toName = this.session.getAccount(transfer.toAccountId).accountName;
            fromName = this.session.getAccount(transfer.fromAccountId).accountName;
            amount = transfer.amount.toString();
        }
        else if (entry instanceof MidletBillPayment) {
            message = Messages.get(222);
            MidletBillPayment payment = (MidletBillPayment)entry;
            toName = this.session.getBillPayPayee(payment.billerId).nickname;
            fromName = this.session.getAccount(payment.fromAccountId).accountName;
            amount = payment.amount.toString();
        }

        // Confirming raises 1115, which handleCommand routes to deleteEntry; cancel raises 1094,
        // which is not handled here.
        Command deleteCommand = new Command(1115, this.navigator, Actions.confirmDeleteText, 2, false);
        Command cancelCommand = new Command(1094, this.navigator, Actions.cancelText, 3, false);
        Request r = Request.createIndexed(Messages.get(232), message, deleteCommand, cancelCommand, false);
        // Positions 1 to 3 of the args array made by createIndexed are overwritten, so it must
        // have at least four slots.
        Object[] args = r.args;
        args[1] = new Integer(1);
        args[2] = Messages.get(233);
        args[3] = new Integer(1);
        // For an entry of neither type the message, names and amount all stay null.
        r.addPair(Actions.toCaption, toName);
        r.addPair(Actions.fromCaption, fromName);
        r.addPair(Actions.amountCaption, amount);
        r.secondaryImage = null;
        r.primaryImage = null;
        return r;
    }

    private Request deleteEntry(NavigationState state) {
        Hashtable ctx = state.currentContext();
        Object entry;
        // A stored transfer is cancelled by its client transaction id, and a stored bill payment
        // is passed to confirmBillPayment with its client id and bill id.
        if ((entry = ctx.get(entryKey)) instanceof Transfer) {
            TimedEntry timedEntry = (Transfer)entry;
            this.session.cancelPendingTransaction(timedEntry.clientTransactionId);
        }
        else if (entry instanceof MidletBillPayment) {
            MidletBillPayment billPayment = (MidletBillPayment)entry;
            this.session.confirmBillPayment(billPayment.clientTransactionId, billPayment.billId);
        }

        // After the action, a type -1, mode 5 key goes to the navigator, and a type 7000 request
        // is returned.
        RequestKey param = new RequestKey(-1, 5, null, true, false);
        this.navigator.restoreState(param);
        return Request.create(7000);
    }

    public final Request buildViewScreen(TimedEntry userEntry) {
        if (userEntry instanceof Transfer) {
            // Transfer view: the edit command 5015 and the delete command 1114 both carry the
            // transfer and target the navigator.
            Request r = Request.createIndexed(Messages.get(71), Messages.get(13), null, Request.getLeftSoftKey(), true);
            Object[] indices = r.args;
            indices[1] = new Integer(1);
            Transfer transfer = (Transfer)userEntry;
            this.session.selectInstitutionFrom(userEntry, true);
            r.primaryImage = this.session.getLogo(2);
            r.secondaryImage = this.session.getLogo(1);
            Command editCommand = new Command(5015, this.navigator, Actions.editText, 2, false);
            Command deleteCommand = new Command(1114, this.navigator, Actions.deleteText, 2, false);
            editCommand.backingObject = transfer;
            deleteCommand.backingObject = transfer;
            r.addHandler(editCommand);
            r.addHandler(deleteCommand);
            MidletAccount destAccount = this.session.getAccount(transfer.toAccountId);
            r.addPair(Actions.toCaption, destAccount.accountName);
            MidletAccount sourceAccount = this.session.getAccount(transfer.fromAccountId);
            r.addPair(Actions.fromCaption, sourceAccount.accountName);
            r.addPair(Actions.amountCaption, transfer.amount.toString());
            r.addPair(Messages.get(234), MoneyUtil.formatDate(new Date(transfer.creationDate)));
            return r;
        }
        if (userEntry instanceof MidletBillPayment) {
            Request r = Request.createIndexed(Messages.get(71), Messages.get(222), null, Request.getLeftSoftKey(), true);
            Object[] indices = r.args;
            indices[1] = new Integer(1);
            MidletBillPayment payment = (MidletBillPayment)userEntry;
            this.session.selectInstitutionFrom(userEntry, true);
            r.primaryImage = this.session.getLogo(2);
            r.secondaryImage = this.session.getLogo(1);
            // The bill payment commands target r.factory rather than the navigator, unlike the
            // transfer branch.
            Command editCommand = new Command(5017, r.factory, Actions.editText, 2, false);
            Command deleteCommand = new Command(1114, r.factory, Actions.deleteText, 2, false);
            editCommand.backingObject = payment;
            deleteCommand.backingObject = payment;
            r.addHandler(editCommand);
            r.addHandler(deleteCommand);
            MidletBillPayPayee payee = this.session.getBillPayPayee(payment.billerId);
            r.addPair(Actions.toCaption, payee.nickname);
            // The funding account is shown only when the current module config enables it and the
            // account is found.
            if (this.session.getCurrentModuleConfig().billPayFundingAccountOn) {
                MidletAccount account = this.session.getAccount(payment.fromAccountId);
                if (account != null) {
                    r.addPair(Actions.fromCaption, account.accountName);
                }
            }

            r.addPair(Actions.amountCaption, payment.amount.toString());
            r.addPair(Messages.get(234), MoneyUtil.formatDate(new Date(payment.creationDate)));
            return r;
        }

        // Any entry type other than the two handled above raises an error instead of returning a
        // screen.
        throw new NestedRuntimeException(Messages.get(137));
    }

    private Request editBillPayment(MidletBillPayment payment, NavigationState state) {
        // state.flag is reset to false before forwarding to the edit screen.
        state.flag = new Boolean(false);
        this.session.selectInstitutionFrom(payment, true);
        Hashtable h;
        // A payment with a bill id goes to 1095 and one with bill id 0 goes to 1016; both get the
        // payment in a fresh Hashtable.
        if (payment.billId != 0L) {
            RequestParams.setBillPayment(h = new Hashtable(), payment);
            return Request.createForward(1095, h);
        }
        RequestParams.setBillPayment(h = new Hashtable(), payment);
        return Request.createForward(1016, h);
    }

    public final Request handleCommand(int commandId, Hashtable ht, NavigationState state) {
        Request req = null;
        switch (commandId) {
            case 1030:
                req = this.buildPendingList(state);
                break;
            case 1044:
                req = this.openFirstEntry(state);
                break;
            case 1115:
                req = this.deleteEntry(state);
                break;
            case 1114:
                // The entry arrives as the backing object of the command's parameters, as set on
                // the view screen's delete command.
                req = this.buildDeleteConfirm(RequestParams.getBackingObject(ht), state);
                break;
            case 5017:
                req = this.editBillPayment((MidletBillPayment)RequestParams.getBackingObject(ht), state);
                break;
        }

        return req;
    }
}
