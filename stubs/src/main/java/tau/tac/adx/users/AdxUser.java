// Stand-in for the Ad Exchange game's class of this name: one user of the game's population.
package tau.tac.adx.users;

import tau.tac.adx.report.adn.MarketSegment;

public class AdxUser {
	private final MarketSegment age;
	private final MarketSegment gender;
	private final MarketSegment income;
	private final double pContinue;
	private final int uniqueId;

	public AdxUser(MarketSegment age, MarketSegment gender, MarketSegment income, double pContinue, int uniqueId) {
		this.age = age;
		this.gender = gender;
		this.income = income;
		this.pContinue = pContinue;
		this.uniqueId = uniqueId;
	}

	public MarketSegment getAge() {
		return age;
	}

	public MarketSegment getGender() {
		return gender;
	}

	public MarketSegment getIncome() {
		return income;
	}
}
