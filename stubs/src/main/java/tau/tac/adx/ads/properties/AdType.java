// Stand-in for the Ad Exchange game's class of this name.
package tau.tac.adx.ads.properties;

public enum AdType {
	text, video
}
