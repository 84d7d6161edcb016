/*
 * Holds a mutable record of what is known about one phone number. Only the number is fixed at
 * construction; every other field starts as an empty string, false or zero, and category starts as
 * "unknown". Three helpers derive the flagged state, the spam state and the display text from
 * those fields.
 */
package app.ui;

public final class CallInfo {
    public final String number;
    public String name = "";
    public boolean flagG;
    public boolean communityListed;
    public boolean communityMatch;
    /**
     * Until this is set to exactly "spam" or "fraud", isSpam returns false.
     */
    public String category = "unknown";
    /**
     * CallNotifier treats value 2 as a network failure: it picks the risk channel and the
     * network_failed label.
     */
    public int verification;
    public String decisionReason = "";
    public boolean flagH;
    public String extraE = "";
    public String extraF = "";
    public boolean flagI;
    public String extraQ = "";
    public long seenAt;
    public int countP;
    public boolean flagJ;
    public boolean flagK;
    public String extraR = "";
    public String extraS = "";
    public boolean flagL;
    public String source = "";
    public boolean flagO;
    public String extraW = "";
    public boolean allowed;
    public boolean blocked;
    public boolean favorite;
    public boolean reported;
    public String note = "";
    public String tag = "";
    public boolean isContact;
    public boolean directorySpam;
    public boolean blacklisted;
    public int votes;
    public String listDate = "";
    public boolean quietExempt;
    public boolean excluded;
    public String event = "";
    public long time;

    public CallInfo(String number) {
        this.number = number;
    }

    public boolean isCommunityFlagged() {
        // The number counts as flagged if either community field is set.
        return communityListed || communityMatch;
    }

    public boolean isSpam() {
        // The match is exact and case-sensitive, so "Spam" does not count.
        return category.equals("spam") || category.equals("fraud");
    }

    public String displayName() {
        // An empty name falls back to the number as formatted by AppUtils.formatIsraeliNumber.
        return name.isEmpty() ? AppUtils.formatIsraeliNumber(number) : name;
    }
}
