/*
 * Turns free text into a query over one or more fields when the query is rewritten. The text is
 * never parsed up front. rewrite asks fieldQuery for a query on each field and joins the non-null
 * results as SHOULD clauses. fieldQuery picks how a field's terms combine from the operator and
 * the fraction. The constructor turns null text, fields or operator into defaults, so equals,
 * hashCode and toString work on non-null values. Queries made by Builder always have a null
 * fraction.
 */
package com.hihonor.smartsearch.lucene.query;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryVisitor;

/**
 * Free text on one or more fields, split into terms by the analyzer when rewritten. With And every
 * term must match, with Or any term does; a fraction below 1 asks for that share of the terms.
 * The term queries carry this query's names. Text that yields no terms matches nothing.
 */
public class QueryStringQuery extends Query {
    protected final String queryString;

    protected final Analyzer analyzer;

    protected final String[] fields;

    protected final QueryParser.Operator operator;

    /**
     * Boxed so that null can mean unset; fieldQuery reads it only when the operator is not AND.
     */
    protected final Float fraction;

    public QueryStringQuery(String queryString, Analyzer analyzer, String[] fields, QueryParser.Operator operator,
                            float fraction) {
        this(queryString, analyzer, fields, operator, Float.valueOf(fraction));
    }

    protected QueryStringQuery(String queryString, Analyzer analyzer, String[] fields, QueryParser.Operator operator,
                               Float fraction) {
        // Null fields become an empty array, and rewrite then returns a match-nothing query, since
        // no field adds a clause.
        this.queryString = queryString == null ? "" : queryString;
        this.analyzer = Objects.requireNonNull(analyzer, "analyzer");
        this.fields = fields == null ? new String[0] : fields;
        this.operator = operator == null ? QueryParser.Operator.OR : operator;
        this.fraction = fraction;
    }

    @Override
    public Query rewrite(IndexSearcher searcher) throws IOException {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        // Clauses are counted on their own because fieldQuery may return null for a field, which
        // adds nothing to the builder.
        int clauses = 0;
        for (String field : fields) {
            Query query = fieldQuery(field);
            if (query != null) {
                builder.add(query, BooleanClause.Occur.SHOULD);
                clauses++;
            }
        }
        // For example, text that yields no terms on fields "a" and "b" gives no clauses and ends
        // here, with the text in the message.
        if (clauses == 0) {
            return new MatchNoDocsQuery("no terms in: " + queryString);
        }
        // With one clause the field's query is returned bare rather than wrapped in a one-clause
        // boolean query.
        Query result = clauses == 1 ? builder.build().clauses().get(0).getQuery() : builder.build();
        // The result takes this query's name, so matches still report it after the rewrite.
        return result.queryName(queryName());
    }

    /**
     * The query of one field, null when the text yields no terms.
     *
     * @param field field
     * @return query or null
     * @throws IOException io exception
     */
    protected Query fieldQuery(String field) throws IOException {
        // A new builder is made for each field and carries the analyzer and this query's name.
        FractionQueryBuilder builder = new FractionQueryBuilder(analyzer, queryName());
        // AND takes precedence over the fraction, so AND with fraction 0.5 still makes every term
        // MUST.
        if (operator == QueryParser.Operator.AND) {
            return builder.createBooleanQuery(field, queryString, BooleanClause.Occur.MUST);
        }
        // With OR, a fraction of 0.5 takes the share-of-terms path, while 1, anything above 1 or
        // null falls through to plain SHOULD clauses.
        if (fraction != null && fraction < 1f) {
            return builder.createMinShouldMatchQuery(field, queryString, fraction);
        }
        return builder.createBooleanQuery(field, queryString, BooleanClause.Occur.SHOULD);
    }

    @Override
    public String toString(String field) {
        return getClass().getSimpleName() + "(" + String.join(",", fields) + ":" + queryString + " "
                + operator + (fraction == null ? "" : " " + fraction) + ")";
    }

    @Override
    public void visit(QueryVisitor visitor) {
        visitor.visitLeaf(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!sameClassAs(obj)) {
            return false;
        }
        QueryStringQuery other = (QueryStringQuery) obj;
        // The analyzer is compared by identity, in line with identityHashCode in hashCode, so two
        // analyzer instances that are set up alike still make the queries unequal.
        return queryString.equals(other.queryString) && analyzer == other.analyzer
                && Arrays.equals(fields, other.fields) && operator == other.operator
                && Objects.equals(fraction, other.fraction);
    }

    @Override
    public int hashCode() {
        return Objects.hash(classHash(), queryString, System.identityHashCode(analyzer), Arrays.hashCode(fields),
                operator, fraction);
    }

    /**
     * Builder for {@link QueryStringQuery}.
     */
    public static class Builder {
        protected String queryString;

        protected Analyzer analyzer;

        protected String[] fields = new String[0];

        protected QueryParser.Operator operator = QueryParser.Operator.OR;

        public Builder queryString(String queryString) {
            this.queryString = queryString;
            return this;
        }

        public Builder analyzer(Analyzer analyzer) {
            this.analyzer = analyzer;
            return this;
        }

        public Builder field(String field) {
            // This replaces any earlier fields, so a query made through the builder has at most
            // one field.
            this.fields = new String[]{field};
            return this;
        }

        public Builder operator(QueryParser.Operator operator) {
            this.operator = operator;
            return this;
        }

        public QueryStringQuery build() {
            // The cast picks the protected Float constructor and leaves the fraction null.
            return new QueryStringQuery(queryString, analyzer, fields, operator, (Float) null);
        }
    }
}
