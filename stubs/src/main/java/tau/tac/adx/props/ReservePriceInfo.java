// Stand-in for the Ad Exchange game's class of this name: the day's reserve prices.
package tau.tac.adx.props;

import se.sics.isl.transport.Transportable;

public class ReservePriceInfo implements Transportable {
}
