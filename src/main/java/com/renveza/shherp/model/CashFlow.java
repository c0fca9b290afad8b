/*
 * Groups cash-flow figures for a period: five BigDecimal totals plus four lists of CashFlowNote
 * entries, with plain accessors and no calculation of its own.
 */
package com.renveza.shherp.model;

import java.math.BigDecimal;
import java.util.List;

public class CashFlow {

    /**
     * BigDecimal keeps amounts as exact decimals; all five start null, so callers must check for
     * null before comparing or adding.
     */
    private BigDecimal income;
    private BigDecimal accountsReceivable;
    private BigDecimal balance;
    private BigDecimal profit;
    private BigDecimal monthEarlyCash;
    /**
     * The four lists are package-private, so classes in this package can read or replace them
     * without the setters; setters store the caller's list itself, so later changes to that list
     * show here.
     */
    List<CashFlowNote> cfnsSum;
    List<CashFlowNote> cfpnsSum;
    List<CashFlowNote> cfns;
    List<CashFlowNote> cfpns;

    public BigDecimal getAccountsReceivable() {
        return accountsReceivable;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public List<CashFlowNote> getCfns() {
        return cfns;
    }

    public List<CashFlowNote> getCfnsSum() {
        return cfnsSum;
    }

    public List<CashFlowNote> getCfpns() {
        return cfpns;
    }

    public List<CashFlowNote> getCfpnsSum() {
        return cfpnsSum;
    }

    public BigDecimal getIncome() {
        return income;
    }

    public BigDecimal getMonthEarlyCash() {
        return monthEarlyCash;
    }

    public BigDecimal getProfit() {
        return profit;
    }

    public void setAccountsReceivable(BigDecimal accountsReceivable) {
        this.accountsReceivable = accountsReceivable;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setCfns(List<CashFlowNote> cfns) {
        this.cfns = cfns;
    }

    public void setCfnsSum(List<CashFlowNote> cfnsSum) {
        this.cfnsSum = cfnsSum;
    }

    public void setCfpns(List<CashFlowNote> cfpns) {
        this.cfpns = cfpns;
    }

    public void setCfpnsSum(List<CashFlowNote> cfpnsSum) {
        this.cfpnsSum = cfpnsSum;
    }

    public void setIncome(BigDecimal income) {
        this.income = income;
    }

    public void setMonthEarlyCash(BigDecimal monthEarlyCash) {
        this.monthEarlyCash = monthEarlyCash;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }
}
