/*
 * Stand-in for the YQL web API that the app asks for exchange rates (query.yahooapis.com, table
 * yahoo.finance.xchange), which cannot be reached from here. It answers GET /v1/public/yql?q=...
 * with one rate per pair named in q, computed from its own table of units per US dollar. The app
 * reaches it through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<its port>.
 * Alone: java stubs/server/yql/RatesServer.java <port>
 */
package yql;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RatesServer {
    /** Units of each currency for one US dollar. */
    static final Map<String, Double> PER_USD = new HashMap<>();

    static {
        String[] table = (
            "AED 3.6725 AFN 70.5 ALL 93.5 AMD 388 ANG 1.79 AOA 912 ARS 960 AUD 1.49 AWG 1.79 AZN 1.7 " +
            "BAM 1.76 BBD 2 BDT 119.5 BGN 1.76 BHD 0.376 BIF 2880 BMD 1 BND 1.3 BOB 6.91 BRL 5.45 " +
            "BSD 1 BTN 83.9 BWP 13.3 BYN 3.27 BZD 2 CAD 1.36 CDF 2850 CHF 0.85 CLF 0.0245 CLP 930 " +
            "CNY 7.1 COP 4150 CRC 518 CUC 1 CUP 24 CVE 99.3 CZK 22.6 DJF 177.7 DKK 6.71 DOP 60 " +
            "DZD 132.5 EGP 48.5 ERN 15 ETB 115 EUR 0.9 FJD 2.22 FKP 0.76 GBP 0.76 GEL 2.69 GHS 15.7 " +
            "GIP 0.76 GMD 69 GNF 8630 GTQ 7.73 GYD 209 HKD 7.79 HNL 24.8 HTG 131.8 HUF 355 IDR 15400 " +
            "ILS 3.75 INR 83.9 IQD 1310 IRR 42100 ISK 137 JMD 157 JOD 0.709 JPY 143 KES 129 KGS 84.5 " +
            "KHR 4070 KMF 443 KPW 900 KRW 1330 KWD 0.305 KYD 0.833 KZT 480 LAK 22100 LBP 89500 " +
            "LKR 300 LRD 195 LSL 17.8 LYD 4.77 MAD 9.7 MDL 17.4 MGA 4550 MKD 55.4 MMK 2100 MNT 3400 " +
            "MOP 8.03 MRU 39.7 MUR 46 MVR 15.4 MWK 1735 MXN 19.3 MYR 4.3 MZN 63.9 NAD 17.8 NGN 1600 " +
            "NIO 36.8 NOK 10.6 NPR 134 NZD 1.61 OMR 0.385 PAB 1 PEN 3.75 PGK 3.9 PHP 56 PKR 278 " +
            "PLN 3.86 PYG 7600 QAR 3.64 RON 4.48 RSD 105 RUB 90 RWF 1340 SAR 3.75 SBD 8.4 SCR 13.6 " +
            "SDG 601 SEK 10.2 SGD 1.3 SHP 0.76 SLE 22.5 SOS 571 SRD 29 SSP 1300 STN 22 SVC 8.75 " +
            "SYP 13000 SZL 17.8 THB 33.9 TJS 10.6 TMT 3.5 TND 3.04 TOP 2.32 TRY 34 TTD 6.78 TWD 32 " +
            "TZS 2700 UAH 41.2 UGX 3700 USD 1 UYU 40.3 UZS 12700 VES 36.6 VND 24800 VUV 118 WST 2.7 " +
            "XAF 590 XAG 0.034 XAU 0.00038 XCD 2.7 XDR 0.75 XOF 590 XPF 107 YER 250 ZAR 17.8 " +
            "ZMW 26.3 ZWL 322").split(" ");
        for (int i = 0; i < table.length; i += 2)
            PER_USD.put(table[i], Double.valueOf(table[i + 1]));
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        Thread.currentThread().join();
    }

    /** Listens on the loopback address at port (0: a free one) and returns the port. */
    public static int start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /** The rate of the pair as the answer gives it: units of to for one from, or N/A. */
    public static String rate(String from, String to) {
        Double units = PER_USD.get(from), perUnits = PER_USD.get(to);
        if (units == null || perUnits == null)
            return "N/A";
        return new BigDecimal(perUnits / units).round(new MathContext(6)).stripTrailingZeros().toPlainString();
    }

    /**
     * Read from the socket itself: the app sends the quotes and commas of q raw, which an HTTP
     * library would refuse. Through a proxy setting the request line holds the absolute URL.
     */
    static void answer(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            String target = in.readLine().split(" ")[1].replaceFirst("^http://[^/]*", "");
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            }
            String path = target.split("\\?")[0], q = "";
            for (String param : target.substring(path.length()).replaceFirst("^\\?", "").split("&"))
                if (param.startsWith("q="))
                    q = URLDecoder.decode(param.substring(2), UTF_8);
            StringBuilder rates = new StringBuilder();
            Matcher pair = Pattern.compile("\"([A-Z]{3})([A-Z]{3})\"").matcher(q);
            Date now = new Date();
            String date = new SimpleDateFormat("M/d/yyyy", Locale.US).format(now);
            String time = new SimpleDateFormat("h:mma", Locale.US).format(now).toLowerCase(Locale.US);
            int count = 0;
            for (; pair.find(); count++) {
                String rate = rate(pair.group(1), pair.group(2));
                rates.append(count == 0 ? "" : ",").append(String.format("{\"id\":\"%s%s\",\"Name\":\"%s\",\"Rate\":\"%s\","
                        + "\"Date\":\"%s\",\"Time\":\"%s\",\"Ask\":\"%s\",\"Bid\":\"%s\"}", pair.group(1), pair.group(2),
                        rate.equals("N/A") ? rate : pair.group(1) + "/" + pair.group(2), rate, date, time, rate, rate));
            }
            String status = !path.equals("/v1/public/yql") ? "404 Not Found" : count == 0 ? "400 Bad Request" : "200 OK";
            String body = status.startsWith("200") ? "{\"query\":{\"count\":" + count + ",\"created\":\""
                    + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "\",\"lang\":\"en-US\",\"results\":{\"rate\":[" + rates + "]}}}"
                    : "{\"error\":{\"lang\":\"en-US\",\"description\":\"" + status + "\"}}";
            byte[] bytes = body.getBytes(UTF_8);
            socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
            socket.getOutputStream().write(bytes);
        } catch (IOException | RuntimeException e) {
            // The client went away or sent no request line: nothing to answer.
        }
    }
}
