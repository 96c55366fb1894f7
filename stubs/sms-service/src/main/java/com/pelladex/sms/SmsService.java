// Stand-in for the SMS service's HTTP API (see the README), answering on this machine.
// Its Basic Number Insight is real: libphonenumber gives the number's country. A message sent is
// delivered nowhere: it is printed and kept in sent.
package com.pelladex.sms;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsService {

    public final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();

    public final HttpServer server;

    public SmsService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ni/basic/json", exchange -> answer(exchange, insight(params(exchange).get("number"))));
        server.createContext("/sms/json", exchange -> {
            Map<String, String> message = params(exchange);
            sent.add(message);
            System.out.println("SMS sent, from=" + message.get("from") + ", to=" + message.get("to") + ", text=" + message.get("text"));
            // Each message gets status 0 whatever its key, secret or sender, and its message-id
            // counts the messages received; the real SMS API checks credentials and parameters and
            // reports failures in status, and adds fields such as price and network.
            answer(exchange, "{\"message-count\":\"1\",\"messages\":[{\"to\":\"" + message.get("to")
                    + "\",\"message-id\":\"" + sent.size() + "\",\"status\":\"0\"}]}");
        });
        server.start();
    }

    // The port: the first argument.
    public static void main(String[] args) throws IOException {
        new SmsService(Integer.parseInt(args[0]));
    }

    // The number: international digits, with or without a leading +.
    private static String insight(String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber parsed = util.parse("+" + number.replaceFirst("^\\+", ""), null);
            if (util.isValidNumber(parsed)) {
                String country = new Locale("", util.getRegionCodeForNumber(parsed)).getISO3Country();
                return "{\"status\":0,\"status_message\":\"Success\",\"country_code_iso3\":\"" + country + "\"}";
            }
        } catch (Exception e) {
        }
        return "{\"status\":3,\"status_message\":\"Invalid number\"}";
    }

    // The parameters of the query and of a form body.
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&"))
            if (pair.contains("="))
                params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        return params;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
