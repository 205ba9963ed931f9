/*
 * Stand-in for the real-name certification server that com.obtalor.certification asks (registration
 * of a name and ID card number, certification status of an account): a small HTTP server on
 * 127.0.0.1. The library reaches it at the address the game sets in CertifiactionConfig.SERVER_URL.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CertificationServer {

    private final Map<String, LocalDate> births = new ConcurrentHashMap<>(); // account -> birth date
    public final HttpServer server;

    public CertificationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/certification/register", UnionServer.handler(this::register));
        server.createContext("/certification/status", UnionServer.handler(this::status));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** account, name, idcard: keeps the birth date of a well-formed 18-character ID card number. */
    private String register(Map<String, String> params) throws Exception {
        String account = params.getOrDefault("account", "");
        String idcard = params.getOrDefault("idcard", "");
        LocalDate birth = null;
        if (!account.isEmpty() && !params.getOrDefault("name", "").trim().isEmpty() && idcard.matches("[0-9]{17}[0-9Xx]")) {
            try {
                birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                birth = null;
            }
        }
        if (birth == null || birth.isAfter(LocalDate.now())) {
            return new JSONObject().put("status", 0).put("msg", "姓名或身份证号码不正确").toString();
        }
        births.put(account, birth);
        return new JSONObject().put("status", 1).put("age", Period.between(birth, LocalDate.now()).getYears()).toString();
    }

    private String status(Map<String, String> params) throws Exception {
        LocalDate birth = births.get(params.getOrDefault("account", ""));
        if (birth == null) {
            return new JSONObject().put("status", 1).put("certified", false).toString();
        }
        return new JSONObject().put("status", 1).put("certified", true)
                .put("birthday", birth.format(DateTimeFormatter.BASIC_ISO_DATE))
                .put("age", Period.between(birth, LocalDate.now()).getYears()).toString();
    }
}
