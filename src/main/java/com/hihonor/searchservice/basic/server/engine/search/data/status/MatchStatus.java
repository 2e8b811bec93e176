/*
 * Base pair of a match flag and a match type string shared by the status classes.
 */
package com.hihonor.searchservice.basic.server.engine.search.data.status;

public class MatchStatus {
    private boolean isMatch;
    private String matchType;

    /**
     * Subclasses hand out cached shared instances, so setting a field here changes it for every
     * holder of that status.
     */
    public void setMatch(boolean match) {
        isMatch = match;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public String getMatchType() {
        return matchType;
    }

    protected MatchStatus(boolean isMatch, String matchType) {
        this.isMatch = isMatch;
        this.matchType = matchType;
    }
}
