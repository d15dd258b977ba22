// Stand-in for the Ad Exchange game's class of this name: an impression opportunity of a publisher.
package tau.tac.adx.props;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.devices.Device;
import tau.tac.adx.report.adn.MarketSegment;
import tau.tac.adx.users.AdxUser;

public class AdxQuery {
	private final String publisher;
	private final Set<MarketSegment> marketSegments = EnumSet.noneOf(MarketSegment.class);
	private final Device device;
	private final AdType adType;

	public AdxQuery(String publisher, Set<MarketSegment> marketSegments, Device device, AdType adType) {
		this.publisher = publisher;
		this.marketSegments.addAll(marketSegments);
		this.device = device;
		this.adType = adType;
	}

	public AdxQuery(String publisher, AdxUser user, Device device, AdType adType) {
		this(publisher, EnumSet.of(user.getAge(), user.getGender(), user.getIncome()), device, adType);
	}

	public Set<MarketSegment> getMarketSegments() {
		return marketSegments;
	}

	public Device getDevice() {
		return device;
	}

	public AdType getAdType() {
		return adType;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AdxQuery))
			return false;
		AdxQuery q = (AdxQuery) o;
		return publisher.equals(q.publisher) && marketSegments.equals(q.marketSegments) && device == q.device
				&& adType == q.adType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(publisher, marketSegments, device, adType);
	}

	@Override
	public String toString() {
		return publisher + "/" + marketSegments + "/" + device + "/" + adType;
	}
}
