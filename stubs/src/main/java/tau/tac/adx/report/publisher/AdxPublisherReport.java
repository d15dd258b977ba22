// Stand-in for the Ad Exchange game's class of this name: the day's publisher statistics, by publisher.
package tau.tac.adx.report.publisher;

import java.util.LinkedHashMap;
import java.util.Set;

import se.sics.isl.transport.Transportable;
import tau.tac.adx.props.PublisherCatalogEntry;

public class AdxPublisherReport extends LinkedHashMap<PublisherCatalogEntry, AdxPublisherReportEntry>
		implements Transportable {
	public Set<PublisherCatalogEntry> keys() {
		return keySet();
	}

	public AdxPublisherReportEntry getEntry(PublisherCatalogEntry key) {
		return get(key);
	}
}
