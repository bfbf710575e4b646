/*
 * Holds one speed test's measurements and error strings, which a caller fills in through setters,
 * and judges each measurement against fixed limits. Ping and jitter must be below 1000 and 500,
 * packet loss below 0.5, and download and upload rates above 5,000,000 and 1,000,000. The pass
 * methods read the current fields, so they reflect only what has been set before they are called.
 */
package wfh.readiness.tool;

import java.math.BigDecimal;

public class SpeedTestResult {

    /**
     * The limits are per-instance final fields. Every comparison is strict, so a value exactly
     * equal to its limit fails.
     */
    private final long SPEED_TEST_BASE_PING = 1000;
    private final long SPEED_TEST_BASE_JITTER = 500;
    private final float SPEED_TEST_BASE_PACKET_LOST_PERCENT = 0.5F;
    private final BigDecimal SPEED_TEST_BASE_DOWNLOAD_BIT_RATE = new BigDecimal(5000000);
    private final BigDecimal SPEED_TEST_BASE_UPLOAD_BIT_RATE = new BigDecimal(1000000);

    /**
     * Numeric fields default to zero, so an unset ping, jitter or packet loss counts as passed.
     */
    private long ping;
    private long jitter;
    private int roundTripTimes;
    private float packetLost;
    /**
     * The rate fields default to null, so the rate pass methods throw NullPointerException if
     * called before the matching setter.
     */
    private BigDecimal downloadBitRate;
    private BigDecimal uploadBitRate;
    private String pingErrStr;
    private String downloadErrStr;
    private String uploadErrStr;

    public void setPing(long ping) {
        this.ping = ping;
    }

    public void setJitter(long jitter) {
        this.jitter = jitter;
    }

    public void setRoundTripTimes(int roundTripTimes) {
        this.roundTripTimes = roundTripTimes;
    }

    public void setPacketLost(float packetLost) {
        this.packetLost = packetLost;
    }

    public void setDownloadBitRate(BigDecimal downloadBitRate) {
        this.downloadBitRate = downloadBitRate;
    }

    public void setUploadBitRate(BigDecimal uploadBitRate) {
        this.uploadBitRate = uploadBitRate;
    }
    
    public void setPingErrStr(String pingErrStr) {
        this.pingErrStr = pingErrStr;
    }
    
    public void setDownloadErrStr(String downloadErrStr) {
        this.downloadErrStr = downloadErrStr;
    }
    
    public void setUploadErrStr(String uploadErrStr) {
        this.uploadErrStr = uploadErrStr;
    }

    public long getPing() {
        return ping;
    }

    public long getJitter() {
        return jitter;
    }

    public int getRoundTripTimes() {
        return roundTripTimes;
    }

    public float getPacketLost() {
        return packetLost;
    }

    public BigDecimal getDownloadBitRate() {
        return downloadBitRate;
    }

    public BigDecimal getUploadBitRate() {
        return uploadBitRate;
    }

    public boolean isPingPassed() {
        return ping < SPEED_TEST_BASE_PING;
    }

    public boolean isJitterPassed() {
        return jitter < SPEED_TEST_BASE_JITTER;
    }

    public boolean isPacketLostPassed() {
        // For example, 0.4F passes, while 0.5F equals the limit and fails.
        return packetLost < SPEED_TEST_BASE_PACKET_LOST_PERCENT;
    }

    public boolean isDownloadBitRatePassed() {
        // compareTo ignores scale, so 5000000.00 compares equal to the limit and fails, while
        // 5000001 passes.
        return downloadBitRate.compareTo(SPEED_TEST_BASE_DOWNLOAD_BIT_RATE) > 0;
    }

    public boolean isUploadBitRatePassed() {
        return uploadBitRate.compareTo(SPEED_TEST_BASE_UPLOAD_BIT_RATE) > 0;
    }
    
    public String getPingErrStr() {
        return pingErrStr;
    }
    
    public String getDownloadErrStr() {
        return downloadErrStr;
    }
    
    public String getUploadErrStr() {
        return uploadErrStr;
    }

}
