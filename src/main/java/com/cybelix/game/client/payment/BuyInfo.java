/*
 * An immutable record of one purchase request: order, player, product, unit price and count, set
 * once in the constructor and only read afterwards.
 */
package com.cybelix.game.client.payment;

/**
 * One purchase as the engine asks for it.
 */
public class BuyInfo {
    /**
     * Dpay payments use only the part before the first colon as the game's order id.
     */
    private final String orderId;
    private final long playerId;
    private final String productId;
    private final String productName;
    /**
     * The price of one unit. DpayPaySDK multiplies it by count and by 100 to get the total in fen.
     */
    private final double productPrice;
    private final int count;

    public BuyInfo(String orderId, long playerId, String productId, String productName,
            double productPrice, int count) {
        this.orderId = orderId;
        this.playerId = playerId;
        this.productId = productId;
        this.productName = productName;
        this.productPrice = productPrice;
        this.count = count;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPlayerId() {
        return playerId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public int getCount() {
        return count;
    }
}
