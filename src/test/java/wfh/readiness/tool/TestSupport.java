package wfh.readiness.tool;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

/** Opens the main window and writes the stand-in machine state (each test class runs in a JVM of its own). */
final class TestSupport {

    private TestSupport() {
    }

    static WFHMain openWindow() throws Exception {
        WFHMain[] window = new WFHMain[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new WFHMain();
            window[0].setVisible(true);
        });
        return window[0];
    }

    /** Writes the file that WFH_WINDOWS_STATE names: stubs/windows.state, then these settings. */
    static void windowsState(String... settings) throws Exception {
        Path stubs = Path.of("stubs").toAbsolutePath();
        Files.writeString(Path.of(System.getenv("WFH_WINDOWS_STATE")),
                ". '" + stubs.resolve("windows.state") + "'\n" + String.join("\n", settings) + "\n");
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Waits up to the given seconds for the condition, checking it on the event thread. */
    static boolean waitFor(int seconds, java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        boolean[] met = new boolean[1];
        while (System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
            if (met[0]) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
