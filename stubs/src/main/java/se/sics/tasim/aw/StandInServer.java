// Stand-in for the Ad Exchange game server and its agent framework: it loads an agent by class
// name, plays a game file to it one message a line, and prints every message the agent sends.
package se.sics.tasim.aw;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import edu.umich.eecs.tac.props.BankStatus;
import se.sics.isl.transport.Transportable;
import se.sics.tasim.props.SimulationStatus;
import se.sics.tasim.props.StartInfo;
import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.demand.CampaignStats;
import tau.tac.adx.devices.Device;
import tau.tac.adx.props.PublisherCatalog;
import tau.tac.adx.props.PublisherCatalogEntry;
import tau.tac.adx.props.ReservePriceInfo;
import tau.tac.adx.report.adn.AdNetworkKey;
import tau.tac.adx.report.adn.AdNetworkReport;
import tau.tac.adx.report.adn.AdNetworkReportEntry;
import tau.tac.adx.report.adn.MarketSegment;
import tau.tac.adx.report.demand.AdNetworkDailyNotification;
import tau.tac.adx.report.demand.CampaignOpportunityMessage;
import tau.tac.adx.report.demand.CampaignReport;
import tau.tac.adx.report.demand.CampaignReportEntry;
import tau.tac.adx.report.demand.CampaignReportKey;
import tau.tac.adx.report.demand.InitialCampaignMessage;
import tau.tac.adx.report.demand.campaign.auction.CampaignAuctionReport;
import tau.tac.adx.report.publisher.AdxPublisherReport;
import tau.tac.adx.report.publisher.AdxPublisherReportEntry;

public class StandInServer {
	private final String[] words;
	private int next = 1;

	private StandInServer(String[] words) {
		this.words = words;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java se.sics.tasim.aw.StandInServer <agent class> <game file>");
			System.exit(2);
		}
		Agent agent = (Agent) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		List<String> lines = Files.readAllLines(Path.of(args[1]));
		for (int n = 1; n <= lines.size(); n++) {
			String line = lines.get(n - 1).trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] words = line.split("\\s+");
			Transportable content;
			try {
				content = new StandInServer(words).read();
			} catch (IllegalArgumentException e) {
				System.err.println("line " + n + ": " + e.getMessage());
				continue;
			}
			// The setup and finished lines call the agent's callbacks directly, where the game's
			// agent framework calls them itself at the start and end of a simulation; the parsed
			// content of these lines is null and is not used.
			if (words[0].equals("setup"))
				agent.simulationSetup();
			else if (words[0].equals("finished"))
				agent.simulationFinished();
			else
				agent.messageReceived(new Message("game", agent.getName(), content));
			// Sent messages are only printed with their receiver and never reach a server;
			// clearing the list afterwards makes each line's output show just what the agent sent
			// while handling that line.
			for (Message sent : agent.getSentMessages())
				System.out.println("-> " + sent.getReceiver() + ": " + sent.getContent());
			agent.getSentMessages().clear();
		}
	}

	/**
	 * The message of this line; null for setup and finished, which are calls and not messages.
	 */
	private Transportable read() {
		switch (words[0]) {
		case "setup":
		case "finished":
			return null;
		case "start":
			return new StartInfo(nextInt());
		case "status":
			return new SimulationStatus();
		case "auction-report":
			return new CampaignAuctionReport();
		case "reserve":
			return new ReservePriceInfo();
		case "bank":
			return new BankStatus(nextDouble());
		case "catalog":
			PublisherCatalog catalog = new PublisherCatalog();
			while (next < words.length)
				catalog.add(new PublisherCatalogEntry(nextWord()));
			return catalog;
		case "initial": {
			int id = nextInt();
			long dayStart = nextLong(), dayEnd = nextLong(), reach = nextLong();
			return new InitialCampaignMessage(id, dayStart, dayEnd, nextSegments(), reach, nextDouble(),
					nextDouble(), nextLong(), nextWord(), nextWord());
		}
		case "opportunity": {
			int day = nextInt(), id = nextInt();
			long dayStart = nextLong(), dayEnd = nextLong(), reach = nextLong();
			return new CampaignOpportunityMessage(day, id, dayStart, dayEnd, nextSegments(), reach, nextDouble(),
					nextDouble());
		}
		case "notification":
			return new AdNetworkDailyNotification(nextInt(), nextWord(), nextLong(), nextDouble(), nextDouble(),
					nextDouble());
		case "campaign-report":
			CampaignReport campaignReport = new CampaignReport();
			while (next < words.length)
				campaignReport.put(new CampaignReportKey(nextInt()),
						new CampaignReportEntry(new CampaignStats(nextDouble(), nextDouble(), nextDouble())));
			return campaignReport;
		case "adnet-report":
			AdNetworkReport adNetworkReport = new AdNetworkReport();
			while (next < words.length)
				adNetworkReport.put(new AdNetworkKey(nextWord(), nextEnum(MarketSegment.class),
						nextEnum(MarketSegment.class), nextEnum(MarketSegment.class), nextEnum(Device.class),
						nextEnum(AdType.class)), new AdNetworkReportEntry(nextInt(), nextInt(), nextDouble()));
			return adNetworkReport;
		case "publisher-report":
			AdxPublisherReport publisherReport = new AdxPublisherReport();
			while (next < words.length) {
				String publisher = nextWord();
				publisherReport.put(new PublisherCatalogEntry(publisher),
						new AdxPublisherReportEntry(publisher, nextInt()));
			}
			return publisherReport;
		default:
			throw new IllegalArgumentException("unknown message '" + words[0] + "'");
		}
	}

	private String nextWord() {
		if (next >= words.length)
			throw new IllegalArgumentException("missing field " + next + " of '" + words[0] + "'");
		return words[next++];
	}

	private int nextInt() {
		return Integer.parseInt(nextWord());
	}

	private long nextLong() {
		return Long.parseLong(nextWord());
	}

	private double nextDouble() {
		return Double.parseDouble(nextWord());
	}

	private <E extends Enum<E>> E nextEnum(Class<E> type) {
		return Enum.valueOf(type, nextWord());
	}

	private Set<MarketSegment> nextSegments() {
		Set<MarketSegment> segments = EnumSet.noneOf(MarketSegment.class);
		for (String name : nextWord().split(","))
			segments.add(MarketSegment.valueOf(name));
		return segments;
	}
}
