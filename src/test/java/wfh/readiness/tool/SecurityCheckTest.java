/*
 * Calls SecurityCheck's static methods directly, without the window, against the machine state
 * file. One test captures what main prints and another pins today's date, so that the 30-day
 * window can be checked at a fixed day.
 */
package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class SecurityCheckTest {

    @Test
    void mainPrintsUpdateAntiVirusAndFirewall() throws Exception {
        TestSupport.windowsState("FIREWALL=(ON OFF ON)", "ANTIVIRUS=('Windows Defender|397568|x' 'Avast|266240|x')");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The finally block puts System.out back even if main throws, so later output is not lost
        // into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            SecurityCheck.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        // Only the sign of the update figure is checked, not its value.
        assertTrue(Integer.parseInt(lines[0].replace("Windows Update: ", "")) > 0, lines[0]);
        assertEquals("Anti-Virus: Windows Defender  Avast", lines[1].trim());
        assertEquals("Firewall: true", lines[2]);
    }

    @Test
    void updatesOfTheLastThirtyDaysAreFoundAcrossAMonthBoundary() throws Exception {
        LocalDate october3 = LocalDate.of(2026, 10, 3);
        // CALLS_REAL_METHODS keeps LocalDate.of and the other static methods real while only now()
        // is stubbed; Mockito's static mock holds on this thread and ends with the try block.
        try (MockedStatic<LocalDate> today = mockStatic(LocalDate.class, CALLS_REAL_METHODS)) {
            today.when(LocalDate::now).thenReturn(october3);
            // October 3 minus 30 days is September 3, so the window crosses a month boundary: 9/20
            // is 13 days back, and the second list holds dates 39, 30 and 0 days back.
            TestSupport.windowsState("UPDATES=('9/20/2026')");
            assertTrue(SecurityCheck.checkWindowsUpdate() > 0);
            TestSupport.windowsState("UPDATES=('8/25/2026' '9/3/2026' '10/3/2026')");
            assertEquals(0, SecurityCheck.checkWindowsUpdate());
        }
    }

    @Test
    void avDetailsPassOrFailOnBothPaths() throws Exception {
        // The number after the name is the product state: 397568 passes and 393472 fails. A
        // timestamp 40 days old marks the definitions out of date and leaves the verdict null. In
        // a list, one entry out of date and one switched off give Failed.
        TestSupport.windowsState("ANTIVIRUS=(\"Windows Defender|397568|$(date -u -R)\")");
        assertArrayEquals(new String[]{"Windows Defender -Enabled  (Up to date)\n", "Passed"}, SecurityCheck.getAvDetails());
        TestSupport.windowsState("ANTIVIRUS=(\"Windows Defender|393472|$(date -u -R)\")");
        assertEquals("Failed", SecurityCheck.getAvDetails()[1]);
        TestSupport.windowsState("ANTIVIRUS=(\"Windows Defender|397568|$(date -u -d '40 days ago' -R)\")");
        assertArrayEquals(new String[]{"Windows Defender -Enabled  (Out of date)\n", null}, SecurityCheck.getAvDetails());
        TestSupport.windowsState("ANTIVIRUS=(\"Old AV|397568|$(date -u -d '40 days ago' -R)\" \"Off AV|393472|$(date -u -R)\")");
        assertEquals("Failed", SecurityCheck.getAvDetails()[1]);

        // On the Windows 7 path the text is formatted differently, and here 266240 passes while
        // 262144 fails.
        TestSupport.windowsState("OS_CAPTION='Microsoft Windows 7 Professional'", "ANTIVIRUS=('Avast|266240|x')");
        assertArrayEquals(new String[]{" Avast-Enabled (Up to date)\n", "Passed"}, SecurityCheck.getAvDetails());
        TestSupport.windowsState("OS_CAPTION='Microsoft Windows 7 Professional'", "ANTIVIRUS=('Avast|262144|x')");
        assertEquals("Failed", SecurityCheck.getAvDetails()[1]);
    }
}
