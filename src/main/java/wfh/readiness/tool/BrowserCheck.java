/*
 * Detects installed web browsers on Windows by running reg query through CMDExecute.runCMD and
 * testing each output for a REG_SZ value. Each installed method checks one registry key.
 * installedBrowser calls five of them in a fixed order, then checks Internet Explorer separately,
 * and packs the results into a map with the keys ie, ieVersion and unsupported.
 */
package wfh.readiness.tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserCheck {
        private static int browserCount = 0;

        public static void main(String[] args) {
                // Runs the full check only for its side effects; the returned map is discarded.
                installedBrowser();
        }

        public static boolean installedIE() {
                String ie = CMDExecute.runCMD(
                                "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Internet Explorer\" /v svcVersion");
                // runCMD returns an empty string when the command cannot start, so a failure reads
                // as not installed.
                return ie.contains("REG_SZ");
        }

        public static String getIEVersion() {
                String ie = CMDExecute.runCMD(
                                "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Internet Explorer\" /v svcVersion");
                if (ie.contains("REG_SZ")) {
                        // runCMD joins output lines with no separator, so the key path, value
                        // name, type and data form one string, which is split on runs of four
                        // spaces. With the fields path, svcVersion, REG_SZ and data, index 3 is
                        // the data. Fewer than four fields throws ArrayIndexOutOfBoundsException.
                        return ie.trim().split("    ")[3];
                } else
                        return "Not Detected";

        }

        public static boolean installedChrome() {
                String chrome = CMDExecute
                                .runCMD("reg query \"HKEY_CURRENT_USER\\Software\\Google\\Chrome\\BLBeacon\" /v version");
                return chrome.contains("REG_SZ");
        }

        public static boolean installedFirefox() {
                String firefox = CMDExecute.runCMD(
                                "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Mozilla\\Mozilla Firefox\" /v CurrentVersion");
                return firefox.contains("REG_SZ");
        }

        public static boolean installedEdge() {
                String edge = CMDExecute.runCMD(
                                "reg query \"HKEY_CLASSES_ROOT\\AppX3xxs313wwkfjhythsb8q46xdsq8d2cvv\\Application\" /v ApplicationName");
                return edge.contains("REG_SZ");
        }

        public static boolean installedOpera() {
                String opera = CMDExecute
                                .runCMD("reg query \"HKEY_CURRENT_USER\\Software\\Opera Software\" /v LUT");
                return opera.contains("REG_SZ");
        }

        public static boolean installedSafari() {
                String safari = CMDExecute.runCMD(
                                "reg query \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Apple Computer, Inc.\\Safari\" /v Version");
                return safari.contains("REG_SZ");
        }

        public static Map<String, String> installedBrowser() {
                // Names are added in the order Edge, Chrome, Firefox, Opera, Safari, so the joined
                // text keeps that order.
                List<String> unsupportedBrowsers = new ArrayList<String>();
                if (installedEdge() == true) {
                        unsupportedBrowsers.add("Edge");
                        browserCount++;
                }
                if (installedChrome() == true) {
                        unsupportedBrowsers.add("Chrome");
                        browserCount++;
                }
                if (installedFirefox() == true) {
                        unsupportedBrowsers.add("Firefox");
                        browserCount++;
                }
                if (installedOpera() == true) {
                        unsupportedBrowsers.add("Opera");
                        browserCount++;
                }
                if (installedSafari() == true) {
                        unsupportedBrowsers.add("Safari");
                        browserCount++;
                }

                // If Chrome and Firefox are found this gives "Chrome, Firefox". If none are found
                // it gives an empty string, which becomes "N/A" below.
                String joined = String.join(", ", unsupportedBrowsers);
                boolean noBrowserFound = joined.replace("\\s", "").isEmpty();
                Map<String, String> browserDetails = new HashMap<String, String>();
                // Internet Explorer is reported apart from the list. getIEVersion repeats the same
                // reg query, so it is called only when this first query found REG_SZ.
                boolean ieCheck = installedIE();
                browserDetails.put("ie", ieCheck ? "Detected" : "Not detected");
                browserDetails.put("ieVersion", ieCheck ? getIEVersion() : "N/A");
                browserDetails.put("unsupported", noBrowserFound ? "N/A" : joined);
                return browserDetails;

        }
}
