// Stand-in for the Ad Exchange game's class of this name: the publishers of the game.
package tau.tac.adx.props;

import java.util.ArrayList;

import se.sics.isl.transport.Transportable;

public class PublisherCatalog extends ArrayList<PublisherCatalogEntry> implements Transportable {
}
