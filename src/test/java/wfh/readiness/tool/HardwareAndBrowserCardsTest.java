/*
 * Drives the hardware and browser cards of the WFHMain window by clicking their check buttons
 * after TestSupport.windowsState has written the machine state, then reads the card labels and
 * WFHMain's static check flags and error counts. The window opens once for the class and every
 * test shares it. Each check clears checkPass and then polls until the card's key appears, so that
 * key marks a finished run.
 */
package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HardwareAndBrowserCardsTest {

    @BeforeAll
    static void open() throws Exception {
        TestSupport.openWindow();
    }

    private static void runCardOne() throws Exception {
        WFHMain.checkPass.clear();
        WFHMain.hardwareCheck.doClick();
        // Clearing checkPass first means only this run can add the key, so the wait cannot end on
        // an earlier run's result.
        assertTrue(TestSupport.waitFor(20, () -> WFHMain.checkPass.containsKey("checkPass1")));
    }

    @Test
    void hardwareCardShowsAndJudgesTheMachine() throws Exception {
        // Settings after the base state override it: 107374182400 bytes is 100 GiB and 10737418240
        // is 10 GiB, shown as 10.0 of 100.0 GB, and 2000 MHz is shown as 2.00GHz.
        TestSupport.windowsState("CPU_NAME=('Intel(R) Core(TM) i5-8250U CPU @ 1.60GHz')", "CPU_MHZ=(2000)",
                "CPU_CORES=(2)", "DISK_SIZE=107374182400", "DISK_FREE=10737418240");
        runCardOne();
        assertEquals("Microsoft Windows 10 Pro", WFHMain.myOS.getText());
        assertEquals(String.format("%.1f GB free of %.1f GB", 10.0, 100.0), WFHMain.myDrive.getText());
        assertEquals(String.format("Intel(R) Core(TM) i5-8250U CPU @ 1.60GHz %.2fGHz", 2.0), WFHMain.myProcessor.getText());
        assertEquals("2", WFHMain.myCore.getText());
        assertTrue(WFHMain.pcChk1 && WFHMain.pcChk3 && WFHMain.pcChk4 && WFHMain.pcChk5);
        // The memory check reads the real RAM of the machine running the test, so the expected
        // count is 0 or 1 depending on pcChk2.
        assertEquals(WFHMain.pcChk2 ? 0 : 1, WFHMain.hardwareError);
        assertEquals(2, WFHMain.nextPointer);
        assertTrue(WFHMain.mainNext.isEnabled());

        WFHMain.mainNext.doClick();
        assertTrue(TestSupport.waitFor(5, () -> WFHMain.browserCheck.isShowing()));
        assertFalse(WFHMain.mainNext.isEnabled());
    }

    @Test
    void hardwareBelowTheMinimumsFails() throws Exception {
        // Each value is one unit under a value that passes in the test above: 1999 MHz against
        // 2000, 1 core against 2, and 10737418239 bytes, one byte under 10 GiB.
        TestSupport.windowsState("OS_CAPTION='Microsoft Windows 8.1 Pro'", "CPU_MHZ=(1999)", "CPU_CORES=(1)",
                "DISK_FREE=10737418239");
        runCardOne();
        assertFalse(WFHMain.pcChk1 || WFHMain.pcChk3 || WFHMain.pcChk4 || WFHMain.pcChk5);
        assertEquals(WFHMain.pcChk2 ? 4 : 5, WFHMain.hardwareError);
    }

    @Test
    void browserCardShowsIeAndTheOtherBrowsers() throws Exception {
        TestSupport.windowsState();
        WFHMain.checkPass.clear();
        WFHMain.browserCheck.doClick();
        assertTrue(TestSupport.waitFor(20, () -> WFHMain.checkPass.containsKey("checkPass2")));
        assertEquals("Detected", WFHMain.detectIE.getText());
        assertEquals("11.1790.19041.0", WFHMain.ieVersion.getText());
        assertEquals("Chrome, Firefox", WFHMain.unsupportedBrowsers.getText());
        assertEquals(0, WFHMain.browserError);

        WFHMain.checkPass.clear();
        // Emptying the REG list turns the same card into a failure with two errors, against none
        // for the base state.
        TestSupport.windowsState("REG=()");
        WFHMain.browserCheck.doClick();
        assertTrue(TestSupport.waitFor(20, () -> WFHMain.checkPass.containsKey("checkPass2")));
        assertEquals("Not detected", WFHMain.detectIE.getText());
        assertEquals("N/A", WFHMain.unsupportedBrowsers.getText());
        assertEquals(2, WFHMain.browserError);
    }
}
