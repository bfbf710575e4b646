/*
 * Opens the window once against a stubbed Windows state that lists two cameras, then drives cards
 * 4 and 5 through their buttons. The audio test records and plays through the stub sound device
 * and checks that card 4 is recorded only after both steps. The video test checks the camera list
 * and screen size, then empties the camera state and refreshes to see the camera item fail.
 */
package wfh.readiness.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs with the sound device of stubs/asound.conf, whose playback lands in /tmp/wfh-playback.raw. */
class AudioAndVideoCardsTest {

    @BeforeAll
    static void open() throws Exception {
        TestSupport.windowsState("CAMERAS=('Integrated Webcam' 'USB Camera')");
        TestSupport.openWindow();
    }

    @Test
    void audioCardRecordsAndPlaysBack() throws Exception {
        assertFalse(WFHMain.inputAudioList.isEmpty());
        assertFalse(WFHMain.outputAudioList.isEmpty());
        Path playback = Path.of("/tmp/wfh-playback.raw");
        Files.deleteIfExists(playback);

        WFHMain.recordAudio.doClick();
        // Record re-enables itself last, so its enabled state shows that the result is stored.
        assertTrue(TestSupport.waitFor(10, () -> WFHMain.recordAudio.isEnabled()));
        assertTrue(WFHMain.auChk1);
        // The microphone alone does not finish card 4.
        assertFalse(WFHMain.checkPass.containsKey("checkPass4"));

        WFHMain.audioCheck.doClick();
        assertTrue(TestSupport.waitFor(10, () -> WFHMain.checkPass.containsKey("checkPass4")));
        assertTrue(WFHMain.auChk2);
        assertEquals(0, WFHMain.audioInputError + WFHMain.audioOutputError);
        // Three seconds of 16-bit mono at 44100 Hz is 264600 bytes, the whole recording played
        // back.
        assertEquals(44100 * 2 * 3, Files.size(playback));
    }

    @Test
    void videoCardListsTheCamerasAndMeasuresTheScreen() throws Exception {
        assertEquals(2, WFHMain.videoList.getItemCount());
        assertEquals("USB Camera", WFHMain.videoList.getItemAt(1));
        SwingUtilities.invokeAndWait(() -> WFHMain.videoCheck.doClick());
        assertEquals("1280 x 1024", WFHMain.myResolution.getText());
        assertTrue(WFHMain.vdChk1 && WFHMain.vdChk2);
        assertTrue(WFHMain.checkPass.containsKey("checkPass5"));

        TestSupport.windowsState("CAMERAS=()");
        SwingUtilities.invokeAndWait(() -> {
            WFHMain.refreshVideoList.doClick();
            WFHMain.videoCheck.doClick();
        });
        assertEquals(0, WFHMain.videoList.getItemCount());
        assertFalse(WFHMain.vdChk1);
        // The resolution still passes, so only the camera counts, giving 1 error.
        assertEquals(1, WFHMain.videoError);
    }
}
