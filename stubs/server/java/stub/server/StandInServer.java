/*
 * Stand-in for the dealers' web service and for the reverse geocoder, which can't be had.
 * One JDK HTTP server (com.sun.net.httpserver, org.json from android-all) with its own seed data in
 * stubs/server/data (override with -Dstub.server.data=DIR):
 *   POST /service                      the JSON body's "webservice" names the service (see Services);
 *   GET  /geocode?latlng=LAT,LNG&...   the geocoder's JSON shape with the nearest place of its data;
 *   GET  /images/NAME                  a picture file from data/images;
 *   GET  /received                     the bodies posted to /service so far, oldest first (what the app sent).
 * Start by hand: java -cp ANDROID_ALL_JAR:target/test-classes stub.server.StandInServer [port]
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Keeps one server per port for the JVM in RUNNING, so repeated start calls share it; when the
 * port is already bound, the object still registers but serves nothing itself. Every request goes
 * through handle, which picks the reply by path, locks on services so each service call and its
 * logged body stay together, and turns a JSONException into a 500 text reply.
 */
public class StandInServer {
	private static final Map<Integer, StandInServer> RUNNING = new HashMap<Integer, StandInServer>();
	static boolean log;

	private final int port;
	private HttpServer http;
	private File dir;
	private Services services;
	private final JSONArray places = new JSONArray();
	private final JSONArray received = new JSONArray();

	private StandInServer(int port) {
		this.port = port;
	}

	/** Starts the server on the port, or returns the one this JVM already runs there. */
	public static synchronized StandInServer start(int port) {
		StandInServer s = RUNNING.get(port);
		if (s != null)
			return s;
		s = new StandInServer(port);
		try {
			s.dir = new File(System.getProperty("stub.server.data", "stubs/server/data"));
			s.services = new Services(s.dir);
			JSONArray dealers = Services.load(new File(s.dir, "dealers.json"), "dealers");
			JSONArray others = Services.load(new File(s.dir, "places.json"), "places");
			for (int i = 0; i < dealers.length(); i++)
				s.places.put(dealers.getJSONObject(i));
			for (int i = 0; i < others.length(); i++)
				s.places.put(others.getJSONObject(i));
			s.http = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (BindException e) {
			// Another class loader of this JVM (a second Robolectric sandbox) already serves the
			// port with this stand-in: the handle shares that server through HTTP.
			s.http = null;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stand-in server: " + e, e);
		}
		if (s.http != null) {
			s.http.createContext("/", s::handle);
			s.http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}));
			s.http.start();
		}
		RUNNING.put(port, s);
		return s;
	}

	public synchronized void stop() {
		synchronized (StandInServer.class) {
			RUNNING.remove(port);
		}
		if (http != null)
			http.stop(0);
		http = null;
	}

	public static void main(String[] args) {
		log = true;
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("Stand-in server on http://localhost:" + port + "/ (service, geocode, images)");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.equals("/service")) {
				String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String host = ex.getRequestHeaders().getFirst("Host");
				JSONObject reply;
				synchronized (services) {
					reply = services.call(text, host != null ? host : "localhost:" + port);
					received.put(text);
				}
				if (log)
					System.out.println("service " + text + "\n  -> " + reply);
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/received")) {
				synchronized (services) {
					body = received.toString().getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.equals("/geocode")) {
				body = geocode(ex.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/images/") && new File(dir, "images/" + new File(path).getName()).isFile()) {
				File f = new File(dir, "images/" + new File(path).getName());
				body = Files.readAllBytes(f.toPath());
				type = f.getName().endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				status = 404;
				type = "text/plain";
				body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			status = 500;
			type = "text/plain";
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The reverse geocoder: the place of the data nearest to latlng. */
	private JSONObject geocode(String query) throws JSONException {
		double lat = Double.NaN, lng = Double.NaN;
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith("latlng=")) {
				String[] ll = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8).split(",");
				try {
					lat = Double.parseDouble(ll[0].trim());
					lng = Double.parseDouble(ll[1].trim());
				} catch (RuntimeException e) {
					return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
				}
			}
		}
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < places.length() && !Double.isNaN(lat); i++) {
			JSONObject p = places.getJSONObject(i);
			double dy = p.getDouble("lat") - lat;
			// Longitude differences shrink by the cosine of the latitude, so the squared sum
			// approximates squared distance; at latitude 60, one degree of longitude counts as
			// half a degree.
			double dx = (p.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
			if (dx * dx + dy * dy < bestD) {
				bestD = dx * dx + dy * dy;
				best = p;
			}
		}
		JSONArray results = new JSONArray();
		if (best != null)
			results.put(new JSONObject().put("formatted_address", best.getString("address"))
					.put("geometry", new JSONObject().put("location",
							new JSONObject().put("lat", best.getDouble("lat")).put("lng", best.getDouble("lng")))));
		return new JSONObject().put("status", best != null ? "OK" : "ZERO_RESULTS").put("results", results);
	}
}
