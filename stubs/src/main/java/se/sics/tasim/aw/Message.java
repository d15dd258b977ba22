// Stand-in for the Ad Exchange game's class of this name: one message between two agents.
package se.sics.tasim.aw;

import se.sics.isl.transport.Transportable;

public class Message {
	private final String sender;
	private final String receiver;
	private final Transportable content;

	public Message(String sender, String receiver, Transportable content) {
		this.sender = sender;
		this.receiver = receiver;
		this.content = content;
	}

	public String getReceiver() {
		return receiver;
	}

	public Transportable getContent() {
		return content;
	}
}
