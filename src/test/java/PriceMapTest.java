/*
 * Checks PriceMap's static price history: which reported queries count as similar to a later one,
 * the lowest cost per thousand among reports with wins, and the bid suggested from the latest
 * similar report.
 */
import static org.junit.Assert.assertEquals;
import static tau.tac.adx.report.adn.MarketSegment.*;

import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;

import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.devices.Device;
import tau.tac.adx.props.AdxQuery;
import tau.tac.adx.report.adn.AdNetworkReportEntry;

public class PriceMapTest {
	private final AdxQuery reported = new AdxQuery("", EnumSet.of(OLD, FEMALE, HIGH_INCOME), Device.pc, AdType.video);
	private final AdxQuery similar = new AdxQuery("news", EnumSet.of(OLD, FEMALE), Device.pc, AdType.video);

	@Before
	public void setUp() {
		// The history is static and shared by every test, so it is emptied before each one.
		PriceMap.getQueryPriceMap().clear();
	}

	@Test
	public void historyMatchesOnDeviceAdTypeAndSegmentsOnly() {
		// With no history at all, the suggested bid is -1 and the expected lowest bid is 0.
		assertEquals(-1, PriceMap.getLastSimilarSuggestedBid(similar), 0);
		assertEquals(0, PriceMap.getExpectedLowestBid(similar), 0);
		// Per thousand, the second report costs 0.02 / 4 × 1000 = 5 and the third 0.08 / 8 × 1000
		// = 10; the first has no wins.
		PriceMap.addQueryResult(reported, new AdNetworkReportEntry(10, 0, 0));
		PriceMap.addQueryResult(reported, new AdNetworkReportEntry(10, 4, 0.02));
		PriceMap.addQueryResult(reported, new AdNetworkReportEntry(10, 8, 0.08));
		// Here only device and segments stop a match: the report's empty publisher still matches
		// news, and its OLD, FEMALE, HIGH_INCOME covers OLD, FEMALE.
		assertEquals(-1, PriceMap.getLastSimilarSuggestedBid(
				new AdxQuery("news", EnumSet.of(OLD, FEMALE), Device.mobile, AdType.video)), 0);
		assertEquals(-1, PriceMap.getLastSimilarSuggestedBid(
				new AdxQuery("news", EnumSet.of(YOUNG), Device.pc, AdType.video)), 0);
		// The lowest cost per win of those with wins, per thousand.
		assertEquals(5.0, PriceMap.getExpectedLowestBid(similar), 1e-9);
	}

	@Test
	public void suggestedBidRaisesTheLastCostUnlessMostBidsWon() {
		PriceMap.addQueryResult(reported, new AdNetworkReportEntry(10, 7, 0.07));
		// 7 of 10 bids won, so the cost per win, 0.07 / 7 = 0.01, is kept as it is.
		assertEquals(0.01, PriceMap.getLastSimilarSuggestedBid(similar), 1e-12);
		PriceMap.addQueryResult(reported, new AdNetworkReportEntry(10, 6, 0.06));
		// Only 6 of 10 won, so 0.06 / 6 = 0.01 is raised by 1.3.
		assertEquals(0.013, PriceMap.getLastSimilarSuggestedBid(similar), 1e-12);
		PriceMap.addQueryResult(reported, new AdNetworkReportEntry(10, 0, 0));
		// Only the latest similar report counts, and with no wins it gives -1 again.
		assertEquals(-1, PriceMap.getLastSimilarSuggestedBid(similar), 0);
	}
}
