// Stand-in for the Ad Exchange game's class of this name: one publisher of the game.
package tau.tac.adx.props;

public class PublisherCatalogEntry {
	private final String publisherName;

	public PublisherCatalogEntry(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getPublisherName() {
		return publisherName;
	}
}
