/*
 * Exercises the Windows update card and the firewall and anti-virus card through their buttons,
 * with machine states chosen to take each card down its passing and failing paths. A Windows 7
 * caption selects the older path. The run helper waits for the card's numbered checkPass key, 6 or
 * 7, so each assertion reads a finished run.
 */
package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecurityCardsTest {

    @BeforeAll
    static void open() throws Exception {
        TestSupport.openWindow();
    }

    private static void run(javax.swing.JButton check, int card) throws Exception {
        WFHMain.checkPass.clear();
        check.doClick();
        assertTrue(TestSupport.waitFor(20, () -> WFHMain.checkPass.containsKey("checkPass" + card)));
    }

    @Test
    void windowsUpdateCardShowsVersionAndRecentUpdate() throws Exception {
        TestSupport.windowsState();
        run(WFHMain.winUpdateCheck, 6);
        assertEquals("Microsoft Windows 10 Pro", WFHMain.myOS.getText());
        assertEquals("10.0.19045", WFHMain.securityOSVersion.getText());
        assertTrue(WFHMain.winChk1 && WFHMain.winChk2);
        assertEquals(0, WFHMain.winError);

        // The $(date ...) parts are expanded by the shell that sources the state file, so these
        // dates follow the clock of the run; with this caption, version and update list neither
        // check passes.
        TestSupport.windowsState("OS_CAPTION='Microsoft Windows 7 Professional'", "OS_VERSION='6.1.7601'",
                "UPDATES=(\"$(date +%-m/%-d/%Y)\" \"$(date -d '30 days ago' +%-m/%-d/%Y)\")");
        run(WFHMain.winUpdateCheck, 6);
        assertFalse(WFHMain.winChk1 || WFHMain.winChk2);
        assertEquals(2, WFHMain.winError);
    }

    @Test
    void firewallCardOnThePowerShellPath() throws Exception {
        // One OFF among the three firewall values makes the firewall fail, and status 393472 shows
        // Defender as disabled.
        TestSupport.windowsState("FIREWALL=(ON OFF ON)", "ANTIVIRUS=(\"Windows Defender|393472|$(date -u -R)\")");
        run(WFHMain.firewallCheck, 7);
        assertEquals("OFF", WFHMain.firewallStatusLabel.getText());
        assertEquals("Windows Defender -Disabled  (Up to date)\n", WFHMain.jTextPane1.getText());
        assertFalse(WFHMain.fwChk1 || WFHMain.fwChk2);
        assertEquals(2, WFHMain.firewallError);
    }

    @Test
    void firewallCardOnTheWmicPath() throws Exception {
        // Changing only the caption takes the path that the test names after WMIC; its anti-virus
        // line has a leading space and other spacing than the PowerShell path.
        TestSupport.windowsState("OS_CAPTION='Microsoft Windows 7 Professional'");
        run(WFHMain.firewallCheck, 7);
        assertEquals("ON", WFHMain.firewallStatusLabel.getText());
        assertEquals(" Windows Defender-Enabled (Up to date)\n", WFHMain.jTextPane1.getText());
        assertTrue(WFHMain.fwChk1 && WFHMain.fwChk2);
        assertEquals(0, WFHMain.firewallError);
    }
}
