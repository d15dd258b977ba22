// Stand-in for the Ad Exchange game's class of this name: the type of every game message.
package se.sics.isl.transport;

public interface Transportable {
}
