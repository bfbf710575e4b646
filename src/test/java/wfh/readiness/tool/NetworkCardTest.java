package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs against the speed test server stand-in that stubs/standin starts. The failed check comes
 * first, so that the next one shows that nothing of it carries over.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkCardTest {

    @BeforeAll
    static void open() throws Exception {
        // On loopback an upload first fills the kernel's socket buffers (megabytes), so it measures
        // hundreds of Mbit/s and SpeedTest moves on to its 1 GB upload, where jspeedtest 1.32.1 may
        // write the stopped upload's last chunk into the new connection. Keep the upload on its
        // first file, as on a line below 100 Mbit/s.
        ((String[][]) speedTestField("SPEED_TEST_FILE_SIZE"))[0] = new String[]{"100000000"};
        TestSupport.openWindow();
    }

    /** One of SpeedTest's private tables, which SpeedTest reads at each run. */
    private static Object speedTestField(String name) throws Exception {
        Field field = SpeedTest.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void runCheck() throws Exception {
        WFHMain.checkPass.clear();
        WFHMain.speedTestBtn.doClick();
        assertTrue(TestSupport.waitFor(120, () -> WFHMain.checkPass.containsKey("checkPass3")));
    }

    @Test
    @Order(2)
    void checkMeasuresTheLineAndAFailedUploadFailsIt() throws Exception {
        runCheck();
        assertEquals("You have successfully passed the Network Connection check.", WFHMain.connectionResultLabel.getText());
        assertEquals(0, WFHMain.speedTestErr);
        assertTrue(WFHMain.netChk2 && WFHMain.netChk3 && WFHMain.netChk4 && WFHMain.netChk6 && WFHMain.netChk7);
        assertTrue(WFHMain.downloadSpeed.getText().endsWith("Mbps"), WFHMain.downloadSpeed.getText());
        assertTrue(WFHMain.speedTestBtn.isEnabled() && WFHMain.mainNext.isEnabled());
        assertEquals(4, WFHMain.nextPointer);

        WFHMain.minimumUPSpeed = Long.MAX_VALUE;
        runCheck();
        assertEquals("You have failed the Network Connection check.", WFHMain.connectionResultLabel.getText());
        assertEquals(1, WFHMain.speedTestErr);
        assertFalse(WFHMain.netChk7);
        assertEquals("(1 Mbps minimum)", WFHMain.jLabel17.getText());
    }

    @Test
    @Order(3)
    void anUnknownHostIsPassedOverAndResetStopsTheCheck() throws Exception {
        ((String[]) speedTestField("SPEED_TEST_PING_SERVER_HOST"))[3] = "unknown.invalid";
        WFHMain.checkPass.clear();
        WFHMain.speedTestBtn.doClick();
        assertTrue(TestSupport.waitFor(40, () -> WFHMain.ping.getText().endsWith("ms ")));

        WFHMain.resetSpeedTest.doClick();
        assertTrue(WFHMain.checkPass.containsKey("checkPass3"));
        assertEquals(1, WFHMain.speedTestErr);
        assertTrue(WFHMain.speedTestBtn.isEnabled());
        assertFalse(WFHMain.resetSpeedTest.isVisible());
        Thread.sleep(7000);
        assertEquals("", WFHMain.downloadSpeed.getText());
    }

    @Test
    @Order(4)
    void aHostThatAnswersNoProbeIsRankedLast() throws Exception {
        String[] hosts = (String[]) speedTestField("SPEED_TEST_PING_SERVER_HOST");
        String[] saved = hosts.clone();
        // A loopback address where nothing listens, so every probe is refused.
        hosts[0] = "127.0.0.2";
        try {
            runCheck();
        } finally {
            System.arraycopy(saved, 0, hosts, 0, hosts.length);
        }
        assertTrue(WFHMain.netChk2 && WFHMain.netChk3 && WFHMain.netChk4);
        assertTrue(WFHMain.downloadSpeed.getText().endsWith("Mbps"), WFHMain.downloadSpeed.getText());
    }

    @Test
    @Order(1)
    void noReachableHostEndsTheCheckAsFailed() throws Exception {
        String[] hosts = (String[]) speedTestField("SPEED_TEST_PING_SERVER_HOST");
        String[] saved = hosts.clone();
        java.util.Arrays.fill(hosts, "unknown.invalid");
        try {
            runCheck();
        } finally {
            System.arraycopy(saved, 0, hosts, 0, hosts.length);
        }
        assertEquals("Unable to get upload and download speed. Click \"Check\" again.", WFHMain.connectionResultLabel.getText());
        assertEquals(1, WFHMain.speedTestErr);
        assertTrue(WFHMain.speedTestBtn.isEnabled() && WFHMain.mainNext.isEnabled());
    }
}
