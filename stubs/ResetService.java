package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the password-reset service that the login screen's "Send My Password" calls, which
 * can't be had here. It answers GET /cgi-bin/ghost_sms.pl?email=...&uname=...&password=... by mailing
 * the user their login: the mail is written as one file into the outbox folder, and it answers 200.
 * Run it with: java stubs/ResetService.java PORT OUTBOX
 */
public class ResetService {

	private final HttpServer server;
	private final File outbox;

	public ResetService(int port, File outbox) throws IOException {
		this.outbox = outbox;
		outbox.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cgi-bin/ghost_sms.pl", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String email = query.get("email");
		int status = 400;
		if (exchange.getRequestMethod().equals("GET") && email != null && !email.isEmpty()) {
			String mail = "To: " + email + "\nSubject: Your Vault login\n\n"
					+ "Username: " + query.get("uname") + "\nPassword: " + query.get("password") + "\n";
			Files.writeString(Files.createTempFile(outbox.toPath(), "mail-", ".txt"), mail);
			status = 200;
		}
		byte[] body = (status == 200 ? "Sent\n" : "Bad request\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		ResetService service = new ResetService(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Reset service on http://127.0.0.1:" + service.getPort() + "/cgi-bin/ghost_sms.pl, mail to " + args[1]);
	}
}
