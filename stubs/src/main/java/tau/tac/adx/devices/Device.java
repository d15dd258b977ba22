// Stand-in for the Ad Exchange game's class of this name.
package tau.tac.adx.devices;

public enum Device {
	mobile, pc
}
