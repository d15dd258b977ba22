// Stand-in for the Ad Exchange game's class of this name: the start of a simulation.
package se.sics.tasim.props;

import se.sics.isl.transport.Transportable;

public class StartInfo implements Transportable {
	private final int simulationId;

	public StartInfo(int simulationId) {
		this.simulationId = simulationId;
	}
}
