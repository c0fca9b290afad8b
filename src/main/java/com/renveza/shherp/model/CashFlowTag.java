/*
 * Pairs a cash-flow item label with its description; both setters chain.
 */
package com.renveza.shherp.model;

public class CashFlowTag {
    private String item;
    private String descr;

    public String getDescr() {
        return descr;
    }

    public String getItem() {
        return item;
    }

    public CashFlowTag setDescr(String descr) {
        this.descr = descr;
        return this;
    }

    public CashFlowTag setItem(String item) {
        this.item = item;
        return this;
    }

    @Override
    public String toString() {
        // Maps a null item to an empty string so anything that prints the tag never shows the word
        // null.
        return item == null ? "" : item;
    }
}
