/*
 * Holds the data attached to one trie leaf: the query word, its recall words, and score and source
 * lists parallel to those recall words, plus offsetLength and field.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.synonym;

import java.util.List;
import java.util.Objects;

public class LeafStructure {
    
    private List<Integer> score;
    
    private List<Integer> source;
    
    private String query;
    
    private int field;
    
    private  List<Integer> offsetLength;

    
    private List<String> allRecallWords;
    
    public LeafStructure()
    {
        // Each assignment copies a field onto itself, so a new instance starts with null lists, a
        // null query and field 0.
        this.score = score;
        this.source = source;
        this.field = field;
        this.offsetLength = offsetLength;
        this.allRecallWords = allRecallWords;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setOffsetLength(List<Integer> offsetLength) {
        this.offsetLength = offsetLength;
    }

    public List<Integer> getOffsetLength() {
        return this.offsetLength;
    }

    public List<Integer> getScore() {
        return this.score;
    }

    public void setSource(List<Integer> source) {
        this.source = source;
    }

    public List<Integer> getSource() {
        return this.source;
    }

    public void setScore(List<Integer> score) {
        this.score = score;
    }

    public List<String> getAllRecallWords() {
        return this.allRecallWords;
    }

    public void setAllRecallWords(List<String> allRecallWords) {
        this.allRecallWords = allRecallWords;
    }

    @Override
    public boolean equals(Object o) {
        // Compares recall words, query, score, source and offsetLength; field is not compared.
        if (o == null) {
            return false;
        }
        if (!(o instanceof LeafStructure)) {
            return false;
        }
        LeafStructure that = (LeafStructure) o;
        return Objects.equals(allRecallWords, that.allRecallWords) && Objects.equals(query, that.query) && Objects.equals(score, that.score) && Objects.equals(source, that.source) && Objects.equals(offsetLength, that.offsetLength);
        }

        @Override
        public int hashCode() {
            // Uses the 17/31 scheme over four of the compared fields and leaves out score, so
            // objects equal under equals still get the same hash.
            int p = 31;
            int result = 17;
            result = result * p + (allRecallWords == null ? 0 : allRecallWords.hashCode());
            result = result * p + (source == null ? 0 : source.hashCode());
            result = result * p + (query == null ? 0 : query.hashCode());
            result = result * p + (offsetLength == null ? 0 : offsetLength.hashCode());
            return result;
        }
        
    
}
