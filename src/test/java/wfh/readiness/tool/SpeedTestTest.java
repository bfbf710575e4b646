/*
 * Checks SpeedTest's static helpers on fixed numbers: counting and averaging of ping probes,
 * trimming of the fastest rate samples, unit formatting and the step up to a larger test file.
 */
package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class SpeedTestTest {

    private static BigDecimal[] rates(int... values) {
        return IntStream.of(values).mapToObj(BigDecimal::new).toArray(BigDecimal[]::new);
    }

    @Test
    void lostProbesCountAsLostAndAreLeftOutOfPingAndJitter() {
        // A negative probe counts as sent but not received, while 0 counts as received. Ping
        // averages the received values, (10 + 15 + 0) / 3 = 8 with the fraction dropped, and gives
        // -1 when none arrived.
        long[] probes = {10, -1, 15, 0};
        assertEquals(4, SpeedTest.speedTestCheckPacketSent(probes));
        assertEquals(3, SpeedTest.speedTestCheckPacketRecieved(probes));
        assertEquals(0.5f, SpeedTest.speedTestCalculatePacketLost(10, 5));
        assertEquals(8, SpeedTest.speedTestCalculateAveragePing(probes));
        assertEquals(-1, SpeedTest.speedTestCalculateAveragePing(new long[]{-1, -1}));
        // Jitter averages the gaps between neighbours: |30-20| and |25-30| give 15 / 2 = 7 after
        // truncation. A lost first probe is skipped, leaving |14-10| = 4, and a single value gives
        // -1.
        assertEquals(7, SpeedTest.speedTestCalculateAverageJitter(new long[]{20, 30, 25}));
        assertEquals(4, SpeedTest.speedTestCalculateAverageJitter(new long[]{-1, 10, 14}));
        assertEquals(-1, SpeedTest.speedTestCalculateAverageJitter(new long[]{20}));
    }

    @Test
    void highestRatesAreRemovedOneAtATime() {
        // Each pass drops one occurrence of the current highest value, so both 5s go after two
        // passes and 1 and 3 keep their order.
        assertArrayEquals(rates(1, 3), SpeedTest.speedTestRemoveHighestBitRate(rates(1, 5, 3, 5), 2));
    }

    @Test
    void averageTrimsOnlyFromThirtySamples() {
        // Below 30 samples the plain mean is kept to two decimals: 55 / 3 = 18.33.
        assertEquals(new BigDecimal("18.33"), SpeedTest.speedTestCalculateAverageDataTransferRate(rates(25, 10, 20)));
        // 29 samples: the plain mean of 1..29
        assertEquals(new BigDecimal("15.00"), SpeedTest.speedTestCalculateAverageDataTransferRate(
                rates(IntStream.rangeClosed(1, 29).toArray())));
        // 30 samples: 28..30 removed, then indices 12..26 (13..27) averaged
        assertEquals(new BigDecimal("20.00"), SpeedTest.speedTestCalculateAverageDataTransferRate(
                rates(IntStream.rangeClosed(1, 30).map(i -> 31 - i).toArray())));
    }

    @Test
    void ratesTakeTheirUnit() {
        // 1000 stays in Bps, so a unit changes only above 1000; 1006 shows as 1.01 Kbps, so the
        // third decimal rounds up.
        assertArrayEquals(new String[]{"1000.00", "Bps"}, SpeedTest.speedTestToDataTransferRate(new BigDecimal(1000)));
        assertArrayEquals(new String[]{"1.01", "Kbps"}, SpeedTest.speedTestToDataTransferRate(new BigDecimal(1006)));
        assertArrayEquals(new String[]{"2.50", "Mbps"}, SpeedTest.speedTestToDataTransferRate(new BigDecimal(2500000)));
        assertArrayEquals(new String[]{"3.00", "Gbps"}, SpeedTest.speedTestToDataTransferRate(new BigDecimal(3000000000L)));
    }

    @Test
    void fileIndexStepsUpToTheLargestFile() {
        // From index 0, a rate of 50000000 stays on 0, while 150000000 and 2000000000 both move
        // only to 1.
        assertEquals(0, SpeedTest.speedTestCheckMaximumIndexDataTransferRate(new BigDecimal(50000000), 0));
        assertEquals(1, SpeedTest.speedTestCheckMaximumIndexDataTransferRate(new BigDecimal(150000000), 0));
        assertEquals(1, SpeedTest.speedTestCheckMaximumIndexDataTransferRate(new BigDecimal(2000000000), 0));
    }
}
