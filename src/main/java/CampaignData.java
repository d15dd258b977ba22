/*
 * Holds one campaign's terms, copied from either the initial-campaign message or an opportunity
 * message, along with its budget, its running stats and a derived hardness coefficient. Both
 * constructors start with zero stats and zero budget and compute hardness once. The bidder later
 * sets the budget, query list and stats, and the impression bidder reads them to price
 * impressions.
 */
import java.util.Arrays;
import java.util.Set;

import tau.tac.adx.demand.CampaignStats;
import tau.tac.adx.props.AdxQuery;
import tau.tac.adx.report.adn.MarketSegment;
import tau.tac.adx.report.demand.CampaignOpportunityMessage;
import tau.tac.adx.report.demand.InitialCampaignMessage;

/**
 * Simple class for managing the campaign.
 */
public class CampaignData{
	// Initial
	private Long reachImps;
	private long dayStart;
	private long dayEnd;
	private Set<MarketSegment> targetSegment;
	private double videoCoef;
	private double mobileCoef;
	private int id;
	private AdxQuery[] campaignQueries;
	private double hardnessCoef;
	CampaignStats stats;
	/**
	 * Uses the same units as the auction price and report cost; it stays 0 until the campaign is
	 * won.
	 */
	double budget;
	
	public CampaignData(InitialCampaignMessage icm) {
		this.reachImps = icm.getReachImps();
		this.dayStart = icm.getDayStart();
		this.dayEnd = icm.getDayEnd();
		this.targetSegment = icm.getTargetSegment();
		this.videoCoef = icm.getVideoCoef();
		this.mobileCoef = icm.getMobileCoef();
		this.id = icm.getId();
		this.stats = new CampaignStats(0.,0.,0.);
		this.budget = 0.;
		calcCampaignHardnessCoef();
	}

	public void setBudget(double budget) {
		this.budget = budget;
	}

	public CampaignData(CampaignOpportunityMessage com) {
		dayStart = com.getDayStart();
		dayEnd = com.getDayEnd();
		id = com.getId();
		reachImps = com.getReachImps();
		targetSegment = com.getTargetSegment();
		mobileCoef = com.getMobileCoef();
		videoCoef = com.getVideoCoef();
		// Empty - Will be set only after allocated
		this.stats = new CampaignStats(0.,0.,0.);
		this.budget = 0.;
		calcCampaignHardnessCoef();
	}

	@Override
	public String toString() {
		return new StringBuilder().append("Campaign ID ").append(id).append(": ")
				.append("day ").append(dayStart)
				.append(" to ").append(dayEnd).append(" ")
				.append(targetSegment).append(", reach: ").append(reachImps)
				.append(" coefs: (v=").append(videoCoef).append(", m=").append(mobileCoef).append(")")
				.append(", hardness coef: ").append(hardnessCoef).toString();
	}

	void setStats(CampaignStats s) {
		// Copies into the existing stats object, so callers holding that object see the update.
		stats.setValues(s);
	}

	public void setCampaignQueries(AdxQuery[] campaignQueries) {
		// Keeps a copy, so later changes to the caller's array have no effect here.
		this.campaignQueries = Arrays.copyOf(campaignQueries,
				campaignQueries.length);
		System.out.println("Campaign added");
	}

	public AdxQuery[] getCampaignQueries() {
		return campaignQueries;
	}

	public long getDayStart() {
		return dayStart;
	}

	public long getDayEnd() {
		return dayEnd;
	}

	public double getVideoCoef() {
		return videoCoef;
	}

	public Set<MarketSegment> getTargetSegment() {
		return targetSegment;
	}

	public double getMobileCoef() {
		return mobileCoef;
	}

	public int getId() {
		return id;
	}

	public Long getReachImps() {
		return reachImps;
	}

	
	public double getHardnessCoef(){
		return hardnessCoef;
	}
	

	public CampaignStats getStats() {
		return stats;
	}

	public double getBudget() {
		return budget;
	}
	
	public long getCampaignDuration(){
		// Counts both ends: days 5 to 7 last 3 days.
		return this.dayEnd - this.dayStart + 1;
	}
	
	public void calcCampaignHardnessCoef(){
		// Reach per day per unit of segment size; a reach of 6000 over 3 days gives 2000 divided
		// by the segment size.
		hardnessCoef = (double)(reachImps) / (getCampaignDuration() * MarketSegment.marketSegmentSize(getTargetSegment()));
	}
	
	public int impsTogo(){
		// Clamped at 0 once targeted impressions reach the reach, then narrowed to int.
		return (int)Math.max(0, (reachImps - stats.getTargetedImps()) );
	}
	
	public double getRemainedBudget(){
		return getBudget() - getStats().getCost();
	}
	
	/**
	 * Divides targeted impressions by a linear schedule up to dayNumber. With reach 9000 over days
	 * 1 to 3, day 2 expects 6000, so 3000 targeted gives 0.5. With no targeted impressions it
	 * returns 1.3 instead of 0.
	 */
	public double getRateOfExpectedImpressionsToReality(int dayNumber){
		long totalDays = getDayEnd() - getDayStart() + 1;
		double expectedImpressionsPerDay = (double) getReachImps() / totalDays;
		double expectedImpressions = expectedImpressionsPerDay * ( dayNumber - getDayStart() + 1);
		double ret = getStats().getTargetedImps() / expectedImpressions;
		if (ret == 0)
			ret = 1.3;
		return ret;
	}
}
