/*
 * Stand-in for the meter portal's mobile connector, which can't be had here: a small JDK-only HTTPS
 * server on 127.0.0.1:443 that answers for both meter-portal.example and meterservice.example (the
 * hosts file and the trust store beside it, given to the JVM, point both names at it). Every answer
 * is computed from the accounts in accounts.txt, in the formats that the app parses. It is compiled
 * with the test sources; the tests and the launcher start it, and it starts alone from the project
 * folder with:  mvn -B test-compile && java -cp target/test-classes meterportal.MeterPortal
 */
package meterportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MeterPortal {

    public static final String DIR = "stubs/meterportal";
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static final class Account {
        String passwordHash;
        String billingNumber;
        String members;
        double yearStartReading;
        // leak records as {date, noted}, newest first
        List<String[]> leaks = new ArrayList<>();
        double[] hourly = new double[24];

        double dayTotal() {
            double total = 0;
            for (double value : hourly) {
                total += value;
            }
            return total;
        }
    }

    private static HttpsServer server;
    private static Map<String, Account> accounts;

    public static synchronized void start() throws Exception {
        accounts = load();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(DIR, "meter-portal.p12"))) {
            keyStore.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/mobileconnector/", MeterPortal::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Meter portal stand-in listening on https://127.0.0.1:443/mobileconnector/");
    }

    private static Map<String, Account> load() throws Exception {
        Map<String, Account> loaded = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(DIR, "accounts.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] fields = line.split(";", -1);
            Account account = new Account();
            account.passwordHash = sha256(fields[1]);
            account.billingNumber = fields[2];
            account.members = fields[3];
            account.yearStartReading = Double.parseDouble(fields[4]);
            for (String record : fields[5].isEmpty() ? new String[0] : fields[5].split(",")) {
                account.leaks.add(0, record.split("@"));
            }
            String[] hourly = fields[6].split(",");
            for (int hour = 0; hour < 24; hour++) {
                account.hourly[hour] = Double.parseDouble(hourly[hour]);
            }
            loaded.put(fields[0], account);
        }
        return loaded;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String body = answer(path.substring(path.lastIndexOf('/') + 1), query);
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static synchronized String answer(String handler, Map<String, String> query) {
        Account account = accounts.get(query.get("username"));
        if (handler.equals("handler6.ashx")) {
            if (account == null || !account.passwordHash.equals(query.get("old")) || query.get("new") == null) {
                return "0";
            }
            account.passwordHash = query.get("new");
            return "1";
        }
        boolean known = account != null && account.passwordHash.equals(query.get("password"));
        switch (handler) {
            case "handler4.ashx":
                return known ? login(account) : "0";
            case "handlerIOS5.ashx":
                return known ? leaks(account) : "0";
            case "handlerIOSChart1.ashx":
                return known ? "{\"M12\":" + months(account, 12) + ",\"M6\":" + months(account, 6)
                        + ",\"Lmonthly\":" + days(account, 30) + ",\"D7\":" + days(account, 7)
                        + ",\"H24\":" + hours(account) + "}" : "0";
            case "handlerIOS6.ashx":
                return known ? "{\"data\":" + months(account, 6) + "}" : "0";
            default:
                return null;
        }
    }

    /** 1;;billing number;meter reading;;members;reading date;;un-noted leak records */
    private static String login(Account account) {
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        LocalDate today = now.toLocalDate();
        double reading = account.yearStartReading + account.dayTotal() * (today.getDayOfYear() - 1);
        for (int hour = 0; hour < now.getHour(); hour++) {
            reading += account.hourly[hour];
        }
        return "1;;" + account.billingNumber + ";" + number(reading) + ";;" + account.members + ";"
                + now.format(DATE_TIME) + ";;" + unnoted(account);
    }

    private static int unnoted(Account account) {
        int count = 0;
        for (String[] leak : account.leaks) {
            if (leak[1].equals("0")) {
                count++;
            }
        }
        return count;
    }

    private static String leaks(Account account) {
        StringJoiner records = new StringJoiner(",", "[", "]");
        for (String[] leak : account.leaks) {
            records.add("{\"date\":\"" + leak[0] + "\",\"noted\":\"" + leak[1] + "\"}");
        }
        return "{\"counter\":\"" + unnoted(account) + "\",\"leakage\":" + records + "}";
    }

    /** The sums of the last complete months, oldest first. */
    private static String months(Account account, int count) {
        StringJoiner entries = new StringJoiner(",", "[", "]");
        for (int i = count; i >= 1; i--) {
            YearMonth month = YearMonth.now().minusMonths(i);
            entries.add(entry("date", month.format(DateTimeFormatter.ofPattern("MM/yy")), account.dayTotal() * month.lengthOfMonth()));
        }
        return entries.toString();
    }

    /** The sums of the last complete days, oldest first. */
    private static String days(Account account, int count) {
        StringJoiner entries = new StringJoiner(",", "[", "]");
        for (int i = count; i >= 1; i--) {
            entries.add(entry("date", LocalDate.now().minusDays(i).format(DateTimeFormatter.ofPattern("dd/MM")), account.dayTotal()));
        }
        return entries.toString();
    }

    /** The usage of the last 24 complete hours, oldest first. */
    private static String hours(Account account) {
        StringJoiner entries = new StringJoiner(",", "[", "]");
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        for (int i = 24; i >= 1; i--) {
            LocalDateTime hour = now.minusHours(i);
            entries.add(entry("Time", hour.format(DateTimeFormatter.ofPattern("HH:00")), account.hourly[hour.getHour()]));
        }
        return entries.toString();
    }

    private static String entry(String labelKey, String label, double value) {
        return "{\"" + labelKey + "\":\"" + label + "\",\"value\":" + number(value) + "}";
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
