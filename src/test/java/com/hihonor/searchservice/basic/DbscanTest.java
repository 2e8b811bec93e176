/*
 * Checks DBSCANClusterer on one-dimensional doubles, with the absolute difference as the distance.
 * It expects dense runs to come back as clusters, isolated points to be dropped, and a negative
 * distance to be rejected at construction.
 */
package com.hihonor.searchservice.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.DistanceMetric;
import com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.dbscan.DBSCANClusterer;
import com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.dbscan.DBSCANClusteringException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbscanTest {
    private static final DistanceMetric<Double> DISTANCE = (a, b) -> Math.abs(a - b);

    @Test
    public void clustersDensePointsAndDropsNoise() throws DBSCANClusteringException {
        // Trace: within 1.5, the points 1, 2 and 3 reach each other through steps of 1, and so do
        // 10, 11 and 12. The gaps of 7 and 38 split the groups, and 50 has no neighbour, so it
        // appears in no cluster.
        List<List<Double>> clusters = new DBSCANClusterer<>(List.of(1.0, 2.0, 3.0, 10.0, 11.0, 12.0, 50.0), 2, 1.5,
            DISTANCE).performClustering();
        assertEquals(List.of(List.of(1.0, 2.0, 3.0), List.of(10.0, 11.0, 12.0)), clusters);
    }

    @Test
    public void rejectsNegativeDistance() {
        // The exception comes from the constructor itself, before performClustering is called.
        assertThrows(DBSCANClusteringException.class, () -> new DBSCANClusterer<>(List.of(1.0), 2, -1, DISTANCE));
    }
}
