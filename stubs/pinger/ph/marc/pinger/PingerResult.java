/*
 * Stand-in for the ph.marc.pinger library, which no registry serves (see README): one probe's
 * round trip in milliseconds, -1 when the probe was lost.
 */
package ph.marc.pinger;

public class PingerResult {

    private final long ms;

    public PingerResult(long ms) {
        this.ms = ms;
    }

    public long getMs() {
        return ms;
    }
}
