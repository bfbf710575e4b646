/*
 * Checks how SystemRequirements.pcHardware reports RAM, with ManagementFactory's
 * OperatingSystemMXBean replaced by a mock that returns a chosen total, and the unit chosen by
 * humanReadableByteCount.
 */
package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.lang.management.ManagementFactory;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import com.sun.management.OperatingSystemMXBean;

class SystemRequirementsTest {

    private static Map<String, String> pcHardwareWithRam(long bytes) throws Exception {
        TestSupport.windowsState();
        OperatingSystemMXBean memory = mock(OperatingSystemMXBean.class);
        when(memory.getTotalMemorySize()).thenReturn(bytes);
        // The static mock lasts only for the try block, so pcHardware must run inside it.
        try (MockedStatic<ManagementFactory> factory = mockStatic(ManagementFactory.class)) {
            factory.when(ManagementFactory::getOperatingSystemMXBean).thenReturn(memory);
            return SystemRequirements.pcHardware();
        }
    }

    @Test
    void ramJustBelowASizeIsRoundedUp() throws Exception {
        // 3.9 GiB is shown as 4 GB with ramRaw set to exactly 4294967296, which is 4 GiB, while
        // 4.1 GiB keeps its own value and a one-decimal label.
        Map<String, String> pc = pcHardwareWithRam((long) (3.9 * 1024 * 1024 * 1024));
        assertEquals("4 GB", pc.get("ram"));
        assertEquals("4294967296", pc.get("ramRaw"));

        long above = (long) (4.1 * 1024 * 1024 * 1024);
        pc = pcHardwareWithRam(above);
        assertEquals(String.format("%.1f GB", 4.1), pc.get("ram"));
        assertEquals(String.valueOf(above), pc.get("ramRaw"));

        Locale locale = Locale.getDefault();
        // Under the German locale, 7.8 GiB still yields "8 GB", so the rounded case prints no
        // decimal comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("8 GB", pcHardwareWithRam((long) (7.8 * 1024 * 1024 * 1024)).get("ram"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void byteCountsTakeTheirUnit() {
        // Units step by 1024: 1536 is 1.5 kB and 8589934592 is 8.0 GB, formatted in the default
        // locale.
        assertEquals("1023 B", SystemRequirements.humanReadableByteCount(1023));
        assertEquals(String.format("%.1f kB", 1.5), SystemRequirements.humanReadableByteCount(1536));
        assertEquals(String.format("%.1f MB", 1.0), SystemRequirements.humanReadableByteCount(1048576));
        assertEquals(String.format("%.1f GB", 8.0), SystemRequirements.humanReadableByteCount(8589934592L));
    }
}
