/*
 * Builds screen requests for past transactions from the session's records. Action 1051 yields a
 * list with one row per record. Action 5023, which each row's command carries, yields a detail
 * view of that record. Both paths change the session's current institution, clearing it for the
 * list and selecting the record's institution for the detail, and the logo and module lookups then
 * read that choice.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class TransactionRequestHandler {
	/**
	 * Passed as the listener of every row command.
	 */
	private Restorable stateListener;
	private BankingClient session;

	public TransactionRequestHandler(BankingClient session,
			Restorable stateListener) {
		this.session = session;
		this.stateListener = stateListener;
	}

	private Request listTransactions() {
		session.setCurrentInstitution(null);
		TransactionDetail[] details;

		// With no records, the result is a titled message with a left soft key instead of a list.
		if ((details = session.getTransactionRecords()).length == 0)
			return Request.createTitledSimple(Messages.get(221), Messages
					.get(149), Request.getLeftSoftKey());

		Command handler = Request.getLeftSoftKey();
		Vector vector = new Vector();

		// Each row holds a logo, a name, a date and a detail command. A type other than the three
		// matched leaves slots 1 to 3 null.
		for (int i = 0; i < details.length; i++) {
			Object[] row;

			(row = new Object[4])[0] = session.findLogo(
					details[i].financialInstitutionId, 2);

			if (details[i].transactionType.compareTo("Transfer") == 0) {
				row[1] = details[i].toAccountNickname;
				row[2] = MoneyUtil.formatDate(new Date(
						details[i].createdDate));
				row[3] = createDetailCommand(details[i], "");
			} else if (details[i].transactionType.compareTo("Pay Bill") == 0) {
				row[1] = details[i].billPayPayeeName;
				row[2] = MoneyUtil.formatDate(new Date(
						details[i].createdDate));
				row[3] = createDetailCommand(details[i], "");
			} else if (details[i].transactionType.compareTo("Pay Biller") == 0) {
				row[1] = details[i].billPayPayeeName;
				row[2] = MoneyUtil.formatDate(new Date(
						details[i].createdDate));
				row[3] = createDetailCommand(details[i], "");
			}

			vector.addElement(row);
		}

		Request request = Request.create(7115);
		request.args = new Object[] { vector };
		request.handler = handler;

		return request;
	}

	/**
	 * Action 5023 matches the case in handleRequest, and the record travels as the command's
	 * payload.
	 */
	private Command createDetailCommand(TransactionDetail detail, String label) {
		return new Command(5023, stateListener, label, detail,
				2, false);
	}

	private Request buildTransactionDetail(TransactionDetail detail) {
		// Selects the detail's institution, whose logos and module config the screen reads.
		session.selectInstitutionFrom(detail, true);

		Command handler = Request.getLeftSoftKey();
		Command home = Request.getRightSoftKey();

		Request request;
		(request = Request.createIndexed(Messages.get(71),
				null, home, handler, true)).primaryImage = session
				.getLogo(2);
		request.secondaryImage = session
				.getLogo(1);

		int zone = session.getTimeZone();

		String dateText = MoneyUtil.formatDateForZone(
				detail.createdDate, zone, session
						.isDstEnabled());
		// Holds the time of day, a space and zoneNames[zone], so the session's zone must be a
		// valid index into that array.
		StringBuffer buffer;

		(buffer = new StringBuffer(MoneyUtil.formatTimeForZone(
				detail.createdDate, zone, session
						.isDstEnabled()))).append(new StringBuffer().append(" ")
				.append(TimeZoneData.zoneNames[zone]).toString());

		// The array from createIndexed needs at least two slots: slot 0 takes the title message
		// and slot 1 the Integer 1.
		Object[] args;

		(args = request.args)[1] = new Integer(1);

		String type = detail.transactionType;
		String fromAccount = detail.fromAccountNickname;

		if (type.compareTo("Transfer") == 0) {
			request.addPair(Labels.toAccount,
					detail.toAccountNickname);
			request.addPair(Labels.fromAccount, fromAccount);
			args[0] = Messages.get(13);

		} else if (type.compareTo("Pay Bill") == 0
				|| type.compareTo("Pay Biller") == 0) {
			args[0] = Messages.get(222);
			request.addPair(Messages.get(14),
					detail.billPayPayeeName);
			// The funding account appears only when the current module config enables it and the
			// record names one.
			if ((session.getCurrentModuleConfig().billPayFundingAccountOn) && (fromAccount != null))
				request.addPair(Labels.fromAccount, fromAccount);
		}

		// Amount, date, time and confirmation number follow for every type, in this order, after
		// any type-specific pairs.
		request.addPair(Labels.amount,
				detail.amount);
		request.addPair(Labels.date, dateText);
		request.addPair("", buffer.toString());
		request.addPair(Messages.get(148), detail.confirmationNumber);

		return request;
	}

	/**
	 * Returns null for any other action, so callers must handle a null request.
	 */
	public final Request handleRequest(int action, Hashtable params) {
		Request request = null;

		switch (action) {
		case 1051:
			request = listTransactions();
			break;
		case 5023:
			// The params must carry a TransactionDetail as the backing object, or the cast throws
			// ClassCastException.
			request = buildTransactionDetail((TransactionDetail) RequestParams
					.getBackingObject(params));
			break;
		default:
			break;
		}

		return request;
	}
}
