/*
 * Describes one highlighted hit: the matched text, its start and end offsets, a position, a score,
 * and flags for phonetic and synonym matches. It also has a group id and a term position that only
 * setters fill in. The shorter constructors delegate to the seven-argument one with defaults, and
 * equality and hashing cover every field except groupId.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

public class HighlightItem
        implements JsonSerializable {
    private static final long serialVersionUID = 0L;

    private String groupId;
    private String hitText;
    private int startOffset;
    private int endOffset;
    private int position;
    private int score;
    private boolean isPhonetic;
    private boolean isSynonym;
    private int termPosition;

    public void setHitText(String hitText) {
        this.hitText = hitText;
    }

    public String getHitText() {
        return hitText;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setPhonetic(boolean phonetic) {
        isPhonetic = phonetic;
    }

    public boolean isPhonetic() {
        return isPhonetic;
    }

    public void setSynonym(boolean synonym) {
        isSynonym = synonym;
    }

    public boolean isSynonym() {
        return isSynonym;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getTermPosition() {
        return termPosition;
    }

    public void setTermPosition(int termPosition) {
        this.termPosition = termPosition;
    }

    /**
     * Sets position to 0 and score to Integer.MAX_VALUE; groupId stays null and termPosition stays
     * 0 until their setters run.
     */
    public HighlightItem(String hitText, int startOffset, int endOffset, boolean isPhonetic, boolean isSynonym) {
        this(hitText, startOffset, endOffset, 0,
                Integer.MAX_VALUE, isPhonetic, isSynonym);
    }

    /**
     * Uses the same score default of Integer.MAX_VALUE, with both match flags false, for a plain
     * hit at a known position.
     */
    public HighlightItem(String hitText, int startOffset, int endOffset, int position) {
        this(hitText, startOffset, endOffset, position,
                Integer.MAX_VALUE, false, false);
    }

    public HighlightItem(
            String hitText, int startOffset, int endOffset, int position,
            int score, boolean isPhonetic, boolean isSynonym) {
        this.hitText = hitText;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.position = position;
        this.score = score;
        this.isPhonetic = isPhonetic;
        this.isSynonym = isSynonym;
    }

    /**
     * End minus start in offset units; a hit with startOffset 3 and endOffset 7 gives 4.
     */
    public int getHitTextLen() {
        return endOffset - startOffset;
    }

    /**
     * True when the hit came from either a phonetic or a synonym match, or both.
     */
    public boolean isMultiFields() {
        return isPhonetic || isSynonym;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HighlightItem)) {
            return false;
        }
        HighlightItem item = (HighlightItem) obj;
        // Compares all fields except groupId, so two hits that differ only in their group count as
        // equal; hitText goes through Objects.equals so that null is allowed.
        return Objects.equals(hitText, item.hitText)
                && startOffset == item.startOffset
                && endOffset == item.endOffset
                && position == item.position
                && score == item.score
                && isPhonetic == item.isPhonetic
                && isSynonym == item.isSynonym
                && termPosition == item.termPosition;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, leaving out groupId, which keeps equal
        // items on equal hash codes.
        return Objects.hash(hitText == null ? 0 : hitText, startOffset, endOffset,
                position, score, isPhonetic, isSynonym, termPosition);
    }
}
