/**
 * Marks whether a stored campaign belongs to this agent or to a rival.
 */
public enum CampaignOwner {
	Agent,
	Opponent
};
