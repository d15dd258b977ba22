// Stand-in for the Ad Exchange game's class of this name: the stats of one report line.
package tau.tac.adx.report.demand;

import tau.tac.adx.demand.CampaignStats;

public class CampaignReportEntry {
	private final CampaignStats campaignStats;

	public CampaignReportEntry(CampaignStats campaignStats) {
		this.campaignStats = campaignStats;
	}

	public CampaignStats getCampaignStats() {
		return campaignStats;
	}
}
