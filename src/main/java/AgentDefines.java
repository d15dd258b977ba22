/**
 * Shared static tuning constants for campaign budget bidding, quality checks and investment
 * thresholds.
 */
public class AgentDefines {
	public static double MAX_CAMPAIGN_COST_PER_IMPRESSION = 0.001;
	public static double MIN_CAMPAIGN_COST_PER_IMPRESSION = 0.0001;
	public static double MIN_QUALITY_SCORE = 0.5;
	public static double INVESTMENT_LOWER_THRESHOLD = 1.0;
	public static double INVESTMENT_UPPER_THRESHOLD = 5.0;
}
