/*
 * Abstract source of gallery relation words and people names, whose concrete implementation is
 * resolved from the current ComponentContainer by this class type.
 */
package com.hihonor.searchservice.basic.server.engine.search;

import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;

import java.util.List;

/**
 * 实体关系词
 *
 */
public abstract class EntityStatesLoader {

    /**
     * The lookup runs on every call against the current container, and nothing is cached here.
     */
    public static EntityStatesLoader getInstance() {
        return ComponentContainer.getCurrent().getComponent(EntityStatesLoader.class);
    }

    public abstract List<String> getGalleryRelation();

    public abstract List<String> getGalleryPeopleNames();
}
