/*
 * Runs a staged network check and shows its results on WFHMain's static Swing components.
 * speedTest pings every host and reorders the hosts by average ping. A countdown thread then
 * starts pingSpeedTest, which measures ping, jitter and packet loss against the first host. If
 * loss is under half and the last probe answered, another countdown starts downloadSpeedTest; its
 * success starts uploadSpeedTest the same way, and upload success ends in printSpeedTestResult.
 * All phases share the static pinger, socket, sample lists, indexes, networkError and one
 * SpeedTestResult, so each start stops the previous pinger or socket before resetting them.
 */
package wfh.readiness.tool;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import fr.bmartel.speedtest.model.UploadStorageType;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import ph.marc.pinger.Pinger;
import ph.marc.pinger.PingerResult;
import ph.marc.pinger.intrfc.IPingerListener;

/**
 * Every member is static, so the phases pass data only through the static fields below, and a new
 * run reuses and overwrites the same fields as the last one.
 */
class SpeedTest { 
    private static final long SPEED_TEST_DOWNLOAD_SETUP_TIME = 5000L;
    private static final long SPEED_TEST_UPLOAD_SETUP_TIME = 5000L;
    private static final UploadStorageType SPEED_TEST_UPLOAD_STORAGE_TYPE = UploadStorageType.FILE_STORAGE;
    private static final int SPEED_TEST_UPLOAD_CHUNCK_SIZE = 65535;
    private static final int SPEED_TEST_SOCKET_TIMEOUT = 10000;
    /**
     * Rounding used for every BigDecimal average and handed to the socket as its default: two
     * decimals, half up, so 12.345 becomes 12.35.
     */
    private static final RoundingMode SPEED_TEST_ROUNDING_MODE = RoundingMode.HALF_UP;
    private static final int SPEED_TEST_SCALE = 2;
    
    /**
     * Length in milliseconds of each countdown between phases. The countdown threads add 1000 per
     * one-second sleep, so this gives five ticks.
     */
    private static final long SPEED_TEST_DELAY = 5000L;
    
    /**
     * Hosts for both ping phases. speedTest reorders this array in place by measured ping, which
     * is why it is not final. Later reads of index 0 therefore get the fastest host from the
     * latest scan, and that order carries into the next run's scan.
     */
    private static String[] SPEED_TEST_PING_SERVER_HOST = {
        "bouygues.testdebit.info",
        "paris.planethoster.testdebit.info",
        "paris.testdebit.info",
        "lille.testdebit.info",
        "lyon.testdebit.info",
        "aix-marseille.testdebit.info",
        "bordeaux.testdebit.info",
        "scaleway.testdebit.info",
        "k-net.testdebit.info"
    };
    private static final int SPEED_TEST_PING_SERVER_PORT = 80;
    /**
     * Retries for pingSpeedTest, one fewer than the host count, so starting from host 0 the
     * retries can reach the last host and no further. It is fixed when the class loads, and the
     * sort changes the order but not the length.
     */
    private static final int SPEED_TEST_PING_RETRY = SPEED_TEST_PING_SERVER_HOST.length-1;
    /**
     * Loss ratio at or above which the packet-loss check fails and the download phase is not
     * started; 0.5 means half the probes went unanswered.
     */
    private static final float SPEED_TEST_PING_PACKET_LOST_FLOAT = 0.5F;
    
    /**
     * Base URIs for the transfer phases, walked from index 0 on retries. The ping sort does not
     * reorder them, so transfers follow this fixed order whichever host pinged fastest.
     */
    private static String[] SPEED_TEST_SERVER_URI = {
        "http://bouygues.testdebit.info/",
        "http://paris.planethoster.testdebit.info/",
        "http://paris.testdebit.info/",
        "http://lille.testdebit.info/",
        "http://lyon.testdebit.info/",
        "http://aix-marseille.testdebit.info/",
        "http://bordeaux.testdebit.info/",
        "http://scaleway.testdebit.info/",
        "http://k-net.testdebit.info/"
    };
    
    /**
     * Download file names indexed [uriIndex][bitIndex]: column 0 is the smaller file, column 1 the
     * larger.
     */
    private static String[][] SPEED_TEST_FILENAME = {
        { "100M.iso", "1G.iso" },
        { "100M.iso", "1G.iso" },
        { "100M.iso", "1G.iso" },
        { "100M.iso", "1G.iso" },
        { "100M.iso", "1G.iso" },
        { "100M.iso", "1G.iso" },
        { "100M.iso", "1G.iso" },
        { "100M.iso", "1G.iso" },
        { "100M.iso", "1G.iso" }
    };
    
    /**
     * Sizes matching the file table, with the same indexes, kept as decimal strings. They serve as
     * upload byte counts, parsed with Integer.valueOf, which the larger value still fits. They are
     * also the thresholds in speedTestCheckMaximumIndexDataTransferRate.
     */
    private static String[][] SPEED_TEST_FILE_SIZE = {
        { "100000000", "1000000000" },
        { "100000000", "1000000000" },
        { "100000000", "1000000000" },
        { "100000000", "1000000000" },
        { "100000000", "1000000000" },
        { "100000000", "1000000000" },
        { "100000000", "1000000000" },
        { "100000000", "1000000000" },
        { "100000000", "1000000000" }
    };
    
    /**
     * Time limits in milliseconds handed to startFixedDownload and startFixedUpload. onProgress
     * may stop a transfer earlier once enough samples are in.
     */
    private static final int SPEED_TEST_DL_DURATION = 8000;
    private static final int SPEED_TEST_UL_DURATION = 10000; 
    /**
     * Divisor for each unit step in speedTestToDataTransferRate: decimal thousands, not 1024.
     */
    private static final BigDecimal SPEED_TEST_BASE_BYTE = new BigDecimal(1000);
    /**
     * A transfer yields a result only with at least this many kept samples; fewer send
     * onCompletion down the retry path. The upload onProgress also stops its transfer on reaching
     * this count.
     */
    private static final int SPEED_TEST_MIN_SAMPLE_LENGTH = 30;
    /**
     * Kept-sample count at which the download onProgress stops its transfer.
     */
    private static final int SPEED_TEST_MAX_SAMPLE_LENGTH = 400;
    /**
     * Number of opening progress reports discarded before samples are kept. It is reloaded into
     * startCalcSample at each phase start and at each change of URI.
     */
    private static final int SPEED_TEST_START_CALC_SAMPLE_LENGTH = 3;
    /**
     * How many top samples the average discards before it picks its slice.
     */
    private static final int SPEED_TEST_REM_HIGHEST_LENGTH = 3;
    /**
     * Share of the sorted, trimmed samples that the average skips from the low end.
     */
    private static final float SPEED_TEST_REM_SAMPLE_LENGTH_FLOAT = 0.5F;
    /**
     * One fewer than the URI count, so uriIndex, starting at 0, can reach the last URI but not go
     * past it.
     */
    private static final int SPEED_TEST_DL_RETRY = SPEED_TEST_SERVER_URI.length-1;
    private static final int SPEED_TEST_UL_RETRY = SPEED_TEST_SERVER_URI.length-1;
    
    /**
     * Ping state shared between a phase's start and its listener. onProgress appends each probe
     * time to pingList, onCompletion reads the list, hostIndex picks the host, and pingRetry
     * counts the host changes left in pingSpeedTest.
     */
    public static Pinger pinger;
    public static List<Long> pingList;
    public static boolean isPingComplete;
    public static int hostIndex;
    public static int pingRetry;
    
    /**
     * Only one socket is live at a time; each phase stops, clears and closes the previous one
     * before making its own. bitRateList holds the kept samples of the current transfer, and the
     * two complete flags keep a phase from being finalized twice.
     */
    public static SpeedTestSocket speedTestSocket;
    public static List<BigDecimal> bitRateList;
    public static boolean isDownloadComplete;
    public static boolean isUploadComplete;
    
    /**
     * speedTestMode labels log lines. dataTransferRate holds the latest sample during a transfer
     * and the average after it. uriIndex and bitIndex pick the server and the size column.
     * startCalcSample counts down the opening reports still to skip.
     */
    public static String speedTestMode;
    public static BigDecimal dataTransferRate;
    public static int uriIndex;
    public static int bitIndex;
    public static int downloadRetry;
    public static int uploadRetry;
    public static int startCalcSample;
    
    /**
     * Every entry stands for one probe, answered or not, so the sent count is simply the array
     * length.
     */
    public static int speedTestCheckPacketSent(long[] pingArray) {
        return pingArray.length;
    }
    
    /**
     * Negative entries mark lost probes, and anything zero or above counts as received, so [12,
     * -1, 30] gives 2.
     */
    public static int speedTestCheckPacketRecieved(long[] pingArray) {
        int totalPacketRecieved = 0;
        for (long value : pingArray) {
            if (value >= 0) {
                totalPacketRecieved++;
            }
        }
        
        return totalPacketRecieved;
    }
    
    /**
     * Returns the lost share from 0 to 1: 10 sent with 8 received gives 1 - 0.8 = 0.2. The cast
     * makes the division floating point. With nothing sent it is 0/0, so the result is NaN, and
     * every < test on NaN is false.
     */
    public static float speedTestCalculatePacketLost(int packetSent, int packetRecieved) {
        return 1 - ((float)packetRecieved / packetSent);
    }
    
    /**
     * Averages only the non-negative entries, with integer division: [20, -1, 41] gives 61 / 2 =
     * 30. Returns -1 when no entry is non-negative, which includes an empty array.
     */
    public static long speedTestCalculateAveragePing(long[] pingArray) {
        long totalPing = 0L;
        int latencyArrayCount = 0;
        for (long value : pingArray) {
            if (value >= 0) {
                totalPing += value;
                latencyArrayCount++;
            }
        }
        
        if (latencyArrayCount > 0) {
            return totalPing / latencyArrayCount;
            
        }
        
        return -1L;
    }
    
    /**
     * Mean absolute difference between each non-negative entry and the entry after it, using
     * integer division; the last entry never starts a pair. [20, 30, 25] gives (10 + 5) / 2 = 7. A
     * negative entry is skipped as a start but can still be the second value of the pair before
     * it, so [20, -1] gives 21. Returns -1 for fewer than two entries or when no pair starts from
     * a non-negative one.
     */
    public static long speedTestCalculateAverageJitter(long[] pingArray) {
        long totalJitter = 0L;
        int latencyArrayCount = 0;
        int i = 0;
        for (long value : pingArray) {
            // i tracks the position of value; it stops advancing only on the last entry, where the
            // loop ends anyway, so pingArray[i+1] stays in range.
            if (i < pingArray.length - 1) {
                if (value >= 0) {
                    long jitterDurationInMs = value - pingArray[i+1];
                    if (jitterDurationInMs < 0) {
                        jitterDurationInMs *= -1;
                    }
                    
                    totalJitter += jitterDurationInMs;
                    latencyArrayCount++;
                }

                i++;
            }
            
        }
        
        if (latencyArrayCount > 0) {
            return totalJitter / latencyArrayCount;
            
        }
        
        return -1L;
    }
    
    /**
     * Drops the largest value once per pass, for toBeRemoveSampleLength passes, rebuilding the
     * array each time. Duplicates of the maximum therefore go one per pass, so [5, 9, 9, 7] with 2
     * passes gives [5, 7]. A count of zero or less returns the input array unchanged.
     */
    public static BigDecimal[] speedTestRemoveHighestBitRate(BigDecimal[] bitRateArray, int toBeRemoveSampleLength) {
       for (int i = 0, j = toBeRemoveSampleLength; i < j; i++) {
            // The list is rebuilt from the current array each pass, and removals build up only
            // through the reassignment of bitRateArray at the end of the pass.
            List<BigDecimal> bitRateList = new ArrayList<>(Arrays.asList(bitRateArray));
            BigDecimal maxValue = new BigDecimal(0);
            for (BigDecimal value : bitRateArray) {
                if (value.compareTo(maxValue) > 0)  maxValue = value;

            }
            // remove(Object) takes out only the first element equal to the maximum.
            bitRateList.remove(maxValue);
            bitRateArray = bitRateList.toArray(new BigDecimal[0]);

       }
       
       return bitRateArray;
    }
    
    /**
     * Sorts the caller's array in place. For 30 or more samples it drops the 3 highest and keeps
     * the upper half plus one. With 30 samples, 27 remain, the start index is (int)(27 * 0.5 - 1)
     * = 12, and indexes 12 to 26 (15 values) are averaged. Below 30 samples every sample is
     * averaged.
     */
    public static BigDecimal speedTestCalculateAverageDataTransferRate(BigDecimal[] bitRateArray) {
        BigDecimal totalBitRate = new BigDecimal(0);
        int totalBitRateCount = 0;
        
        // ASCENDING ORDER
        Arrays.sort(bitRateArray);
        if (bitRateArray.length >= SPEED_TEST_MIN_SAMPLE_LENGTH) {
            bitRateArray = speedTestRemoveHighestBitRate(bitRateArray, SPEED_TEST_REM_HIGHEST_LENGTH);
            // The cast truncates the float toward zero after the minus one, so the kept slice
            // starts one below the midpoint and still includes the middle value.
            int bitRateArrayStartIndex = (int) ((bitRateArray.length * SPEED_TEST_REM_SAMPLE_LENGTH_FLOAT) - 1);
            int bitRateArrayEndIndex = bitRateArray.length;

            List<BigDecimal> bitRateList = new ArrayList<>();

            for (int i = bitRateArrayStartIndex; i < bitRateArrayEndIndex; i++) {
                bitRateList.add(bitRateArray[i]);

            }

            bitRateArray = bitRateList.toArray(new BigDecimal[0]);
            
        }
        
        for (BigDecimal value : bitRateArray) {
            totalBitRate = totalBitRate.add(value);
            totalBitRateCount++;
        }
        
        // The sum is divided to two decimals, half up. An empty array makes the count zero, and
        // BigDecimal.divide throws ArithmeticException on a zero divisor.
        return totalBitRate.divide(new BigDecimal(totalBitRateCount), SPEED_TEST_SCALE, SPEED_TEST_ROUNDING_MODE);
    }
    
    /**
     * Divides by 1000 one step at a time, rounding each step to two decimals half up. It returns
     * {number, unit} for the first step whose next step is at most 1. For 12,345,678 the steps are
     * 12,345.68, then 12.35, then 0.01, so the result is {"12.35", "Mbps"}. Exactly 1000 gives
     * 1.00 at the first step, which is not above 1, so the result stays {"1000.00", "Bps"}.
     */
    public static String[] speedTestToDataTransferRate(BigDecimal bit) {
        bit = bit.setScale(2, RoundingMode.HALF_UP);
        BigDecimal kilobit = bit.divide(SPEED_TEST_BASE_BYTE, 2, RoundingMode.HALF_UP);
        if (kilobit.compareTo(new BigDecimal(1)) <= 0) {
            return new String[]{String.valueOf(bit), "Bps"};
        }
        
        BigDecimal megabit = kilobit.divide(SPEED_TEST_BASE_BYTE, 2, RoundingMode.HALF_UP);
        if (megabit.compareTo(new BigDecimal(1)) <= 0) {
            return new String[]{String.valueOf(kilobit), "Kbps"};
        }
        
        BigDecimal gigabit = megabit.divide(SPEED_TEST_BASE_BYTE, 2, RoundingMode.HALF_UP);
        if (gigabit.compareTo(new BigDecimal(1)) <= 0) {
            return new String[]{String.valueOf(megabit), "Mbps"};
        }
        
        BigDecimal terabit = gigabit.divide(SPEED_TEST_BASE_BYTE, 2, RoundingMode.HALF_UP);
        if (terabit.compareTo(new BigDecimal(1)) <= 0) {
            return new String[]{String.valueOf(gigabit), "Gbps"};
        }
        
        BigDecimal petabit = terabit.divide(SPEED_TEST_BASE_BYTE, 2, RoundingMode.HALF_UP);
        if (petabit.compareTo(new BigDecimal(1)) <= 0) {
            return new String[]{String.valueOf(terabit), "Tbps"};
        }
        
        // Anything that reaches the last step is returned in Pbps, however large.
        return new String[]{String.valueOf(petabit), "Pbps"};
    }
    
    /**
     * Picks the file-size column for the next transfer. It finds the last size the rate exceeds,
     * then moves one column up unless already on the last column. A rate of 150,000,000 beats only
     * 100,000,000, giving 0 and then 1; 50,000,000 beats none, giving -1 and then 0; 2,000,000,000
     * beats both, giving 1, which stays 1. For any non-empty row the result is a valid column.
     */
    public static int speedTestCheckMaximumIndexDataTransferRate(BigDecimal dataTransferRate, int uriIndex) {
        int bitIndex = -1;
        int i = 0;
        for (String value : SPEED_TEST_FILE_SIZE[uriIndex]) {
            // The rate is compared directly with the size numbers, with no unit conversion between
            // them.
            if (dataTransferRate.compareTo(new BigDecimal(value)) > 0) {
                bitIndex = i;
            }
            
            i++;
        }
        
        if (bitIndex < SPEED_TEST_FILE_SIZE[uriIndex].length - 1) bitIndex += 1;
        
        return bitIndex;
    }
    
            /**
             * One result object shared by all phases and all runs. Each phase sets its own figures
             * and clears its own error string on success, and printSpeedTestResult reads the whole
             * object.
             */
            public static SpeedTestResult speedTestResult = new SpeedTestResult();
            /**
             * Last measuring phase, started by the countdown thread after download. It replaces
             * the socket, resets the retries and the warm-up count, registers a listener, then
             * uploads the column-0 size to URI 0 for up to 10 seconds. The listener may restart
             * with a larger size, or move to the next URI when too few samples came in. Once the
             * average settles, it records the result, shows pass or fail against
             * WFHMain.minimumUPSpeed and calls printSpeedTestResult.
             */
            public static void uploadSpeedTest() {
                // Amber text marks the check as running; the error paths switch it to red.
                WFHMain.connectionResultNote.setForeground(new Color(238,168,0));
                // The previous phase's socket is stopped, cleared of its listener and closed
                // before this phase resets the shared fields.
                if (speedTestSocket != null) {
                    speedTestSocket.forceStopTask();
                    speedTestSocket.clearListeners();
                    speedTestSocket.closeSocket();

                }
                speedTestSocket = new SpeedTestSocket();
                speedTestSocket.setUploadSetupTime(SPEED_TEST_UPLOAD_SETUP_TIME);
                speedTestSocket.setUploadChunkSize(SPEED_TEST_UPLOAD_CHUNCK_SIZE);
                speedTestSocket.setUploadStorageType(SPEED_TEST_UPLOAD_STORAGE_TYPE);
                speedTestSocket.setSocketTimeout(SPEED_TEST_SOCKET_TIMEOUT);
                speedTestSocket.setDefaultRoundingMode(SPEED_TEST_ROUNDING_MODE);   
                speedTestSocket.setDefaultScale(SPEED_TEST_SCALE);
                // Reset for each run so the completion guard and the retry budget start fresh.
                isUploadComplete = false;
                uploadRetry = SPEED_TEST_UL_RETRY;
                startCalcSample = SPEED_TEST_START_CALC_SAMPLE_LENGTH;
                speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
                    @Override public void onCompletion(SpeedTestReport report) {
                        // Snapshot of the kept samples. Fewer than the minimum sends this callback
                        // to the retry path below.
                        BigDecimal[] bitRateArray = bitRateList.toArray(new BigDecimal[0]);
                        if (bitRateArray.length >= SPEED_TEST_MIN_SAMPLE_LENGTH) {
                            dataTransferRate = speedTestCalculateAverageDataTransferRate(bitRateArray);
                            int tempByteIndex = speedTestCheckMaximumIndexDataTransferRate(dataTransferRate, uriIndex);
                            // A column above the current one means the rate beat the current size.
                            // The samples are cleared and the same URI is retried with the bigger
                            // size. startCalcSample is not reloaded here, so no opening reports
                            // are skipped on that retry.
                            if (tempByteIndex > bitIndex) {
                                bitIndex = tempByteIndex;
                                bitRateList = new ArrayList<>();
                                speedTestSocket.startFixedUpload(SPEED_TEST_SERVER_URI[uriIndex], Integer.valueOf(SPEED_TEST_FILE_SIZE[uriIndex][bitIndex]), SPEED_TEST_UL_DURATION);
                               
                            } else {
                                String[] data = speedTestToDataTransferRate(dataTransferRate);
                                System.out.println("[ONCOMPLETE] average " + report.getSpeedTestMode() + " speed : " + data[0] + data[1]);
                                // The flag lets the result be recorded and shown once, even if
                                // onCompletion runs again.
                                if (!isUploadComplete) {
                                    isUploadComplete = true;
                                    speedTestResult.setUploadErrStr(null);
                                    speedTestResult.setUploadBitRate(dataTransferRate);

                                    // Upload is the last transfer, so its socket is shut here
                                    // before the display work.
                                    speedTestSocket.forceStopTask();
                                    speedTestSocket.clearListeners();
                                    speedTestSocket.closeSocket();
                                
                                 
                                    BigDecimal upBitRaw = speedTestResult.getUploadBitRate();
                                    String[] data2 = speedTestToDataTransferRate(upBitRaw);
                                    System.out.println("UPLOAD : " + data2[0] + data2[1] + " " + speedTestResult.isUploadBitRatePassed());
                                    String myUPSpeed = data2[0] + " " + data2[1];
                                    // longValue drops the fraction before the pass test below.
                                    long castUPBitRaw = upBitRaw.longValue(); 
                                    WFHMain.uploadSpeed.setText(myUPSpeed);
                                    // Short pauses between label updates, here and in the other
                                    // phases, stagger how the results appear. An interrupt is only
                                    // logged, and the display carries on.
                                    try {
                                    Thread.sleep(20);
                                    } catch (InterruptedException ex) {
                                        Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                    // A value equal to the minimum passes. Passing sets
                                    // WFHMain.netChk7; failing adds one to networkError, which
                                    // printSpeedTestResult uses for the overall verdict.
                                    if (castUPBitRaw >= WFHMain.minimumUPSpeed) {
                                        WFHMain.upLabel.setIcon(new ImageIcon("src\\image\\icons8_ok_10px.png"));
                                        WFHMain.upLabel.paintImmediately(WFHMain.upLabel.getVisibleRect());
                                        WFHMain.upLabel.setToolTipText("Passed");
                                        WFHMain.netChk7 = true;
                                        
                                    } else {
                                        WFHMain.upLabel.setIcon(new ImageIcon("src\\image\\icons8_error_10px.png"));
                                        WFHMain.upLabel.paintImmediately(WFHMain.upLabel.getVisibleRect());
                                        WFHMain.upLabel.setToolTipText("Failed");
                                        WFHMain.jLabel17.setText("(1 Mbps minimum)");
                                        networkError++;
                                    }
                                    // Called after the upload's own check, because it decides the
                                    // final outcome from networkError.
                                    printSpeedTestResult(speedTestResult);
                            }
                                
                                
                               
                            }
                        
                        } else {
                            // Too few samples: while retries remain, move to the next URI with the
                            // same size column and reload the warm-up count. The samples gathered
                            // so far are kept, not cleared. When the retries are gone or the last
                            // URI is reached, this callback does nothing more.
                            if (uploadRetry > 0) {
                                uploadRetry--;
                                if (uriIndex < SPEED_TEST_SERVER_URI.length - 1) {
                                    uriIndex += 1;
                                    startCalcSample = SPEED_TEST_START_CALC_SAMPLE_LENGTH;
                                    speedTestSocket.startFixedUpload(SPEED_TEST_SERVER_URI[uriIndex], Integer.valueOf(SPEED_TEST_FILE_SIZE[uriIndex][bitIndex]), SPEED_TEST_UL_DURATION);
                                    
                                }
                            
                            }
                            
                        }                        
                    }
                    
                    // Both branches end the phase without a new upload. With retries left, the
                    // socket is shut and the error is shown through WFHMain.networkFailed. Only
                    // with no retries left is the error string stored and printSpeedTestResult
                    // called, which then takes its upload-error branch.
                    @Override public void onError(SpeedTestError speedTestError, String errorMessage) {
                        System.out.println("[ONERROR] " + speedTestMode + " " + speedTestError + " : " + errorMessage);
                        if (uploadRetry > 0) {
                            uploadRetry--;
                            speedTestSocket.forceStopTask();
                            speedTestSocket.clearListeners();
                            speedTestSocket.closeSocket();
                            WFHMain.connectionResultNote.setText("Upload Speed check ERROR. Click \"Check\" again.");
                            WFHMain.connectionResultNote.setForeground(new Color(202,54,54));                 
                            WFHMain.networkFailed();
                            
                        } else {
                            speedTestSocket.forceStopTask();
                            speedTestSocket.clearListeners();
                            speedTestSocket.closeSocket();
                            speedTestResult.setUploadErrStr(speedTestError + " : " + errorMessage);
                            printSpeedTestResult(speedTestResult);
                            WFHMain.connectionResultNote.setText("Upload Speed check ERROR. Click \"Check\" again.");
                            WFHMain.connectionResultNote.setForeground(new Color(202,54,54));
                            WFHMain.networkFailed();
                            
                        }
                    }

                    // Each report after the opening ones is kept as a bit-rate sample and shown
                    // live. At 30 kept samples the upload is stopped early, leaving exactly the
                    // minimum needed for an average.
                    @Override public void onProgress(float percent, SpeedTestReport report) {
                        if (startCalcSample > 0) {
                            startCalcSample--;
                            
                        } else {
                            dataTransferRate = report.getTransferRateBit();
                            bitRateList.add(report.getTransferRateBit());
                            String[] data = speedTestToDataTransferRate(dataTransferRate);
                            System.out.println("[ONPROGRESS] " + SPEED_TEST_SERVER_URI[uriIndex] + " : " + SPEED_TEST_FILE_SIZE[uriIndex][bitIndex] + " byte : " + report.getSpeedTestMode() + " speed : " + data[0] + data[1] + " : sample : " + bitRateList.size());
                            WFHMain.connectionResultNote.setText("Checking " + report.getSpeedTestMode() + " speed (" + data[0] + " " + data[1] + ")");
                            if (bitRateList.size() >= SPEED_TEST_MIN_SAMPLE_LENGTH) {
                                System.out.println("[ONPROGRESS] maximum " + report.getSpeedTestMode() + " samples reached");
                                speedTestSocket.forceStopTask();
                            }
                        }
                    }
                });
                // The shared indexes and list are set after the listener is registered but before
                // the transfer starts: URI 0 and size column 0, the 100,000,000 value.
                uriIndex = 0;
                bitIndex = 0;
                speedTestMode = "UPLOAD";
                bitRateList = new ArrayList<>();
                // Integer.valueOf parses the size string; both table values fit in an int.
                speedTestSocket.startFixedUpload(SPEED_TEST_SERVER_URI[uriIndex], Integer.valueOf(SPEED_TEST_FILE_SIZE[uriIndex][bitIndex]), SPEED_TEST_UL_DURATION);
            }
            
            /**
             * Second measuring phase, started by the countdown after a good ping. It follows the
             * same structure as uploadSpeedTest. It starts at column 1 with the larger file,
             * downloads for up to 8 seconds and keeps up to 400 samples. On success it schedules
             * uploadSpeedTest through a five-second countdown thread before showing its own pass
             * or fail.
             */
            public static void downloadSpeedTest() {
                WFHMain.connectionResultNote.setForeground(new Color(238,168,0));
            if(speedTestSocket != null) {
                speedTestSocket.forceStopTask();
                speedTestSocket.clearListeners();
                speedTestSocket.closeSocket();

            }
                speedTestSocket = new SpeedTestSocket();
                speedTestSocket.setDownloadSetupTime(SPEED_TEST_DOWNLOAD_SETUP_TIME);
                speedTestSocket.setUploadChunkSize(SPEED_TEST_UPLOAD_CHUNCK_SIZE);
                speedTestSocket.setUploadStorageType(SPEED_TEST_UPLOAD_STORAGE_TYPE);
                speedTestSocket.setSocketTimeout(SPEED_TEST_SOCKET_TIMEOUT);
                speedTestSocket.setDefaultRoundingMode(SPEED_TEST_ROUNDING_MODE);   
                speedTestSocket.setDefaultScale(SPEED_TEST_SCALE);
                isDownloadComplete = false;
                // Retry budget, one fewer than the URI count, matching the bound check on uriIndex
                // in the retry path.
                downloadRetry = SPEED_TEST_DL_RETRY;
                startCalcSample = SPEED_TEST_START_CALC_SAMPLE_LENGTH;
                speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
                    @Override public void onCompletion(SpeedTestReport report) {
                        BigDecimal[] bitRateArray = bitRateList.toArray(new BigDecimal[0]);
                        if (bitRateArray.length >= SPEED_TEST_MIN_SAMPLE_LENGTH) {
                            dataTransferRate = speedTestCalculateAverageDataTransferRate(bitRateArray);
                            
                            int tempByteIndex = speedTestCheckMaximumIndexDataTransferRate(dataTransferRate, uriIndex);
                            if (tempByteIndex > bitIndex) {
                                System.out.println("[CHECKING] " + report.getSpeedTestMode() + " index :  " + tempByteIndex + " > " + bitIndex);
                                // Logs the sizes from row 1; every row holds the same values, so
                                // they match the current row.
                                System.out.println("[CHECKING] " + report.getSpeedTestMode() + " bytes : " + SPEED_TEST_FILE_SIZE[1][tempByteIndex] + " > " + SPEED_TEST_FILE_SIZE[1][bitIndex]);
  
                                bitIndex = tempByteIndex;
                                // Samples are cleared so the larger transfer is averaged on its
                                // own, then the same URI is tried with the new file name.
                                bitRateList = new ArrayList<>(); 
                                speedTestSocket.startFixedDownload(SPEED_TEST_SERVER_URI[uriIndex] + SPEED_TEST_FILENAME[uriIndex][bitIndex], SPEED_TEST_DL_DURATION);
                                
                            } else {
                                String[] data = speedTestToDataTransferRate(dataTransferRate);
                                System.out.println("[ONCOMPLETE] average " + report.getSpeedTestMode() + " speed : " + data[0] + data[1]);
                                // The guard keeps a repeated onCompletion from recording the
                                // result twice and starting a second upload countdown.
                                if (!isDownloadComplete) {
                                    isDownloadComplete = true;
                                    speedTestResult.setDownloadErrStr(null);
                                    speedTestResult.setDownloadBitRate(dataTransferRate);

                                    if(speedTestSocket != null) {
                                        speedTestSocket.forceStopTask();
                                        speedTestSocket.clearListeners();
                                        speedTestSocket.closeSocket();

                                    }
                                // Countdown thread: five one-second sleeps, logging the seconds
                                // left, then uploadSpeedTest. If WFHMain.chkSkip3 is 1 at any
                                // tick, the thread returns and upload never starts. An interrupt
                                // is logged and that tick is not counted, so the wait goes on.
                                new Thread(new Runnable() {
                                        private long duration, period;
                                        // init stores the arguments on the anonymous Runnable and
                                        // returns it, so the fields are set in the same expression
                                        // that builds the Thread.
                                        private Runnable init(long duration, long period) {
                                            this.duration = duration;
                                            this.period = period;
                                            return this;
                                        }

                                        @Override
                                        public void run() {
                                            WFHMain.connectionResultNote.setText("Preparing for UPLOAD speed check.");
                                            long ms = 0;
                                            while (ms < duration) {
                                                try {
                                                    System.out.println("[DELAYING] starting at " + (duration - ms)/1000);
                                                     if (WFHMain.chkSkip3 != 1) {
                                                      Thread.sleep(period);
                                                            // The counter adds 1000 rather than period; the two
                                                            // agree only while period is 1000.
                                                            ms += 1000;
                                                        }
                                                    else {
                                                        return;
                                                    }
                                                   

                                                } catch (InterruptedException e) {
                                                    System.out.println(String.valueOf(e));

                                                }
                                            }

                                            uploadSpeedTest();

                                        }
                                    }.init(SPEED_TEST_DELAY, 1000)).start();
                                    // The countdown runs on its own thread, so these label updates
                                    // happen while it waits.
                                    BigDecimal dlBitRaw = speedTestResult.getDownloadBitRate();    
                                    String[] data2 = speedTestToDataTransferRate(dlBitRaw);
                                    String myDLSpeed = data2[0] + " " + data2[1]; 
                                    long castDLBitRaw = dlBitRaw.longValue(); 
                                    WFHMain.downloadSpeed.setText(myDLSpeed);
                                    try{
                                    Thread.sleep(20);
                                    } catch (InterruptedException ex) {
                                        Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                    // The fraction is dropped before comparing, and a value equal
                                    // to the minimum passes. Passing sets netChk6; failing adds
                                    // one to networkError.
                                    if(castDLBitRaw >= WFHMain.minimumDLSpeed) {
                                        WFHMain.dlLabel.setIcon(new ImageIcon("src\\image\\icons8_ok_10px.png"));
                                        WFHMain.dlLabel.paintImmediately(WFHMain.dlLabel.getVisibleRect());
                                        WFHMain.dlLabel.setToolTipText("Passed");
                                        WFHMain.netChk6 = true;
                                        
                                    }
                                            else {
                                        WFHMain.dlLabel.setIcon(new ImageIcon("src\\image\\icons8_error_10px.png"));
                                        WFHMain.dlLabel.paintImmediately(WFHMain.dlLabel.getVisibleRect());
                                        WFHMain.dlLabel.setToolTipText("Failed");
                                        networkError++;
                                        WFHMain.jLabel16.setText("(5 Mbps minimum)");
                                        }
                                
                            }
                        
                        } 
                    }
                    else {
                            // Same retry path as upload: next URI, same file column, warm-up
                            // reloaded, and the collected samples kept.
                            if (downloadRetry > 0) {
                                downloadRetry--;
                                if (uriIndex < SPEED_TEST_SERVER_URI.length - 1) {
                                    uriIndex += 1;
                                    startCalcSample = SPEED_TEST_START_CALC_SAMPLE_LENGTH;
                                    speedTestSocket.startFixedDownload(SPEED_TEST_SERVER_URI[uriIndex] + SPEED_TEST_FILENAME[uriIndex][bitIndex], SPEED_TEST_DL_DURATION);
                               
                                }
                                
                            }
                            
                        
                        }
                        
                    }
                    
                    // The socket is shut first, then the error is shown. Neither branch starts a
                    // new transfer, so both end the run here. The branch with no retries left also
                    // stores the error string. printSpeedTestResult is not called from this
                    // callback.
                    @Override public void onError(SpeedTestError speedTestError, String errorMessage) {
                        System.out.println("[ONERROR] " + speedTestMode + " " + speedTestError + " : " + errorMessage);
                       speedTestSocket.forceStopTask();
                       speedTestSocket.clearListeners();
                        speedTestSocket.closeSocket();
                        
                       
                       
                       
                    if (downloadRetry > 0) {
                           WFHMain.connectionResultLabel.setText("Download Speed check ERROR. Click \"Check\" again.");
                           WFHMain.connectionResultLabel.setForeground(new Color(202,54,54));
                           WFHMain.connectionResultNote.setText("Click the \"Next\" button to continue.");
                           WFHMain.connectionResultNote.setForeground(new Color(0,0,0));
                           WFHMain.networkFailed();

                        } 
                       else {
                           speedTestResult.setDownloadErrStr(speedTestError + " : " + errorMessage);
                           WFHMain.connectionResultLabel.setText("Download Speed check ERROR. Click \"Check\" again.");
                           WFHMain.connectionResultLabel.setForeground(new Color(202,54,54));
                           WFHMain.connectionResultNote.setText("Click the \"Next\" button to continue.");
                           WFHMain.connectionResultNote.setForeground(new Color(0,0,0));
                           WFHMain.networkFailed();


                        }
                        
                    }
                    // Like the upload onProgress, but the transfer is stopped at 400 kept samples
                    // rather than 30; otherwise it runs to its 8-second limit.
                    @Override public void onProgress(float percent, SpeedTestReport report) {
                        if (startCalcSample > 0) {
                            startCalcSample--;
                            
                        } else {
                            dataTransferRate = report.getTransferRateBit();
                            bitRateList.add(report.getTransferRateBit());
                            String[] data = speedTestToDataTransferRate(dataTransferRate);
                            System.out.println("[ONPROGRESS] " + SPEED_TEST_SERVER_URI[uriIndex] + SPEED_TEST_FILENAME[uriIndex][bitIndex] + " : " + report.getSpeedTestMode() + " speed : " + data[0] + data[1] + " : sample : " + bitRateList.size());
                            WFHMain.connectionResultNote.setText("Checking " + report.getSpeedTestMode() + " speed (" + data[0] + " " + data[1] + ")");
                            if (bitRateList.size() >= SPEED_TEST_MAX_SAMPLE_LENGTH) {
                                System.out.println("[ONPROGRESS] maximum " + report.getSpeedTestMode() + " samples reached");
                                speedTestSocket.forceStopTask();
                            }
                        }
                    }
                });
               
                // Starts on URI 0 at column 1, the larger file.
                uriIndex = 0;
                bitIndex = 1;
                speedTestMode = "DOWNLOAD";
                bitRateList = new ArrayList<>();
                speedTestSocket.startFixedDownload(SPEED_TEST_SERVER_URI[uriIndex] + SPEED_TEST_FILENAME[uriIndex][bitIndex], SPEED_TEST_DL_DURATION);
            }
            
            /**
             * Ping phase against the reordered host list, starting at index 0. Probe times collect
             * in pingList, and onCompletion turns them into ping, jitter and loss. Each figure is
             * shown with a pass or fail icon, and each failure adds one to networkError. The
             * download countdown starts only if loss is under half and the last probe answered.
             * onError moves to the next host while retries remain, otherwise it records the error
             * and prints the result.
             */
            public static void pingSpeedTest() {
                if (pinger != null) {
                    pinger.forceStopTask();
                    pinger.clearListeners();
                }

                pinger = new Pinger();
                // Reset so the guard in onCompletion lets one download countdown start per run.
                isPingComplete = false;
                pingRetry = SPEED_TEST_PING_RETRY;
                WFHMain.connectionResultNote.setForeground(new Color(238,168,0));
                pinger.addPingerListener(new IPingerListener() {
                    @Override public void onCompletion(PingerResult result) {
                        // Copied to a primitive array for the helpers. An empty list gives length
                        // 0, for which ping and jitter are -1 and loss is NaN.
                        long[] pingArray = new long[pingList.size()];
                        int i = 0;
                        for (Long item : pingList) {
                            pingArray[i] = item;
                            i++;

                        }

                        long ping = speedTestCalculateAveragePing(pingArray);
                        long jitter = speedTestCalculateAverageJitter(pingArray);
                        int packetSent = speedTestCheckPacketSent(pingArray);
                        int packetRecieved = speedTestCheckPacketRecieved(pingArray);
                        float packetLost = speedTestCalculatePacketLost(packetSent, packetRecieved);

                        // Clears any ping error left in the shared result by an earlier run.
                        speedTestResult.setPingErrStr(null);
                        speedTestResult.setPing(ping);
                        speedTestResult.setJitter(jitter);
                        // The round-trip count is the number of probe entries, answered or not.
                        speedTestResult.setRoundTripTimes(pingArray.length);
                        speedTestResult.setPacketLost(packetLost);
                        WFHMain.connectionResultNote.setText("Successfully established a connection.");
                        System.out.println("[ONCOMPLETE] packets SENT : " + packetSent + " | RECIEVED : " + packetRecieved + " | LOST : " + (packetLost * 100) + "%");
                        System.out.println("[ONCOMPLETE] average PING : " + ping + "ms | average JITTER : " + jitter + "ms");
                        WFHMain.ping.setText(speedTestResult.getPing() + "ms ");
                        WFHMain.ping.paintImmediately(WFHMain.ping.getVisibleRect());
                        
                        try {
                        Thread.sleep(20);
                        WFHMain.jLabel66.setText("(Test Server - Testdebit.info)");
                        WFHMain.jLabel66.paintImmediately(WFHMain.jLabel66.getVisibleRect());
                           
                        } catch (InterruptedException ex) {
                                 Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                             }
                       
                        try {
                        Thread.sleep(20);
                        // An average in [0, 1000) passes, so -1, meaning no probe answered, fails.
                        if(speedTestResult.getPing() >= 0 && speedTestResult.getPing() < 1000)  {
                        WFHMain.pingLabel.setIcon(new ImageIcon("src\\image\\icons8_ok_10px.png"));
                        WFHMain.pingLabel.setToolTipText("Passed");
                        WFHMain.netChk2 = true;
                    } else {
                     WFHMain.pingLabel.setIcon(new ImageIcon("src\\image\\icons8_error_10px.png"));
                     WFHMain.pingLabel.setToolTipText("Failed");
                     networkError++;
                    }
                    WFHMain.pingLabel.paintImmediately(WFHMain.pingLabel.getVisibleRect());   
                        } 
                        catch (InterruptedException ex) {
                                 Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                             }
                        
                           
                        
                        try {
                        Thread.sleep(1200);
                        WFHMain.jitter.setText(speedTestResult.getJitter() + "ms ");
                        WFHMain.jitter.paintImmediately(WFHMain.jitter.getVisibleRect());
                  
                        }
                        catch (InterruptedException ex) {
                                 Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                             } 
                        
                        try{
                        Thread.sleep(50);     
                        // Jitter in [0, 500) passes; -1 from too few entries fails.
                        if(speedTestResult.getJitter() >= 0 && speedTestResult.getJitter() < 500) {
                        WFHMain.jitterLabel.setIcon(new ImageIcon("src\\image\\icons8_ok_10px.png"));
                        WFHMain.netChk3 = true;
                        WFHMain.jitterLabel.setToolTipText("Passed");
                    
                    }
                        else {
                        WFHMain.jitterLabel.setIcon(new ImageIcon("src\\image\\icons8_error_10px.png"));
                        WFHMain.jitterLabel.setToolTipText("Failed");
                        WFHMain.jLabel13.setText("(No jitter is good for VOIP calls)");
                        WFHMain.jLabel13.paintImmediately(WFHMain.jLabel13.getVisibleRect());
                        networkError++;
                       
                        }
                        
                        WFHMain.jitterLabel.paintImmediately(WFHMain.jitterLabel.getVisibleRect());
                        }   
                        
                        catch (InterruptedException ex) {
                                 Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                             }
                        
                         try {
                                Thread.sleep(1200);
                                // Shown as a whole percent, truncated toward zero by the int cast.
                                WFHMain.packetLoss.setText((int)(speedTestResult.getPacketLost()*100) + "% ");
                                WFHMain.packetLoss.paintImmediately(WFHMain.packetLoss.getVisibleRect());
                        }
                        
                        catch (InterruptedException ex) {
                                 Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                             }
                        
                        try {
                                Thread.sleep(20);
                                // Loss below 0.5 passes; NaN from an empty probe list fails, since
                                // the comparison is false.
                                if(speedTestResult.getPacketLost() < SPEED_TEST_PING_PACKET_LOST_FLOAT) {
                                WFHMain.plrLabel.setIcon(new ImageIcon("src\\image\\icons8_ok_10px.png"));
                                WFHMain.plrLabel.setToolTipText("Passed");
                                WFHMain.netChk4 = true;
                                } 
                                else {
                                WFHMain.plrLabel.setIcon(new ImageIcon("src\\image\\icons8_error_10px.png"));
                                WFHMain.plrLabel.setToolTipText("Failed");
                                networkError++;
                                }
                                
                                WFHMain.plrLabel.paintImmediately(WFHMain.plrLabel.getVisibleRect());
                        }
                        
                        catch (InterruptedException ex) {
                                 Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                             }
                        
                        // The loss test comes first, so with an empty list (loss NaN) the short
                        // circuit skips the last-element read, which would be out of range. The
                        // last probe must also have answered. isPingComplete stops a repeated
                        // onCompletion from starting a second countdown. If any condition fails,
                        // nothing further runs after the ping figures.
                        if (packetLost < SPEED_TEST_PING_PACKET_LOST_FLOAT && pingArray[pingArray.length - 1] != -1 && !isPingComplete) {
                            isPingComplete = true;
                            if (speedTestSocket != null) {
                                speedTestSocket.forceStopTask();
                                speedTestSocket.clearListeners();
                                speedTestSocket.closeSocket();

                            }
                            
                            // Same five-second countdown as the other phases, honouring
                            // WFHMain.chkSkip3, leading to downloadSpeedTest.
                            new Thread(new Runnable() {
                                private long duration, period;
                                private Runnable init(long duration, long period) {
                                    this.duration = duration;
                                    this.period = period;
                                    return this;
                                }

                                @Override
                                public void run() {
                                    WFHMain.connectionResultNote.setText("Preparing for DOWNLOAD speed check.");
                                    long ms = 0;
                                    while (ms < duration) {
                                        try {
                                            System.out.println("[DELAYING] starting at " + (duration - ms)/1000);
                                                if (WFHMain.chkSkip3 != 1) {
                                                     Thread.sleep(period);
                                                 ms += 1000;
                                                }
                                                else {
                                                        return;
                                                     }
                                            
                                        } catch (InterruptedException e) {
                                            System.out.println(String.valueOf(e));

                                        }
                                    }

                                    downloadSpeedTest();

                                }
                            }.init(SPEED_TEST_DELAY, 1000)).start();
                            
                       
                        }
                        
                    }
                    
                    // Each retry moves one host down the sorted list and starts again with an
                    // empty probe list. With 8 retries from index 0, hostIndex ends at 8 at most,
                    // the last host. With no retries left, the error is stored and
                    // printSpeedTestResult takes its ping-error branch.
                    @Override public void onError(String errStr) {
                        System.out.println("[ONERROR] " + speedTestMode + " error : " + errStr);
                        
                        if (pingRetry > 0) {
                            pingRetry--;
                            hostIndex += 1;
                            pingList = new ArrayList<>();
                            
                            pinger.ping(SPEED_TEST_PING_SERVER_HOST[hostIndex], SPEED_TEST_PING_SERVER_PORT);
                            
                        } else {
                            speedTestResult.setPingErrStr(errStr);
                            printSpeedTestResult(speedTestResult);
                            
                        }
                    }

                    // Every result is appended; the helpers count negative values as lost probes.
                    @Override public void onProgress(PingerResult result) {        
                        System.out.println("[ONPROGRESS] " + SPEED_TEST_PING_SERVER_HOST[hostIndex] + " ping " + result.getMs() + "ms");
                        pingList.add(result.getMs());
                        
                    }
                    
                });
                
                // Set after the listener is registered and before the first ping, so the first
                // onProgress logs the right host.
                hostIndex = 0;
                pingList = new ArrayList<>();
                
                pinger.ping(SPEED_TEST_PING_SERVER_HOST[hostIndex], SPEED_TEST_PING_SERVER_PORT);
                
                
                
            
        
            
        }
    
            /**
             * Count of failed checks in the current run: ping, jitter, loss, download and upload
             * each add one on failure. speedTest resets it, and printSpeedTestResult copies it to
             * WFHMain.speedTestErr.
             */
            public static int networkError = 0;
            /**
             * Starts the whole check. It resets networkError and stops any pinger or socket left
             * running. It then pings every host in turn, storing each host's average ping in
             * msArray at that host's index; an error on a host is handled as a completion. After
             * the last host it sorts the hosts fastest first, stops the pinger and starts a
             * five-second countdown that leads to pingSpeedTest.
             */
            public static void speedTest() {
                WFHMain.connectionResultNote.setForeground(new Color(238,168,0));
                
                networkError = 0;
                if (pinger != null) {
                pinger.forceStopTask();
                pinger.clearListeners();

            }

            if (speedTestSocket != null) {
                speedTestSocket.forceStopTask();
                speedTestSocket.clearListeners();
                speedTestSocket.closeSocket();

            }
            
            pinger = new Pinger();
            // One slot per host, filled as each host completes. It is local, so each run starts
            // with its own array, which the listener captures.
            long[] msArray = new long[SPEED_TEST_PING_SERVER_HOST.length];
            pinger.addPingerListener(new IPingerListener() {
                    @Override public void onCompletion(PingerResult result) {
                        long[] pingArray = new long[pingList.size()];
                        int i = 0;
                        for (Long item : pingList) {
                            pingArray[i] = item;
                            i++;
                            
                        }
                        
                        long ping = speedTestCalculateAveragePing(pingArray);
                        long jitter = speedTestCalculateAverageJitter(pingArray);
                        System.out.println("[ONCOMPLETE] " + SPEED_TEST_PING_SERVER_HOST[hostIndex] + " ping : " + ping + "ms | jitter : " + jitter + "ms");
                        // A host that answered no probe (-1) is ranked last.
                        msArray[hostIndex] = ping < 0 ? Long.MAX_VALUE : ping;
                        // Hosts are visited strictly in sequence: the next ping starts only from
                        // this callback.
                        if (hostIndex < SPEED_TEST_PING_SERVER_HOST.length - 1) {
                            hostIndex += 1;
                            pingList = new ArrayList<>();
                            // A fresh list keeps one host's probes out of the next host's average.
                            pinger.ping(SPEED_TEST_PING_SERVER_HOST[hostIndex], SPEED_TEST_PING_SERVER_PORT);
                            
                        } else {
                            // Sort hosts by measured ping, fastest first
                            for (int j = 0; j < msArray.length; j++) {
                                // Exchange sort over all pairs: swapping whenever msArray[k] >
                                // msArray[j] leaves the array ascending. For [30, 10, 20], j=1
                                // swaps with k=0 to give [10, 30, 20], and j=2 swaps with k=1 to
                                // give [10, 20, 30].
                                for (int k = 0; k < msArray.length; k++) {
                                    if (msArray[k] > msArray[j]) {
                                        long msValue = msArray[j];
                                        msArray[j] = msArray[k];
                                        msArray[k] = msValue;
                                        
                                        // Host names are swapped with their times, so each name
                                        // keeps its figure. The static array is rewritten in place
                                        // for pingSpeedTest and the next run.
                                        String hostValue = SPEED_TEST_PING_SERVER_HOST[j];
                                        SPEED_TEST_PING_SERVER_HOST[j] = SPEED_TEST_PING_SERVER_HOST[k];
                                        SPEED_TEST_PING_SERVER_HOST[k] = hostValue;
                                        
                                    }
                                }
                                
                            }
                            
                            // Stops the scanning pinger before pingSpeedTest builds its own.
                            if (pinger != null) {
                                pinger.forceStopTask();
                                pinger.clearListeners();
                                
                            }
                            
                            // Countdown with the same five ticks and WFHMain.chkSkip3 check as the
                            // other phases, leading to pingSpeedTest.
                            new Thread(new Runnable() {
                                private long duration, period;
                                private Runnable init(long duration, long period) {
                                    this.duration = duration;
                                    this.period = period;
                                    return this;
                                }

                                @Override
                                public void run() {
                                    WFHMain.connectionResultNote.setText("Establishing network connection...");
                                    
                                    long ms = 0;
                                    while (ms < duration) {
                                        try {
                                            System.out.println("[DELAYING] starting at " + (duration - ms)/1000);
                                            if (WFHMain.chkSkip3 != 1) {
                                            Thread.sleep(period);
                                                ms += 1000;
                                        }
                                            else {
                                                return;
                                            }
                                            

                                        } catch (InterruptedException e) {
                                            System.out.println(String.valueOf(e));

                                        }
                                    }

                                    pingSpeedTest();

                                }


                            }.init(SPEED_TEST_DELAY, 1000)).start(); 
                            
                        }
                        
                    }
                    
                    @Override public void onError(String errStr) {
                        System.out.println("[ONERROR] error : " + errStr);
                        // Carries on as onCompletion does: the next host, or after the last host
                        // the sort and the next phase.
                        onCompletion(null);
                    }

                    // Unlike in pingSpeedTest, nothing is logged per probe during the scan.
                    @Override public void onProgress(PingerResult result) {
                        pingList.add(result.getMs());
                        
                    }
                    
                });
                
                hostIndex = 0;
                pingList = new ArrayList<>();
                pinger.ping(SPEED_TEST_PING_SERVER_HOST[hostIndex], SPEED_TEST_PING_SERVER_PORT);
        
            
        }
        
    /**
     * Shows the final verdict. Errors are checked in phase order: a ping error, then a download
     * error, then an upload error each end with a red message and WFHMain.networkFailed. With none
     * of them, it logs both rates and stops the pinger and socket. It then shows pass when
     * networkError is 0 and fail otherwise, marks check 3 done in WFHMain, records networkError
     * and enables the next step.
     */
    public static void printSpeedTestResult(SpeedTestResult speedTestResult) {
        if (speedTestResult.getPingErrStr() == null) {
            if (speedTestResult.getDownloadErrStr() == null) {
                if (speedTestResult.getDownloadBitRate() != null) {
                    String[] data = speedTestToDataTransferRate(speedTestResult.getDownloadBitRate());
                    System.out.println("DOWNLOAD : " + data[0] + data[1] + " " + speedTestResult.isDownloadBitRatePassed());
                    
                }
                
                // The upload figure is formatted without a null check, so this branch relies on
                // the caller having set it, as the upload completion does.
                if (speedTestResult.getUploadErrStr() == null) {
                    String[] data = speedTestToDataTransferRate(speedTestResult.getUploadBitRate());
                    System.out.println("UPLOAD : " + data[0] + data[1] + " " + speedTestResult.isUploadBitRatePassed());
                    
                    if (pinger != null) {
                        pinger.forceStopTask();
                        pinger.clearListeners();
                        
                    }
                    
                    if (speedTestSocket != null) {
                        speedTestSocket.forceStopTask();
                        speedTestSocket.clearListeners();
                        speedTestSocket.closeSocket();


                    }
                    
                    // Any single failed check from the ping, jitter, loss, download or upload
                    // steps turns the overall verdict to failed.
                    if(networkError == 0) {
                        WFHMain.connectionResultLabel.setText("You have successfully passed the Network Connection check.");
                        WFHMain.connectionResultLabel.setForeground(new Color(123,202,54));
                        WFHMain.connectionResultNote.setText("Click the \"Next\" button to continue.");
                        WFHMain.connectionResultNote.setForeground(new Color(0,0,0));
                        try {
                            Thread.sleep(50);
                            WFHMain.titleLabel3.setIcon(new ImageIcon("src\\image\\icons8_ok_10px.png"));
                            WFHMain.titleLabel3.paintImmediately(WFHMain.titleLabel3.getVisibleRect()); 
                        } 
                    
                        catch (InterruptedException ex) {
                            Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                        }
                }
                else {
                        WFHMain.connectionResultLabel.setText("You have failed the Network Connection check.");
                        WFHMain.connectionResultLabel.setForeground(new Color(202,54,54));
                        WFHMain.connectionResultNote.setText("Click the \"Next\" button to continue.");
                        WFHMain.connectionResultNote.setForeground(new Color(0,0,0));
                        try {
                            Thread.sleep(50);
                            WFHMain.titleLabel3.setIcon(new ImageIcon("src\\image\\icons8_error_10px.png"));
                            WFHMain.titleLabel3.paintImmediately(WFHMain.titleLabel3.getVisibleRect()); 
                        }

                    catch (InterruptedException ex) {
                            Logger.getLogger(SpeedTest.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }             
                    
                    WFHMain.checkPass.put("checkPass3", true);
                    // highiestCard only grows here: it is raised to 3 and never lowered.
                    if(WFHMain.highiestCard < 3) {
                        WFHMain.highiestCard = 3;
                    }
                    
                    WFHMain.speedTestErr = networkError;
                    WFHMain.nextPointer=4;
                    WFHMain.buttonIsEnabled(WFHMain.mainNext);
                    WFHMain.resetSpeedTest.setVisible(false);
                    WFHMain.specialResetCheckAction();
                    return;
                    
                } else {
                    System.out.println("UPLOAD ERROR : " + speedTestResult.getUploadErrStr());
                    WFHMain.connectionResultLabel.setText("Upload Speed check ERROR. Click \"Check\" again.");
                    WFHMain.connectionResultLabel.setForeground(new Color(202,54,54));                 
                    WFHMain.connectionResultNote.setText("Click the \"Next\" button to continue.");
                    WFHMain.connectionResultNote.setForeground(new Color(0,0,0));
                    WFHMain.networkFailed();
                    return;
                    
                }
                
            } else {
                System.out.println("DOWNLOAD ERROR : " + speedTestResult.getDownloadErrStr());
                System.out.println("UPLOAD ERROR : Cannot proceed");
                WFHMain.connectionResultLabel.setText("Upload Speed check ERROR. Click \"Check\" again.");
                WFHMain.connectionResultLabel.setForeground(new Color(202,54,54));   
                WFHMain.connectionResultNote.setText("Click the \"Next\" button to continue.");
                WFHMain.connectionResultNote.setForeground(new Color(0,0,0));
                WFHMain.networkFailed();
                return;
                
            }
            
        } else {
            System.out.println("PING ERROR : " + speedTestResult.getPingErrStr());
            System.out.println("DOWNLOAD ERROR : Cannot proceed");
            System.out.println("UPLOAD ERROR : Cannot proceed");
            WFHMain.connectionResultLabel.setText("Unable to get upload and download speed. Click \"Check\" again.");
            WFHMain.connectionResultLabel.setForeground(new Color(202,54,54));
            WFHMain.connectionResultNote.setText("Click the \"Next\" button to continue.");
            WFHMain.connectionResultNote.setForeground(new Color(0,0,0));
            WFHMain.networkFailed();
           
        }
        
       }
       
    /**
     * Starts the chain at its first phase, the host scan in speedTest.
     */
    public static void main(String[] args) {
        speedTest();     
    }
}
