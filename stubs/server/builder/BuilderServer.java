package builder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app-builder service (api-host.example, www.builder.example, www.formsender.example):
 * serves app and button XML, comments and files from a data folder, and keeps in memory what the app posts
 * (clients, downloads, clicks, comments, form mails).
 */
public class BuilderServer {
	private final File dataDir;
	private final HttpServer server;
	private final Map<String, List<Map<String, String>>> records = new HashMap<String, List<Map<String, String>>>();
	private final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, List<String>> comments = new HashMap<String, List<String>>();

	private BuilderServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.builder.example"), 80), 0);
		server.createContext("/", this::handle);
	}

	public static BuilderServer start(File dataDir) throws IOException {
		BuilderServer builder = new BuilderServer(dataDir);
		builder.server.start();
		return builder;
	}

	public void stop() {
		server.stop(0);
	}

	/** Forgets everything posted so far. */
	public void reset() {
		synchronized (records) {
			for (List<Map<String, String>> list : records.values()) list.clear();
		}
		outbox.clear();
		synchronized (comments) {
			comments.clear();
		}
	}

	/** What was posted to /api/NAME.php, e.g. records("recordclick"). */
	public List<Map<String, String>> records(String endpointName) {
		synchronized (records) {
			return records.computeIfAbsent(endpointName, k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
		}
	}

	/** The form mails sent through sendform.php and sendform2.php. */
	public List<Map<String, String>> outbox() {
		return outbox;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> fields = fields(ex);
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
			if (path.equals("/api/appinfo.php")) {
				sendFile(ex, new File(dataDir, "app/" + fields.get("appid") + ".xml"));
			} else if (path.equals("/api/buttoninfo.php")) {
				sendFile(ex, new File(dataDir, "button/" + fields.get("buttonid") + ".xml"));
			} else if (path.equals("/api/comments.php")) {
				send(ex, 200, "text/xml; charset=utf-8", comments(fields.get("itemid")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/record")) {
				records(name).add(fields);
				if (name.equals("recordcomment")) {
					String comment = "<comment><commentor>" + escape(fields.get("commentor")) + "</commentor><text>" + escape(fields.get("comment"))
							+ "</text><service>app</service><identifier></identifier><date>"
							+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "</date></comment>";
					synchronized (comments) {
						comments.computeIfAbsent(fields.get("itemid"), k -> new ArrayList<String>()).add(comment);
					}
				}
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/phpFiles/sendform")) {
				String to = fields.get("to");
				if (to == null || to.equals("")) {
					send(ex, 500, "text/plain", "no recipient".getBytes(StandardCharsets.UTF_8));
				} else {
					outbox.add(fields);
					send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
				}
			} else {
				sendFile(ex, new File(dataDir, path));
			}
		} finally {
			ex.close();
		}
	}

	/** The query string and the urlencoded body together. */
	private static Map<String, String> fields(HttpExchange ex) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), fields);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
		return fields;
	}

	private static void parse(String text, Map<String, String> fields) {
		if (text == null || text.equals("")) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** comments/ID.xml's comments followed by the ones posted for the item. */
	private String comments(String itemid) throws IOException {
		StringBuilder xml = new StringBuilder("<comments>");
		File file = new File(dataDir, "comments/" + itemid + ".xml");
		if (file.isFile()) {
			String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			int start = stored.indexOf("<comments>");
			int end = stored.lastIndexOf("</comments>");
			if (start >= 0 && end > start) xml.append(stored, start + "<comments>".length(), end);
		}
		synchronized (comments) {
			List<String> posted = comments.get(itemid);
			if (posted != null) for (String comment : posted) xml.append(comment);
		}
		return xml.append("</comments>").toString();
	}

	private static String escape(String text) {
		if (text == null) return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getName();
		String type = "application/octet-stream";
		if (name.endsWith(".xml")) type = "text/xml; charset=utf-8";
		else if (name.endsWith(".png")) type = "image/png";
		else if (name.endsWith(".html")) type = "text/html";
		else if (name.endsWith(".mp3")) type = "audio/mpeg";
		else if (name.endsWith(".mp4")) type = "video/mp4";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]));
		System.out.println("builder server on " + InetAddress.getByName("www.builder.example").getHostAddress() + ":80 serving " + args[0]);
	}
}
