/*
 * Feeds SpecialAgentX one game message at a time through deliver and checks two things: the text
 * of the last AdNetBidMessage or AdxBidBundle it sent, and what it left in the static PriceMap.
 * PriceMap outlives each agent, so setUp first empties its campaign and price records. It then
 * builds a fresh agent and gives it a two-publisher catalog and campaign 1, which every test
 * starts from. Expected bids are compared as exact strings, so each one follows from the reach,
 * coefficients and segment sizes fixed in these messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tau.tac.adx.report.adn.MarketSegment.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import edu.umich.eecs.tac.props.BankStatus;
import se.sics.isl.transport.Transportable;
import se.sics.tasim.aw.Message;
import se.sics.tasim.props.SimulationStatus;
import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.demand.CampaignStats;
import tau.tac.adx.devices.Device;
import tau.tac.adx.props.AdxQuery;
import tau.tac.adx.props.PublisherCatalog;
import tau.tac.adx.props.PublisherCatalogEntry;
import tau.tac.adx.report.adn.AdNetworkKey;
import tau.tac.adx.report.adn.AdNetworkReport;
import tau.tac.adx.report.adn.AdNetworkReportEntry;
import tau.tac.adx.report.adn.MarketSegment;
import tau.tac.adx.report.demand.AdNetworkDailyNotification;
import tau.tac.adx.report.demand.CampaignOpportunityMessage;
import tau.tac.adx.report.demand.CampaignReport;
import tau.tac.adx.report.demand.CampaignReportEntry;
import tau.tac.adx.report.demand.CampaignReportKey;
import tau.tac.adx.report.demand.InitialCampaignMessage;
import tau.tac.adx.report.publisher.AdxPublisherReport;
import tau.tac.adx.report.publisher.AdxPublisherReportEntry;

/**
 * Drives the agent as the host does, through messageReceived, and reads what it sends and stores.
 */
public class SpecialAgentXTest {
	private SpecialAgentX agent;

	@Before
	public void setUp() {
		PriceMap.setMyCampaigns(null);
		PriceMap.getCampaigns(CampaignOwner.Opponent).clear();
		PriceMap.getQueryPriceMap().clear();
		agent = new SpecialAgentX();
		PublisherCatalog catalog = new PublisherCatalog();
		catalog.add(new PublisherCatalogEntry("news"));
		catalog.add(new PublisherCatalogEntry("sports"));
		deliver(catalog);
		// Campaign 1 runs days 1 to 5 for young males, with reach 3000, video coefficient 1.0,
		// mobile coefficient 1.5 and a budget of 3000 millis. The last two arguments are the
		// demand and adx receiver names that lastSent checks.
		deliver(new InitialCampaignMessage(1, 1, 5, EnumSet.of(MALE, YOUNG), 3000L, 1.0, 1.5, 3000, "demand", "adx"));
	}

	private void deliver(Transportable content) {
		agent.messageReceived(new Message("game", agent.getName(), content));
	}

	/**
	 * The stub Agent keeps every sent message, so the newest is last. The assertion fails if that
	 * message went to the other agent, and an empty list throws instead.
	 */
	private String lastSent(String receiver) {
		List<Message> sent = agent.getSentMessages();
		assertEquals(receiver, sent.get(sent.size() - 1).getReceiver());
		return sent.get(sent.size() - 1).getContent().toString();
	}

	/**
	 * Makes a one-day campaign on the given day, announced two days earlier, with both
	 * coefficients at 1.0. EnumSet.copyOf throws on an empty list, so at least one segment is
	 * needed.
	 */
	private static CampaignOpportunityMessage opportunity(int id, long day, long reach, MarketSegment... segment) {
		return new CampaignOpportunityMessage((int) day - 2, id, day, day, EnumSet.copyOf(Arrays.asList(segment)), reach,
				1.0, 1.0);
	}

	/**
	 * A zero cost stands for a lost auction: the winner is then another network, otherwise the
	 * agent's own name, which the stub Agent takes from the class name.
	 */
	private static AdNetworkDailyNotification notification(int id, long costMillis, double qualityScore,
			double serviceLevel) {
		return new AdNetworkDailyNotification(id, costMillis == 0 ? "other" : "SpecialAgentX", costMillis,
				qualityScore, serviceLevel, 0.1);
	}

	@Test
	public void publisherCatalogGivesCampaignsFourQueriesPerPublisher() {
		List<AdxQuery> queries = Arrays.asList(PriceMap.getCampaignByID(1, CampaignOwner.Agent).getCampaignQueries());
		// Two publishers times the four device and ad type pairs give 8 queries.
		assertEquals(8, queries.size());
		assertTrue(queries.contains(new AdxQuery("sports", EnumSet.of(MALE, YOUNG), Device.pc, AdType.video)));
	}

	@Test
	public void initialCampaignIsOursWithBudgetInWholeUnits() {
		CampaignData campaign = PriceMap.getCampaignByID(1, CampaignOwner.Agent);
		// The 3000 millis of the initial message become 3.0.
		assertEquals(3.0, campaign.getBudget(), 1e-9);
		assertEquals(3000L, (long) campaign.getReachImps());
	}

	@Test
	public void campaignOpportunitySendsBudgetAndUcsBidToDemandAgent() {
		deliver(opportunity(2, 6, 2000, FEMALE));
		// Only the bid is sent; the catalog and initial campaign delivered in setUp sent nothing.
		assertEquals(1, agent.getSentMessages().size());
		// No quality score yet, so the budget bid is the floor: 0.0001 per impression.
		assertEquals("AdNetBidMessage[ucsBid=1.0E-4, campaignId=2, budgetMillis=200]", lastSent("demand"));
	}

	@Test
	public void dailyNotificationRecordsResultQualityScoreAndUcsRank() {
		deliver(opportunity(2, 6, 2000, FEMALE));
		// The 2500 millis cost becomes campaign 2's budget of 2.5, and 0.81 is 0.9 squared, the
		// share revealed at the third rank.
		deliver(notification(2, 2500, 0.9, 0.81));
		assertEquals(2.5, PriceMap.getCampaignByID(2, CampaignOwner.Agent).getBudget(), 1e-9);
		assertEquals(0.9, agent.getQualityScore(), 1e-9);

		deliver(opportunity(3, 7, 2000, OLD));
		// Level 0.81 is the third rank; aiming at the second raises the bid by one adjustment.
		assertTrue(lastSent("demand"), lastSent("demand").contains("ucsBid=0.3001,"));
		// Cost 0 marks a loss, so campaign 3 lands in the opponent's records and not in ours.
		deliver(notification(3, 0, 0.9, 0.81));
		assertNotNull(PriceMap.getCampaignByID(3, CampaignOwner.Opponent));
		assertNull(PriceMap.getCampaignByID(3, CampaignOwner.Agent));
	}

	@Test
	public void simulationStatusSendsBidBundleToAdxAgent() {
		deliver(new SimulationStatus());
		String bundle = lastSent("adx");
		// Budget 3 over 3000 imps, divided by 1.3 while no impression is reported.
		assertTrue(bundle, bundle.contains("bid 0.7692307692307692 on news/[YOUNG, MALE]/pc/text for campaign 1, weight 77"));
		// A mobile ad counts for the campaign's mobile coefficient of 1.5 impressions.
		assertTrue(bundle, bundle.contains("bid 1.1538461538461537 on news/[YOUNG, MALE]/mobile/text for campaign 1"));
		// The 4500 imps limit equals the 3000 reach times the mobile coefficient 1.5, and the
		// budget limit is the whole 3.0. The bids above come from 3 / 3000 × 1000 = 1.0 per
		// thousand.
		assertTrue(bundle, bundle.contains("limit of campaign 1: 4500 imps, budget 3.0"));
		// One SimulationStatus moves the day from 0, which the bank line in the printing test
		// still shows, to 1.
		assertEquals(1, agent.getCurrentDay());
	}

	@Test
	public void campaignReportUpdatesOurCampaignStats() {
		CampaignReport report = new CampaignReport();
		report.put(new CampaignReportKey(1), new CampaignReportEntry(new CampaignStats(600, 40, 0.45)));
		deliver(report);
		CampaignData campaign = PriceMap.getCampaignByID(1, CampaignOwner.Agent);
		// 2400 is the 3000 reach less the 600 targeted imps, and the 40 other imps are not
		// subtracted; 2.55 is 3.0 less the 0.45 cost.
		assertEquals(2400, campaign.impsTogo());
		assertEquals(2.55, campaign.getRemainedBudget(), 1e-9);
	}

	@Test
	public void adNetworkReportKeepsPriceHistory() {
		AdNetworkReport report = new AdNetworkReport();
		report.put(new AdNetworkKey("news", YOUNG, MALE, LOW_INCOME, Device.mobile, AdType.text),
				new AdNetworkReportEntry(40, 30, 0.06));
		deliver(report);
		AdxQuery similar = new AdxQuery("sports", EnumSet.of(MALE), Device.mobile, AdType.text);
		// 30 wins for 0.06 is 0.002 per win, or 2.0 per thousand. The report's news, young,
		// low-income key still matches this sports query on male, mobile and text.
		assertEquals(2.0, PriceMap.getExpectedLowestBid(similar), 1e-9);
	}

	@Test
	public void publisherReportAndBankStatusArePrinted() {
		AdxPublisherReport report = new AdxPublisherReport();
		report.put(new PublisherCatalogEntry("news"), new AdxPublisherReportEntry("news", 500));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The reports are printed to System.out, so output is caught in a buffer. The finally
		// block puts the console back even when a delivery throws.
		System.setOut(new PrintStream(out, true));
		try {
			deliver(report);
			deliver(new BankStatus(2.5));
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("AdxPublisherReportEntry[news, popularity=500]"));
		// Still day 0, since no SimulationStatus was delivered.
		assertTrue(out.toString().contains("Day 0 :BankStatus[balance=2.5]"));
	}

	@Test
	public void debugLinesGoToAgentLogByLevel() throws Exception {
		Path log = Path.of("agent.log");
		// Stale text written before the new agent starts must be gone afterwards, so building an
		// agent overwrites agent.log.
		Files.writeString(log, "earlier run\n");
		agent = new SpecialAgentX();
		deliver(opportunity(2, 6, 2000, FEMALE));
		String written = Files.readString(log);
		assertTrue(written.contains("Campaign Bidder: Target segment: [FEMALE]"));
		// The opportunity writes campaign bidder lines, but UCS bidder lines stay out at the log
		// level in effect.
		assertFalse(written.contains("UCS Bidder"));
		assertFalse(written.contains("earlier run"));
	}

	@Test
	public void campaignBidFallsToFloorBelowMinQualityScoreElseFollowsInvestment() {
		deliver(opportunity(2, 6, 5000, OLD, FEMALE, LOW_INCOME));
		deliver(notification(2, 0, 1.0, 0.9));
		// The lost campaign is an opponent's investment of 5000 / 2500 users = 2 in the segment.
		deliver(opportunity(3, 6, 1000, OLD, FEMALE, LOW_INCOME));
		assertTrue(lastSent("demand").endsWith("budgetMillis=200]"));
		deliver(notification(3, 0, 0.3, 0.9));
		// With quality 0.3, below the minimum, the bid drops to the floor: 0.0001 × 1000 reach =
		// 0.1, or 100 millis.
		deliver(opportunity(4, 6, 1000, OLD, FEMALE, LOW_INCOME));
		assertTrue(lastSent("demand").endsWith("budgetMillis=100]"));
	}

	@Test
	public void ownInvestmentScalesEachCampaignByItsShareOfImpressionsToGo() {
		deliver(opportunity(2, 3, 23000, MALE, YOUNG));
		// Won at cost 1000, so campaign 2, 23000 young-male imps, becomes ours and counts as our
		// own investment.
		deliver(notification(2, 1000, 1.0, 0.9));
		CampaignReport report = new CampaignReport();
		report.put(new CampaignReportKey(2), new CampaignReportEntry(new CampaignStats(11500, 0, 0.5)));
		deliver(report);
		// 0.75 × 1.629 + 0.25 × 10 = 3.72175, rounded down to 3721 millis.
		deliver(opportunity(3, 3, 10000, MALE));
		// Both young male triples count: 3.097 from campaign 2, halved as half its reach is met,
		// and 0.081 from campaign 1 in full. The sum, 1.629, is weighted 0.75 against max cost 10.
		assertTrue(lastSent("demand"), lastSent("demand").endsWith("budgetMillis=3721]"));
	}

	@Test
	public void bidWeightMovesTowardMaxCostAfterWinAndBackAfterLoss() {
		deliver(opportunity(2, 6, 10000, OLD));
		deliver(notification(2, 1000, 1.0, 0.9));
		// With 10000 reach, min cost is 0.0001 × 10000 = 1 and max cost 0.001 × 10000 = 10, so
		// 0.75 × 1 + 0.25 × 10 = 3.25, or 3250 millis.
		deliver(opportunity(3, 7, 10000, OLD));
		// Weight 0.75 between min cost 1 and max cost 10.
		assertTrue(lastSent("demand").endsWith("budgetMillis=3250]"));
		deliver(notification(3, 0, 1.0, 0.9));
		deliver(opportunity(4, 8, 10000, OLD));
		// 1562 millis is 1.5625 rounded down, which is 0.9375 × 1 + 0.0625 × 10: after the loss,
		// the max-cost share fell from 0.25 to 0.0625.
		assertTrue(lastSent("demand").endsWith("budgetMillis=1562]"));
	}
}
