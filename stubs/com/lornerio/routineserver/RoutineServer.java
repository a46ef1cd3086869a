// A stand-in for the two routine servers the app calls, www.fitapp.example and
// www.workouts.example, which can't be had. It answers the routine list, the routine
// details and the routine images by host and path, from the routines in routines.json.
// The app reaches it through the JVM's proxy settings (http.proxyHost / http.proxyPort),
// so request lines carry absolute URIs; a relative one falls back to the Host header.
package com.lornerio.routineserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutineServer {
	public static final String DATA = "stubs/com/lornerio/routineserver/routines.json";
	static final int PAGE = 30;
	static final String FITAPP = "www.fitapp.example", WORKOUTS = "www.workouts.example";

	private final HttpServer server;
	private final List<JSONObject> routines = new ArrayList<JSONObject>();
	private final byte[] icon = png(64, 64, 0x3F7FBF), banner = png(320, 120, 0x2E5E8E);

	private RoutineServer(HttpServer server, JSONArray data) throws JSONException {
		this.server = server;
		for (int i = 0; i < data.length(); i++) routines.add(data.getJSONObject(i));
	}

	/** Loads the routines (the file named by the system property routineserver.data, or DATA) and listens on 127.0.0.1, a free port. */
	public static RoutineServer start() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(System.getProperty("routineserver.data", DATA))), StandardCharsets.UTF_8);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		RoutineServer rs;
		try {
			rs = new RoutineServer(http, new JSONArray(text));
		} catch (JSONException e) {
			throw new IOException("bad routine data: " + e.getMessage(), e);
		}
		http.createContext("/", rs::handle);
		http.start();
		return rs;
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = uri.getPath() == null ? "" : uri.getPath();
			boolean known = host.equals(FITAPP) || host.equals(WORKOUTS);
			if (host.equals(FITAPP) && path.equals("/sync/routineforapp.php")) {
				Map<String, String> form = parseForm(uri.getRawQuery());
				form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				send(ex, 200, "application/json; charset=utf-8", list(form).toString().getBytes(StandardCharsets.UTF_8));
			} else if (host.equals(WORKOUTS) && path.equals("/routines/routinedetailforapp.php")) {
				JSONObject r = find(parseForm(uri.getRawQuery()).get("id"));
				if (r == null) send(ex, 500, "text/plain", "unknown routine".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "application/json; charset=utf-8", detail(r).toString().getBytes(StandardCharsets.UTF_8));
			} else if (known && path.matches("/images/routineimages/icons/\\d+\\.jpg")) {
				send(ex, 200, "image/png", icon);
			} else if (known && path.matches("/images/routineimages/banners/\\d+\\.jpg")) {
				send(ex, 200, "image/png", banner);
			} else if (host.equals(FITAPP) && path.matches("/forum/customavatars/avatar\\d+_\\d+\\.gif")) {
				send(ex, 200, "image/png", icon);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The list: featured "1" featured only, "0" shared only, else both; filtered by parameters, sorted, one page. */
	JSONArray list(Map<String, String> form) throws JSONException {
		JSONObject p = null;
		try { p = new JSONObject(form.get("parameters")); } catch (Exception e) { /* all flags true, sort 4 */ }
		boolean[] focus = new boolean[4], diff = new boolean[3];
		for (int i = 0; i < 4; i++) focus[i] = p == null || p.optBoolean("myfocus" + (i + 1));
		for (int i = 0; i < 3; i++) diff[i] = p == null || p.optBoolean("mydifficulty" + (i + 1));
		boolean elite = p != null && p.optBoolean("myeliteCheck");
		int sort = p == null ? 4 : p.optInt("mysorting", 4);
		String featured = form.get("featured");
		int page = Math.max(0, toInt(form.get("pageCount"), 0));

		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : routines) {
			int f = r.getInt("focus"), d = r.getInt("difficulty");
			if ("1".equals(featured) && !r.optBoolean("featured")) continue;
			if ("0".equals(featured) && r.optBoolean("featured")) continue;
			if (f < 0 || f > 3 || !focus[f] || d < 0 || d > 2 || !diff[d]) continue;
			if (r.getInt("routinetype") == 1 && !elite) continue;
			rows.add(r);
		}
		rows.sort(order(sort));
		JSONArray out = new JSONArray();
		for (int i = page * PAGE; i < Math.min(rows.size(), page * PAGE + PAGE); i++) {
			JSONObject r = rows.get(i), row = new JSONObject();
			for (String k : new String[] {"name", "focus", "difficulty", "dayaweek", "routinetype"}) row.put(k, r.get(k));
			row.put("row_id", r.getInt("id"));
			if (!r.optBoolean("featured")) {
				row.put("userid", r.getInt("userid")).put("avatarrevision", r.getInt("avatarrevision")).put("username", r.getString("username"));
			}
			out.put(row);
		}
		return out;
	}

	/** The orders of the app's routine_search_sort_by_array, each with a stable tie-break on row_id. */
	static Comparator<JSONObject> order(int sort) {
		Comparator<JSONObject> byId = Comparator.comparingInt(r -> r.optInt("id"));
		Comparator<JSONObject> byName = Comparator.comparing(r -> r.optString("name"), String.CASE_INSENSITIVE_ORDER);
		switch (sort) {
			case 0: return byName.thenComparing(byId);
			case 1: return byName.reversed().thenComparing(byId);
			case 2: return Comparator.<JSONObject>comparingInt(r -> r.optInt("dayaweek")).thenComparing(byId);
			case 3: return Comparator.<JSONObject>comparingInt(r -> r.optInt("difficulty")).thenComparing(byId);
			default: return byId.reversed();
		}
	}

	/** The details: routinePackage, then the days, then each day's exercises in day order. */
	static JSONObject detail(JSONObject r) throws JSONException {
		JSONObject pkg = new JSONObject();
		for (String k : new String[] {"name", "description", "difficulty", "focus", "dayaweek", "daytype"}) pkg.put(k, r.get(k));
		JSONArray days = new JSONArray(), items = new JSONArray(), src = r.getJSONArray("days");
		int id = r.getInt("id"), itemNo = 0;
		for (int i = 0; i < src.length(); i++) {
			JSONObject d = src.getJSONObject(i);
			int dayId = id * 10 + i + 1;
			days.put(new JSONObject().put("_id", dayId).put("name", d.getString("name")).put("day", d.getInt("day")).put("dayIndex", i + 1));
			JSONArray ex = d.getJSONArray("ex");	// [exercise_id, exercisename, bodypart, setcount, timer, targetrep, superset]
			for (int j = 0; j < ex.length(); j++) {
				JSONArray e = ex.getJSONArray(j);
				items.put(new JSONObject().put("_id", id * 100 + ++itemNo).put("exercisename", e.getString(1))
						.put("exercise_id", e.getInt(0)).put("belongplan", dayId).put("setcount", e.getInt(3))
						.put("timer", e.getInt(4)).put("targetrep", e.getString(5)).put("superset", e.getInt(6))
						.put("mysort", j).put("bodypart", e.getInt(2)));
			}
		}
		return new JSONObject().put("routinePackage", new JSONArray().put(pkg)).put("workoutDayArray", days).put("workoutExerciseArray", items);
	}

	private JSONObject find(String id) {
		int n = toInt(id, -1);
		for (JSONObject r : routines) if (r.optInt("id") == n) return r;
		return null;
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) { /* skip a malformed pair */ }
		}
		return m;
	}

	static int toInt(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
	}

	/** A small solid-colour PNG: the placeholder for every routine icon, banner and avatar. */
	static byte[] png(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(body); }
	}
}
