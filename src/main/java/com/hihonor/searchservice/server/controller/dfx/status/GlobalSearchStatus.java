package com.hihonor.searchservice.server.controller.dfx.status;

import com.hihonor.searchservice.server.controller.dfx.util.DFXConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks per-floor state for one global search session, keyed by the floor index string; a floor
 * absent from a map reads as false.
 */
public class GlobalSearchStatus extends SearchStatus {
    private static final String TAG = "GlobalSearchStatus";

    private Map<String, Boolean> floorExpandStatus = new HashMap<>();

    private Map<String, Boolean> isFloorOperated = new HashMap<>();

    private Map<String, Boolean> isFloorExposed = new HashMap<>();

    public GlobalSearchStatus() {
        super(TAG);
    }

    /**
     * update the expanded status of the floor
     *
     * @param floorNum floor index
     * @param operatedStatus floor expanded status
     */
    public void updateFloorOperatedStatus(String floorNum, String operatedStatus) {
        // Only the exact DFXConstant.FLOOR_EXPAND value, ignoring case, means expanded; any other
        // value records the floor as collapsed. A null operatedStatus throws here.
        if (operatedStatus.equalsIgnoreCase(DFXConstant.FLOOR_EXPAND)) {
            floorExpandStatus.put(floorNum, true);
        } else {
            floorExpandStatus.put(floorNum, false);
        }

        // Set once on the first operation and never cleared, so later collapse calls leave the
        // floor marked as operated.
        if (!isFloorOperated.containsKey(floorNum)) {
            isFloorOperated.put(floorNum, true);
        }
    }

    /**
     * update floor exposure status
     *
     * @param floorNum floor index
     */
    public void updateFloorExposureStatus(String floorNum) {
        isFloorExposed.put(floorNum, true);
    }

    /**
     * get floor expanded status
     *
     * @param floorNum floor index
     * @return floor expanded status, false if unknown
     */
    public Boolean getFloorExpandStatus(String floorNum) {
        return floorExpandStatus.containsKey(floorNum) ? floorExpandStatus.get(floorNum) : false;
    }

    /**
     * get floor is operated
     *
     * @param floorNum floor index
     * @return floor is operated
     */
    public boolean isFloorOperated(String floorNum) {
        // The containsKey check keeps an unknown floor at false instead of unboxing a null into a
        // NullPointerException.
        return isFloorOperated.containsKey(floorNum) ? isFloorOperated.get(floorNum) : false;
    }

    /**
     * get floor is exposed
     *
     * @param floorNum floor index
     * @return floor is exposed
     */
    public Boolean isFloorExposed(String floorNum) {
        return isFloorExposed.containsKey(floorNum) ? isFloorExposed.get(floorNum) : false;
    }
}
