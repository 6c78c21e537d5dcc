/*
 * Stand-in for the vendor's registration server, which is a licence server and can't be had here.
 * It takes the registration form that HttpRegistrar posts and always refuses it, answering in the
 * properties format HttpRegistrar reads: registration.success=false with registration.error.
 *
 * Start it with: java stubs/registration/RegistrationServer.java [port]
 * and point the program at it with -Dcom.evtenia.registrationURL=http://localhost:<port>/register
 */
package registration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

public class RegistrationServer implements HttpHandler {

  /** Starts the server on the port, 0 for any free one, and returns the port it listens on. */
  public static int start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", new RegistrationServer());
    server.start();
    return server.getAddress().getPort();
  }

  public static void main(String[] args) throws IOException {
    int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Registration stand-in listening on http://localhost:" + port + "/register");
  }

  public void handle(HttpExchange exchange) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    InputStream in = exchange.getRequestBody();
    byte[] buf = new byte[1024];
    for (int n; (n = in.read(buf)) != -1;)
      body.write(buf, 0, n);
    Properties form = new Properties();
    for (String pair : body.toString("ISO-8859-1").split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        form.setProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    System.out.println("Registration received: " + form);

    Properties answer = new Properties();
    answer.setProperty("registration.success", "false");
    answer.setProperty("registration.error", "This registration server accepts no registrations"
        + (form.getProperty("email") == null ? "." : "; nothing was registered for " + form.getProperty("email") + "."));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    answer.store(out, null);
    exchange.sendResponseHeaders(200, out.size());
    OutputStream response = exchange.getResponseBody();
    response.write(out.toByteArray());
    response.close();
  }
}
