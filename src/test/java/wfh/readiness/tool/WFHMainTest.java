/*
 * Opens the window and checks that it starts on the first card, with the hardware button showing,
 * the browser button hidden and Next disabled.
 */
package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WFHMainTest {

    @Test
    void windowOpensOnCardOneWithItsCheckButton() throws Exception {
        TestSupport.openWindow();
        assertTrue(TestSupport.waitFor(5, () -> WFHMain.hardwareCheck.isShowing()));
        assertFalse(WFHMain.browserCheck.isShowing());
        assertFalse(WFHMain.mainNext.isEnabled());
    }
}
