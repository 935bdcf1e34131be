// Stand-in for the Adjust SDK (an analytics service, not rebuilt): an event with its token and
// revenue.
package com.adjust.sdk;

public class AdjustEvent {

    private final String eventToken;
    private double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return eventToken + (currency == null ? "" : " " + revenue + " " + currency);
    }
}
