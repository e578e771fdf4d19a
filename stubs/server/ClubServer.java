// Stand-in for the club's web server, run with `java stubs/server/ClubServer.java stubs/server/members.txt`
// (not compiled into the app). It answers the app's three calls from the member file: the login, the
// member's categories and the push token POST, which it keeps and prints.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubServer {
  private static final Map<String, String[]> members = new HashMap<>();
  private static final List<Map<String, String>> tokens = new ArrayList<>();

  public static void main(String[] args) throws IOException {
    // each line: card number;security code;status;comma-separated categories
    for (String line : Files.readAllLines(Paths.get(args[0]))) {
      if (!line.isBlank() && !line.startsWith("#")) {
        members.put(line.split(";")[0], line.split(";", -1));
      }
    }
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
    server.createContext("/", ClubServer::handle);
    server.start();
    System.out.println("Club server stand-in on http://localhost:8089 with " + members.size() + " members");
  }

  private static void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
    String path = exchange.getRequestURI().getPath();
    String[] member = members.get(query.get("member_id"));
    String body;
    if (path.equals("/_source/firebase/controller.php")) {
      Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      tokens.add(form);
      System.out.println("Token POST " + tokens.size() + ": " + form);
      body = "OK";
    } else if (path.equals("/_source/_bin/json_usegments.php")) {
      body = "[{\"categories\":\"" + (member == null ? "" : member[3]) + "\"}]";
    } else if ("app_club".equals(query.get("app"))) {
      boolean known = member != null && member[1].equals(query.get("member_sn"));
      body = "{\"status\":\"" + (known ? member[2] : "NOT_FOUND") + "\"}";
    } else {
      body = "<html><body>" + path + "</body></html>";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Map<String, String> params(String encoded) {
    Map<String, String> params = new HashMap<>();
    if (encoded != null && !encoded.isEmpty()) {
      for (String pair : encoded.split("&")) {
        String[] keyValue = pair.split("=", 2);
        params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
      }
    }
    return params;
  }
}
