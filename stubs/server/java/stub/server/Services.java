/*
 * Stand-in for the dealers' web service, which can't be had: the services behind POST /service,
 * answered from the seed data in stubs/server/data and from what was posted (kept in memory).
 * Every reply has "resultCode": 0 done, 1 refused (with "message"). Requests that need a user are
 * refused unless their "userId" is known (seeded in users.json or given out by addUserProfile).
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Seed arrays are read once in the constructor, and posted records go into per-table maps. Each
 * request goes through call, which parses the body, checks the userId, and then either stores it
 * through save or collision or answers it from the seed arrays without changing anything.
 */
class Services {
	/**
	 * Service names here are matched exactly and case-sensitively, so a client must use these
	 * spellings. submitInsuranceProfile is not listed because it may create a user; call checks it
	 * separately.
	 */
	private static final List<String> NEEDS_USER = Arrays.asList("updateUserProfile", "submitDriverProfile",
			"submitServiceRequest", "submitServiceFeedback", "submitQuoteRequest", "SubmitInventoryRequestInfo",
			"SumbitInventoryTestDrive", "submitCollisionInfo", "submitOtherDriverInfo", "submitPoliceInfo",
			"submitAddnlInfo");
	/**
	 * refuse adds a CollisionID to the reply for these four services, so a refused collision step
	 * still names its report.
	 */
	private static final List<String> COLLISION = Arrays.asList("submitCollisionInfo", "submitOtherDriverInfo",
			"submitPoliceInfo", "submitAddnlInfo");

	/**
	 * None of these are changed after construction. categories and deals both come from
	 * deals.json, which is read twice.
	 */
	private final JSONArray categories, deals, news, vehicles;
	/** The store: table -> id -> record; ids are given out per table, counting up. */
	private final Map<String, Map<String, JSONObject>> tables = new HashMap<String, Map<String, JSONObject>>();
	/**
	 * Holds the highest numeric id seen in each table. Seeded users with ids "1" and "7" leave
	 * users at 7, so the next addUserProfile gets "8".
	 */
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();

	/**
	 * Throws if a file or its top-level array is missing. A seeded user whose userId repeats an
	 * earlier one replaces that record.
	 */
	Services(File dir) throws IOException, JSONException {
		categories = load(new File(dir, "deals.json"), "categories");
		deals = load(new File(dir, "deals.json"), "deals");
		news = load(new File(dir, "news.json"), "news");
		vehicles = load(new File(dir, "inventory.json"), "inventory");
		JSONArray users = load(new File(dir, "users.json"), "users");
		for (int i = 0; i < users.length(); i++)
			put("users", users.getJSONObject(i).getString("userId"), users.getJSONObject(i));
	}

	/**
	 * The whole file is decoded as UTF-8 and must be one JSON object holding an array under key.
	 */
	static JSONArray load(File f, String key) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getJSONArray(key);
	}

	private Map<String, JSONObject> table(String name) {
		if (!tables.containsKey(name))
			tables.put(name, new LinkedHashMap<String, JSONObject>());
		return tables.get(name);
	}

	/**
	 * The counter only rises. Updating record "3" after "8" was issued leaves it at 8. Ids that
	 * are not integers are stored but never counted.
	 */
	private void put(String table, String id, JSONObject record) {
		table(table).put(id, record);
		try {
			lastIds.put(table, Math.max(Integer.parseInt(id), lastIds.containsKey(table) ? lastIds.get(table) : 0));
		} catch (NumberFormatException e) {
			// not a counted id
		}
	}

	/**
	 * The first id for an empty table is "1". Each table counts separately.
	 */
	private String newId(String table) {
		int id = (lastIds.containsKey(table) ? lastIds.get(table) : 0) + 1;
		lastIds.put(table, id);
		return String.valueOf(id);
	}

	/** Stores the request's fields (all but "webservice") under the id, over an earlier record's. */
	private JSONObject save(String table, String idKey, String id, JSONObject q) throws JSONException {
		// Merges into an existing record, so an update keeps fields it does not resend. {name:"A",
		// phone:"1"} updated with {name:"B"} becomes {name:"B", phone:"1"}.
		JSONObject rec = table(table).containsKey(id) ? table(table).get(id) : new JSONObject();
		for (String k : keys(q))
			if (!k.equals("webservice"))
				rec.put(k, q.get(k));
		// idKey is written after the request's fields, so a same-named field in the request cannot
		// replace the id.
		put(table, id, rec.put(idKey, id));
		return rec;
	}

	/**
	 * JSONObject.keys() returns an Iterator, not an Iterable, so it is collected into a list for
	 * for-each loops.
	 */
	private static List<String> keys(JSONObject o) {
		List<String> l = new java.util.ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();)
			l.add(it.next());
		return l;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("resultCode", 0);
	}

	/**
	 * optInt gives -1 when CollisionID is absent or not numeric.
	 */
	private static JSONObject refuse(JSONObject q, String why) throws JSONException {
		JSONObject r = new JSONObject().put("resultCode", 1).put("message", why);
		return COLLISION.contains(q.optString("webservice")) ? r.put("CollisionID", q.optInt("CollisionID", -1)) : r;
	}

	/** Answers one request: the body's JSON text; host is host:port for picture addresses. */
	JSONObject call(String text, String host) throws JSONException {
		JSONObject q;
		try {
			q = new JSONObject(text);
		} catch (JSONException e) {
			// A body that does not parse has no known webservice, so no CollisionID is added.
			return new JSONObject().put("resultCode", 1).put("message", "no JSON object: " + e.getMessage());
		}
		// optString gives "" when webservice is missing, so the switch never sees null and falls
		// to default.
		String ws = q.optString("webservice");
		String userId = q.has("userId") ? q.getString("userId") : null;
		boolean known = userId != null && table("users").containsKey(userId);
		// && binds tighter than ||. A submitInsuranceProfile without a userId passes, and one with
		// an unknown userId is refused.
		if (!known && (NEEDS_USER.contains(ws) || ws.equals("submitInsuranceProfile") && userId != null))
			return refuse(q, "unknown userId " + userId);
		switch (ws) {
		case "addUserProfile":
			// Always issues a new id. A userId sent with the request is copied but then
			// overwritten by save.
			return ok().put("userId", save("users", "userId", newId("users"), q).getString("userId"));
		case "updateUserProfile":
			return ok().put("userId", save("users", "userId", userId, q).getString("userId"));
		case "submitInsuranceProfile": // a new user when it has no userId yet
			return ok().put("userId", save("users", "userId", known ? userId : newId("users"), q).getString("userId"));
		case "submitDriverProfile":
			// Each of these services keeps its own table and counter. The plate record's id goes
			// back under "Number Plate".
			return ok().put("userId", userId).put("Number Plate", save(ws, "plateId", newId(ws), q).getString("plateId"));
		case "submitServiceRequest":
		case "submitServiceFeedback":
		case "submitQuoteRequest":
			// Ids repeat across services: the first service request and the first quote request
			// both get "1".
			return ok().put("userId", userId).put("id", save(ws, "id", newId(ws), q).getString("id"));
		case "SubmitInventoryRequestInfo":
		case "SumbitInventoryTestDrive":
			// The test drive reads "StockNo" and the info request reads "stockNo". A missing key
			// gives "".
			String stock = q.optString(ws.equals("SumbitInventoryTestDrive") ? "StockNo" : "stockNo");
			if (vehicle(stock) == null)
				return refuse(q, "unknown stock number " + stock);
			return ok().put("userId", userId).put("id", save(ws, "id", newId(ws), q).getString("id"));
		case "submitCollisionInfo":
		case "submitOtherDriverInfo":
		case "submitPoliceInfo":
		case "submitAddnlInfo":
			return collision(ws, userId, q);
		case "getAllDeals":
			JSONArray cats = new JSONArray();
			for (int i = 0; i < categories.length(); i++) {
				JSONObject c = categories.getJSONObject(i);
				// number is the count of deals in that category, sent as a string.
				cats.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
						.put("number", String.valueOf(deals(c.getInt("id")).length())));
			}
			return ok().put("categories", cats);
		case "getDealByCategory":
			// -1 when categoryId is absent. A known category with no deals gets an empty list, not
			// a refusal.
			int cat = q.optInt("categoryId", -1);
			for (int i = 0; i < categories.length(); i++)
				if (categories.getJSONObject(i).getInt("id") == cat)
					return ok().put("deals", deals(cat));
			return refuse(q, "unknown categoryId " + q.opt("categoryId"));
		case "getDealById":
			for (int i = 0; i < deals.length(); i++) {
				JSONObject d = deals.getJSONObject(i);
				// The deal's int id is compared as text, so dealId 3 or "3" matches but "03" does
				// not.
				if (String.valueOf(d.getInt("id")).equals(q.optString("dealId")))
					return ok().put("name", d.getString("name")).put("text", d.getString("text"));
			}
			return refuse(q, "unknown dealId " + q.opt("dealId"));
		case "getNews":
			return ok().put("news", news);
		case "GetInventoryMake":
			return ok().put("cmake", distinct("c_make", null, null));
		case "GetInventoryModel":
			// An empty cMake places no limit on make (see matches).
			return ok().put("smodel", distinct("s_model", q.optString("cMake"), null));
		case "GetInventoryYear":
			return ok().put("years", distinct("year", q.optString("cMake"), q.optString("sModel")));
		case "GetInventoryYearAll":
			return ok().put("years", distinct("year", null, null));
		case "GetInventorySearch":
			return ok().put("inventory", search(q, host));
		case "GetInventoryByStockValue":
			JSONObject v = vehicle(q.optString("StockNo"));
			if (v == null)
				return refuse(q, "unknown StockNo " + q.optString("StockNo"));
			// Even a single vehicle is wrapped in an array, in the same shape as a search reply.
			return ok().put("inventory", new JSONArray().put(car(v, host)));
		default:
			return refuse(q, "unknown webservice " + ws);
		}
	}

	/** The collision report: submitCollisionInfo opens one (or updates a known CollisionID), the other steps add to it. */
	private JSONObject collision(String ws, String userId, JSONObject q) throws JSONException {
		// Without a CollisionID, only submitCollisionInfo may go on, and it opens a new report.
		// Any step with an id not in the table is refused, including submitCollisionInfo.
		String id = q.has("CollisionID") ? q.getString("CollisionID") : null;
		if (id == null && ws.equals("submitCollisionInfo"))
			id = newId("collisions");
		else if (id == null || !table("collisions").containsKey(id))
			return refuse(q, "unknown CollisionID " + id);
		JSONObject report = table("collisions").containsKey(id) ? table("collisions").get(id) : new JSONObject();
		// The step is a copy of the request without webservice, kept under the service's name.
		// Resending a step replaces the earlier one, and userId becomes the latest caller's.
		JSONObject step = new JSONObject(q.toString());
		step.remove("webservice");
		put("collisions", id, report.put("CollisionID", id).put("userId", userId).put(ws, step));
		// Every stored key comes from newId, so parseInt succeeds. The reply carries the id as a
		// number, while it is stored as a string.
		return ok().put("CollisionID", Integer.parseInt(id)).put("userId", userId);
	}

	/**
	 * Only id and name are given here; the text comes through getDealById.
	 */
	private JSONArray deals(int category) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < deals.length(); i++)
			if (deals.getJSONObject(i).getInt("categoryId") == category)
				a.put(new JSONObject().put("id", deals.getJSONObject(i).getInt("id"))
						.put("name", deals.getJSONObject(i).getString("name")));
		return a;
	}

	/**
	 * A linear, case-insensitive scan that returns the first match, or null.
	 */
	private JSONObject vehicle(String stock) throws JSONException {
		for (int i = 0; i < vehicles.length(); i++)
			if (vehicles.getJSONObject(i).getString("stock_number").equalsIgnoreCase(stock))
				return vehicles.getJSONObject(i);
		return null;
	}

	/** True when want is no choice ("", "%", "All") or names the vehicle's value. */
	private static boolean matches(JSONObject v, String key, String want) throws JSONException {
		// Only want is trimmed, not the vehicle's value. "ALL" counts as no choice too.
		return want == null || want.isEmpty() || want.equals("%") || want.equalsIgnoreCase("all")
				|| v.getString(key).equalsIgnoreCase(want.trim());
	}

	/** The distinct values of field among the vehicles of make and model, as [{field: value}]; years newest first. */
	private JSONArray distinct(String field, String make, String model) throws JSONException {
		// The case-insensitive set keeps the first spelling seen, so "Ford" and "FORD" give one
		// entry. Four-digit years sort as text in numeric order, so reversing 2019, 2020, 2021
		// gives newest first.
		TreeSet<String> values = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < vehicles.length(); i++) {
			JSONObject v = vehicles.getJSONObject(i);
			if (matches(v, "c_make", make) && matches(v, "s_model", model))
				values.add(v.getString(field));
		}
		List<String> l = new java.util.ArrayList<String>(values);
		if (field.equals("year"))
			Collections.reverse(l);
		JSONArray a = new JSONArray();
		for (String s : l)
			a.put(new JSONObject().put(field, s));
		return a;
	}

	/**
	 * The vehicles matching make, model, year and the price range of price_range_values ("Under
	 * $10,000", "$10,000 - $20,000", "Over $30,000"); "all":true or no filter gives every vehicle.
	 */
	private JSONArray search(JSONObject q, String host) throws JSONException {
		// Commas are dropped, then digit runs are read. "$10,000 - $20,000" gives 10000..20000
		// inclusive. "Under $10,000" gives max 10000 and "Over $30,000" gives min 30000. No
		// digits, or more than two numbers, leaves 0..Long.MAX_VALUE.
		long min = 0, max = Long.MAX_VALUE;
		String price = q.optString("price").replace(",", "");
		Matcher m = Pattern.compile("\\d+").matcher(price);
		List<Long> n = new java.util.ArrayList<Long>();
		while (m.find())
			n.add(Long.parseLong(m.group()));
		if (n.size() == 2) {
			min = n.get(0);
			max = n.get(1);
		} else if (n.size() == 1 && price.startsWith("Under"))
			max = n.get(0);
		else if (n.size() == 1)
			min = n.get(0);
		// true skips every filter, price included. It is false when absent.
		boolean all = q.optBoolean("all");
		JSONArray a = new JSONArray();
		for (int i = 0; i < vehicles.length(); i++) {
			JSONObject v = vehicles.getJSONObject(i);
			// Each vehicle's list must be digits once commas are gone, or the search throws, even
			// with all set.
			long p = Long.parseLong(v.getString("list").replace(",", ""));
			if (all || matches(v, "c_make", q.optString("make")) && matches(v, "s_model", q.optString("model"))
					&& matches(v, "year", q.optString("year")) && p >= min && p <= max)
				a.put(car(v, host));
		}
		return a;
	}

	/** A vehicle as the app reads it: its fields, with imageaddresses [{imageURL}] served from /images/. */
	private static JSONObject car(JSONObject v, String host) throws JSONException {
		JSONObject c = new JSONObject(v.toString());
		JSONArray images = (JSONArray) c.remove("images"), addresses = new JSONArray();
		for (int i = 0; images != null && i < images.length(); i++)
			addresses.put(new JSONObject().put("imageURL", "http://" + host + "/images/" + images.getString(i)));
		return c.put("imageaddresses", addresses);
	}
}
