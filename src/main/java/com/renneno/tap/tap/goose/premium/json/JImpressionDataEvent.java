/*
 * Carries one ad impression event in twenty-three private fields, mostly strings plus a few
 * numeric values, each exposed through a plain getter and setter pair. The class computes nothing
 * and checks nothing: every setter overwrites its field as passed, and fields never set read back
 * as null, 0 or 0.0. Related values, such as the two latency fields or revenue and
 * lifetimeRevenue, are stored independently and stay consistent only if whoever fills them in
 * keeps them so.
 */
package com.renneno.tap.tap.goose.premium.json;

public class JImpressionDataEvent {

    /**
     * Kept under this short name as given; it is accessed as getAb and setAb.
     */
    private String ab;
    private String adNetwork;
    private String adUnit;
    private String auctionId;
    /**
     * An int, so it reads 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int conversionValue;
    private String country;
    private String creativeId;
    private String currency;
    private String dspId;
    private String dspName;
    /**
     * Held as an opaque string; nothing in this class reads or transforms its contents.
     */
    private String encryptedCPM;
    private String format;
    private String instanceId;
    private String instanceName;
    /**
     * Separate from revenue; setting one never updates the other, so any running total must be
     * maintained by the caller.
     */
    private double lifetimeRevenue;
    private String mediator;
    private String networkPlacement;
    private String placement;
    /**
     * A string, not a number; its value is kept exactly as passed in.
     */
    private String precision;
    /**
     * Two latency fields exist, this double and the long millisecond one below, and setting either
     * leaves the other unchanged: after setRequestLatency(1.5), getRequestLatencyMillis() still
     * returns whatever was last set, 0 by default.
     */
    private double requestLatency;
    private long requestLatencyMillis;
    /**
     * A double stored beside the currency string; no conversion or rounding happens here.
     */
    private double revenue;
    private String segmentName;

    //getters / setters

    public String getAb() {
        return ab;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public int getConversionValue() {
        return conversionValue;
    }

    public String getCountry() {
        return country;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDspId() {
        return dspId;
    }

    public String getDspName() {
        return dspName;
    }

    public String getEncryptedCPM() {
        return encryptedCPM;
    }

    public String getFormat() {
        return format;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public double getLifetimeRevenue() {
        return lifetimeRevenue;
    }

    public String getMediator() {
        return mediator;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public String getPlacement() {
        return placement;
    }

    public String getPrecision() {
        return precision;
    }

    public double getRequestLatency() {
        return requestLatency;
    }

    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setAb(String ab) {
        this.ab = ab;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public void setConversionValue(int conversionValue) {
        this.conversionValue = conversionValue;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDspId(String dspId) {
        this.dspId = dspId;
    }

    public void setDspName(String dspName) {
        this.dspName = dspName;
    }

    public void setEncryptedCPM(String encryptedCPM) {
        this.encryptedCPM = encryptedCPM;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setLifetimeRevenue(double lifetimeRevenue) {
        this.lifetimeRevenue = lifetimeRevenue;
    }

    public void setMediator(String mediator) {
        this.mediator = mediator;
    }

    public void setNetworkPlacement(String networkPlacement) {
        this.networkPlacement = networkPlacement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public void setRequestLatency(double requestLatency) {
        this.requestLatency = requestLatency;
    }

    public void setRequestLatencyMillis(long requestLatencyMillis) {
        this.requestLatencyMillis = requestLatencyMillis;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }
}
