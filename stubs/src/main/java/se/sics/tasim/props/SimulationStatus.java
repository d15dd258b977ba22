// Stand-in for the Ad Exchange game's class of this name: the start of a new day.
package se.sics.tasim.props;

import se.sics.isl.transport.Transportable;

public class SimulationStatus implements Transportable {
}
