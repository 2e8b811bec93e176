package com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.dbscan;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.DistanceMetric;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

/**
 * Density-based clustering (DBSCAN). A value whose neighbourhood, itself included, holds at least
 * minNumElements values within maxDistance seeds or grows a cluster; values reached by no cluster
 * are noise and appear in no cluster.
 *
 * @param <V> value type
 */
public class DBSCANClusterer<V> {
    private final List<V> values;
    private final int minNumElements;
    private final double maxDistance;
    private final DistanceMetric<V> metric;

    public DBSCANClusterer(Collection<V> values, int minNumElements, double maxDistance,
        DistanceMetric<V> metric) throws DBSCANClusteringException {
        if (values == null || metric == null) {
            throw new DBSCANClusteringException("DBSCAN: input values or metric is null");
        }
        // minNumElements counts the value itself, so with a metric that gives 0 for a value to
        // itself, 1 makes every value a seed and leaves no noise.
        if (minNumElements < 1 || maxDistance < 0) {
            throw new DBSCANClusteringException("DBSCAN: minNumElements must be at least 1 and maxDistance not negative");
        }
        // Copied into a list so indexes stay stable and later changes to the caller's collection
        // do not reach clustering.
        this.values = new ArrayList<>(values);
        this.minNumElements = minNumElements;
        this.maxDistance = maxDistance;
        this.metric = metric;
    }

    /**
     * Clusters the values, in input order of their first member.
     *
     * @return the clusters; empty when no value is dense enough
     * @throws DBSCANClusteringException when the metric gives NaN
     */
    public List<List<V>> performClustering() throws DBSCANClusteringException {
        // Example: values 1, 2, 3 and 10 with maxDistance 1.5 and minNumElements 2 give the one
        // cluster [1, 2, 3], and 10 is noise.
        int size = values.size();
        boolean[] visited = new boolean[size];
        // visited marks values whose neighbourhood has been checked; clustered marks values
        // already placed, so a border value joins only the first cluster that reaches it.
        boolean[] clustered = new boolean[size];
        List<List<V>> clusters = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (visited[i]) {
                continue;
            }
            visited[i] = true;
            List<Integer> neighbours = neighbours(i);
            // A value that is not dense stays visited but unclustered, so a later cluster can
            // still take it in as a border value.
            if (neighbours.size() < minNumElements) {
                continue;
            }
            List<V> cluster = new ArrayList<>();
            // Seeds with the whole neighbourhood, i included; since i is already visited, it is
            // added without a second scan.
            Deque<Integer> pending = new ArrayDeque<>(neighbours);
            while (!pending.isEmpty()) {
                int j = pending.poll();
                if (!visited[j]) {
                    visited[j] = true;
                    List<Integer> next = neighbours(j);
                    // Only dense values spread the cluster; a border value is added, but its
                    // neighbours are not queued.
                    if (next.size() >= minNumElements) {
                        // An index may be queued more than once; visited and clustered skip the
                        // repeats.
                        pending.addAll(next);
                    }
                }
                if (!clustered[j]) {
                    clustered[j] = true;
                    cluster.add(values.get(j));
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    /**
     * Each call scans every value, so clustering costs on the order of n squared metric calls.
     */
    private List<Integer> neighbours(int index) throws DBSCANClusteringException {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            double distance = metric.calculateDistance(values.get(index), values.get(i));
            // NaN fails every <= test, so without this check the value would silently count as far
            // away; throwing surfaces the bad distance instead.
            if (Double.isNaN(distance)) {
                throw new DBSCANClusteringException("DBSCAN: metric gave NaN");
            }
            if (distance <= maxDistance) {
                result.add(i);
            }
        }
        return result;
    }
}
