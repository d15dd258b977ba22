// Stand-in for the Ad Exchange game's class of this name: the stats of the agent's campaigns, by campaign.
package tau.tac.adx.report.demand;

import java.util.LinkedHashMap;
import java.util.Set;

import se.sics.isl.transport.Transportable;

public class CampaignReport extends LinkedHashMap<CampaignReportKey, CampaignReportEntry> implements Transportable {
	public Set<CampaignReportKey> keys() {
		return keySet();
	}

	public CampaignReportEntry getCampaignReportEntry(CampaignReportKey key) {
		return get(key);
	}
}
