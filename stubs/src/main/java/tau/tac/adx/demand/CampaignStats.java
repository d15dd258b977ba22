// Stand-in for the Ad Exchange game's class of this name: a campaign's impressions and cost so far.
package tau.tac.adx.demand;

public class CampaignStats {
	private double targetedImps;
	private double otherImps;
	private double cost;

	public CampaignStats(double targetedImps, double otherImps, double cost) {
		this.targetedImps = targetedImps;
		this.otherImps = otherImps;
		this.cost = cost;
	}

	public void setValues(CampaignStats other) {
		targetedImps = other.targetedImps;
		otherImps = other.otherImps;
		cost = other.cost;
	}

	public double getTargetedImps() {
		return targetedImps;
	}

	public double getOtherImps() {
		return otherImps;
	}

	public double getCost() {
		return cost;
	}
}
