package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker;

import java.util.Locale;

/**
 * SelectParameter
 */
public class SelectParameter {

    /**
     * enable
     */
    private boolean isEnable;

    /**
     * autoRemove
     */
    private boolean isAutoRemove;

    /**
     * addWeight
     */
    private boolean isAddWeight;

    /**
     * region
     */
    private Locale region;

    /**
     * locale
     */
    private Locale locale;

    /**
     * set Locale
     *
     * @param locale locale
     */
    public void setLocale(Locale locale) {
        // The region and the locale are stored separately and neither is derived from the other.
        // Both stay null until they are set.
        this.locale = locale;
    }

    /**
     * get Locale
     *
     * @return locale
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * set Enable
     *
     * @param enable enable
     */
    public void setEnable(boolean enable) {
        // The three flags all default to false when never set. Each setter stores only its own
        // flag.
        isEnable = enable;
    }

    /**
     * set Region
     *
     * @param region region
     */
    public void setRegion(Locale region) {
        this.region = region;
    }

    /**
     * is Enable
     *
     * @return true or false
     */
    public boolean isEnable() {
        return isEnable;
    }

    /**
     * AutoRemove Enable
     *
     * @return autoRemove enable
     */
    public boolean isAutoRemove() {
        return isAutoRemove;
    }

    /**
     * set AutoRemove
     *
     * @param autoRemove autoRemove
     */
    public void setAutoRemove(boolean autoRemove) {
        isAutoRemove = autoRemove;
    }

    /**
     * get Region
     *
     * @return region
     */
    public Locale getRegion() {
        return region;
    }

    /**
     * is Add Weight
     *
     * @return addWeight
     */
    public boolean isAddWeight() {
        return isAddWeight;
    }

    /**
     * set Add Weight
     *
     * @param addWeight addWeight
     */
    public void setAddWeight(boolean addWeight) {
        isAddWeight = addWeight;
    }

}
