// Stand-in for the Ad Exchange game's class of this name: an agent's UCS bid and budget bid for a campaign.
package tau.tac.adx.report.demand;

import se.sics.isl.transport.Transportable;

public class AdNetBidMessage implements Transportable {
	private final double ucsBid;
	private final int campaignId;
	private final long budgetMillis;

	public AdNetBidMessage(double ucsBid, int campaignId, long budgetMillis) {
		this.ucsBid = ucsBid;
		this.campaignId = campaignId;
		this.budgetMillis = budgetMillis;
	}

	@Override
	public String toString() {
		return "AdNetBidMessage[ucsBid=" + ucsBid + ", campaignId=" + campaignId + ", budgetMillis=" + budgetMillis
				+ "]";
	}
}
