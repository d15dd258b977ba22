import edu.umich.eecs.tac.props.Ad;
import edu.umich.eecs.tac.props.BankStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.sics.isl.transport.Transportable;
import se.sics.tasim.aw.Agent;
import se.sics.tasim.aw.Message;
import se.sics.tasim.props.SimulationStatus;
import se.sics.tasim.props.StartInfo;

import tau.tac.adx.ads.properties.AdType;
import tau.tac.adx.devices.Device;
import tau.tac.adx.props.AdxBidBundle;
import tau.tac.adx.props.AdxQuery;
import tau.tac.adx.props.PublisherCatalog;
import tau.tac.adx.props.PublisherCatalogEntry;
import tau.tac.adx.props.ReservePriceInfo;
import tau.tac.adx.report.adn.AdNetworkKey;
import tau.tac.adx.report.adn.AdNetworkReport;
import tau.tac.adx.report.adn.AdNetworkReportEntry;
import tau.tac.adx.report.adn.MarketSegment;
import tau.tac.adx.report.demand.AdNetBidMessage;
import tau.tac.adx.report.demand.AdNetworkDailyNotification;
import tau.tac.adx.report.demand.CampaignOpportunityMessage;
import tau.tac.adx.report.demand.CampaignReport;
import tau.tac.adx.report.demand.InitialCampaignMessage;
import tau.tac.adx.report.demand.campaign.auction.CampaignAuctionReport;
import tau.tac.adx.report.publisher.AdxPublisherReport;
import tau.tac.adx.report.publisher.AdxPublisherReportEntry;

/**
 * An Ad Network agent. It uses (i) a campaign bidder to obtain the campaign
 * budget bid, (ii) an impression bidder to set impression bids and limits,
 * (iii) a ucs bidder to set the UCS bid.
 */
public class SpecialAgentX extends Agent {

    /**
     * The debug levels are bit flags, because printDebugInfo tests them with a bitwise AND. A
     * debugPrintLevel of 5 (1 | 4) enables both campaign-bidder and impression-bidder output, and
     * suppresses UCS output.
     */
    public static final int DEBUG_LEVEL_CAMPAIGN_BIDDER = 1;
    public static final int DEBUG_LEVEL_UCS_DEBUG = 2;
    public static final int DEBUG_LEVEL_IMPRESSION_BIDDER = 4;
    static int debugPrintLevel = DEBUG_LEVEL_CAMPAIGN_BIDDER;
    /**
     * When true, debug lines are appended to agent.log in the working directory. When false, they
     * go to the console.
     */
    static boolean debugPrintFile = true;
    //agent data
    private final Logger log
            = Logger.getLogger(SpecialAgentX.class.getName());

    /**
     * The UCS bid history lives in this bidder for the whole lifetime of the agent instance. Each
     * new bid is computed from the previous recorded one.
     */
    private UCSBidder ucsBidder;

    private CampaignBidder campaignBidder = new CampaignBidder(this);
    private ImpressionBidder impressionBidder = new ImpressionBidder();

    private StartInfo startInfo;
    private PublisherCatalog publisherCatalog;
    private InitialCampaignMessage initialCampaignMessage;
    private AdNetworkDailyNotification adNetworkDailyNotification;
    private String demandAgentAddress;
    private String adxAgentAddress;
    private AdxQuery[] queries;
    private AdxBidBundle bidBundle;

    private double ucsBid;
    private double ucsTargetLevel;

    private int day;
    private String[] publisherNames;
    private double qualityScore;

    /**
     * A constructor for SpecialAgentX
     */
    public SpecialAgentX() {
        ucsBidder = new UCSBidder();

        // printDebugInfo only ever appends to agent.log. An existing file is therefore moved aside
        // under a ddMMyy_HHmmss prefix so this run starts a new file. If renameTo returns false,
        // new output is appended to the old file.
        File logFile = new File("agent.log");

        if (logFile.exists()) {

            DateFormat df = new SimpleDateFormat("ddMMyy_HHmmss");
            logFile.renameTo(new File(df.format(new Date()) + "_agent.log"));
        }
    }

    @Override
    protected void messageReceived(Message message) {
        // Only NullPointerException is caught. Such a message is logged and dropped, and any other
        // runtime exception propagates to the caller.
        try {
            Transportable content = message.getContent();

            if (content instanceof InitialCampaignMessage) {
                handleInitialCampaignMessage((InitialCampaignMessage) content);
            } else if (content instanceof CampaignOpportunityMessage) {
                handleCampaignOpportunityMessage((CampaignOpportunityMessage) content);
            } else if (content instanceof CampaignReport) {
                handleCampaignReport((CampaignReport) content);
            } else if (content instanceof AdNetworkDailyNotification) {
                handleAdNetworkDailyNotification((AdNetworkDailyNotification) content);
            } else if (content instanceof AdxPublisherReport) {
                handleAdxPublisherReport((AdxPublisherReport) content);
            } else if (content instanceof SimulationStatus) {
                handleSimulationStatus((SimulationStatus) content);
            } else if (content instanceof PublisherCatalog) {
                handlePublisherCatalog((PublisherCatalog) content);
            } else if (content instanceof AdNetworkReport) {
                handleAdNetworkReport((AdNetworkReport) content);
            } else if (content instanceof StartInfo) {
                handleStartInfo((StartInfo) content);
            } else if (content instanceof BankStatus) {
                handleBankStatus((BankStatus) content);
            } else if (content instanceof CampaignAuctionReport) {
                handleCampaignAuctionReport((CampaignAuctionReport) content);
            } else if (content instanceof ReservePriceInfo) {
                // reserve price info is ignored
            } else {
                System.out.println("UNKNOWN Message Received: " + content);
            }

        } catch (NullPointerException e) {
            this.log.log(Level.SEVERE, "Exception thrown while trying to parse message." + e);
            return;
        }
    }

    private void handleCampaignAuctionReport(CampaignAuctionReport content) {
        //TODO implement
    }

    /**
     * The bank status is only printed. The balance is not kept.
     */
    private void handleBankStatus(BankStatus content) {
        System.out.println("Day " + day + " :" + content.toString());

    }

    protected void handleStartInfo(StartInfo startInfo) {
        this.startInfo = startInfo;
    }

    /**
     * Process the reported set of publishers
     *
     * @param publisherCatalog
     */
    private void handlePublisherCatalog(PublisherCatalog publisherCatalog) {
        // The catalog must be stored first, because both helpers below read the field and do
        // nothing while it is null. The names must exist before they are handed to the campaign
        // bidder.
        this.publisherCatalog = publisherCatalog;
        generateAdxQuerySpace();
        generatePublishersNames();
        campaignBidder.setPublishersNames(publisherNames);

    }

    /**
     * On day 0, a campaign (the "initial campaign") is allocated to each
     * competing agent. In addition to the prespecified targeted user market
     * segment and the number of impressions, an important parameter is the
     * initial budget that can be used in establishing a (background) per
     * thousand impressions cost baseline
     *
     * @param initialCampaignMessage
     */
    private void handleInitialCampaignMessage(InitialCampaignMessage initialCampaignMessage) {
        System.out.println(initialCampaignMessage.toString());
        // The initial campaign marks day 0, so the day counter restarts here.
        day = 0;
        this.initialCampaignMessage = initialCampaignMessage;
        demandAgentAddress = initialCampaignMessage.getDemandAgentAddress();
        adxAgentAddress = initialCampaignMessage.getAdxAgentAddress();
        campaignBidder.setInitialCampaign(initialCampaignMessage);
    }

    /**
     * On day n ( 0 < n), a campaign opportunity is announced to the competing
     * agents. The campaign opportunity message describes the target market
     * segment, the reach (i.e., number of impressions), the frequency cap, the
     * visibility ratio (the fraction of the impressions that need to be
     * exposedin order to have a campaign successfully served), the per-
     * impression reward, the total background cost incurred by the initial
     * campaign and the fixed cost ratio, which is a fraction of the total cost
     * (according to the second-price rule) that is paid per auction victory for
     * an impression opportunity characterizing the campaign opportunity.
     *
     * @param campaignOpportunityMessage
     */
    private void handleCampaignOpportunityMessage(CampaignOpportunityMessage campaignOpportunityMessage) {
        // The campaign bid is a total budget expressed in millis.
        long budgetBidMillis = campaignBidder.getCampaignBid(campaignOpportunityMessage);
        System.out.println("Day " + day + ": Campaign total budget bid (millis): " + budgetBidMillis);

        // A UCS bid aimed at the second rank is generated and recorded for every opportunity.
        // generateBid reads the rank that the daily notification wrote onto the previous bid, so
        // each notification must follow the bid it reports on.
        ucsBid = ucsBidder.generateBid(RANK.SECOND);
        // The notification is null only until the first one arrives. The reported level is printed
        // and nothing else.
        if (adNetworkDailyNotification != null) {
            double ucsLevel = adNetworkDailyNotification.getServiceLevel();

            //For now, we dont adjust target level over time
            System.out.println("Day " + day + ": ucs level reported: " + ucsLevel);
        } else {
            System.out.println("Day " + day + ": Initial ucs bid is " + ucsBid);
        }

        /* Note: Bids may be submitted/updated for any number of 
           * campaign opportunities and/or the existing campaign. However,
           * a fixed-rate fee will be charged for each bid submitted.*/
        AdNetBidMessage bids = new AdNetBidMessage(ucsBid, campaignOpportunityMessage.getId(), budgetBidMillis);
        // The message carries the UCS bid, the opportunity id and the budget bid in millis.
        sendMessage(demandAgentAddress, bids);
    }

    /**
     * Handles the daily notification: records the campaign auction result and
     * the quality score, and updates the last UCS bid with the reported
     * service level and price.
     *
     * @param adNetworkDailyNotification
     */
    private void handleAdNetworkDailyNotification(AdNetworkDailyNotification adNetworkDailyNotification) {
        // The notification is kept so the next campaign opportunity can report the last service
        // level.
        this.adNetworkDailyNotification = adNetworkDailyNotification;
        System.out.println("Day " + day + ": Daily notification for campaign "
                + adNetworkDailyNotification.getCampaignId());

        String campaignAllocatedTo = " allocated to "
                + adNetworkDailyNotification.getWinner();

        // The cost arrives in millis and is passed on in whole units, so 2500 millis becomes 2.5.
        campaignBidder.setCampaignResults(adNetworkDailyNotification.getCampaignId(),
                adNetworkDailyNotification.getCostMillis() / 1000.0);

        // The quality score is kept so that sendBidAndAds can pass it to the impression bidder.
        qualityScore = adNetworkDailyNotification.getQualityScore();

        String auctionResult = " WON at cost (Millis)" + adNetworkDailyNotification.getCostMillis();
        if (adNetworkDailyNotification.getCostMillis() == 0) // lost, as in setCampaignResults
            auctionResult = campaignAllocatedTo;

        // The reported service level is converted to a rank and written onto the most recent UCS
        // bid, together with the price. The next generateBid starts from that rank.
        ucsBidder.updateLastBid(adNetworkDailyNotification.getPrice(),
                RANK.getRankFromServiceLevel(adNetworkDailyNotification.getServiceLevel()));

        System.out.println("Day " + day + ": " + auctionResult
                + ". UCS Level set to " + adNetworkDailyNotification.getServiceLevel()
                + " at price " + adNetworkDailyNotification.getPrice()
                + " Quality Score is: " + adNetworkDailyNotification.getQualityScore());
    }

    /**
     * The SimulationStatus message received on day n ( 1 <= n ) indicates that
     * a new day is starting. Upon receiving this message, the competing
     * agents are requested to send their bid bundle to the AdX.
     *
     * @param simulationStatus
     */
    private void handleSimulationStatus(SimulationStatus simulationStatus) {
        System.out.println("Day " + day + " : Simulation Status Received");
        // Bids are sent before the counter advances, so the bundle sent on day n targets day n +
        // 1. The counter moves once per SimulationStatus.
        sendBidAndAds();
        System.out.println("Day " + day + " ended. Starting next day");
        ++day;
    }

    /**
     * Bids are submitted daily on the AdExchange. For each of my campaigns
     * active on the next day, a bid and an impression limit are set for each
     * campaign query, together with the campaign daily limit.
     */
    protected void sendBidAndAds() {

        bidBundle = new AdxBidBundle();
        // Campaigns are filtered by the day being bid for, not by the current day.
        int dayBiddingFor = day + 1;
        //iterate over my campaigns
        for (CampaignData campaign : PriceMap.getMyCampaigns().values()) {

            //Set the bid for the Ad slots according to the campeign day schedule and item type.
        	
            if (dayBiddingFor >= campaign.getDayStart()
            		&& dayBiddingFor <= campaign.getDayEnd()) {
            	
                for (AdxQuery query : campaign.getCampaignQueries()) {
                	
                    double impressionBid = impressionBidder.getImpressionBid(query, campaign, dayBiddingFor, 
                    		getQualityScore());
                    //Bid only for what actually needed!
                    int impressionsLimit = (int) Math.ceil(100 / campaign.getRateOfExpectedImpressionsToReality(dayBiddingFor));
                    if (campaign.impsTogo() == 0) {
                        // Integer halving rounds down, so 50 becomes 25 and 125 becomes 62.
                        impressionsLimit /= 2; //no impressions left to go
                    }

                    // Queries with a bid of zero or below get no bundle entry.
                    if (impressionBid > 0) {
                        bidBundle.addQuery(query, impressionBid, new Ad(null),
                                campaign.getId(), impressionsLimit);
                    }
                }
            }

            // The daily limit is set for every campaign, including ones not active on the bidding
            // day. The impression cap is 1.5 times the reach, truncated, so a reach of 1001 gives
            // 1501. The budget cap is the whole campaign budget.
            double impressionLimit = campaign.getReachImps() * 1.5;
            double budgetLimit = campaign.getBudget();
            bidBundle.setCampaignDailyLimit(campaign.getId(),
                    (int) impressionLimit, budgetLimit);
            System.out.println("Day " + day + ": Updated Bid Bundle entries for Campaign id " + campaign.getId());
        }

        //send bid and ads to AdExchange
        if (bidBundle != null) {
            System.out.println("Day " + day + ": Sending BidBundle");

            // The address comes from the initial campaign message.
            sendMessage(adxAgentAddress, bidBundle);
        }
    }

    /**
     * This message reports the number of impressions per assigned campaign, as
     * well as the (quality-discounted) cost of these impressions. Reception of
     * this message marks the end of the day. The SimulationStatus message will
     * arrive when the next game day begins.
     *
     * @param campaignReport
     */
    private void handleCampaignReport(CampaignReport campaignReport) {

        // The report is passed on unchanged; the campaign bidder owns the campaign reports.
        campaignBidder.setCampaignReports(campaignReport);
    }

    /**
     * Prints the entries of the publisher report received from AdX.
     *
     * @param adxPublisherReport
     */
    private void handleAdxPublisherReport(final AdxPublisherReport adxPublisherReport) {
        System.out.println("Publishers Report: ");
        // The publisher report is printed only and does not feed any bidder.
        for (PublisherCatalogEntry publisherKey : adxPublisherReport.keys()) {
            AdxPublisherReportEntry entry = adxPublisherReport.getEntry(publisherKey);
            System.out.println(entry.toString());
        }
    }

    private void handleAdNetworkReport(final AdNetworkReport adNetworkReport) {

        for (AdNetworkKey adNetworkKey : adNetworkReport.keys()) {

            //Get the report entry for the Ad Network
            AdNetworkReportEntry entry
                    = adNetworkReport.getAdNetworkReportEntry(adNetworkKey);

            // Every entry goes to the impression bidder, keyed by its ad-network key.
            impressionBidder.setResults(adNetworkKey, entry);
        }
    }

    /**
     * Resets the day counter and the bid bundle and picks an initial UCS bid
     * at the start of a simulation.
     */
    protected void simulationSetup() {
        Random random = new Random();
        // The day counter and the bid bundle are reset at the start of each simulation.
        day = 0;

        bidBundle = new AdxBidBundle();

        /* initial bid for UCS Service is random in [0.1, 0.2) */
        ucsBid = 0.1 + random.nextDouble() / 10.0;

        log.fine("AdNet " + getName() + " simulationSetup");
    }

    protected void simulationFinished() {
        // Only the campaign reports and the bundle are cleared. The UCS history, the query space
        // and the publisher names survive into the next simulation on the same instance.
        campaignBidder.clearCampaignReports();
        bidBundle = null;
    }

    /**
     * Generates the query space: for each publisher, every single market
     * segment and the empty segment set, each combined with every device
     * (mobile, pc) and ad type (text, video).
     */
    private void generateAdxQuerySpace() {
        // The query space is built only once per instance, so a later catalog does not rebuild it.
        // Each publisher yields 4 queries per segment plus 4 with an empty segment set. With 12
        // segment values and 6 publishers, that is 6 × 13 × 4 = 312 queries.
        if (publisherCatalog != null && queries == null) {
            Set<AdxQuery> querySet = new HashSet<AdxQuery>();

            // for each publisher in the catalog: all combinations
            Iterator<PublisherCatalogEntry> publisherCatalogIter
                    = publisherCatalog.iterator();

            while (publisherCatalogIter.hasNext()) {
                PublisherCatalogEntry publisherCatalogEntry
                        = publisherCatalogIter.next();
                String publishersName = publisherCatalogEntry.getPublisherName();

                for (MarketSegment userSegment : MarketSegment.values()) {
                    Set<MarketSegment> marketSegmentSet = new HashSet<MarketSegment>();
                    marketSegmentSet.add(userSegment);

                    AdxQuery query = new AdxQuery(publishersName,
                            marketSegmentSet,
                            Device.mobile,
                            AdType.text);
                    querySet.add(query);

                    query = new AdxQuery(publishersName, marketSegmentSet,
                            Device.pc, AdType.text);
                    querySet.add(query);

                    query = new AdxQuery(publishersName, marketSegmentSet,
                            Device.mobile, AdType.video);
                    querySet.add(query);

                    query = new AdxQuery(publishersName, marketSegmentSet,
                            Device.pc, AdType.video);
                    querySet.add(query);

                }

                // The empty segment set covers impressions that match no single segment.
                AdxQuery query = new AdxQuery(publishersName,
                        new HashSet<MarketSegment>(),
                        Device.mobile,
                        AdType.video);
                querySet.add(query);

                query = new AdxQuery(publishersName,
                        new HashSet<MarketSegment>(),
                        Device.mobile,
                        AdType.text);
                querySet.add(query);

                query = new AdxQuery(publishersName,
                        new HashSet<MarketSegment>(),
                        Device.pc,
                        AdType.video);
                querySet.add(query);

                query = new AdxQuery(publishersName,
                        new HashSet<MarketSegment>(),
                        Device.pc,
                        AdType.text);
                querySet.add(query);
            }

            // The array order follows HashSet iteration order, not catalog order.
            queries = new AdxQuery[querySet.size()];
            querySet.toArray(queries);
        }
    }

    private void generatePublishersNames() {
        // The names are built once, in catalog iteration order. A later catalog is ignored.
        if (null == publisherNames && publisherCatalog != null) {
            ArrayList<String> names = new ArrayList<String>();
            Iterator<PublisherCatalogEntry> publisherCatalogIter
                    = publisherCatalog.iterator();

            while (publisherCatalogIter.hasNext()) {
                PublisherCatalogEntry publisherCatalogEntry
                        = publisherCatalogIter.next();

                names.add(publisherCatalogEntry.getPublisherName());
            }
            publisherNames = new String[names.size()];
            names.toArray(publisherNames);
        }
    }

    /**
     * @return the current day
     */
    public int getCurrentDay() {
        return day;
    }

    public double getQualityScore() {
        return qualityScore;
    }

    //Prints a debug message with the bidder's prefix if its level is enabled,
    //to agent.log or to the console. Useful for debugging
    public static void printDebugInfo(int debugLevel, String msg) {
        // A message prints only if its level shares a bit with debugPrintLevel.
        if ((debugLevel & debugPrintLevel) != 0) {
            String prefix = "";

            // A level that combines several bits matches no case and gets an empty prefix.
            switch (debugLevel) {                            //preparing the prefix
                case DEBUG_LEVEL_CAMPAIGN_BIDDER:
                    prefix = "Campaign Bidder: ";
                    break;
                case DEBUG_LEVEL_UCS_DEBUG:
                    prefix = "UCS Bidder: ";
                    break;
                case DEBUG_LEVEL_IMPRESSION_BIDDER:
                    prefix = "Impression Bidder: ";
                    break;
                default:
                    prefix = "";
            }

            if (debugPrintFile) {
                // The file is reopened in append mode on every call and closed by
                // try-with-resources. If the write fails, that message is lost silently.
                try (FileWriter agentLogFileWriter = new FileWriter("agent.log", true);
                        BufferedWriter fbw = new BufferedWriter(agentLogFileWriter);
                        PrintWriter out = new PrintWriter(fbw)) {
                    out.print(prefix);
                    out.println(msg);
                } catch (Exception e) {
                    // failures to write the debug log are ignored
                }
            } else {
                System.out.print(prefix);
                System.out.println(msg);
            }
        }
    }
}
