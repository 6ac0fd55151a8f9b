package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/** Builds the screens for pending transfers and bill payments. */
public final class EntryCommands {
    public static final Integer entryKey = new Integer(1115);
    private Restorable navigator;
    private BankingClient dataModel;

    public EntryCommands(BankingClient m, Restorable n) {
        this.dataModel = m;
        this.navigator = n;
    }

    private Request openFirstEntry(NavigationState j) {
        TimedEntry[] p;
        if ((p = this.dataModel.getPendingTransactions()).length == 0) {
            Request r2 = Request.createTitled(Messages.get(261), Messages.get(262), new Command(j.resumeEvent, this.navigator, Actions.c, j.timeout, false));
            r2.dismissable = true;
            return r2;
        }
        TimedEntry entry = p[0];
        this.dataModel.selectInstitutionFrom(entry, true);
        Hashtable h;
        RequestParams.setBackingObject(h = new Hashtable(), entry);
        int k = -1;
        if (entry instanceof MidletBillPayment)
            k = 1121;
        else if (entry instanceof Transfer)
            k = 1123;

        RequestKey key = new RequestKey(k, 1, h, false, false);
        this.navigator.restoreState(key);
        return Request.createOptional(7000, false);
    }

    private Request buildItemList(NavigationState k) {
        this.dataModel.setCurrentInstitution(null);
        TimedEntry[] entries;
        if ((entries = this.dataModel.getPendingTransactions()).length == 0) {
            Command c = new Command(k.resumeEvent, this.navigator, Actions.c, k.timeout, false);
            return Request.createWithHandler(Messages.get(159), Messages.get(140), null, c);
        }
        Vector _entries = new Vector<>();

        for (int i = 0; i < entries.length; ++i) {
            Object[] j2 = new Object[4];
            BaseModel model = entries[i];
            j2[0] = this.dataModel.findLogo(model.financialInstitutionId, 2);

            if (model instanceof Transfer) {
                Transfer transfer = (Transfer)model;
                MidletAccount account;
                String nickname;
                if ((nickname = (account = this.dataModel.getAccount(transfer.toAccountId)).accountName) == null) nickname = "";
                j2[1] = nickname;
                j2[2] = MoneyUtil.formatDate(new Date(transfer.creationDate));
                j2[3] = new Command(5014, this.navigator, nickname, model, 1, false);
                _entries.addElement(j2);
            }
            else if (model instanceof MidletBillPayment) {
                MidletBillPayment payment = (MidletBillPayment)model;
                MidletBillPayPayee payee;
                String nickname;
                if ((nickname = (payee = this.dataModel.getBillPayPayee(payment.billerId)).nickname) == null) nickname = "";
                j2[1] = nickname;
                j2[2] = MoneyUtil.formatDate(new Date(payment.creationDate));
                Command r = new Command(5014, this.navigator, nickname, model, 1, false);
                j2[3] = r;
                _entries.addElement(j2);
            }
        }

        Command listCommand = new Command(k.resumeEvent, this.navigator, Actions.e, k.timeout, false);

        Vector h = new Vector<>();
        h.addElement(new Command(1044, this.navigator, "Send All", 1, false));
        h.addElement(Request.getRightSoftKey());

        Request r = Request.createOptional(7114, false);
        r.args = new Object[] { _entries };
        r.handlers = h;
        r.handler = listCommand;
        return r;
    }

    private Request buildDetailScreen(Object entry, NavigationState state) {
        String message = null;
        Hashtable ctx = state.currentContext();
        ctx.put(entryKey, entry);
        String name = null;
        String nickname = null;
        String amount = null;
        if (entry instanceof Transfer) {
            message = Messages.get(13);
            Transfer transfer = (Transfer)entry;
            name = this.dataModel.getAccount(transfer.toAccountId).accountName;
            nickname = this.dataModel.getAccount(transfer.fromAccountId).accountName;
            amount = transfer.amount.toString();
        }
        else if (entry instanceof MidletBillPayment) {
            message = Messages.get(222);
            MidletBillPayment payment = (MidletBillPayment)entry;
            name = this.dataModel.getBillPayPayee(payment.billerId).nickname;
            nickname = this.dataModel.getAccount(payment.fromAccountId).accountName;
            amount = payment.amount.toString();
        }

        Command handler = new Command(1115, this.navigator, Actions.i, 2, false);
        Command selectCommand = new Command(1094, this.navigator, Actions.j, 3, false);
        Request r = Request.createIndexed(Messages.get(232), message, handler, selectCommand, false);
        Object[] args = r.args;
        args[1] = new Integer(1);
        args[2] = Messages.get(233);
        args[3] = new Integer(1);
        r.addPair(Actions.n, name);
        r.addPair(Actions.o, nickname);
        r.addPair(Actions.p, amount);
        r.secondaryImage = null;
        r.primaryImage = null;
        return r;
    }

    private Request deleteEntry(NavigationState state) {
        Hashtable ctx = state.currentContext();
        Object entry;
        if ((entry = ctx.get(entryKey)) instanceof Transfer) {
            TimedEntry timedEntry = (Transfer)entry;
            this.dataModel.cancelPendingTransaction(timedEntry.clientTransactionId);
        }
        else if (entry instanceof MidletBillPayment) {
            MidletBillPayment billPayment = (MidletBillPayment)entry;
            this.dataModel.confirmBillPayment(billPayment.clientTransactionId, billPayment.billId);
        }

        RequestKey param = new RequestKey(-1, 5, null, true, false);
        this.navigator.restoreState(param);
        return Request.create(7000);
    }

    public final Request buildViewScreen(TimedEntry userEntry) {
        if (userEntry instanceof Transfer) {
            Request r = Request.createIndexed(Messages.get(71), Messages.get(13), null, Request.getLeftSoftKey(), true);
            Object[] indices = r.args;
            indices[1] = new Integer(1);
            Transfer transfer = (Transfer)userEntry;
            this.dataModel.selectInstitutionFrom(userEntry, true);
            r.primaryImage = this.dataModel.getLogo(2);
            r.secondaryImage = this.dataModel.getLogo(1);
            Command selectCommand = new Command(5015, this.navigator, Actions.k, 2, false);
            Command detailCommand = new Command(1114, this.navigator, Actions.l, 2, false);
            selectCommand.backingObject = transfer;
            detailCommand.backingObject = transfer;
            r.addHandler(selectCommand);
            r.addHandler(detailCommand);
            MidletAccount destAccount = this.dataModel.getAccount(transfer.toAccountId);
            r.addPair(Actions.n, destAccount.accountName);
            MidletAccount sourceAccount = this.dataModel.getAccount(transfer.fromAccountId);
            r.addPair(Actions.o, sourceAccount.accountName);
            r.addPair(Actions.p, transfer.amount.toString());
            r.addPair(Messages.get(234), MoneyUtil.formatDate(new Date(transfer.creationDate)));
            return r;
        }
        if (userEntry instanceof MidletBillPayment) {
            Request r = Request.createIndexed(Messages.get(71), Messages.get(222), null, Request.getLeftSoftKey(), true);
            Object[] indices = r.args;
            indices[1] = new Integer(1);
            MidletBillPayment payment = (MidletBillPayment)userEntry;
            this.dataModel.selectInstitutionFrom(userEntry, true);
            r.primaryImage = this.dataModel.getLogo(2);
            r.secondaryImage = this.dataModel.getLogo(1);
            Command selectCommand = new Command(5017, r.factory, Actions.k, 2, false);
            Command detailCommand = new Command(1114, r.factory, Actions.l, 2, false);
            selectCommand.backingObject = payment;
            detailCommand.backingObject = payment;
            r.addHandler(selectCommand);
            r.addHandler(detailCommand);
            MidletBillPayPayee payee = this.dataModel.getBillPayPayee(payment.billerId);
            r.addPair(Actions.n, payee.nickname);
            if (this.dataModel.getCurrentModuleConfig().billPayFundingAccountOn) {
                MidletAccount account = this.dataModel.getAccount(payment.fromAccountId);
                if (account != null) {
                    r.addPair(Actions.o, account.accountName);
                }
            }

            r.addPair(Actions.p, payment.amount.toString());
            r.addPair(Messages.get(234), MoneyUtil.formatDate(new Date(payment.creationDate)));
            return r;
        }

        throw new NestedRuntimeException(Messages.get(137));
    }

    private Request buildResultScreen(MidletBillPayment payment, NavigationState state) {
        state.flag = new Boolean(false);
        this.dataModel.selectInstitutionFrom(payment, true);
        Hashtable h;
        if (payment.billId != 0L) {
            RequestParams.setBillPayment(h = new Hashtable(), payment);
            return Request.createTable(1095, h);
        }
        RequestParams.setBillPayment(h = new Hashtable(), payment);
        return Request.createTable(1016, h);
    }

    public final Request handleCommand(int commandId, Hashtable ht, NavigationState state) {
        Request req = null;
        switch (commandId) {
            case 1030:
                req = this.buildItemList(state);
                break;
            case 1044:
                req = this.openFirstEntry(state);
                break;
            case 1115:
                req = this.deleteEntry(state);
                break;
            case 1114:
                req = this.buildDetailScreen(RequestParams.getBackingObject(ht), state);
                break;
            case 5017:
                req = this.buildResultScreen((MidletBillPayment)RequestParams.getBackingObject(ht), state);
                break;
        }

        return req;
    }
}
