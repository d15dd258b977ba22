// Stand-in for the Ad Exchange game's class of this name: the base of a game agent.
// What the agent sends is kept in a list, which the stand-in server and tests read and clear.
package se.sics.tasim.aw;

import java.util.ArrayList;
import java.util.List;

import se.sics.isl.transport.Transportable;

public abstract class Agent {
	private final List<Message> sentMessages = new ArrayList<Message>();

	protected abstract void messageReceived(Message message);

	protected abstract void simulationSetup();

	protected abstract void simulationFinished();

	public String getName() {
		return getClass().getSimpleName();
	}

	protected void sendMessage(String receiver, Transportable content) {
		sentMessages.add(new Message(getName(), receiver, content));
	}

	public List<Message> getSentMessages() {
		return sentMessages;
	}
}
