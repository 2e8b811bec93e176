package com.hihonor.searchservice.server.controller.cloudsync.abtest.data;

import java.util.List;

/**
 * An experiment group of the AB-test reply, with its experiments and their policies.
 */
public class ExpGroupValue {
    /**
     * There is no setter, so only a JSON mapper fills this. It may be null when a group has no
     * experiments.
     */
    private List<Experiment> experiments;

    public List<Experiment> getExperiments() {
        return experiments;
    }

    /**
     * An experiment and the policies it assigns to this device.
     */
    public static class Experiment {
        private String expName;
        private List<AbPolicy> policy;

        public String getExpName() {
            return expName;
        }

        public List<AbPolicy> getPolicy() {
            return policy;
        }
    }

    /**
     * A policy: its code and its value, a JSON array whose first element holds "value".
     */
    public static class AbPolicy {
        /**
         * This is the only field with a setter, so the experiment name can be filled in after
         * parsing.
         */
        private String expName;
        private String expConfCode;
        /**
         * Kept as raw text, so the reader parses it and must handle null or an empty array.
         */
        private String expConfValue;

        public String getExpName() {
            return expName;
        }

        public void setExpName(String expName) {
            this.expName = expName;
        }

        public String getExpConfCode() {
            return expConfCode;
        }

        public String getExpConfValue() {
            return expConfValue;
        }
    }
}
