/*
 * Static store shared across the agent. It keeps the agent's and the opponents' campaigns by id,
 * and a history of ad network report entries grouped under queries. Each map is created on first
 * use. A query matches a stored key when ad type and device are equal and all of its segments are
 * in the key's. addQueryResult appends to that key's list, and the read methods derive the lowest
 * cost per win and a suggested bid from it.
 */
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tau.tac.adx.props.AdxQuery;
import tau.tac.adx.report.adn.AdNetworkReportEntry;
import tau.tac.adx.report.adn.MarketSegment;

public class PriceMap {
	/**
	 * Each list is created with one entry, so it is never empty.
	 */
	private static Map<AdxQuery, List<AdNetworkReportEntry>> queryPriceMap;
	private static Map<Integer, CampaignData> oppCampaigns;
	private static Map<Integer, CampaignData> myCampaigns;
	
	public static void addCampaignData(CampaignData camp, CampaignOwner owner){
		if (owner == CampaignOwner.Agent){
			if (myCampaigns == null)
				myCampaigns = new HashMap<Integer, CampaignData>();
			// A second campaign with the same id replaces the first.
			myCampaigns.put(camp.getId(), camp);
		} else if (owner == CampaignOwner.Opponent){
			if (oppCampaigns == null)
				oppCampaigns = new HashMap<Integer, CampaignData>();
			oppCampaigns.put(camp.getId(), camp);
		}
	}
	
	/**
	 * Returns a live view of the map's values, and null only for a null owner.
	 */
	public static Collection<CampaignData> getCampaigns(CampaignOwner campaignOwner) {
		if (campaignOwner == CampaignOwner.Agent){
			if (myCampaigns == null)
				myCampaigns = new HashMap<Integer, CampaignData>();
			return myCampaigns.values();
		} else if (campaignOwner == CampaignOwner.Opponent){
			if (oppCampaigns == null)
				oppCampaigns = new HashMap<Integer, CampaignData>();
			return oppCampaigns.values();
		}
		return null;
	}


	/**
	 * HashMap lookup, so an unknown id returns null.
	 */
	public static CampaignData getCampaignByID(int cmpId, CampaignOwner campaignOwner) {
		if (campaignOwner == CampaignOwner.Agent)
			return myCampaigns.get(cmpId);
		else if(campaignOwner == CampaignOwner.Opponent)
			return oppCampaigns.get(cmpId);
		return null;
	}
	
	public static void addQueryResult(AdxQuery query, AdNetworkReportEntry entry){
		AdxQuery key = getMatchingQuery(query);
		if (key == null) {
			List<AdNetworkReportEntry> list = new ArrayList<AdNetworkReportEntry>();
			list.add(entry);
			getQueryPriceMap().put(query, list);
		} else {
			getQueryPriceMap().get(key).add(entry);
		}
	}

	/**
	 * Returns the first key in HashMap order, so when several keys match, which one is returned is
	 * not defined.
	 */
	private static AdxQuery getMatchingQuery(AdxQuery query) {
		for (AdxQuery key : getQueryPriceMap().keySet())
			if (query.getAdType() == key.getAdType()
					&& query.getDevice() == key.getDevice()
					&& isMarketSegmentSubset(
							query.getMarketSegments(),
							key.getMarketSegments())) {
				return key;
			}
		return null;
	}

	/**
	 * An empty first set counts as a subset of any set.
	 */
	private static boolean isMarketSegmentSubset(
			Set<MarketSegment> marketSegments,
			Set<MarketSegment> containingSegments) {
		for (MarketSegment ms : marketSegments)
			if (!containingSegments.contains(ms)) {
				return false;
			}
		return true;
	}

	public static long getSegmentPrice(Set<MarketSegment> segments) {
		//TODO: implement
		return 0;
	}
	
	/**
	 * Lowest cost per win over the stored entries, times 1000. Entries with no wins are skipped
	 * and no data gives 0; for example, cost 0.02 over 4 wins gives 5.
	 */
	public static double getExpectedLowestBid(AdxQuery query){
		AdxQuery key = getMatchingQuery(query);
		double minPrice = Double.POSITIVE_INFINITY;
		if (key != null) {
			for (AdNetworkReportEntry e : getQueryPriceMap().get(key)) {
				if (e.getWinCount() != 0) {
					minPrice = Math.min(e.getCost() / e.getWinCount(), minPrice);
				}
			}
		}
		
		if (minPrice == Double.POSITIVE_INFINITY)
			minPrice = 0.;
		return 1000*minPrice;
	}

	public static AdNetworkReportEntry getLastSimilarQueryReport(AdxQuery query) {
		AdxQuery key = getMatchingQuery(query);
		if (key == null) {
			return null;
		}
		List<AdNetworkReportEntry> reports = getQueryPriceMap().get(key);
		return reports.get(reports.size() - 1);
	}

	/**
	 * Returns -1 when there is no usable report. Otherwise it takes the last report's cost per win
	 * and raises it by 30% when at most 60% of bids won; 6 wins of 8 bids at cost 0.03 gives
	 * 0.005.
	 */
	public static double getLastSimilarSuggestedBid(AdxQuery query) {
		AdNetworkReportEntry lastSimilarQueryReport = getLastSimilarQueryReport(query);
		if (lastSimilarQueryReport == null
				|| lastSimilarQueryReport.getBidCount() == 0
				|| lastSimilarQueryReport.getWinCount() == 0
				|| lastSimilarQueryReport.getCost() == 0)
			return -1;

		double winCount = lastSimilarQueryReport.getWinCount();
		double bidCount = lastSimilarQueryReport.getBidCount();

		double winRate = winCount / bidCount;
		double historyCost = lastSimilarQueryReport.getCost() / winCount;
		if (winRate > 0.6)
			return historyCost;
		else
			return historyCost * 1.3;

	}
	
	/**
	 * The live map, or null before any agent campaign is added.
	 */
	public static Map<Integer, CampaignData> getMyCampaigns() {
		return myCampaigns;
	}

	public static void setMyCampaigns(Map<Integer, CampaignData> myCampaigns) {
		PriceMap.myCampaigns = myCampaigns;
	}
	
	public static Map<AdxQuery, List<AdNetworkReportEntry>> getQueryPriceMap(){
		if(queryPriceMap==null)
			queryPriceMap = new HashMap<AdxQuery, List<AdNetworkReportEntry>>();
		return queryPriceMap;
	}
}
