// Stand-in for the Ad Exchange game's class of this name: the campaign of one report line.
package tau.tac.adx.report.demand;

public class CampaignReportKey {
	private final int campaignId;

	public CampaignReportKey(int campaignId) {
		this.campaignId = campaignId;
	}

	public int getCampaignId() {
		return campaignId;
	}
}
