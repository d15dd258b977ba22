// Stand-in for the Ad Exchange game's class of this name: the attributes of one line of the ad network report.
package tau.tac.adx.report.adn;

import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.devices.Device;

public class AdNetworkKey {
	private final String publisher;
	private final MarketSegment age;
	private final MarketSegment gender;
	private final MarketSegment income;
	private final Device device;
	private final AdType adType;

	public AdNetworkKey(String publisher, MarketSegment age, MarketSegment gender, MarketSegment income,
			Device device, AdType adType) {
		this.publisher = publisher;
		this.age = age;
		this.gender = gender;
		this.income = income;
		this.device = device;
		this.adType = adType;
	}

	public MarketSegment getAge() {
		return age;
	}

	public MarketSegment getGender() {
		return gender;
	}

	public MarketSegment getIncome() {
		return income;
	}

	public Device getDevice() {
		return device;
	}

	public AdType getAdType() {
		return adType;
	}
}
