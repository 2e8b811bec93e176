package com.hihonor.mcs.intelligence.visionkit.data.visionlayout;

/**
 * The picture type of intelligent visual layout.
 *
 */
public enum VisionLayoutCategory {
    /**
     * Application chat record interface screenshots.
     */
    CHAT(0),
    /**
     * Card screenshots of notification items.
     */
    CARD(1),
    /**
     * screenshots of original image.
     */
    ORIGINAL(2),
    /**
     * Train booking order details screenshots.
     */
    TRAIN_TICKETS(3),
    /**
     * Hotel booking order details screenshots.
     */
    HOTELS(4),
    /**
     * Plane booking order details screenshots.
     */
    PLANE_TICKETS(5),
    /**
     * Film and Television Performance Booking Order Details Screenshots.
     */
    FILM_TELEVISION_PERFORMANCES(6),
    /**
     * Comprehensive booking order details screenshots.
     */
    OTHER_ORDERS(7),
    /**
     * Communication and other date picture.
     */
    MESSAGE(8),
    /**
     * Image other than picture type.
     */
    NON_ORDER(9),

    /**
     * Invalid category.
     */
    INVALID_CATEGORY(10);

    /**
     * This field is the integer code written to Bundles and Parcels, and getVisionLayoutCategory
     * maps it back.
     */
    private int imageCategory;

    VisionLayoutCategory(int imageCategory) {
        this.imageCategory = imageCategory;
    }

    /**
     * Changes the code of a shared enum constant for the whole process, so later conversions and
     * getVisionLayoutCategory lookups no longer match it.
     */
    public void setImageCategory(int imageCategory) {
        this.imageCategory = imageCategory;
    }

    /**
     * Get VisionLayoutCategory according to type.
     *
     * @param type the image's type.
     * @return VisionLayoutCategory.
     */
    public static VisionLayoutCategory getVisionLayoutCategory(int type) {
        // Codes map one-to-one onto the enum constants 0 to 9; anything else, including negative
        // values, becomes INVALID_CATEGORY.
        switch (type) {
            case 0:
                return CHAT;
            case 1:
                return CARD;
            case 2:
                return ORIGINAL;
            case 3:
                return TRAIN_TICKETS;
            case 4:
                return HOTELS;
            case 5:
                return PLANE_TICKETS;
            case 6:
                return FILM_TELEVISION_PERFORMANCES;
            case 7:
                return OTHER_ORDERS;
            case 8:
                return MESSAGE;
            case 9:
                return NON_ORDER;
            default:
                return INVALID_CATEGORY;
        }
    }

    public int getImageCategory() {
        return imageCategory;
    }
}
