// Stand-in for the Ad Exchange game's class of this name: the ad shown for a query.
package edu.umich.eecs.tac.props;

public class Ad {
	public Ad(Object product) {
	}
}
