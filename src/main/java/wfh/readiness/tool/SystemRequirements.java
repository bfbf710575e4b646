/*
 * Collects this PC's OS name, total physical memory, C: drive size and free space, and CPU name,
 * clock speed and core count, mostly through wmic commands run by CMDExecute. The values are
 * returned as a string map keyed by field. humanReadableByteCount formats the RAM and disk byte
 * counts in steps of 1024. pcHardware also sets WFHMain.pcCheckNum to 1 once the map is built.
 */
package wfh.readiness.tool;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

public class SystemRequirements {

    public static void main(String[] args) {
    }

    /**
     * The unit labels use SI names, but the formatter divides by 1024 at each step.
     */
    private static final String[] SI_UNITS = {"B", "kB", "MB", "GB", "TB", "PB", "EB"};

    /**
     * Values below 1024, including negative ones, are returned unscaled, for example "512 B". %.1f
     * follows the default locale, so the decimal separator can be a comma.
     */
    public static String humanReadableByteCount(long bytes) {
        String[] units = SI_UNITS;
        int base = 1024;

        // When using the smallest unit no decimal points are needed
        if (bytes < base) return bytes + " " + units[0];

        // exponent is floor(log base 1024 of bytes). For 8,000,000,000 bytes, 22.80 / 6.93 ≈ 3.29
        // gives 3 ("GB"), and 8e9 / 1024^3 ≈ 7.45 is formatted as "7.5 GB".
        int exponent = (int) (Math.log(bytes) / Math.log(base));
        String unit = units[exponent];
        return String.format("%.1f %s", bytes / Math.pow(base, exponent), unit);
    }
    
    public static Map<String, String> pcHardware() {
        
        Map<String, String> pcDetails = new HashMap<String, String>();

        // WMI queries for the system info.
        String os = SecurityCheck.getOS();
        // Total physical memory in bytes, read from the com.sun.management extension of the OS
        // bean.
        long ram = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        
        String diskSpace = CMDExecute.runCMD("wmic logicaldisk where \"DeviceID='c:'\" get size");
        String freeSpace = CMDExecute.runCMD("wmic logicaldisk where \"DeviceID='c:'\" get freespace");
        
        String processor = CMDExecute.runCMD("wmic cpu get name");
        // The clock speed is fetched twice through two different CMDExecute helpers and stored
        // under separate keys.
        String clockSpeed = CMDExecute.runCSCMD("wmic cpu get MaxClockSpeed");
        String clockSpeedStr = CMDExecute.runCSCMD2("wmic cpu get MaxClockSpeed");
        String cpuCore = CMDExecute.runCCMD("wmic cpu get numberofcores");
                
        String ramStr = humanReadableByteCount(ram);
        String ramFin = "";
        
        /**
         * Round RAM just below 4, 8 or 16 GB up to that value;
         * any other size is kept as reported
         */
        long ramRaw = ram;
        // Only values formatted in GB are adjusted; smaller sizes keep their formatted text and
        // raw byte count.
        if(ramStr.contains("GB")) {
            // Strips the " GB" suffix and reads a decimal comma as a point so the number can be
            // parsed.
            Double ramS = Double.valueOf(ramStr.replace(" GB", "").replace(',', '.'));
            
            // The bands test the one-decimal string, so a total shown as "7.5 GB" becomes "8 GB"
            // with ramRaw 8589934592 (8 × 1024^3). A value between bands, such as "4.5 GB", is
            // kept as formatted.
            if( ramS >= 3.1 && ramS <= 4.0 ) {
                ramFin = "4 GB";
                ramRaw = Long.valueOf("4294967296");
                
            } else if ( ramS >= 7.1 && ramS <= 8.0 ) {
                ramFin = "8 GB";
                ramRaw = Long.valueOf("8589934592");
                
            } else if ( ramS >= 15.1 && ramS <= 16.0 ) {
                
                ramFin = "16 GB";
                ramRaw = Long.valueOf("17179869184");
                
            } else {
                ramFin = ramStr;
                ramRaw = ram;
            }
            
            ramStr = ramFin;
            
        }
        
        pcDetails.put("os", os);
        pcDetails.put("ram", ramStr);
        pcDetails.put("ramRaw", String.valueOf(ramRaw));
        // Whitespace is removed from the wmic output before parsing, so the output must then be
        // all digits, or Long.valueOf throws NumberFormatException. diskFree holds the raw free
        // byte count.
        pcDetails.put("disk", humanReadableByteCount( Long.valueOf(freeSpace.replaceAll("\\s", "")) ) + " free of " + humanReadableByteCount( Long.valueOf(diskSpace.replaceAll("\\s", "")) ) );
        pcDetails.put("diskFree", String.valueOf(freeSpace.replaceAll("\\s", "")));
        pcDetails.put("processor", processor);
        pcDetails.put("clockSpeedStr", clockSpeedStr);
        pcDetails.put("clockSpeed", clockSpeed);
        pcDetails.put("core", cpuCore.replaceAll("\\s", ""));
        
        // Sets this shared WFHMain flag only after every query has been parsed without throwing.
        WFHMain.pcCheckNum = 1;
        
        return pcDetails;
        
    }
    
}
