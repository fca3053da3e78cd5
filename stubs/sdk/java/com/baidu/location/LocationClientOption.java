// Stand-in for the Baidu location SDK (a device service): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
    private boolean needAddress;
    private String coorType = "gcj02";
    private int scanSpan;

    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public boolean isNeedAddress() { return needAddress; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public String getCoorType() { return coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public int getScanSpan() { return scanSpan; }
}
