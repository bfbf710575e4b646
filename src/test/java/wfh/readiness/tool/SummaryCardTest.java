/*
 * Fills the summary card and clicks Submit against the mail server in stubs, whose URL is read
 * from the wfh.mailer system property. The submit helper waits until the button reads Submit again
 * before it checks the result. The first test covers the paths that allow another try. The second
 * runs two cards, sends the report, and finds the message in the outbox folder by a name that no
 * earlier run used.
 */
package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs against the mailer stand-in that stubs/standin starts; a sent report locks the card, so it comes last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SummaryCardTest {

    @BeforeAll
    static void open() throws Exception {
        TestSupport.openWindow();
    }

    private static void submit(String email) throws Exception {
        WFHMain.recipientEmail.setText(email);
        WFHMain.sendReport.doClick();
        assertTrue(TestSupport.waitFor(20, () -> WFHMain.sendReport.getText().equals("Submit")));
    }

    @Test
    @Order(1)
    void aBadAddressOrNoMailerLetsSubmitBeTriedAgain() throws Exception {
        submit("ana.example");
        assertEquals("Please enter a valid email address.", WFHMain.summaryResultLabel.getText());
        assertEquals("Please click \"Submit\" and try again.", WFHMain.summaryResultNote.getText());
        assertTrue(WFHMain.sendReport.isEnabled());

        String mailer = System.getProperty("wfh.mailer");
        int closedPort;
        // Binding port 0 gets a free port from the system, and closing the socket leaves nothing
        // listening there, so the send cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("wfh.mailer", "http://127.0.0.1:" + closedPort + "/wfh/smail.php");
        try {
            submit("ana@example.com");
        } finally {
            // The property is restored in finally so that the next test reaches the mail server
            // again.
            System.setProperty("wfh.mailer", mailer);
        }
        assertEquals("Failed to send email. Please connect to the internet.", WFHMain.summaryResultLabel.getText());
        assertTrue(WFHMain.sendReport.isEnabled());
    }

    @Test
    @Order(2)
    void submitMailsTheResultsOfTheCards() throws Exception {
        // One firewall profile OFF fails the firewall card, which gives the not-met wording and an
        // overall of 1. The mail server prints overall as the number failed. Both cards are
        // awaited so that their results are set before the report is built.
        TestSupport.windowsState("FIREWALL=(ON ON OFF)");
        WFHMain.browserCheck.doClick();
        WFHMain.firewallCheck.doClick();
        assertTrue(TestSupport.waitFor(20, () -> WFHMain.checkPass.containsKey("checkPass2")
                && WFHMain.checkPass.containsKey("checkPass7")));
        // nanoTime makes the name unique, so the message found in the shared outbox belongs to
        // this run.
        String name = "Ana Cruz " + System.nanoTime();
        WFHMain.yourName.setText(name);
        submit("ana@example.com");

        assertEquals("Your summary report has been successfully sent!", WFHMain.summaryResultLabel.getText());
        assertEquals(1, WFHMain.overall);
        assertFalse(WFHMain.yourName.isEnabled() || WFHMain.sendReport.isEnabled() || WFHMain.hardwareCheck.isEnabled());
        // The path is resolved the same way as in the mail server: WFH_OUTBOX, or else wfh-outbox
        // under the temp folder.
        String outbox = System.getenv().getOrDefault("WFH_OUTBOX", System.getProperty("java.io.tmpdir") + "/wfh-outbox");
        Optional<String> message;
        try (Stream<Path> messages = Files.list(Path.of(outbox))) {
            message = messages.map(TestSupport::read).filter(text -> text.contains(name)).findFirst();
        }
        assertTrue(message.isPresent());
        assertTrue(message.get().startsWith("To: " + name + " <ana@example.com>"), message.get());
        assertTrue(message.get().contains("you did not meet the requirements"));
        assertTrue(message.get().contains("Other browsers: Chrome, Firefox\n"));
        assertTrue(message.get().contains("Firewall: OFF (Failed)\n"));
    }
}
