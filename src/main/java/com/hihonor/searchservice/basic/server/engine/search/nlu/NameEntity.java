package com.hihonor.searchservice.basic.server.engine.search.nlu;

/**
 * A person name slot of the gallery NLU result.
 */
public class NameEntity {
    /**
     * name
     */
    public String name;

    /**
     * May be null, since the field has no initializer and is only set from outside.
     */
    public String getName() {
        return name;
    }
}
