/*
 * Stand-in for the report mailer (smail.php), which this machine can't reach (see README): an HTTP
 * server on 127.0.0.1:8025 that takes SendEmail's form at POST /wfh/smail.php and, instead of
 * mailing it, writes the report as one mail message into an outbox folder: WFH_OUTBOX, by default
 * wfh-outbox under the system temp folder. It answers "Sent", or the mailer's error text.
 * Run with: java stubs/MailServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class MailServer {

    /** Each section of the report: its title, its verdict field, then label, field and check of each item. */
    private static final String[][] SECTIONS = {
        {"PC hardware and browser", "check1", "Operating system", "pc1", "pcChk1", "Memory", "pc2", "pcChk2",
            "Drive C", "pc3", "pcChk3", "Processor", "pc4", "pcChk4", "Cores", "pc5", "pcChk5",
            "Internet Explorer", "browser1", "brwChk1", "Version", "browser2", "brwChk2", "Other browsers", "browser3", null},
        {"Network connection", "check2", "Connection", "network1", "netChk1", "Ping", "network2", "netChk2",
            "Jitter", "network3", "netChk3", "Packet loss", "network4", "netChk4", "Download speed", "network6", "netChk6",
            "Upload speed", "network7", "netChk7"},
        {"Audio", "check3", "Microphone", "audio1", "auChk1", "Speaker", "audio2", "auChk2"},
        {"Video", "check4", "Camera", "video1", "vdChk1", "Screen resolution", "video2", "vdChk2"},
        {"Windows update, firewall and anti-virus", "check5", "Operating system", "windows1", "winChk1",
            "Version", "windows2", "winChk2", "Firewall", "fw1", "fwChk1", "Anti-virus", "fw2", "fwChk2"},
    };

    public static void main(String[] args) throws IOException {
        String folder = System.getenv("WFH_OUTBOX");
        Path outbox = Path.of(folder != null ? folder : System.getProperty("java.io.tmpdir") + "/wfh-outbox");
        Files.createDirectories(outbox);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8025), 0);
        server.createContext("/wfh/smail.php", exchange -> {
            try (exchange) {
                if (!exchange.getRequestMethod().equals("POST")) {
                    reply(exchange, 405, "Method Not Allowed");
                    return;
                }
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String email = form.getOrDefault("toEmail", "");
                if (!email.matches("[^@\\s<>]+@[^@\\s<>]+\\.[^@\\s<>]+")) {
                    reply(exchange, 200, "Please enter a valid email address.");
                    return;
                }
                Path message = outbox.resolve(System.currentTimeMillis() + ".eml");
                Files.writeString(message, message(form));
                System.out.println("mail stand-in: report for " + email + " written to " + message);
                reply(exchange, 200, "Sent");
            }
        });
        server.start();
        System.out.println("mail stand-in on 127.0.0.1:8025, outbox " + outbox);
    }

    private static String message(Map<String, String> form) {
        StringBuilder text = new StringBuilder()
                .append("To: ").append(form.get("toName")).append(" <").append(form.get("toEmail")).append(">\n")
                .append("Subject: WFH Readiness Check summary report\n")
                .append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now())).append("\n")
                .append("Content-Type: text/plain; charset=UTF-8\n\n")
                .append("Hello ").append(form.get("toName")).append(",\n\n")
                .append("The WFH Readiness Check shows that you").append(form.get("overalCondText"))
                .append(" meet the requirements for working from home (").append(form.get("overall"))
                .append(" failed).\n");
        for (String[] section : SECTIONS) {
            text.append("\n").append(section[0]).append(": ").append(form.get(section[1])).append("\n");
            for (int i = 2; i < section.length; i += 3) {
                text.append("  ").append(section[i]).append(": ").append(form.get(section[i + 1]).strip());
                if (section[i + 2] != null) {
                    text.append(" (").append("true".equals(form.get(section[i + 2])) ? "Passed" : "Failed").append(")");
                }
                text.append("\n");
            }
        }
        return text.toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
