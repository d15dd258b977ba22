/*
 * Prices one query for one campaign as a per-thousand price, taken from the budget left per
 * impression still needed. This is multiplied by the impressions one ad counts for and divided by
 * how far the campaign is ahead of its schedule. Finished campaigns well ahead of schedule bid
 * nothing, and any exception also yields 0. setResults files ad network report entries into
 * PriceMap.
 */
import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.devices.Device;
import tau.tac.adx.props.AdxQuery;
import tau.tac.adx.report.adn.AdNetworkKey;
import tau.tac.adx.report.adn.AdNetworkReportEntry;
import tau.tac.adx.users.AdxUser;

public class ImpressionBidder {

	public ImpressionBidder() {

	}

	public double getImpressionBid(AdxQuery query, CampaignData camp, int dayNumber, double currentImpressionsToExpectedImpressionsRate)
	{
		double bidToRet = 0.;
		
		// A campaign with no impressions to go stops bidding only when the caller's rate is above
		// 1.35.
		if (camp.impsTogo()==0 && currentImpressionsToExpectedImpressionsRate > 1.35)
			return 0.;
		
		try {
			double bestCasePimp;
			if (camp.impsTogo() == 0){
				// Once nothing is left to get, the full budget per reach impression is used
				// instead of dividing by zero; otherwise a remaining budget of 20 over 4000
				// impressions gives 5.
				bestCasePimp = 1000*camp.getBudget()/camp.getReachImps();
			} else {
				bestCasePimp = 1000*camp.getRemainedBudget()/camp.impsTogo();
			}
			
			double impressionsPerCampaignAd = getNumImpressionsPerAd(query,
					camp);

			double endBid = bestCasePimp * impressionsPerCampaignAd; 
			
			
			double rateOfExpectedImpressionsToReality = camp.getRateOfExpectedImpressionsToReality(dayNumber);
			// A campaign behind schedule divides by no less than 0.8, so its bid rises at most
			// 1.25 times. A campaign ahead of schedule, or one with no targeted impressions yet
			// (rate 1.3), bids lower.
			if (rateOfExpectedImpressionsToReality < 1.)
				rateOfExpectedImpressionsToReality = Math.max(rateOfExpectedImpressionsToReality, 0.8); //Limits how much the bid is raised
			double boundedBid = endBid / rateOfExpectedImpressionsToReality;
			
			double suggestedBid = PriceMap.getLastSimilarSuggestedBid(query);
			suggestedBid = -1;
			if (suggestedBid == -1) //Never run similar queries before
				bidToRet = boundedBid;
			else{
				if (rateOfExpectedImpressionsToReality > 1)
					bidToRet = Math.min(boundedBid, suggestedBid);
				else
					bidToRet = Math.max(boundedBid, suggestedBid);
			}
			
			double expectedLowestBid = PriceMap.getExpectedLowestBid(query);
			SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_IMPRESSION_BIDDER, "%%%%Day: " + dayNumber + " imps togo: " + camp.impsTogo() + " avgBid== " + endBid +" boundBid== " + boundedBid + " suggestedBid== " + suggestedBid + " actualBid== " + bidToRet);
		} catch (Exception e) {
			e.printStackTrace();
			bidToRet = 0.;
		}
		
		return bidToRet;
	}

	/**
	 * Impressions one ad counts for: 1 on pc text, else the video or mobile coefficient, or their
	 * sum for mobile video. A fraction such as 1.5 is kept.
	 */
	private double getNumImpressionsPerAd(AdxQuery query, CampaignData camp) {
		double impressionsPerCampaignAd = 0;
		if (query.getDevice() == Device.pc) {
			if (query.getAdType() == AdType.text) {
				impressionsPerCampaignAd += 1;
			} else {//Video
				impressionsPerCampaignAd += camp.getVideoCoef();
			}
		} else {
			if (query.getAdType() == AdType.text) {
				impressionsPerCampaignAd += camp.getMobileCoef();
			} else {
				impressionsPerCampaignAd += camp.getMobileCoef() + camp.getVideoCoef();
			}
		}
		return impressionsPerCampaignAd;
	}

	public void setResults(AdNetworkKey k, AdNetworkReportEntry e) {
		//Saving history of bidding results information
		AdxUser dummyUser = new AdxUser(k.getAge(), k.getGender(), k.getIncome(), 0., 0);
		
		PriceMap.addQueryResult(new AdxQuery("",dummyUser , k.getDevice(), k.getAdType()), e);
	}
}
