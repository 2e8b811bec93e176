/*
 * Supplies the folder that Hyperparameter scans for the fine-tuning whitelist JSON file.
 */
package com.hihonor.searchservice.basic.server.engine.search;

public interface ISecondConfirmAgent {
    String getModelFold();
}
