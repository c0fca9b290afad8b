/*
 * Carries balance and diamond figures plus current, previous, today and yesterday values, all kept
 * as Strings as received, with no parsing or arithmetic.
 */
package com.renveza.shherp.model;

public class CoinModel {

    /**
     * Callers must parse these before comparing, since as text "9" sorts after "10".
     */
    private String balance;
    private String diamond;
    /**
     * current and pre, like today and yesterday, are separate fields; no difference between them
     * is computed here.
     */
    private String current;
    private String pre;
    private String today;
    private String yesterday;

    public String getBalance() {
        return balance;
    }

    public String getCurrent() {
        return current;
    }

    public String getDiamond() {
        return diamond;
    }

    public String getPre() {
        return pre;
    }

    public String getToday() {
        return today;
    }

    public String getYesterday() {
        return yesterday;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public void setYesterday(String yesterday) {
        this.yesterday = yesterday;
    }
}
