/*
 * Describes the user's current and highest star level, diamond count, performance and the
 * performance still needed to reach the next level, with a list of RightsBean entries, each tying
 * a k and v pair to a star level and a type number.
 */
package com.renveza.shherp.model;

import java.util.List;

/**
 * The user's star level and the rights of each level.
 */
public class StarRights {
    private int star;
    private int maxStar;
    private int diamond;
    private double performance;
    private double upgradePerformanceLack;
    /**
     * Null until set; the getter hands back the same List instance, so changes to it through the
     * getter also change this object.
     */
    private List<RightsBean> rights;

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getMaxStar() {
        return maxStar;
    }

    public void setMaxStar(int maxStar) {
        this.maxStar = maxStar;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public double getPerformance() {
        return performance;
    }

    public void setPerformance(double performance) {
        this.performance = performance;
    }

    public double getUpgradePerformanceLack() {
        return upgradePerformanceLack;
    }

    public void setUpgradePerformanceLack(double upgradePerformanceLack) {
        this.upgradePerformanceLack = upgradePerformanceLack;
    }

    public List<RightsBean> getRights() {
        return rights;
    }

    public void setRights(List<RightsBean> rights) {
        this.rights = rights;
    }

    /**
     * Static nested class, so RightsBean objects can be created without a StarRights instance.
     */
    public static class RightsBean {
        /**
         * k and v are kept as strings and are not checked or parsed here.
         */
        private String k;
        private String v;
        /**
         * The star level this entry belongs to, which can differ from the outer class's own star.
         */
        private int star;
        private int type;

        public String getK() {
            return k;
        }

        public void setK(String k) {
            this.k = k;
        }

        public String getV() {
            return v;
        }

        public void setV(String v) {
            this.v = v;
        }

        public int getStar() {
            return star;
        }

        public void setStar(int star) {
            this.star = star;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
