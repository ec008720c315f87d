/*
 * Maps the numeric brand ids stored with accounts to brand names. getBrandName(int) scans every
 * constant and falls back to UNKNOWN's name.
 */
package com.meltarix.portal.android.lib.brand;

/**
 * The brands accounts belong to, by the ids that accounts store. The brand name selects the
 * brand's OAuth2 client settings.
 */
public enum Brand {
    WEBDE(1, "webde"),
    MAILCOM(2, "mailcom"),
    EUE(3, "eue"),
    UNKNOWN(4, "unknown"),
    GMXNET(5, "gmxnet"),
    GMXCOM(6, "gmxcom");

    private final int id;
    private final String brandName;

    Brand(int id, String brandName) {
        this.id = id;
        this.brandName = brandName;
    }

    public int getId() {
        return id;
    }

    public String getBrandName() {
        return brandName;
    }

    /**
     * The name of the brand with this id; "unknown" for an id of no brand.
     */
    public static String getBrandName(int id) {
        for (Brand brand : values()) {
            if (brand.id == id) {
                return brand.brandName;
            }
        }
        // An id of no brand, such as 0 or 7, answers "unknown", the same as id 4, so callers can't
        // tell these cases apart.
        return UNKNOWN.brandName;
    }
}
