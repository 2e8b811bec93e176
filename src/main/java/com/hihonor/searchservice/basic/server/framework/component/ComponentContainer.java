/*
 * Keeps one shared registry that maps keys (a Class or a bean name) to holders. A holder either
 * has a ready component or builds it from a Supplier on first lookup. Every lookup goes through
 * doGetComponent, which also calls initIfRequired on InitializeableComponent instances, so a
 * returned one has been through its second-stage init. initAsyn runs that same lookup on an
 * executor for each key whose declared type is initializeable. A ParallelInitializer counts the
 * finished tasks and logs one summary when the last one ends.
 */
package com.hihonor.searchservice.basic.server.framework.component;

import com.hihonor.searchservice.common.util.Assert;
import com.hihonor.searchservice.common.util.AssertException;
import com.hihonor.searchservice.logger.DSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public class ComponentContainer {
    private static final String TAG = "ComponentContainer";
    private static final ComponentContainer CURRENT = new ComponentContainer();

    /**
     * Concurrent map, so registration and lookup may come from different threads; a Class key
     * never equals a String key, so the two key kinds cannot collide.
     */
    private final Map<Object, Holder<?>> componentHolders = new ConcurrentHashMap<>();

    public static ComponentContainer getCurrent() {
        return CURRENT;
    }

    private <T, K> void doRegister(K key, Holder<T> holder) {
        // put returns the previous holder, so registering a key twice overwrites it and only this
        // log line reports the replacement.
        final Holder<?> oldHolder = componentHolders.put(key, holder);
        if (oldHolder != null) {
            DSLog.it(TAG, "Replacing component %s", key);
        }
    }

    private <T, K> void doRegisterComponent(K key, T component) {
        Assert.notNull(component, "Registering null component for " + key);
        // A direct holder records component.getClass() as its type, so initAsyn judges it by the
        // runtime class.
        doRegister(key, Holder.asDirectOf(component));
    }

    private <T, K> void doRegisterLazyComponent(K key, Supplier<T> supplier, Class<?> componentType) {
        Assert.notNull(supplier, "Registering null component for " + key);
        // A lazy holder has no instance yet, so the declared componentType alone decides whether
        // initAsyn schedules it.
        doRegister(key, Holder.asLazyOf(supplier, componentType));
    }

    public <T> void registerComponent(Class<T> type, T component) {
        doRegisterComponent(type, component);
    }

    public <T> void registerComponent(String beanName, T component) {
        doRegisterComponent(beanName, component);
    }

    public <T> void registerLazyComponent(Class<T> type, Supplier<T> supplier) {
        doRegisterLazyComponent(type, supplier, type);
    }

    public <T> void registerLazyComponent(String beanName, Supplier<T> supplier, Class<?> componentType) {
        doRegisterLazyComponent(beanName, supplier, componentType);
    }

    /**
     * An unknown key fails the assertion. A lazy holder builds its component on the first call,
     * and initIfRequired runs doInit at most once. The cast to T is unchecked, so a type mismatch
     * shows up only where the caller uses the result.
     */
    public <T, K> T doGetComponent(K key) {
        Holder<?> holder = componentHolders.get(key);
        Assert.notNull(holder, "No such component : " + key);
        if (holder == null) {
            throw new AssertException("No such component : " + key);
        }
        T component = (T) holder.getComponent();
        if (component instanceof InitializeableComponent) {
            ((InitializeableComponent) component).initIfRequired();
        }
        return component;
    }

    public <T> T getComponent(Class<T> type) {
        return doGetComponent(type);
    }

    public <T> T getComponent(String beanName) {
        return doGetComponent(beanName);
    }

    /**
     * Initialize all {@link InitializeableComponent} components in parallel way
     *
     * @param executor used to parallel initializing
     */
    public void initAsyn(Executor executor) {
        createInitializer(executor).launch();
    }

    /**
     * Initialize specific {@link InitializeableComponent} components in parallel way
     *
     * @param executor used to parallel initializing
     * @param keys specified keys
     */
    public void initAsyn(Executor executor, Object... keys) {
        createInitializer(executor).launch(keys);
    }

    /**
     * Each call creates a new initializer, so counters and failure lists from separate initAsyn
     * calls never mix.
     */
    protected ParallelInitializer createInitializer(Executor executor) {
        return new ParallelInitializer(executor);
    }

    /**
     * Initialize all {@link InitializeableComponent} components in parallel way
     *
     */
    private class ParallelInitializer {
        /**
         * State for one launch: total counts scheduled tasks, finishedCount counts the ones that
         * ended (success or failure), and failedKeys collects keys whose lookup threw.
         */
        private AtomicInteger finishedCount = new AtomicInteger(0);
        private int total;
        private final List<Object> failedKeys = new ArrayList<>();
        private long startTimeInMillis;
        private Executor executor;

        ParallelInitializer(Executor executor) {
            this.executor = executor;
        }

        public void launch() {
            // Copies the keys at call time, so components registered later are not scheduled.
            launch(new HashSet<>(ComponentContainer.this.componentHolders.keySet()));
        }

        /**
         * Keys without a holder and keys with a non-initializeable type are skipped silently.
         * Example: with keys {A, B, C} where only A and B are initializeable, total becomes 2 and
         * the summary is logged when the second task ends.
         */
        public void launch(Set<Object> keys) {
            startTimeInMillis = System.currentTimeMillis();
            for (Object key : keys) {
                final Holder<?> holder = componentHolders.get(key);
                if (holder != null && holder.getComponentType() != null
                        && InitializeableComponent.class.isAssignableFrom(holder.getComponentType())) {
                    this.total++;
                    executor.execute(() -> {
                        try {
                            doGetComponent(key);
                            onFinish(key);
                        } catch (RuntimeException e) {
                            // A failure still counts as finished, so the summary is logged; the
                            // exception is then rethrown on the executing thread.
                            onFailure(key);
                            throw e;
                        }
                    });
                }
            }
        }

        public void launch(Object... keys) {
            // The varargs array becomes a HashSet, so a key passed twice is scheduled once.
            launch(new HashSet<>(Arrays.asList(keys)));
        }

        private String desOfFailedKeys() {
            StringJoiner joiner = new StringJoiner(", ", "[", "]");
            for (Object failedKey : failedKeys) {
                // Class keys print as simple names and other keys through toString, for example
                // "[Foo, myBean]".
                joiner.add(failedKey instanceof Class ? ((Class<?>) failedKey).getSimpleName()
                        : failedKey.toString());
            }
            return joiner.toString();
        }

        private <T> void onFailure(T key) {
            // failedKeys is a plain ArrayList written by worker threads, so each add and the final
            // read lock on it.
            synchronized (failedKeys) {
                failedKeys.add(key);
            }
            onFinish(key);
        }

        private void onFinish(Object key) {
            Assert.isTrue(finishedCount.get() < total, "Finished component count is larger than total"
                    + " when component finished initialization : " + key);
            // Only the task whose increment reaches total logs: elapsed milliseconds since launch
            // on success, otherwise the failed keys.
            if (finishedCount.incrementAndGet() == total) {
                synchronized (failedKeys) {
                    if (failedKeys.isEmpty()) {
                        DSLog.it(TAG, "Succeed to initialize all %s components in %s ms !!!", total,
                                System.currentTimeMillis() - startTimeInMillis);
                    } else {
                        DSLog.it(TAG, "Fail to initialize components : %s", desOfFailedKeys());
                    }
                }
            }
        }
    }

    private static class Holder<T> {
        /**
         * One static lock shared by every Holder, so lazy creation of different components runs
         * one at a time across the container.
         */
        private static final Object LOCK = new Object();
        /**
         * volatile lets the unlocked first check in getComponent see a component published by
         * another thread.
         */
        private volatile T component;
        private Supplier<T> supplier;
        private Class<?> componentType;

        public Holder(T component, Supplier<T> supplier, Class<?> type) {
            this.component = component;
            this.supplier = supplier;
            this.componentType = type;
        }

        public Class<?> getComponentType() {
            return componentType;
        }

        public static <T> Holder<?> asDirectOf(T component) {
            return new Holder<>(component, null, component.getClass());
        }

        public static <T> Holder<T> asLazyOf(Supplier<T> supplier, Class<?> componentType) {
            return new Holder<>(null, supplier, componentType);
        }

        /**
         * Double-checked creation: the supplier runs at most once per holder, a null result fails
         * the assertion, and the supplier is released afterwards. If the supplier throws,
         * component stays null and the next call tries again.
         */
        public T getComponent() {
            if (component == null) {
                synchronized (LOCK) {
                    if (component == null) {
                        Assert.notNull(supplier, "No supplier for lazy component");
                        component = supplier.get();
                        Assert.notNull(component, "Component supplied should not be null");
                        supplier = null;
                    }
                }
            }
            return component;
        }
    }
}
