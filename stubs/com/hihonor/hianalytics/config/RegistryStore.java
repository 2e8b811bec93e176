// Stand-in for the HiAnalytics SDK: the registry's store, which holds nothing beyond the registry's own map here.
package com.hihonor.hianalytics.config;

public final class RegistryStore {
}
