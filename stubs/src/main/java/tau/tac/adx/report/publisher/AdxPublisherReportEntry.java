// Stand-in for the Ad Exchange game's class of this name: one publisher's line of the publisher report.
package tau.tac.adx.report.publisher;

public class AdxPublisherReportEntry {
	private final String publisherName;
	private final int popularity;

	public AdxPublisherReportEntry(String publisherName, int popularity) {
		this.publisherName = publisherName;
		this.popularity = popularity;
	}

	@Override
	public String toString() {
		return "AdxPublisherReportEntry[" + publisherName + ", popularity=" + popularity + "]";
	}
}
