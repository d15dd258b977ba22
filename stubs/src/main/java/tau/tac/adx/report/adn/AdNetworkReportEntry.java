// Stand-in for the Ad Exchange game's class of this name: the bids, wins and cost of one report line.
package tau.tac.adx.report.adn;

public class AdNetworkReportEntry {
	private final int bidCount;
	private final int winCount;
	private final double cost;

	public AdNetworkReportEntry(int bidCount, int winCount, double cost) {
		this.bidCount = bidCount;
		this.winCount = winCount;
		this.cost = cost;
	}

	public int getBidCount() {
		return bidCount;
	}

	public int getWinCount() {
		return winCount;
	}

	public double getCost() {
		return cost;
	}
}
