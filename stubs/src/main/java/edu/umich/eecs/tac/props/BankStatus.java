// Stand-in for the Ad Exchange game's class of this name: the agent's bank balance.
package edu.umich.eecs.tac.props;

import se.sics.isl.transport.Transportable;

public class BankStatus implements Transportable {
	private final double balance;

	public BankStatus(double balance) {
		this.balance = balance;
	}

	@Override
	public String toString() {
		return "BankStatus[balance=" + balance + "]";
	}
}
