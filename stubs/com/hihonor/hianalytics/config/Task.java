// Stand-in for the HiAnalytics SDK: a unit of work run on the report executor.
package com.hihonor.hianalytics.config;

public interface Task extends Runnable {
}
