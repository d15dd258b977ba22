/*
 * Prices campaign opportunities and records their outcome. getCampaignBid stores the offered
 * campaign as pending and bids a budget based on its reach, the agent's quality score and how
 * heavily own and rival campaigns already load the same users on the same days, as recorded in
 * PriceMap. setCampaignResults must follow with the same campaign id: a lost campaign is filed as
 * an opponent's, and a won one gets its budget and query list and is filed as the agent's. Each
 * result adjusts bidWeight, which blends the computed bid with the maximum allowed cost.
 * setPublishersNames must run before any campaign is won, because query generation walks the
 * publisher names.
 */
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.demand.CampaignStats;
import tau.tac.adx.devices.Device;
import tau.tac.adx.props.AdxQuery;
import tau.tac.adx.report.adn.MarketSegment;
import tau.tac.adx.report.demand.CampaignOpportunityMessage;
import tau.tac.adx.report.demand.CampaignReport;
import tau.tac.adx.report.demand.CampaignReportKey;
import tau.tac.adx.report.demand.InitialCampaignMessage;

public class CampaignBidder {
	SpecialAgentX agent;
	/**
	 * Day of the latest opportunity, or 0 after the initial campaign; it is used only in log
	 * lines.
	 */
	private int day;
	/**
	 * The campaign last offered; setCampaignResults and getSegmentInvestment both read it, so
	 * getCampaignBid must run before them.
	 */
	private CampaignData pendingCampaign;
	private String[] publisherNames;
	/**
	 * Every report is kept here until clearCampaignReports empties the queue; nothing in this
	 * class reads it back.
	 */
	private final Queue<CampaignReport> campaignReports;
	boolean didWinLastCampaign;
	/**
	 * Share of the computed bid in the final bid, with the rest taken from maxCost. It starts at
	 * 1, and updates only scale it by 0.75 or 1.25 and cap it at 1, so it stays in (0, 1].
	 */
	private double bidWeight;

	public CampaignBidder(SpecialAgentX agent) {
		this.agent = agent;
		campaignReports = new LinkedList<>();
		bidWeight = 1.;
	}
	
	/**
	 * Computes the budget bid (in millis) for a campaign opportunity, based on
	 * the quality score and on the existing investment in the target segment.
	 */
	public long getCampaignBid(CampaignOpportunityMessage com) {
		day = com.getDay();
		pendingCampaign = new CampaignData(com);

		System.out.println("Day " + day + ": Campaign opportunity - " + pendingCampaign);
		
		// Bid bounds scale linearly with reach: a reach of 10000 gives minCost 10 and maxCost 100.
		double minCost = AgentDefines.MIN_CAMPAIGN_COST_PER_IMPRESSION * pendingCampaign.getReachImps();
		double maxCost = AgentDefines.MAX_CAMPAIGN_COST_PER_IMPRESSION * pendingCampaign.getReachImps();

		// Both estimates compare against pendingCampaign, so it must be assigned first.
		double myInvestment = getSegmentInvestment(pendingCampaign.getTargetSegment(), CampaignOwner.Agent);
		double opponentsInvestment = getSegmentInvestment(pendingCampaign.getTargetSegment(), CampaignOwner.Opponent);
		
		SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "************************************************");
		SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Target segment: " + pendingCampaign.getTargetSegment());
		SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Self investment is " + myInvestment);
		SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Opponents investment is " + opponentsInvestment);
		SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "************************************************");
		
		long valueToRequestMillis = 0;
		// Below the quality threshold the bid is the bare minimum and bidWeight is ignored, so 10
		// becomes 10000 millis.
		if (agent.getQualityScore() < AgentDefines.MIN_QUALITY_SCORE){
			valueToRequestMillis = (long) (minCost * 1000.);
		} else {
			// With reach 10000, total investment 3 and bidWeight 0.75, this gives min(30, 100) =
			// 30, then 0.75*30 + 0.25*100 = 47.5, which is sent as 47500 millis.
			double valueToRequest = Math.min(minCost * getInvestmentFactor(opponentsInvestment + myInvestment),
					maxCost);
			valueToRequestMillis = (long) ((bidWeight * valueToRequest + (1. - bidWeight) * maxCost) * 1000.);
		}
		return valueToRequestMillis;
	}

	public void setCampaignResults(int campaignId, double price) { // Result of a campaign bid
		// Results for any campaign other than the pending one are ignored, so a repeated or stale
		// notice changes nothing.
		if (pendingCampaign.getId() != campaignId)
			return;
		if (price == 0.) { // Our bid wasn't good enough
			// Lost campaigns are still stored, as the opponents', so later bids count them as
			// rival investment.
			PriceMap.addCampaignData(pendingCampaign, CampaignOwner.Opponent);
			this.didWinLastCampaign = false;
			updateBidWeight();
			return;
		}
		// On a win the price becomes the budget. The query list needs publisherNames to be set.
		pendingCampaign.setBudget(price);
		genCampaignQueries(pendingCampaign);
		PriceMap.addCampaignData(pendingCampaign, CampaignOwner.Agent);
		this.didWinLastCampaign = true;
		updateBidWeight();
	}

	/**
	 * Registers the starting campaign. Its budget arrives in millis and is divided by 1000, and
	 * unlike a won auction it leaves bidWeight untouched.
	 */
	public void setInitialCampaign(InitialCampaignMessage icm) {
		CampaignData m = new CampaignData(icm);
		m.setBudget(icm.getBudgetMillis()/1000.);
		genCampaignQueries(m);
		this.day = 0;
		this.didWinLastCampaign = true;
		System.out.println("Day " + day + ": Allocated campaign - " + m);
		PriceMap.addCampaignData(m, CampaignOwner.Agent);
	}

	/**
	 * Stores the campaign report and updates the stats of our campaigns
	 * listed in it.
	 */
	public void setCampaignReports(CampaignReport cReport) {
		campaignReports.add(cReport);
		// Each key's campaign is looked up among the agent's campaigns only, and its stats are
		// copied into the stored CampaignData.
		for (CampaignReportKey cKey : cReport.keys()) {
			int cmpId = cKey.getCampaignId();
			CampaignStats cStats = cReport.getCampaignReportEntry(cKey).getCampaignStats();
			PriceMap.getCampaignByID(cmpId, CampaignOwner.Agent).setStats(cStats);

			System.out.println("Day " + day + ": Updating campaign " + cmpId + " stats: " + cStats.getTargetedImps()
					+ " tgtImps " + cStats.getOtherImps() + " nonTgtImps. Cost of imps is " + cStats.getCost());
		}
	}

	public void clearCampaignReports() {
		campaignReports.clear();
	}

	private void genCampaignQueries(CampaignData camp) {
		/*
		 * Note: Currently does not take into account the fact that the campaign
		 * start and end days might be over-lapping with existing campaigns
		 * having the same target segment.
		 */

		Set<AdxQuery> campaignQueriesSet = new HashSet<AdxQuery>();
		// Builds four queries per publisher, one for each device and ad type pair, all on the
		// target segment; the set drops equal queries.
		for (String pubString : publisherNames) {
			campaignQueriesSet.add(new AdxQuery(pubString, camp.getTargetSegment(), Device.mobile, AdType.text));
			campaignQueriesSet.add(new AdxQuery(pubString, camp.getTargetSegment(), Device.mobile, AdType.video));
			campaignQueriesSet.add(new AdxQuery(pubString, camp.getTargetSegment(), Device.pc, AdType.text));
			campaignQueriesSet.add(new AdxQuery(pubString, camp.getTargetSegment(), Device.pc, AdType.video));
		}
		AdxQuery[] campaignQueries = new AdxQuery[campaignQueriesSet.size()];
		campaignQueriesSet.toArray(campaignQueries);
		camp.setCampaignQueries(campaignQueries);
	}

	public void setPublishersNames(String[] publisherNames) {
		this.publisherNames = publisherNames;
	}
	
	
	/**
	 * Splits the target into full triplets. For each triplet and each campaign that has not ended
	 * before the pending start and has no opposite attribute, it adds tripletRatio * shared days *
	 * segmentsRatio * hardness. For example, pending days 5 to 10 against a campaign ending on day
	 * 7 give 3 shared days.
	 */
	private double getSegmentInvestment(Set<MarketSegment> targetSegment, CampaignOwner campaignOwner){
		SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Comparing Investment in" + targetSegment + " with " + campaignOwner);
		double investmentSum = 0.;
		Collection<CampaignData> campaigns = PriceMap.getCampaigns(campaignOwner);
		if (campaigns == null)
			return 0;
		SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Comparing Investment with " + campaignOwner);
		for (Set<MarketSegment> relevantSegment : generateRelevantSegments(targetSegment)){
			// Weights each triplet by its size relative to the whole target.
			double tripletRatio = (double) MarketSegment.marketSegmentSize(relevantSegment) / MarketSegment.marketSegmentSize(targetSegment);
			for (CampaignData cd : campaigns){
				SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "**** Comparing with campaign " + cd + ":");
				if (pendingCampaign.getDayStart() > cd.getDayEnd()){
					SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Campaigns don't overlap - moving on");
					continue; //Time frames dont collide
				}
				if (areSegmentsDisjoint(relevantSegment, cd.getTargetSegment())){
					SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Campaigns are disjoin - moving on");
					continue; //Segments are totally disjoint
				}
				// Counts inclusively from the pending start to the earlier end; the check above
				// keeps this at least 1 whenever the pending end is not before its start.
				long nofDays = Math.min(pendingCampaign.getDayEnd(), cd.getDayEnd()) - pendingCampaign.getDayStart() + 1;
				double segmentsRatio = (double) MarketSegment.marketSegmentSize(relevantSegment) / MarketSegment.marketSegmentSize(cd.getTargetSegment());
				SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Hardness Coef is: " + cd.getHardnessCoef());
				SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Nof shared days: " + nofDays);
				SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Tripplet Ratio: " + tripletRatio);
				SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "Segments Ratio: " + segmentsRatio);
				double investment = tripletRatio * nofDays * segmentsRatio * cd.getHardnessCoef();
				//Scale our own investment by the share of impressions still to go
				if (campaignOwner == CampaignOwner.Agent)
					investment *=  (double)(cd.impsTogo()) / cd.getReachImps();
				investmentSum += investment;
			}
		}
		
		SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_CAMPAIGN_BIDDER, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		return investmentSum;
	}
	
	/**
	 * Expands the target into every age, gender and income triplet consistent with it: {YOUNG}
	 * gives four triplets, {YOUNG, MALE} gives two, and a full triplet gives just itself.
	 */
	private Set<Set<MarketSegment>> generateRelevantSegments(Set<MarketSegment> targetSegment){
		Set<MarketSegment> ageSet = new HashSet<MarketSegment>(Arrays.asList(new MarketSegment[] {MarketSegment.YOUNG, MarketSegment.OLD, }));
		Set<MarketSegment> genderSet = new HashSet<MarketSegment>(Arrays.asList(new MarketSegment[] {MarketSegment.MALE, MarketSegment.FEMALE, }));
		Set<MarketSegment> incomeSet = new HashSet<MarketSegment>(Arrays.asList(new MarketSegment[] {MarketSegment.HIGH_INCOME, MarketSegment.LOW_INCOME, }));
		Set<Set<MarketSegment>> categories = new HashSet<>();
		categories.add(ageSet);
		categories.add(genderSet);
		categories.add(incomeSet);
		Set<Set<MarketSegment>> relevantSegments = new HashSet<Set<MarketSegment>>();
		relevantSegments.add(targetSegment);
		for (Set<MarketSegment> category : categories){
			relevantSegments = addCategory(relevantSegments, category);
		}
		return relevantSegments;
	}

	/**
	 * Segments that already hold a value of the category are kept as they are; each one without
	 * such a value is replaced by one copy per category value.
	 */
	private Set<Set<MarketSegment>> addCategory(Set<Set<MarketSegment>> segments,
			Set<MarketSegment> category) {
		Set<Set<MarketSegment>> extendedSegments = new HashSet<Set<MarketSegment>>();
		Set<MarketSegment> segmentWithCategoryElement = new HashSet<MarketSegment>();
		for (Set<MarketSegment> segment : segments){
			if (Collections.disjoint(segment,category)){
				for (MarketSegment element : category){
					segmentWithCategoryElement = new HashSet<MarketSegment>(segment);
					segmentWithCategoryElement.add(element);
					extendedSegments.add(segmentWithCategoryElement);
				}
				continue;
			}
			extendedSegments.add(segment);
		}
		return extendedSegments;
	}
	
	/**
	 * Below 1 the multiplier is 1, from 1 to 5 it is the value itself, and above 5 it is 10, so
	 * 0.4, 3 and 6 map to 1, 3 and 10.
	 */
	private double getInvestmentFactor(double x){
		if (x < AgentDefines.INVESTMENT_LOWER_THRESHOLD)
			return 1.;
		if (x > AgentDefines.INVESTMENT_UPPER_THRESHOLD)
			return 10.;
		//f(x) = x between the thresholds
		return x;
	}

	private void updateBidWeight() {
		// Starting from 1, a win followed by a loss gives 0.75 and then 0.9375; a lower weight
		// moves the bid toward maxCost.
		this.bidWeight = this.didWinLastCampaign?this.bidWeight * 0.75: this.bidWeight * 1.25; //Totally Heuristic
		this.bidWeight = Math.min(this.bidWeight, 1); 
	}

	/**
	 * Segments count as disjoint only when one holds the opposite of a value the other holds:
	 * {YOUNG} and {MALE} are not disjoint, while {YOUNG} and {OLD, MALE} are.
	 */
	public static boolean areSegmentsDisjoint(Set<MarketSegment> setOne, Set<MarketSegment> setTwo){
		for (MarketSegment ms : setOne){
			if (setTwo.contains(getOppositeType(ms)))
				return true;
		}
		return false;
	}

	/**
	 * Returns the other value of the same two-valued category, and null for any other segment.
	 */
	public static MarketSegment getOppositeType(MarketSegment type) {
		switch (type) {
		case YOUNG:
			return MarketSegment.OLD;
		case OLD:
			return MarketSegment.YOUNG;
		case MALE:
			return MarketSegment.FEMALE;
		case FEMALE:
			return MarketSegment.MALE;
		case HIGH_INCOME:
			return MarketSegment.LOW_INCOME;
		case LOW_INCOME:
			return MarketSegment.HIGH_INCOME;
		default:
			return null;
		}
	}
}
