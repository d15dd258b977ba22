import agentx.exceptions.InvalidRankException;

/**
 * The UCS ranks, one per ad network in the game. Rank n reveals 0.9^(n - 1) of the users.
 */
public enum RANK {
	FIRST(1), SECOND(2), THIRD(3), FOURTH(4), FIFTH(5), SIXTH(6), SEVENTH(7), EIGHTH(8);

	private final int numRank;

	RANK(int numRank) {
		this.numRank = numRank;
	}

	public int getNumRank() {
		return numRank;
	}

	public static RANK getRank(int numRank) {
		for (RANK rank : values())
			if (rank.numRank == numRank)
				return rank;
		throw new InvalidRankException("No UCS rank " + numRank + ". Ranks are 1 to " + values().length + ".");
	}

	/**
	 * The rank whose revelation percentage is nearest to the reported service level. A level of 0
	 * (no UCS bought) gives the last rank.
	 */
	public static RANK getRankFromServiceLevel(double level) {
		RANK nearest = FIRST;
		for (RANK rank : values())
			if (Math.abs(UCSBidder.getRevelationPercentageByRank(rank) - level)
					< Math.abs(UCSBidder.getRevelationPercentageByRank(nearest) - level))
				nearest = rank;
		return nearest;
	}
}
