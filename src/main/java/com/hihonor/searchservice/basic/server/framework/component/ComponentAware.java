/*
 * Gives subclasses static shortcuts into the single shared ComponentContainer, looking components
 * up by class, including the ServiceConfiguration registered under its own class.
 */
package com.hihonor.searchservice.basic.server.framework.component;

public class ComponentAware {
    private static ComponentContainer getContainer() {
        return ComponentContainer.getCurrent();
    }

    protected static <T> T getComponent(Class<T> clazz) {
        return getContainer().getComponent(clazz);
    }

    protected static ServiceConfiguration getConfig() {
        return getComponent(ServiceConfiguration.class);
    }
}
