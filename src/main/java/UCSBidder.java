/*
 * Keeps a history of UCS bids and derives each new bid from the previous one. generateBid appends
 * a bid with its target rank and step size, and the caller then reports the outcome through
 * updateLastBid, which fills in the price and revealed rank of that same last entry. The next
 * generateBid reads that revealed rank, so the two calls must alternate, with an update after each
 * bid before another is generated. The step size carries over from bid to bid and is scaled up or
 * down by comparing how far the last two bids missed their targets.
 */
import agentx.exceptions.InvalidUCSBidNumberException;

import java.util.ArrayList;
import java.util.List;

public class UCSBidder {

    /**
     * Base of the revelation percentage: each rank number past the first multiplies the percentage
     * by 0.9.
     */
    private static final double UCS_FACTOR = 0.9;
    private static final double INITIAL_BID = 0.0001;
    private static final double MIN_BID = 0.0;
    private static final double INITIAL_ADJUSTMENT = 0.3;
    private static final double MIN_ADJUSTMENT = 0.01;

    /**
     * Ordered oldest first; generateBid only appends, and getLastBid and getSecondToLastBid index
     * from the end.
     */
    private List<UCSBid> pastBids;

    public UCSBidder() {

        this.pastBids = new ArrayList<UCSBid>();
    }

    public void addBid(UCSBid bid) {
        getPastBids().add(bid);
    }

    public void addBid(double bid, RANK aimedRank, double adjustment) {
        getPastBids().add(new UCSBid(bid, aimedRank, adjustment));
    }

    public UCSBid getBid(int bidNumber) {
        // Checks only the upper bound: with three recorded bids, numbers 0 to 2 are accepted and 3
        // throws.
        if (getPastBids().size() <= bidNumber) {
            throw new InvalidUCSBidNumberException("Cannot fetch UCSBid no. " + bidNumber + ". "
                    + "Only " + getPastBids().size() + "UCSBids have been made thus far.");
        }

        return getPastBids().get(bidNumber);
    }

    /**
     * Needs at least one recorded bid.
     */
    public UCSBid getLastBid() {
        return getBid(getPastBids().size() - 1);
    }

    /**
     * Needs at least two recorded bids; generateBid calls it only when it has them.
     */
    public UCSBid getSecondToLastBid() {
        return getBid(getPastBids().size() - 2);
    }

    /**
     * Changes the most recent entry in place; the next generateBid reads this revealed rank, so it
     * must be set before that call.
     */
    public void updateLastBid(double price, RANK revealedRank) {
        UCSBid lastBid = getLastBid();
        lastBid.setPrice(price);
        lastBid.setRank(revealedRank);
    }

    /**
     * Rank number 1 gives 0.9^0 = 1.0; rank number 3 gives 0.9^2 = 0.81.
     */
    public static double getRevelationPercentageByRank(RANK revealedRank) {
        return Math.pow(UCS_FACTOR, revealedRank.getNumRank() - 1);
    }

    /**
     * To be run every time we want to generate a new bid. Use the bid as
     * necessary: the bid is only recorded, not sent. The new bid is computed
     * from the last bid, its revealed rank and an adjustment step, which is
     * tuned by comparing the rank differences of the last two bids.
     *
     * @param targetRank - what rank do we want our bid to achieve in the next
     * auction?
     * @return new bid
     */
    public double generateBid(RANK targetRank) {
        double newBid;
        double newAdjustment;

        // With no history there is no rank to compare with, so the fixed starting bid and step are
        // used.
        if (getPastBids().size() == 0) { //first bid - init
            SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "*****First bid - offering " + INITIAL_BID);
            newBid = INITIAL_BID;
            newAdjustment = INITIAL_ADJUSTMENT;
        } else {
            UCSBid lastBid = getLastBid();
            newAdjustment = lastBid.adjustment; //temporarily use this - will be adjusted in the following code section
            SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "*****Last bid was " + lastBid.getBid() + ". Its adjustment was " + newAdjustment);
            /* Adjusting according to the past */
            int lastBidRankDifference = lastBid.getAimedRank().getNumRank() - lastBid.getRank().getNumRank();
            // A positive difference means the revealed rank number was lower than the aimed one.
            SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "**The lastBidRankDifference is " + lastBidRankDifference);

            // Step tuning runs only when the last bid ended with a lower rank number than aimed
            // and an earlier bid exists to compare with. Example: a step of 0.3 becomes 0.27 when
            // the difference grew and 0.33 otherwise.
            if (getPastBids().size() >= 2 && lastBidRankDifference > 0) { //Have more than one - until then nothing
                UCSBid secondToLastBid = getSecondToLastBid();
                SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "**The secondToLastBid is " + secondToLastBid.getBid());
                int secondToLastBidRankDifference = secondToLastBid.getAimedRank().getNumRank() - secondToLastBid.getRank().getNumRank();
                SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "**The secondToLastBidRankDifference is " + secondToLastBidRankDifference);

                /* shrink the adjustment if the rank difference grew, otherwise enlarge it */
                if (lastBidRankDifference > secondToLastBidRankDifference) {

                    newAdjustment -= 0.1 * newAdjustment; //invest less
                    SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "**lastBidRankDifference > secondToLastBidRankDifference. adjustment increased from " + newAdjustment + 0.1 + " to " + newAdjustment);
                } else {
                    newAdjustment += 0.1 * newAdjustment; //invest more
                    SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "**lastBidRankDifference <= secondToLastBidRankDifference. adjustment increased from " + (newAdjustment - 0.1) + " to " + newAdjustment);

                }

                // The floor applies only after tuning, so an untouched carried-over step is never
                // clamped here.
                if (newAdjustment < MIN_ADJUSTMENT) {
                    newAdjustment = MIN_ADJUSTMENT;
                    SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "**Adjustment below min level - reset to " + newAdjustment);
                }
            }

            /* Compute new bid based on old ones and adjustment */
            newBid = lastBid.getBid() + newAdjustment * (lastBid.getRank().getNumRank() - targetRank.getNumRank());
            // The new bid is the last bid plus the step for each rank number between revealed and
            // target: last bid 0.0001, step 0.3, revealed 3, target 2 gives 0.0001 + 0.3 × 1 =
            // 0.3001. A negative result is lifted to zero here.
            if (newBid < MIN_BID) {
                newBid = MIN_BID;
                SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "**Bid below min level - reset to " + newBid);
            }
        }
        // Recorded with no rank and a zero price; both stay so until updateLastBid reports the
        // outcome.
        addBid(new UCSBid(newBid, targetRank, newAdjustment));
        SpecialAgentX.printDebugInfo(SpecialAgentX.DEBUG_LEVEL_UCS_DEBUG, "**Next bid will be " + newBid);
        return newBid;
    }

    public List<UCSBid> getPastBids() {
        return this.pastBids;
    }

    /**
     * One entry per generated bid, holding what was offered, what was aimed for and the step used.
     */
    private class UCSBid {

        private double bid;
        private double price;
        private RANK rank;
        private RANK aimedRank;
        private double adjustment;

        public UCSBid(double bid, RANK aimedRank, double adjustment) {
            this.bid = bid;
            this.price = 0.0;
            // No rank until updateLastBid reveals one.
            this.rank = null;
            this.aimedRank = aimedRank;
            this.adjustment = adjustment;
        }

        public RANK getRank() {
            return rank;
        }

        public int getNumericalRank(RANK rank) {
            return rank.getNumRank();
        }

        public void setRank(RANK rank) {
            this.rank = rank;
        }

        public void setRank(int rank) {
            this.rank = RANK.getRank(rank);
        }

        public RANK getAimedRank() {
            return aimedRank;
        }

        public void setAimedRank(RANK aimedRank) {
            this.aimedRank = aimedRank;
        }

        public double getBid() {
            return this.bid;
        }

        public void setBid(double bid) {
            this.bid = bid;
        }

        public double getPrice() {
            return this.price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getAdjustment() {
            return adjustment;
        }

        public void setAdjustment(double adjustment) {
            this.adjustment = adjustment;
        }

    }
}
