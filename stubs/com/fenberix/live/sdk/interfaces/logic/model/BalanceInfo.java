/*
 * Stand-in for the live-video SDK's balance model (the SDK is not part of this project).
 */
package com.fenberix.live.sdk.interfaces.logic.model;

public class BalanceInfo {
    private long balance;
    private String name;

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
