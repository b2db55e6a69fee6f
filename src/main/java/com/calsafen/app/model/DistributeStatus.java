/*
 * Pairs an integer state code with its text description in a mutable holder that can be built
 * empty or from both values.
 */
package com.calsafen.app.model;

public class DistributeStatus {

    public DistributeStatus() {}

    /**
     * Sets both fields at once; the no-argument constructor instead leaves state at 0 and describe
     * null.
     */
    public DistributeStatus(int state, String describe) {
        this.state = state;
        this.describe = describe;
    }

    private int state;
    private String describe;

    public String getDescribe() {return describe;}

    public int getState() {return state;}

    public void setDescribe(String describe) {this.describe = describe;}

    public void setState(int state) {this.state = state;}

    @Override
    public String toString() {
        return "DistributeStatus{" +
                "state=" + state +
                ", describe='" + describe + '\'' +
                '}';
    }
}
