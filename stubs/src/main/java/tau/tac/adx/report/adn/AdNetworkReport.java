// Stand-in for the Ad Exchange game's class of this name: the day's impression auction results, by key.
package tau.tac.adx.report.adn;

import java.util.LinkedHashMap;
import java.util.Set;

import se.sics.isl.transport.Transportable;

public class AdNetworkReport extends LinkedHashMap<AdNetworkKey, AdNetworkReportEntry> implements Transportable {
	public Set<AdNetworkKey> keys() {
		return keySet();
	}

	public AdNetworkReportEntry getAdNetworkReportEntry(AdNetworkKey key) {
		return get(key);
	}
}
