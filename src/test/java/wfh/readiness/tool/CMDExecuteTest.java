/*
 * Checks the Windows readers against stubbed command output: processor sums and per-processor GHz
 * text, anti-virus state text, and the Internet Explorer version.
 */
package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CMDExecuteTest {

    @Test
    void processorReadersSumOverEveryProcessor() throws Exception {
        TestSupport.windowsState("CPU_MHZ=(2400 2904)", "CPU_CORES=(4 6)");
        // 2400 + 2904 = 5304, summed over both processors.
        assertEquals("5304.0", CMDExecute.runCSCMD("wmic cpu get MaxClockSpeed"));
        // One GHz entry per processor with two decimals, so 2.904 prints as 2.90.
        assertEquals(String.format(" %.2fGHz %.2fGHz", 2.4, 2.904), CMDExecute.runCSCMD2("wmic cpu get MaxClockSpeed"));
        // 4 + 6 = 10 cores.
        assertEquals("10", CMDExecute.runCCMD("wmic cpu get numberofcores"));
    }

    @Test
    void win7ReaderMapsProductStates() throws Exception {
        TestSupport.windowsState("ANTIVIRUS=('Avast|266256|x' 'Other AV|393472|x' 'Odd AV|12345|x')");
        assertEquals(" Avast-Enabled (Out of date)\n Other AV-Disabled (Up to date)\n Odd AV \n", CMDExecute.runCMDWin7(
                "WMIC /Node:localhost /Namespace:\\\\root\\SecurityCenter2 Path AntiVirusProduct get displayName,productState /Format:List"));
    }

    @Test
    void ieVersionIsTheRegistryData() throws Exception {
        TestSupport.windowsState();
        assertEquals("11.1790.19041.0", BrowserCheck.getIEVersion());
        TestSupport.windowsState("REG=()");
        // With empty registry data, the version reads Not Detected.
        assertEquals("Not Detected", BrowserCheck.getIEVersion());
    }
}
