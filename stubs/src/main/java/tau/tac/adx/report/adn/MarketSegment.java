// Stand-in for the Ad Exchange game's class of this name: the user attributes that campaigns target.
// Segment sizes come from a fixed population of its own, split over the eight (age, gender,
// income) triples.
package tau.tac.adx.report.adn;

import java.util.Arrays;
import java.util.Set;

public enum MarketSegment {
	YOUNG, OLD, MALE, FEMALE, LOW_INCOME, HIGH_INCOME;

	private static final MarketSegment[][] TRIPLES = {
			{ YOUNG, MALE, LOW_INCOME }, { YOUNG, MALE, HIGH_INCOME },
			{ YOUNG, FEMALE, LOW_INCOME }, { YOUNG, FEMALE, HIGH_INCOME },
			{ OLD, MALE, LOW_INCOME }, { OLD, MALE, HIGH_INCOME },
			{ OLD, FEMALE, LOW_INCOME }, { OLD, FEMALE, HIGH_INCOME } };
	private static final int[] POPULATION = { 1800, 500, 1900, 250, 1800, 800, 2500, 450 };

	/**
	 * The number of users that hold every value of the segment; the empty set is everyone.
	 */
	public static int marketSegmentSize(Set<MarketSegment> segment) {
		int size = 0;
		for (int i = 0; i < TRIPLES.length; i++)
			if (Arrays.asList(TRIPLES[i]).containsAll(segment))
				size += POPULATION[i];
		return size;
	}
}
