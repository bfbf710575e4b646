/*
 * Gathers the readiness check results and the device details shown in the UI from WFHMain's shared
 * static fields, posts them as a URL-encoded form to a mailer endpoint, and updates the summary
 * labels and buttons from the reply. SendMailPost builds the form map, buildFormDataFromMap turns
 * it into the request body, and the HTTP reply or an IOException decides whether failCallBack
 * re-enables the Submit button or successCallBack locks the inputs and every check button. Every
 * value is read at send time, so the checks must have filled in the WFHMain fields and labels
 * before SendMailPost is called.
 */
package wfh.readiness.tool;

import java.awt.Color;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Send a POST request
 *
 */
public class SendEmail {

    public static void main(Map<String, String> data) {
    }
    
    /**
     * One client is shared by every send; it asks for HTTP/2, and java.net.http falls back to
     * HTTP/1.1 when the server does not offer HTTP/2.
     */
    private static HttpClient httpClient = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_2)
            .build();

    /**
     * Only the "email" entry of data is read; the recipient name comes from the name field. The
     * send is synchronous, so this blocks the caller until a reply or an error arrives. Only
     * IOException is handled here; others, such as InterruptedException from send or a bad URI
     * from the system property, propagate to the caller.
     */
    public static void SendMailPost(Map<String, String> data) throws Exception {
        
        String toEmail = data.get("email");
        String toName = WFHMain.yourName.getText();
        // A summary check reads "Passed" only when its error counters sum to zero; for example,
        // hardwareError 0 and browserError 1 sum to 1, so check1 becomes "Failed".
        String check1 = (WFHMain.hardwareError + WFHMain.browserError) == 0 ? "Passed" : "Failed";
        String check2 = WFHMain.speedTestErr == 0 ? "Passed" : "Failed";
        String check3 = (WFHMain.audioInputError + WFHMain.audioOutputError) == 0? "Passed" : "Failed";
        String check4 = WFHMain.videoError == 0? "Passed" : "Failed";
        String check5 = (WFHMain.winError + WFHMain.firewallError) == 0? "Passed" : "Failed";
        int overall = WFHMain.overall;
        // When overall is above zero, " did not" is sent for insertion into the mail text; zero or
        // below sends an empty string.
        String overalCondText = overall > 0 ? " did not" : "";
        
        String pc1 = WFHMain.myOS.getText();
        String pc2 = WFHMain.myRAM.getText();
        String pc3 = WFHMain.myDrive.getText();
        String pc4 = WFHMain.myProcessor.getText();
        String pc5 = WFHMain.myCore.getText();
        
        String browser1 = WFHMain.detectIE.getText();
        String browser2 = WFHMain.ieVersion.getText();
        String browser3 = WFHMain.unsupportedBrowsers.getText();
        
        String network1 = WFHMain.myConnection.getText();
        String network2 = WFHMain.ping.getText();
        String network3 = WFHMain.jitter.getText();
        String network4 = WFHMain.packetLoss.getText();
        // network5 is always sent as an empty value.
        String network5 = "";
        String network6 = WFHMain.downloadSpeed.getText();
        String network7 = WFHMain.uploadSpeed.getText();
        
        // List sizes are checked before reading the combo selection, so an empty device list sends
        // "N/A" instead of reading a selection from an empty list.
        String audio1 = WFHMain.inputAudioList.size() == 0 ? "N/A" : WFHMain.audioInput.getSelectedItem().toString();
        String audio2 = WFHMain.outputAudioList.size() == 0 ? "N/A" : WFHMain.audioOutput.getSelectedItem().toString();
        
        // Video uses the combo's own item count rather than a separate list.
        String video1 = WFHMain.videoList.getItemCount() > 0 ? WFHMain.videoList.getSelectedItem().toString() : "N/A";
        String video2 = WFHMain.myResolution.getText();
        
        // windows1 reads the same OS label already sent as pc1.
        String windows1 = WFHMain.myOS.getText();
        String windows2 = WFHMain.securityOSVersion.getText();
        
        String fw1 = WFHMain.firewallStatusLabel.getText();
        String fw2 = WFHMain.jTextPane1.getText();  
        
        // The flags are copied at this moment and sent as the strings "true" or "false".
        boolean pcChk1 = WFHMain.pcChk1;
        boolean pcChk2 = WFHMain.pcChk2;
        boolean pcChk3 = WFHMain.pcChk3;
        boolean pcChk4 = WFHMain.pcChk4;
        boolean pcChk5 = WFHMain.pcChk5;
        
        boolean brwChk1 = WFHMain.brwChk1;
        boolean brwChk2 = WFHMain.brwChk2;
        boolean netChk1 = WFHMain.netChk1;
        boolean netChk2 = WFHMain.netChk2;
        boolean netChk3 = WFHMain.netChk3;
        boolean netChk4 = WFHMain.netChk4;
        boolean netChk5 = WFHMain.netChk5;
        boolean netChk6 = WFHMain.netChk6;
        boolean netChk7 = WFHMain.netChk7;
        boolean auChk1 = WFHMain.auChk1;
        boolean auChk2 = WFHMain.auChk2;
        boolean vdChk1 = WFHMain.vdChk1;
        boolean vdChk2 = WFHMain.vdChk2;
        boolean winChk1 = WFHMain.winChk1;
        boolean winChk2 = WFHMain.winChk2;
        boolean fwChk1 = WFHMain.fwChk1;
        boolean fwChk2 = WFHMain.fwChk2;
        int chkSkip3 = WFHMain.chkSkip3;
        
        

    // The double-brace initializer creates an anonymous HashMap subclass, so the body's field
    // order follows hashing, not the put order. Nulls are replaced with "" because
    // buildFormDataFromMap calls toString on every value, and a null value would throw
    // NullPointerException.
    Map<Object, Object> formData = new HashMap<>() {
        {
            put("toName", toName == null ? "" : toName);
            put("toEmail", toEmail == null ? "" : toEmail);
            // chkSkip3 and overall go in as Integers and are encoded through toString; for
            // example, 2 is sent as "2".
            put("chkSkip3", chkSkip3);
            put("check1", check1 == null ? "" : check1);
            put("check2", check2 == null ? "" : check2);
            put("check3", check3 == null ? "" : check3);
            put("check4", check4 == null ? "" : check4);
            put("check5", check5 == null ? "" : check5);
            put("pc1", pc1 == null ? "" : pc1);
            put("pc2", pc2 == null ? "" : pc2);
            put("pc3", pc3 == null ? "" : pc3);
            put("pc4", pc4 == null ? "" : pc4);
            put("pc5", pc5 == null ? "" : pc5);
            put("browser1", browser1 == null ? "" : browser1);
            put("browser2", browser2 == null ? "" : browser2);
            put("browser3", browser3 == null ? "" : browser3);
            put("network1", network1 == null ? "" : network1);
            put("network2", network2 == null ? "" : network2);
            put("network3", network3 == null ? "" : network3);
            put("network4", network4 == null ? "" : network4);
            put("network5", network5 == null ? "" : network5);
            put("network6", network6 == null ? "" : network6);
            put("network7", network7 == null ? "" : network7);
            put("audio1", audio1 == null ? "" : audio1);
            put("audio2", audio2 == null ? "" : audio2);
            put("video1", video1 == null ? "" : video1);
            put("video2", video2 == null ? "" : video2);
            put("windows1", windows1 == null ? "" : windows1);
            put("windows2", windows2 == null ? "" : windows2);
            put("fw1", fw1 == null ? "" : fw1);
            put("fw2", fw2 == null ? "" : fw2);
            put("overall", overall);
            put("overalCondText", overalCondText == null ? "" : overalCondText);
            put("pcChk1", pcChk1 ? "true" : "false");
            put("pcChk2", pcChk2 ? "true" : "false");
            put("pcChk3", pcChk3 ? "true" : "false");
            put("pcChk4", pcChk4 ? "true" : "false");
            put("pcChk5", pcChk5 ? "true" : "false");
            put("brwChk1", brwChk1 ? "true" : "false");
            put("brwChk2", brwChk2 ? "true" : "false");
            put("netChk1", netChk1 ? "true" : "false");
            put("netChk2", netChk2 ? "true" : "false");
            put("netChk3", netChk3 ? "true" : "false");
            put("netChk4", netChk4 ? "true" : "false");
            put("netChk5", netChk5 ? "true" : "false");
            put("netChk6", netChk6 ? "true" : "false");
            put("netChk7", netChk7 ? "true" : "false");
            put("auChk1", auChk1 ? "true" : "false");
            put("auChk2", auChk2 ? "true" : "false");
            put("vdChk1", vdChk1 ? "true" : "false");
            put("vdChk2", vdChk2 ? "true" : "false");
            put("winChk1", winChk1 ? "true" : "false");
            put("winChk2", winChk2 ? "true" : "false");
            put("fwChk1", fwChk1 ? "true" : "false");
            put("fwChk2", fwChk2 ? "true" : "false");
        }
    };

    // The endpoint can be overridden with the wfh.mailer system property. The Content-Type header
    // matches the urlencoded body built by buildFormDataFromMap.
    HttpRequest request = HttpRequest.newBuilder()
            .POST(buildFormDataFromMap(formData))
            .uri(URI.create(System.getProperty("wfh.mailer", "https://mailer.example/wfh/smail.php")))
            .setHeader("User-Agent", "WFH Readiness Check")
            .header("Content-Type", "application/x-www-form-urlencoded")
            .build();
    
        try {

            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

            System.out.println(response.statusCode());

            // Any status other than 200, including other 2xx codes, counts as a failure. Only the
            // note label changes, so summaryResultLabel keeps whatever text it showed before.
            if (response.statusCode() != 200) {
                failCallBack();
                WFHMain.summaryResultNote.setText("Something went wrong. Please try again.");
                WFHMain.summaryResultNote.setForeground(new Color(202, 54, 54));
            } else {
                System.out.println(response.body());

                // A 200 reply counts as success only when its body is exactly "Sent"; any other
                // body is shown to the user as the label text.
                if ("Sent".equals(response.body())) {
                    // Set success labels
                    WFHMain.summaryResultLabel.setText("Your summary report has been successfully sent!");
                    WFHMain.summaryResultLabel.setForeground(new Color(123, 202, 54));
                    WFHMain.summaryResultNote.setText("Click \"Finish\" to close this software.");
                    WFHMain.summaryResultNote.setForeground(new java.awt.Color(0, 0, 0));
                    successCallBack();
                } else {
                    // Show the server's reply as the error
                    WFHMain.summaryResultLabel.setText(response.body());
                    WFHMain.summaryResultLabel.setForeground(new Color(202, 54, 54));
                    WFHMain.summaryResultNote.setText("Please click \"Submit\" and try again.");
                    WFHMain.summaryResultNote.setForeground(new java.awt.Color(0, 0, 0));
                    failCallBack();
                }

            }

        } catch (IOException e) {
            System.out.println("Something went wrong! " + e.toString().replace("java.net.", ""));
            // Package prefixes are stripped so the label shows, for example, "ConnectException:
            // ..." rather than the fully qualified class name. A ConnectException gets the
            // dedicated no-internet message instead.
            String resp = e.toString();
            resp = resp.replace("java.net.", "");
            resp = resp.replace("javax.net.ssl.", "");
            if (resp.contains("ConnectException")) {
                WFHMain.summaryResultLabel.setText("Failed to send email. Please connect to the internet.");
                WFHMain.summaryResultLabel.setForeground(new Color(202, 54, 54));
            } else {
                WFHMain.summaryResultLabel.setText("Something went wrong [" + resp + "].");
                WFHMain.summaryResultLabel.setForeground(new Color(202, 54, 54));
            }
            
            // Every IOException path ends with the same note and re-enables Submit through
            // failCallBack.
            WFHMain.summaryResultNote.setText("Please click \"Submit\" and try again.");
            WFHMain.summaryResultNote.setForeground(new java.awt.Color(0, 0, 0));
            failCallBack();
        }
    }
    
    /**
     * Re-enables the Submit button through the WFHMain helper and restores its text so the user
     * can send again. The name and email fields stay editable.
     */
    public static void failCallBack() {
        WFHMain.buttonCheckIsEnabled(WFHMain.sendReport);
        WFHMain.sendReport.setText("Submit");
    }
    
    /**
     * After a successful send, this locks the name and email fields, disables Submit and each
     * check button, and hides both refresh controls, so the reported results can no longer be
     * rerun or changed.
     */
    public static void successCallBack() {
        WFHMain.yourName.setEnabled(false);
        WFHMain.recipientEmail.setEnabled(false);
        WFHMain.buttonCheckIsDisabled(WFHMain.sendReport);
        WFHMain.sendReport.setText("Submit");
        
        WFHMain.buttonCheckIsDisabled(WFHMain.hardwareCheck);
        WFHMain.buttonCheckIsDisabled(WFHMain.browserCheck);
        WFHMain.buttonCheckIsDisabled(WFHMain.speedTestBtn);
        WFHMain.buttonCheckIsDisabled(WFHMain.recordAudio);
        WFHMain.buttonCheckIsDisabled(WFHMain.audioCheck);
        WFHMain.buttonCheckIsDisabled(WFHMain.videoCheck);
        WFHMain.buttonCheckIsDisabled(WFHMain.winUpdateCheck);
        WFHMain.buttonCheckIsDisabled(WFHMain.firewallCheck);
        
        WFHMain.refreshAudioList.setVisible(false);
        WFHMain.refreshVideoList.setVisible(false);
    }

    /**
     * Joins the entries as key=value pairs with "&" between them, URL-encoding keys and values in
     * UTF-8. For example, {toName="Ann B", overall=0} becomes "toName=Ann+B&overall=0", in map
     * iteration order. The whole body, including the name and email, is printed to standard
     * output.
     */
    private static HttpRequest.BodyPublisher buildFormDataFromMap(Map<Object, Object> data) {
        var builder = new StringBuilder();
        for (Map.Entry<Object, Object> entry : data.entrySet()) {
            // The separator goes before every pair except the first, so the body has no leading or
            // trailing "&".
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(URLEncoder.encode(entry.getKey().toString(), StandardCharsets.UTF_8));
            builder.append("=");
            builder.append(URLEncoder.encode(entry.getValue().toString(), StandardCharsets.UTF_8));
        }
        System.out.println(builder.toString());
        return HttpRequest.BodyPublishers.ofString(builder.toString());
    }
}
