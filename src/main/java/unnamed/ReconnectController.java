package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the rewards and offers screens of the current institution, chosen by the action code
 * passed to handleRequest. It is the last handler asked, so it takes only its own actions.
 */
public final class ReconnectController {
	private Restorable stateListener;
	private BankingClient session;

	public ReconnectController(BankingClient session,
			Restorable stateListener) {
		this.session = session;
		this.stateListener = stateListener;
	}

	private Request listRewards() {
		// The rewards screen reads a Vector of MidletRewards from argument 0.
		Request request = Request.create(7116);
		request.args = new Object[] { session.getRewards(session
				.getCurrentInstitutionId()) };
		request.handler = Request.getLeftSoftKey();

		return request;
	}

	private Request listOffers() {
		Vector offers = session.getOffers(session.getCurrentInstitutionId());
		Request request = Request.createIndexedItem(Messages.get(220), null, 0,
				null, Request.getLeftSoftKey());
		// The label/value screen walks both vectors, so they must exist even with no offers.
		request.keys = new Vector();
		request.values = new Vector();

		// Every attribute of every offer becomes one label/value row, offer after offer.
		for (int i = 0; i < offers.size(); i++) {
			Balance attributes = ((MidletOffer) offers.elementAt(i)).attributes;
			Object[] labels = attributes.labels;
			Object[] values = attributes.values;

			for (int j = 0; j < labels.length; j++)
				request.addPair(labels[j] == null ? null : labels[j].toString(),
						values[j] == null ? null : values[j].toString());
		}

		return request;
	}

	public final Request handleRequest(int action, Hashtable hashtable) {
		Request request = null;

		// Unknown actions return null.
		switch (action) {
		case 1106:
			request = listRewards();
			break;
		case 1107:
			request = listOffers();
			break;
		default:
			break;
		}

		return request;
	}
}
