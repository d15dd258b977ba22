import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import agentx.exceptions.InvalidRankException;
import agentx.exceptions.InvalidUCSBidNumberException;

public class UCSBidderTest {

	@Test
	public void generateBidStartsLowThenShrinksOrGrowsTheAdjustmentByRankDifference() {
		UCSBidder bidder = new UCSBidder();
		assertEquals(0.0001, bidder.generateBid(RANK.SECOND), 1e-12);
		bidder.updateLastBid(0.1, RANK.FOURTH);
		// One bid only: the first adjustment, 0.3 a rank, is kept.
		assertEquals(0.6001, bidder.generateBid(RANK.SECOND), 1e-12);
		bidder.updateLastBid(0.1, RANK.FIRST);
		// The rank difference grew from -2 to 1: the adjustment shrinks to 0.27.
		assertEquals(0.3301, bidder.generateBid(RANK.SECOND), 1e-12);
		bidder.updateLastBid(0.1, RANK.FIRST);
		// It stayed at 1: the adjustment grows to 0.297.
		assertEquals(0.0331, bidder.generateBid(RANK.SECOND), 1e-12);
		bidder.updateLastBid(0.1, RANK.FIRST);
		// A bid below zero is raised to zero.
		assertEquals(0.0, bidder.generateBid(RANK.SECOND), 1e-12);
	}

	@Test
	public void getBidBeyondTheHistoryThrows() {
		UCSBidder bidder = new UCSBidder();
		bidder.generateBid(RANK.FIRST);
		try {
			bidder.getBid(1);
			fail();
		} catch (InvalidUCSBidNumberException e) {
			assertEquals("Cannot fetch UCSBid no. 1. Only 1UCSBids have been made thus far.", e.getMessage());
		}
	}

	@Test
	public void rankComesFromItsNumberOrTheNearestServiceLevel() {
		assertEquals(RANK.THIRD, RANK.getRank(3));
		assertEquals(RANK.FIRST, RANK.getRankFromServiceLevel(1.0));
		assertEquals(RANK.SECOND, RANK.getRankFromServiceLevel(0.9));
		assertEquals(RANK.THIRD, RANK.getRankFromServiceLevel(0.83));
		assertEquals(RANK.EIGHTH, RANK.getRankFromServiceLevel(0));
		try {
			RANK.getRank(9);
			fail();
		} catch (InvalidRankException e) {
			assertEquals("No UCS rank 9. Ranks are 1 to 8.", e.getMessage());
		}
	}
}
