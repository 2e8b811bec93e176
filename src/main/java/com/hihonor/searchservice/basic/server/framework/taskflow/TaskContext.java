/*
 * Per-task variable map shared by the steps, plus component lookup through whatever
 * ComponentContainer.getCurrent returns at call time; variable names must be non-null.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.common.util.Assert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskContext {
    private Map<String, Object> vars = new ConcurrentHashMap<>();

    private ComponentContainer getContainer() {
            return ComponentContainer.getCurrent();
    }

    protected <T> T getComponent(Class<T> clazz) {
        return getContainer().getComponent(clazz);
    }

    public <T> void putVar(String name, T var) {
        assertNonNullName(name);
        // ConcurrentHashMap cannot hold null values, so a null var removes the name instead.
        if (var == null) {
            vars.remove(name);
        } else {
            vars.put(name, var);
        }
    }

    public <T> T getVar(String name) {
        assertNonNullName(name);
        // Unchecked cast: a wrong expected type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) vars.get(name);
    }

    public <T> T needVar(String name) {
        // Because nulls are never stored, an absent name and a null value are the same case, and
        // both trip Assert.notNull.
        T var = getVar(name);
        Assert.notNull(var, "No such var in request context : " + name);
        return var;
    }

    public boolean containsVar(String name) {
        assertNonNullName(name);
        return vars.containsKey(name);
    }

    private void assertNonNullName(String name) {
        Assert.notNull(name, "Var name should not be null");
    }

}
