/*
 * Stand-in for the live-video SDK's gift model (the SDK is not part of this project). A gift with
 * node "1" is a parent that opens a list of types; currency type "1" prices are in hundredths.
 */
package com.fenberix.live.sdk.gift.protocol;

public class GiftInfo {
    /** 0: icon not downloaded yet, 2: download started. */
    public int iconDownloadState;

    private final Integer id;
    private final String name;
    private final String node;
    private final Integer price;
    private final String currencyType;
    private final String currencyName;
    private final String iconUrl;

    public GiftInfo(Integer id, String name, String node, Integer price, String currencyType,
            String currencyName, String iconUrl) {
        this.id = id;
        this.name = name;
        this.node = node;
        this.price = price;
        this.currencyType = currencyType;
        this.currencyName = currencyName;
        this.iconUrl = iconUrl;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNode() {
        return node;
    }

    public Integer getPrice() {
        return price;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
