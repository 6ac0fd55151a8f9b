package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the rewards and offers screens of the current institution, chosen by the action code
 * passed to handleRequest. It is the last handler asked, so it takes only its own actions.
 */
public final class RewardsRequestHandler {
	private Restorable stateListener;
	private BankingClient session;

	public RewardsRequestHandler(BankingClient session,
			Restorable stateListener) {
		this.session = session;
		this.stateListener = stateListener;
	}

	/**
	 * Action 1106. Builds request type 7116 with the current institution's rewards as its only
	 * argument.
	 */
	private Request listRewards() {
		// The rewards screen reads a Vector of MidletRewards from argument 0.
		Request request = Request.create(7116);
		request.args = new Object[] { session.getRewards(session
				.getCurrentInstitutionId()) };
		request.handler = Request.getLeftSoftKey();

		return request;
	}

	/**
	 * Action 1107. An institution with no offers gives an empty text, still shown under the title
	 * from string 220.
	 */
	private Request listOffers() {
		Vector offers = session.getOffers(session.getCurrentInstitutionId());
		StringBuffer text = new StringBuffer();

		// Every attribute of every offer becomes a "label: value" line, with a blank line after
		// each offer. It is one wrapped text: an offer's text can be wider than the screen, which
		// a label/value row would cut off or draw over its label.
		for (int i = 0; i < offers.size(); i++) {
			Balance attributes = ((MidletOffer) offers.elementAt(i)).attributes;
			Object[] labels = attributes.labels;
			Object[] values = attributes.values;

			// Labels and values are paired by index. A values array shorter than labels throws
			// ArrayIndexOutOfBoundsException. A null entry is appended as "null".
			for (int j = 0; j < labels.length; j++)
				text.append(labels[j]).append(": ").append(values[j]).append('\n');
			text.append('\n');
		}

		return Request.createTitledSimple(Messages.get(220), text.toString(),
				Request.getLeftSoftKey());
	}

	/**
	 * params is not read by either action.
	 */
	public final Request handleRequest(int action, Hashtable params) {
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
