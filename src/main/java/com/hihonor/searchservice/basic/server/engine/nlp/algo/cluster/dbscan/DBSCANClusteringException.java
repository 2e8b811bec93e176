package com.hihonor.searchservice.basic.server.engine.nlp.algo.cluster.dbscan;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class DBSCANClusteringException extends Exception {
    /**
     * Constructs an instance of {@code DBSCANClusteringException} with the specified detail message.
     *
     * @param msg the detail message.
     */
    public DBSCANClusteringException(String msg) {
        super(msg);
    }
}
