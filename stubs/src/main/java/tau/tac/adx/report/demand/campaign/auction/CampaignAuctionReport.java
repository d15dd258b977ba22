// Stand-in for the Ad Exchange game's class of this name: the day's campaign auction report.
package tau.tac.adx.report.demand.campaign.auction;

import se.sics.isl.transport.Transportable;

public class CampaignAuctionReport implements Transportable {
}
