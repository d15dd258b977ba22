// Stand-in for the Ad Exchange game's class of this name: an agent's impression bids and campaign limits for
// one day. It records each entry and limit as a line of its text.
package tau.tac.adx.props;

import java.util.ArrayList;
import java.util.List;

import edu.umich.eecs.tac.props.Ad;
import se.sics.isl.transport.Transportable;

public class AdxBidBundle implements Transportable {
	private final List<String> lines = new ArrayList<String>();

	public void addQuery(AdxQuery query, double bid, Ad ad, int campaignId, int weight) {
		lines.add("bid " + bid + " on " + query + " for campaign " + campaignId + ", weight " + weight);
	}

	public void setCampaignDailyLimit(int campaignId, int impressionLimit, double budgetLimit) {
		lines.add("limit of campaign " + campaignId + ": " + impressionLimit + " imps, budget " + budgetLimit);
	}

	@Override
	public String toString() {
		return "AdxBidBundle" + lines;
	}
}
