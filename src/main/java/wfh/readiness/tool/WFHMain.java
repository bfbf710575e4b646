/*
 * Drives an eight-step readiness wizard: a CardLayout of cards named card1 to card8, a sidebar of
 * clickable step titles and one Next button. Each Check handler fills its card's value labels,
 * marks each item through mark, counts the false items with failed into that card's error field,
 * and then calls checkDone. checkDone records the card in checkPass, raises highiestCard, points
 * nextPointer past the card and enables Next. Most checks run on a new thread, while the video
 * check and the two list refreshes run in the click handler. Submit adds all error fields into
 * overall and hands the recipient address to SendEmail.
 */
package wfh.readiness.tool;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * The main window: a sidebar of step titles, one card per check and the Next button. The results
 * live in static fields, which SpeedTest, SystemRequirements and SendEmail read and write.
 */
public class WFHMain extends javax.swing.JFrame {

    /**
     * Thresholds the checks compare against. minimumRAM is 4 × 1024³ and minimumDiskFree is 10 ×
     * 1024³; both are compared with long values parsed from the hardware map, and
     * minimumClockSpeed and minimumCores with the parsed clock speed and core count. The two speed
     * minimums are not compared in this class.
     */
    public static long minimumDLSpeed = 5000000;
    public static long minimumUPSpeed = 1000000;
    public static long minimumRAM = 4294967296L;
    public static long minimumDiskFree = 10737418240L;
    public static double minimumClockSpeed = 2000;
    public static int minimumCores = 2;

    /**
     * Failure counts per card, each the number of false items from failed, or 0 or 1 per side for
     * audio. sendReportActionPerformed adds them all into overall, so any nonzero field makes
     * overall nonzero.
     */
    public static int hardwareError, browserError, speedTestErr, audioInputError, audioOutputError, videoError, winError, firewallError;
    public static int overall;
    /**
     * Set to 0 when a speed test starts or specialResetCheckAction re-enables Check, and to 1 by
     * Reset; this class never reads it.
     */
    public static int chkSkip3;
    /**
     * Highest card number passed to checkDone so far. It only grows, and the sidebar opens at most
     * one card beyond it.
     */
    public static int highiestCard;
    /**
     * Card the Next button opens. It starts at 2 because CardLayout first shows card1, the first
     * card added; showCard and checkDone set it to their card plus one, and a value above 8 makes
     * Next exit.
     */
    public static int nextPointer = 2;
    /**
     * Card 1 is recorded as run only while this equals 1; this class only reads it.
     */
    public static int pcCheckNum;

    /**
     * Per-item results, each the value mark returned for the matching label, so a flag matches the
     * icon its label shows; the net flags are cleared together when a speed test starts.
     */
    public static boolean pcChk1, pcChk2, pcChk3, pcChk4, pcChk5;
    public static boolean brwChk1, brwChk2;
    public static boolean netChk1, netChk2, netChk3, netChk4, netChk5, netChk6, netChk7;
    public static boolean auChk1, auChk2;
    public static boolean vdChk1, vdChk2;
    public static boolean winChk1, winChk2;
    public static boolean fwChk1, fwChk2;

    /** "checkPassN" for each card N whose check has run. */
    public static Map<String, Boolean> checkPass = new HashMap<>();

    /**
     * Mixer entries kept parallel to the audioInput and audioOutput boxes: the refresh adds to a
     * list and its box in the same step, so a box's selected index is also the index into its
     * list.
     */
    public static List<Mixer.Info> inputAudioList = new ArrayList<>();
    public static List<Mixer.Info> outputAudioList = new ArrayList<>();

    /**
     * 44100 Hz, 16-bit, mono, signed, little-endian gives 2 bytes per frame, so a recording of
     * RECORD_SECONDS is 44100 × 2 × 3 = 264600 bytes. The microphone and the speaker are opened
     * with the same format, so playback matches the take.
     */
    private static final AudioFormat AUDIO_FORMAT = new AudioFormat(44100, 16, 1, true, false);
    private static final int RECORD_SECONDS = 3;
    /** The last recording of card 4, which its Check plays back. */
    private static byte[] recording;
    /**
     * Set once the microphone or speaker check has run, passed or not. Card 4 is recorded only
     * when both are set, and they are never cleared, so any later run of either records the card
     * again.
     */
    private static boolean audioInputChecked, audioOutputChecked;

    /**
     * The audio and camera selectors are filled before main makes the window visible; the camera
     * refresh runs a wmic command.
     */
    public WFHMain() {
        initComponents();
        refreshAudioListActionPerformed(null);
        refreshVideoListActionPerformed(null);
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("WFH Readiness Check");

        JLabel[] titles = titleLabels();
        String[] steps = {"PC hardware", "Browser", "Network connection", "Audio", "Video", "Windows update",
            "Firewall and anti-virus", "Summary"};
        sidebar.setLayout(new BoxLayout(sidebar, BoxLayout.Y_AXIS));
        sidebar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // card is a new effectively final copy on each pass, so each listener opens its own step
        // and not a value of the changing i.
        for (int i = 0; i < titles.length; i++) {
            int card = i + 1;
            titles[i].setText(card + ". " + steps[i]);
            titles[i].setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
            titles[i].addMouseListener(new java.awt.event.MouseAdapter() {
                @Override public void mouseClicked(java.awt.event.MouseEvent evt) {
                    titleLabelMouseClicked(card);
                }
            });
            sidebar.add(titles[i]);
        }

        hardwareCheck.setText("Check");
        browserCheck.setText("Check");
        speedTestBtn.setText("Check");
        resetSpeedTest.setText("Reset");
        resetSpeedTest.setVisible(false);
        recordAudio.setText("Record");
        audioCheck.setText("Check");
        refreshAudioList.setText("Refresh");
        videoCheck.setText("Check");
        refreshVideoList.setText("Refresh");
        winUpdateCheck.setText("Check");
        firewallCheck.setText("Check");
        sendReport.setText("Submit");
        jTextPane1.setEditable(false);
        jTextPane1.setOpaque(false);
        // Every check button starts enabled and green; only Reset is hidden until a speed test
        // starts.
        for (JButton button : new JButton[]{hardwareCheck, browserCheck, speedTestBtn, recordAudio, audioCheck,
            videoCheck, winUpdateCheck, firewallCheck, sendReport}) {
            buttonCheckIsEnabled(button);
        }
        hardwareCheck.addActionListener(this::hardwareCheckActionPerformed);
        browserCheck.addActionListener(this::browserCheckActionPerformed);
        speedTestBtn.addActionListener(this::speedTestBtnActionPerformed);
        resetSpeedTest.addActionListener(this::resetSpeedTestActionPerformed);
        refreshAudioList.addActionListener(this::refreshAudioListActionPerformed);
        recordAudio.addActionListener(this::recordAudioActionPerformed);
        audioCheck.addActionListener(this::audioCheckActionPerformed);
        refreshVideoList.addActionListener(this::refreshVideoListActionPerformed);
        videoCheck.addActionListener(this::videoCheckActionPerformed);
        winUpdateCheck.addActionListener(this::winUpdateCheckActionPerformed);
        firewallCheck.addActionListener(this::firewallCheckActionPerformed);
        sendReport.addActionListener(this::sendReportActionPerformed);

        // Cards are added under the names card1 to card8, which showCard rebuilds from the number;
        // adding order makes card1 the card shown first.
        cards.setLayout(new CardLayout());
        cards.add(newCard("PC hardware",
                row(osLabel, myOS), row(ramLabel, myRAM), row(driveLabel, myDrive), row(processorLabel, myProcessor),
                row(coreLabel, myCore), row(hardwareCheck)), "card1");
        cards.add(newCard("Browser",
                row(ieLabel, detectIE), row(ieVersionLabel, ieVersion), row(browsersLabel, unsupportedBrowsers),
                row(browserCheck)), "card2");
        cards.add(newCard("Network connection",
                row(connectionLabel, myConnection), row(pingLabel, ping, jLabel66), row(jitterLabel, jitter, jLabel13),
                row(plrLabel, packetLoss), row(dlLabel, downloadSpeed, jLabel16), row(upLabel, uploadSpeed, jLabel17),
                row(speedTestBtn, resetSpeedTest), row(connectionResultLabel), row(connectionResultNote)), "card3");
        cards.add(newCard("Audio",
                row(audioInputLabel, audioInput, recordAudio), row(audioOutputLabel, audioOutput, audioCheck),
                row(refreshAudioList)), "card4");
        cards.add(newCard("Video",
                row(videoLabel, videoList, refreshVideoList), row(resolutionLabel, myResolution), row(videoCheck)), "card5");
        cards.add(newCard("Windows update",
                row(windowsLabel, windowsOS), row(osVersionLabel, securityOSVersion), row(updateLabel, windowsUpdate),
                row(winUpdateCheck)), "card6");
        cards.add(newCard("Firewall and anti-virus",
                row(firewallLabel, firewallStatusLabel), row(antivirusLabel, jTextPane1), row(firewallCheck)), "card7");
        cards.add(newCard("Summary",
                row(nameLabel, yourName), row(emailLabel, recipientEmail), row(sendReport), row(summaryResultLabel),
                row(summaryResultNote)), "card8");

        mainNext.setText("Next");
        // Next stays off until a check has run, so the button cannot skip past card 1.
        mainNext.setEnabled(false);
        mainNext.addActionListener(this::mainNextActionPerformed);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(mainNext);

        getContentPane().add(sidebar, BorderLayout.WEST);
        getContentPane().add(cards, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        setSize(760, 480);
        setLocationRelativeTo(null);
    }

    /**
     * Stacks a bold heading row above the given rows. The stack sits at NORTH of a BorderLayout,
     * so the rows keep their preferred height instead of stretching down the card.
     */
    private static JPanel newCard(String heading, JComponent... rows) {
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        JLabel title = new JLabel(heading);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 16f));
        content.add(row(title));
        for (JComponent row : rows) {
            content.add(row);
        }
        JPanel card = new JPanel(new BorderLayout());
        card.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        card.add(content, BorderLayout.NORTH);
        return card;
    }

    private static JPanel row(JComponent... parts) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JComponent part : parts) {
            row.add(part);
        }
        // BoxLayout aligns children by alignmentX, so every row is pinned to the left edge to line
        // up with the others.
        row.setAlignmentX(LEFT_ALIGNMENT);
        return row;
    }

    /**
     * Index card - 1 gives the title of a card, which checkDone relies on.
     */
    private static JLabel[] titleLabels() {
        return new JLabel[]{titleLabel1, titleLabel2, titleLabel3, titleLabel4, titleLabel5, titleLabel6,
            titleLabel7, titleLabel8};
    }

    /** Opens a card from the sidebar when its check has run or it is the next one to run. */
    private void titleLabelMouseClicked(int card) {
        // For example, after the checks of cards 1 and 2 have run, cards 1, 2 and 3 open but card
        // 4 does not.
        if (checkPass.containsKey("checkPass" + card) || card == highiestCard + 1) {
            showCard(card);
        }
    }

    private void mainNextActionPerformed(java.awt.event.ActionEvent evt) {
        // nextPointer reaches 9 only after the summary card has been shown, so Finish closes the
        // program.
        if (nextPointer > 8) {
            System.exit(0);
        }
        showCard(nextPointer);
    }

    /** Shows the card; Next stays off until its check has run, and on the summary reads Finish. */
    private void showCard(int card) {
        ((CardLayout) cards.getLayout()).show(cards, "card" + card);
        // Going back to card 2 from the sidebar makes Next open card 3 again, wherever the user
        // was before.
        nextPointer = card + 1;
        mainNext.setText(card == 8 ? "Finish" : "Next");
        // The summary has no check, so Finish is always enabled; any other card enables Next only
        // once checkPass holds its key.
        if (card == 8 || checkPass.containsKey("checkPass" + card)) {
            buttonIsEnabled(mainNext);
        } else {
            mainNext.setEnabled(false);
        }
    }

    private void hardwareCheckActionPerformed(java.awt.event.ActionEvent evt) {
        new Thread(() -> {
            // The ramRaw, diskFree, clockSpeed and core entries must parse as numbers; if one does
            // not, the thread ends with an exception before the card is recorded.
            Map<String, String> pc = SystemRequirements.pcHardware();
            myOS.setText(pc.get("os").trim());
            myRAM.setText(pc.get("ram"));
            myDrive.setText(pc.get("disk"));
            myProcessor.setText(pc.get("processor").trim() + pc.get("clockSpeedStr"));
            myCore.setText(pc.get("core"));
            // The operating system passes only if the shown text contains Windows 10 or Windows
            // 11.
            pcChk1 = mark(osLabel, myOS.getText().contains("Windows 10") || myOS.getText().contains("Windows 11"));
            pcChk2 = mark(ramLabel, Long.parseLong(pc.get("ramRaw")) >= minimumRAM);
            pcChk3 = mark(driveLabel, Long.parseLong(pc.get("diskFree")) >= minimumDiskFree);
            pcChk4 = mark(processorLabel, Double.parseDouble(pc.get("clockSpeed")) >= minimumClockSpeed);
            pcChk5 = mark(coreLabel, Integer.parseInt(pc.get("core")) >= minimumCores);
            // For example, too little memory and a slow clock make pcChk2 and pcChk4 false, so
            // hardwareError is 2.
            hardwareError = failed(pcChk1, pcChk2, pcChk3, pcChk4, pcChk5);
            if (pcCheckNum == 1) {
                checkDone(1, hardwareError);
            }
        }).start();
    }

    private void browserCheckActionPerformed(java.awt.event.ActionEvent evt) {
        new Thread(() -> {
            Map<String, String> browsers = BrowserCheck.installedBrowser();
            detectIE.setText(browsers.get("ie"));
            ieVersion.setText(browsers.get("ieVersion"));
            unsupportedBrowsers.setText(browsers.get("unsupported"));
            brwChk1 = mark(ieLabel, "Detected".equals(browsers.get("ie")));
            // Only a version starting with 11., such as 11.1790.19041.0, passes; Not Detected
            // fails.
            brwChk2 = mark(ieVersionLabel, browsers.get("ieVersion").startsWith("11."));
            browserError = failed(brwChk1, brwChk2);
            // checkDone runs whatever the result, so a failed browser check still unlocks card 3,
            // only with the error icon.
            checkDone(2, browserError);
        }).start();
    }

    private void speedTestBtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Runs on the click thread. It clears the previous values, units, icons and flags so a
        // rerun starts empty, and Check stays disabled until networkFailed or
        // specialResetCheckAction turns it back on.
        chkSkip3 = 0;
        buttonCheckIsDisabled(speedTestBtn);
        resetSpeedTest.setVisible(true);
        for (JLabel value : new JLabel[]{myConnection, ping, jitter, packetLoss, downloadSpeed, uploadSpeed, jLabel13,
            jLabel16, jLabel17, jLabel66, connectionResultLabel, connectionResultNote}) {
            value.setText("");
        }
        for (JLabel item : new JLabel[]{connectionLabel, pingLabel, jitterLabel, plrLabel, dlLabel, upLabel}) {
            item.setIcon(null);
            item.setToolTipText(null);
        }
        netChk1 = netChk2 = netChk3 = netChk4 = netChk5 = netChk6 = netChk7 = false;
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the first interface that is up and not loopback is shown. If there is none,
                // netChk1 stays false and the connection item gets no icon.
                if (network.isUp() && !network.isLoopback()) {
                    myConnection.setText(network.getDisplayName());
                    netChk1 = mark(connectionLabel, true);
                    break;
                }
            }
        } catch (SocketException ex) {
            // A failed interface lookup is only logged, and the speed test still starts.
            Logger.getLogger(WFHMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        // SpeedTest.speedTest runs on its own thread and fills the rest of card 3.
        new Thread(SpeedTest::speedTest).start();
    }

    private void resetSpeedTestActionPerformed(java.awt.event.ActionEvent evt) {
        // Either task may not exist yet, hence the null checks. The listeners are cleared before
        // each task is stopped, and networkFailed then records card 3 as failed.
        chkSkip3 = 1;
        if (SpeedTest.pinger != null) {
            SpeedTest.pinger.clearListeners();
            SpeedTest.pinger.forceStopTask();
        }
        if (SpeedTest.speedTestSocket != null) {
            SpeedTest.speedTestSocket.clearListeners();
            SpeedTest.speedTestSocket.forceStopTask();
        }
        networkFailed();
    }

    /** Lists the sound devices: those that can record as inputs, those that can play as outputs. */
    private void refreshAudioListActionPerformed(java.awt.event.ActionEvent evt) {
        // Lists and boxes are emptied first so repeated refreshes add no duplicates; a mixer that
        // can both record and play appears in both boxes.
        inputAudioList.clear();
        outputAudioList.clear();
        audioInput.removeAllItems();
        audioOutput.removeAllItems();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(info);
            if (mixer.isLineSupported(new Line.Info(TargetDataLine.class))) {
                inputAudioList.add(info);
                audioInput.addItem(info.getName());
            }
            if (mixer.isLineSupported(new Line.Info(SourceDataLine.class))) {
                outputAudioList.add(info);
                audioOutput.addItem(info.getName());
            }
        }
    }

    private void recordAudioActionPerformed(java.awt.event.ActionEvent evt) {
        buttonCheckIsDisabled(recordAudio);
        new Thread(() -> {
            // Cleared at the start so a failed attempt leaves no older take for the speaker check
            // to play.
            recording = null;
            int input = audioInput.getSelectedIndex();
            if (input >= 0) {
                // getTargetDataLine throws IllegalArgumentException when the chosen mixer cannot
                // supply the format; try-with-resources closes the line after the read.
                try (TargetDataLine line = AudioSystem.getTargetDataLine(AUDIO_FORMAT, inputAudioList.get(input))) {
                    line.open(AUDIO_FORMAT);
                    line.start();
                    byte[] audio = new byte[(int) AUDIO_FORMAT.getFrameRate() * AUDIO_FORMAT.getFrameSize() * RECORD_SECONDS];
                    // read blocks until the buffer is full or the line stops. Only a full 3-second
                    // buffer counts as a working microphone, and with no device selected the check
                    // fails.
                    if (line.read(audio, 0, audio.length) == audio.length) {
                        recording = audio;
                    }
                } catch (LineUnavailableException | IllegalArgumentException ex) {
                    Logger.getLogger(WFHMain.class.getName()).log(Level.WARNING, null, ex);
                }
            }
            auChk1 = mark(audioInputLabel, recording != null);
            audioInputError = auChk1 ? 0 : 1;
            audioInputChecked = true;
            audioChecked();
            // Record is re-enabled only after the result and card state are stored.
            buttonCheckIsEnabled(recordAudio);
        }).start();
    }

    private void audioCheckActionPerformed(java.awt.event.ActionEvent evt) {
        buttonCheckIsDisabled(audioCheck);
        new Thread(() -> {
            boolean played = false;
            int output = audioOutput.getSelectedIndex();
            // Playback needs both a selected speaker and a stored recording; without either, the
            // speaker item fails with nothing played.
            if (output >= 0 && recording != null) {
                try (SourceDataLine line = AudioSystem.getSourceDataLine(AUDIO_FORMAT, outputAudioList.get(output))) {
                    line.open(AUDIO_FORMAT);
                    line.start();
                    played = line.write(recording, 0, recording.length) == recording.length;
                    // drain waits until the buffered audio has played, so the whole take is heard
                    // before the line is closed.
                    line.drain();
                } catch (LineUnavailableException | IllegalArgumentException ex) {
                    Logger.getLogger(WFHMain.class.getName()).log(Level.WARNING, null, ex);
                }
            }
            auChk2 = mark(audioOutputLabel, played);
            audioOutputError = played ? 0 : 1;
            audioOutputChecked = true;
            audioChecked();
            buttonCheckIsEnabled(audioCheck);
        }).start();
    }

    /** Card 4 counts as run once both its input and its output have been checked. */
    private static void audioChecked() {
        if (audioInputChecked && audioOutputChecked) {
            // The errors add up, so a working microphone with a failing speaker gives 1 and the
            // error icon on step 4.
            checkDone(4, audioInputError + audioOutputError);
        }
    }

    private void refreshVideoListActionPerformed(java.awt.event.ActionEvent evt) {
        videoList.removeAllItems();
        // Splitting on Name= and skipping blank pieces turns one Name= entry per camera into one
        // trimmed item each, so two cameras give two items and an empty result gives an empty
        // list.
        String cameras = CMDExecute.runCMD("wmic path Win32_PnPEntity where \"PNPClass='Camera' or PNPClass='Image'\" get Name /Format:List");
        for (String camera : cameras.split("Name=")) {
            if (!camera.isBlank()) {
                videoList.addItem(camera.trim());
            }
        }
    }

    private void videoCheckActionPerformed(java.awt.event.ActionEvent evt) {
        // The camera passes when the list has any entry; nothing here opens the camera.
        vdChk1 = mark(videoLabel, videoList.getItemCount() > 0);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        myResolution.setText(screen.width + " x " + screen.height);
        // Both sides must reach 1280 × 720: for example, 1280 × 1024 passes and 1366 × 600 fails
        // on its height.
        vdChk2 = mark(resolutionLabel, screen.width >= 1280 && screen.height >= 720);
        videoError = failed(vdChk1, vdChk2);
        checkDone(5, videoError);
    }

    private void winUpdateCheckActionPerformed(java.awt.event.ActionEvent evt) {
        new Thread(() -> {
            String os = SecurityCheck.getOS().trim();
            // The OS name also replaces the value shown on card 1.
            myOS.setText(os);
            windowsOS.setText(os);
            securityOSVersion.setText(SecurityCheck.getOSVersion().trim());
            // The major version is the text before the first dot, so 10.0.19045 gives 10. The
            // digits test keeps empty or non-numeric text from reaching parseInt.
            String major = securityOSVersion.getText().split("\\.")[0];
            winChk1 = mark(osVersionLabel, major.matches("\\d+") && Integer.parseInt(major) >= 10);
            // Passes when checkWindowsUpdate returns a positive count, and the label then reads
            // Yes.
            winChk2 = mark(updateLabel, SecurityCheck.checkWindowsUpdate() > 0);
            windowsUpdate.setText(winChk2 ? "Yes" : "No");
            winError = failed(winChk1, winChk2);
            checkDone(6, winError);
        }).start();
    }

    private void firewallCheckActionPerformed(java.awt.event.ActionEvent evt) {
        new Thread(() -> {
            // A true result from checkFireWall is shown as OFF and fails the firewall item.
            boolean profileOff = SecurityCheck.checkFireWall();
            firewallStatusLabel.setText(profileOff ? "OFF" : "ON");
            fwChk1 = mark(firewallLabel, !profileOff);
            // The first element is the text shown in the pane; the second must equal Passed for
            // the anti-virus item to pass.
            String[] antivirus = SecurityCheck.getAvDetails();
            jTextPane1.setText(antivirus[0]);
            fwChk2 = mark(antivirusLabel, "Passed".equals(antivirus[1]));
            firewallError = failed(fwChk1, fwChk2);
            checkDone(7, firewallError);
        }).start();
    }

    private void sendReportActionPerformed(java.awt.event.ActionEvent evt) {
        // overall counts every failed item across all cards: for example, one failed hardware item
        // and a failed speaker give 2. It is computed before sending starts.
        overall = hardwareError + browserError + speedTestErr + audioInputError + audioOutputError + videoError
                + winError + firewallError;
        buttonCheckIsDisabled(sendReport);
        sendReport.setText("Sending...");
        // Only the recipient address goes in the map; the name field is not read here.
        Map<String, String> data = new HashMap<>();
        data.put("email", recipientEmail.getText());
        new Thread(() -> {
            try {
                // Any exception shows its message in red on the summary and calls
                // SendEmail.failCallBack; this method does not re-enable the button.
                SendEmail.SendMailPost(data);
            } catch (Exception ex) {
                summaryResultLabel.setText(ex.getMessage());
                summaryResultLabel.setForeground(new Color(202, 54, 54));
                SendEmail.failCallBack();
            }
        }).start();
    }

    /**
     * Records a card's check as run, as SpeedTest.printSpeedTestResult does for card 3, and marks
     * its step title.
     */
    public static void checkDone(int card, int errors) {
        checkPass.put("checkPass" + card, true);
        // highiestCard only grows, so rerunning an earlier check does not lock later cards out of
        // the sidebar.
        if (highiestCard < card) {
            highiestCard = card;
        }
        // Next is pointed past the checked card and enabled, even if another card is on screen.
        nextPointer = card + 1;
        buttonIsEnabled(mainNext);
        // The step title gets the ok icon only when errors is 0.
        titleLabels()[card - 1].setIcon(icon(errors == 0));
    }

    /** The ok or error icon that SpeedTest puts beside the network items. */
    static ImageIcon icon(boolean passed) {
        // The paths are relative to the working directory, so the icons are found only when the
        // program starts from the folder that holds src.
        return new ImageIcon(passed ? "src\\image\\icons8_ok_10px.png" : "src\\image\\icons8_error_10px.png");
    }

    /** Puts the ok or error icon and the Passed or Failed tooltip on an item; returns passed. */
    static boolean mark(JLabel label, boolean passed) {
        label.setIcon(icon(passed));
        label.setToolTipText(passed ? "Passed" : "Failed");
        return passed;
    }

    /**
     * Counts the false arguments: failed(true, false, false) is 2, and a call with no arguments
     * gives 0.
     */
    static int failed(boolean... checks) {
        int count = 0;
        for (boolean check : checks) {
            if (!check) {
                count++;
            }
        }
        return count;
    }

    /**
     * Check buttons show green when they can be pressed and grey while their check runs.
     */
    public static void buttonCheckIsEnabled(JButton button) {
        button.setEnabled(true);
        button.setBackground(new Color(123, 202, 54));
    }

    public static void buttonCheckIsDisabled(JButton button) {
        button.setEnabled(false);
        button.setBackground(new Color(204, 204, 204));
    }

    /**
     * Unlike buttonCheckIsEnabled, this leaves the colour unchanged, as used for Next.
     */
    public static void buttonIsEnabled(JButton button) {
        button.setEnabled(true);
    }

    /** Ends a network check that went wrong: card 3 counts as run and failed, and Check can run again. */
    public static void networkFailed() {
        // Records card 3 with one error through checkDone, so the wizard can move on after a
        // failed or reset speed test.
        speedTestErr = 1;
        checkDone(3, speedTestErr);
        // Hiding Reset and re-enabling Check lets the speed test be run again.
        resetSpeedTest.setVisible(false);
        buttonCheckIsEnabled(speedTestBtn);
    }

    /** Lets Check run again after a finished network check. */
    public static void specialResetCheckAction() {
        // Unlike networkFailed, this records nothing and leaves Reset as it is.
        buttonCheckIsEnabled(speedTestBtn);
        chkSkip3 = 0;
    }

    public static void main(String args[]) {
        // The window is built and shown on the Swing event thread.
        java.awt.EventQueue.invokeLater(() -> new WFHMain().setVisible(true));
    }

    // Variables declaration
    public static JLabel titleLabel1 = new JLabel();
    /**
     * The components are static and created when the class loads, so every WFHMain instance would
     * share the same ones.
     */
    public static JLabel titleLabel2 = new JLabel();
    public static JLabel titleLabel3 = new JLabel();
    public static JLabel titleLabel4 = new JLabel();
    public static JLabel titleLabel5 = new JLabel();
    public static JLabel titleLabel6 = new JLabel();
    public static JLabel titleLabel7 = new JLabel();
    public static JLabel titleLabel8 = new JLabel();
    public static JButton mainNext = new JButton();

    public static JLabel myOS = new JLabel();
    public static JLabel myRAM = new JLabel();
    public static JLabel myDrive = new JLabel();
    public static JLabel myProcessor = new JLabel();
    public static JLabel myCore = new JLabel();
    public static JButton hardwareCheck = new JButton();

    public static JLabel detectIE = new JLabel();
    public static JLabel ieVersion = new JLabel();
    public static JLabel unsupportedBrowsers = new JLabel();
    public static JButton browserCheck = new JButton();

    public static JLabel myConnection = new JLabel();
    public static JLabel ping = new JLabel();
    public static JLabel jitter = new JLabel();
    public static JLabel packetLoss = new JLabel();
    public static JLabel downloadSpeed = new JLabel();
    public static JLabel uploadSpeed = new JLabel();
    public static JLabel pingLabel = new JLabel("Ping:");
    public static JLabel jitterLabel = new JLabel("Jitter:");
    public static JLabel plrLabel = new JLabel("Packet loss:");
    public static JLabel dlLabel = new JLabel("Download speed:");
    public static JLabel upLabel = new JLabel("Upload speed:");
    /**
     * Unit labels forming the third item of the jitter (jLabel13), download (jLabel16), upload
     * (jLabel17) and ping (jLabel66) rows; they are cleared when a speed test starts.
     */
    public static JLabel jLabel13 = new JLabel();
    public static JLabel jLabel16 = new JLabel();
    public static JLabel jLabel17 = new JLabel();
    public static JLabel jLabel66 = new JLabel();
    /**
     * Result line and note below the card 3 rows, cleared when a speed test starts.
     */
    public static JLabel connectionResultLabel = new JLabel();
    public static JLabel connectionResultNote = new JLabel();
    public static JButton speedTestBtn = new JButton();
    public static JButton resetSpeedTest = new JButton();

    public static JComboBox<String> audioInput = new JComboBox<>();
    public static JComboBox<String> audioOutput = new JComboBox<>();
    public static JButton recordAudio = new JButton();
    public static JButton audioCheck = new JButton();
    public static JButton refreshAudioList = new JButton();

    public static JComboBox<String> videoList = new JComboBox<>();
    public static JLabel myResolution = new JLabel();
    public static JButton videoCheck = new JButton();
    public static JButton refreshVideoList = new JButton();

    public static JLabel securityOSVersion = new JLabel();
    public static JButton winUpdateCheck = new JButton();

    public static JLabel firewallStatusLabel = new JLabel();
    /**
     * Read-only and transparent, so the anti-virus text looks like a label but can span several
     * lines.
     */
    public static JTextPane jTextPane1 = new JTextPane();
    public static JButton firewallCheck = new JButton();

    public static JTextField yourName = new JTextField(20);
    public static JTextField recipientEmail = new JTextField(20);
    public static JButton sendReport = new JButton();
    /**
     * Shows a send error in red.
     */
    public static JLabel summaryResultLabel = new JLabel();
    public static JLabel summaryResultNote = new JLabel();

    private static JPanel sidebar = new JPanel();
    private static JPanel cards = new JPanel();
    private static JLabel osLabel = new JLabel("Operating system:");
    private static JLabel ramLabel = new JLabel("Memory:");
    private static JLabel driveLabel = new JLabel("Drive C:");
    private static JLabel processorLabel = new JLabel("Processor:");
    private static JLabel coreLabel = new JLabel("Cores:");
    private static JLabel ieLabel = new JLabel("Internet Explorer:");
    private static JLabel ieVersionLabel = new JLabel("Version:");
    private static JLabel browsersLabel = new JLabel("Other browsers:");
    private static JLabel connectionLabel = new JLabel("Connection:");
    private static JLabel audioInputLabel = new JLabel("Microphone:");
    private static JLabel audioOutputLabel = new JLabel("Speaker:");
    private static JLabel videoLabel = new JLabel("Camera:");
    private static JLabel resolutionLabel = new JLabel("Screen resolution:");
    private static JLabel windowsLabel = new JLabel("Operating system:");
    private static JLabel windowsOS = new JLabel();
    private static JLabel osVersionLabel = new JLabel("Version:");
    private static JLabel updateLabel = new JLabel("Update in the last 30 days:");
    private static JLabel windowsUpdate = new JLabel();
    private static JLabel firewallLabel = new JLabel("Firewall:");
    private static JLabel antivirusLabel = new JLabel("Anti-virus:");
    private static JLabel nameLabel = new JLabel("Your name:");
    private static JLabel emailLabel = new JLabel("Recipient email:");
    // End of variables declaration
}
