/*
 * Stand-in for the app's backend, a WordPress plugin that answers "?ynaa=nh_*" requests and
 * "/wp-login.php", and for the settings server at http://www.settings.example/ ("bas=settings",
 * "bas=tooltip"), which the app reaches through the JVM's http.proxyHost/http.proxyPort pointing here.
 *
 * Every answer is computed from the data set in src/main/resources/standin/*.json: ids, timestamps
 * ("changes" is "1" when the data is newer than nh_ts), category filter, recent/popular sort,
 * paging with error 36 past the end, comments (new ones kept in memory, guarded by a request
 * token), users with login cookies, and several blogs (sites) under one server:
 *   /         the main blog, home presets on the home screen
 *   /neu      same content, settings homescreentype "1", sorttype "recent"
 *   /beliebt  same content, settings homescreentype "1", sorttype "popular"
 *   /farbe    same content, settings color-01 with eight digits ("#RRGGBBAA")
 *   /team     private: without a login cookie of one of its users the settings carry an error
 *             whose url asks for a login there, and the other answers carry that error only.
 * Times in the data set are "<days> <HH:mm>" relative to the day the stand-in starts, so the data
 * always looks current; past times later than the start time of day are squeezed into the part
 * of the start day already gone. Images are generated PNGs served under /standin/img/.
 */
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StandInBackend {

	static final String SETTINGS_HOST = "www.settings.example";
	static final int ERROR_UNKNOWN_CATEGORY = 35;
	static final int ERROR_NO_MORE_ITEMS = 36;
	static final int ERROR_LOGIN_REQUIRED = 40;
	static final int ERROR_COMMENTS_CLOSED = 41;
	static final int ERROR_WRONG_TOKEN = 42;
	static final int ERROR_INCOMPLETE_COMMENT = 43;

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

	private record Article(String id, String cat, String title, String articleType, long ts, int views, boolean open,
			boolean image, JsonNode location, String content) {}

	private static final class Comment {
		int id, parent;
		String post, author, email, user, text;
		long ts;
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final ZoneId zone = ZoneId.systemDefault();
	private final long startSeconds = Instant.now().getEpochSecond();
	private final LocalDate startDay = LocalDate.now(zone);
	private final String secret = Long.toHexString(new SecureRandom().nextLong());

	private final JsonNode settings, categories, homepresets, teaser, facebook, events, users, settingsServer;
	private final List<String> sites = new ArrayList<>();
	private final Map<String, Article> articles = new LinkedHashMap<>();
	private final Map<String, String> parentCategory = new LinkedHashMap<>();
	private final Map<String, String> categoryTitle = new LinkedHashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Set<String> tooltipClients = Collections.synchronizedSet(new HashSet<>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private long lastCommentTs;

	private StandInBackend(int port) throws IOException {
		settings = load("settings.json");
		categories = load("categories.json");
		homepresets = load("homepresets.json");
		teaser = load("teaser.json");
		facebook = load("facebook.json");
		events = load("events.json");
		users = load("users.json");
		settingsServer = load("settingsserver.json");
		settings.get("sites").fieldNames().forEachRemaining(sites::add);
		for (JsonNode a : load("articles.json").get("items")) {
			articles.put(a.get("id").asText(), new Article(a.get("id").asText(), a.path("cat").isNull() ? null : a.path("cat").asText(),
					a.get("title").asText(), a.path("type").asText("post"), past(a.get("when").asText()), a.path("views").asInt(),
					a.path("comments").asText().equals("open"), a.path("image").asBoolean(true), a.get("location"), a.get("content").asText()));
		}
		for (JsonNode c : categories.get("items")) {
			categoryTitle.put(c.get("id").asText(), c.get("title").asText());
			for (JsonNode s : c.path("subcategories")) {
				categoryTitle.put(s.get("id").asText(), s.get("title").asText());
				parentCategory.put(s.get("id").asText(), c.get("id").asText());
			}
		}
		for (JsonNode c : load("comments.json").get("items")) {
			Comment comment = new Comment();
			comment.id = c.get("id").asInt();
			comment.parent = c.get("parent").asInt();
			comment.post = c.get("post").asText();
			comment.author = c.get("author").asText();
			comment.email = c.get("email").asText();
			comment.user = c.path("user").asText("");
			comment.text = c.get("text").asText();
			comment.ts = past(c.get("when").asText());
			comments.add(comment);
			lastCommentTs = Math.max(lastCommentTs, comment.ts);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-backend");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts the stand-in on the given port (0 = a free port). */
	public static StandInBackend start(int port) throws IOException {
		return new StandInBackend(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * The main blog's address "http://127.0.0.1:<port>", to be stored as the app's backend URL; other
	 * blogs are url() + "/<site>". It has no trailing slash: the app asks for <backend URL> +
	 * "/wp-login.php", and the JDK's HttpServer cannot route a path starting with "//".
	 */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The requests received so far, as "METHOD http://host/path?query", oldest first. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	// ============================================================================================
	// Dispatch
	// ============================================================================================

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (uri.getHost() != null) {
				host = uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
			}
			if (host == null) {
				host = url().substring("http://".length());
			}
			String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			requests.add(ex.getRequestMethod() + " http://" + host + uri.getRawPath() + (query.isEmpty() ? "" : "?" + query));
			Map<String, String> q = parseForm(query);

			if (host.split(":")[0].equalsIgnoreCase(SETTINGS_HOST)) {
				sendJson(ex, settingsServer(q));
				return;
			}
			List<String> path = new ArrayList<>();
			for (String s : uri.getPath().split("/")) {
				if (!s.isEmpty()) {
					path.add(s);
				}
			}
			String site = "";
			if (!path.isEmpty() && sites.contains(path.get(0))) {
				site = path.remove(0);
			}
			String base = "http://" + host + (site.isEmpty() ? "" : "/" + site);
			String img = "http://" + host + "/standin/img/";
			if (path.size() == 3 && path.get(0).equals("standin") && path.get(1).equals("img") && path.get(2).endsWith(".png")) {
				send(ex, 200, "image/png", png(path.get(2)));
			} else if (path.size() == 1 && path.get(0).equals("wp-login.php")) {
				login(ex, site, "http://" + host);
			} else {
				backend(ex, site, base, img, q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void backend(HttpExchange ex, String site, String base, String img, Map<String, String> q) throws IOException {
		String ynaa = q.get("ynaa");
		long nhTs = parseLong(q.get("nh_ts"), -1);
		String id = q.getOrDefault("nh_id", "");
		boolean allowed = !settings.get("sites").get(site).path("private").asBoolean() || loggedInUser(ex, site) != null;
		ObjectNode loginError = error(ERROR_LOGIN_REQUIRED, "Bitte melden Sie sich an.").put("url", base);
		if (!allowed && !ynaa.equals("nh_settings")) {
			ObjectNode answer = JSON.createObjectNode();
			answer.set(ynaa.equals("nh_social") ? "social" : ynaa.substring(3), JSON.createObjectNode().put("changes", "0").set("error", loginError));
			sendJson(ex, answer);
			return;
		}
		switch (ynaa) {
			case "nh_settings" -> sendJson(ex, settingsAnswer(site, base, img, nhTs, allowed ? null : loginError));
			case "nh_categories" -> sendJson(ex, categoriesAnswer(img, nhTs));
			case "nh_homepresets" -> sendJson(ex, homepresetsAnswer(img, nhTs));
			case "nh_teaser" -> sendJson(ex, teaserAnswer(img, nhTs));
			case "nh_articles" -> sendJson(ex, q.getOrDefault("nh_option", "").equals("1") ? sortedAnswer(img, q, nhTs) : categoryAnswer(img, q, id, nhTs));
			case "nh_article" -> sendJson(ex, articleAnswer(base, img, id, nhTs));
			case "nh_content" -> {
				Article a = articles.get(id);
				send(ex, 200, "text/html; charset=UTF-8", page(a.title(), articleHtml(a, img)));
			}
			case "nh_comments" -> sendJson(ex, q.getOrDefault("nh_action", "").equals("add")
					? addComment(id, parseForm(readBody(ex)), loggedInUser(ex, site)) : commentsAnswer(img, id, nhTs));
			case "nh_social" -> sendJson(ex, socialAnswer(base, img));
			case "nh_events" -> sendJson(ex, eventsAnswer(img, nhTs));
			case "nh_event" -> sendJson(ex, eventAnswer(img, id, nhTs));
			case "nh_locations" -> sendJson(ex, locationsAnswer(nhTs));
		}
	}

	// ============================================================================================
	// Backend answers
	// ============================================================================================

	private ObjectNode settingsAnswer(String site, String base, String img, long nhTs, ObjectNode loginError) {
		long ts = past(settings.get("modified").asText());
		ObjectNode s = JSON.createObjectNode();
		s.set("error", loginError != null ? loginError : error(0, ""));
		s.put("changes", changes(ts, nhTs)).put("timestamp", String.valueOf(ts));
		if (ts > nhTs) {
			s.setAll((ObjectNode) settings.get("settings").deepCopy());
			if (settings.get("sites").get(site).has("settings")) {
				s.setAll((ObjectNode) settings.get("sites").get(site).get("settings").deepCopy());
			}
			s.put("logoUrl", expand(s.get("logoUrl").asText(), base, img));
			s.set("lang_array", settings.get("lang_array"));
			ArrayNode menu = s.putArray("menu");
			for (JsonNode m : settings.get("menu")) {
				ObjectNode item = (ObjectNode) m.deepCopy();
				item.put("url", expand(m.path("url").asText(), base, img));
				menu.add(item);
			}
		}
		ObjectNode answer = JSON.createObjectNode();
		answer.set("settings", s);
		answer.set("error", loginError != null ? loginError : error(0, ""));
		return answer;
	}

	private ObjectNode categoriesAnswer(String img, long nhTs) {
		long ts = Math.max(past(categories.get("modified").asText()), newest(all()));
		ArrayNode items = JSON.createArrayNode();
		for (JsonNode c : categories.get("items")) {
			ObjectNode item = categoryItem(c, img);
			if (c.has("subcategories")) {
				ArrayNode subs = item.putArray("subcategories");
				for (JsonNode s : c.get("subcategories")) {
					subs.add(categoryItem(s, img));
				}
			}
			items.add(item);
		}
		return list("categories", items, ts, nhTs, "timestamp");
	}

	private ObjectNode categoryItem(JsonNode c, String img) {
		String id = c.get("id").asText();
		List<Article> inCat = inCategory(id);
		Article latest = inCat.isEmpty() ? null : inCat.get(0);
		return JSON.createObjectNode().put("pos", c.get("pos").asInt()).put("type", "cat").put("id", id)
				.put("title", c.get("title").asText()).put("img", latest == null ? "" : thumb(latest, img))
				.put("post_id", latest == null ? "" : latest.id())
				.put("post_ts", latest == null ? "" : String.valueOf(latest.ts())).put("allowRemove", "1");
	}

	private ObjectNode homepresetsAnswer(String img, long nhTs) {
		long ts = past(homepresets.get("modified").asText());
		ArrayNode items = JSON.createArrayNode();
		int pos = 1;
		for (JsonNode ref : homepresets.get("items")) {
			String type = ref.get("type").asText();
			String id = ref.get("id").asText();
			ObjectNode item = JSON.createObjectNode().put("pos", pos++).put("type", type).put("id", id).put("allowRemove", "1")
					.put("title", ref.path("title").asText()).put("img", "").put("post_id", "")
					.put("url", "").put("timestamp", "0").put("publish_timestamp", "0").put("article_type", "");
			Article a = null;
			if (type.equals("cat")) {
				List<Article> inCat = inCategory(id);
				a = inCat.isEmpty() ? null : inCat.get(0);
				item.put("title", categoryTitle.get(id));
			} else if (type.equals("article")) {
				a = articles.get(id);
				item.put("title", a.title());
			} else if (type.equals("fb")) {
				JsonNode post = facebook.get("items").get(0);
				for (JsonNode p : facebook.get("items")) {
					post = past(p.get("when").asText()) > past(post.get("when").asText()) ? p : post;
				}
				long postTs = past(post.get("when").asText());
				item.put("img", post.path("picture").asBoolean() ? img + "fb-" + post.get("id").asText() + ".png" : "")
						.put("timestamp", String.valueOf(postTs)).put("publish_timestamp", String.valueOf(postTs));
				ts = Math.max(ts, postTs);
			} else if (type.equals("events")) {
				JsonNode next = sortedEvents().get(0);
				item.put("post_id", next.get("id").asText()).put("article_type", "event").put("img", eventImage(next, img, 1))
						.put("timestamp", String.valueOf(past(next.get("published").asText())));
			} else if (type.equals("more")) {
				item.put("allowRemove", "0");
			}
			if (a != null) {
				item.put("post_id", a.id()).put("img", thumb(a, img)).put("timestamp", String.valueOf(a.ts()))
						.put("publish_timestamp", String.valueOf(a.ts())).put("article_type", a.articleType());
				ts = Math.max(ts, a.ts());
			}
			items.add(item);
		}
		return list("homepresets", items, ts, nhTs, "timestamp");
	}

	private ObjectNode teaserAnswer(String img, long nhTs) {
		long ts = 0;
		ArrayNode items = JSON.createArrayNode();
		int pos = 1;
		for (JsonNode ref : teaser.get("items")) {
			String id = ref.get("id").asText();
			Article a = ref.get("type").asText().equals("cat") ? inCategory(id).get(0) : articles.get(id);
			items.add(JSON.createObjectNode().put("pos", pos++).put("type", ref.get("type").asText()).put("id", id)
					.put("title", ref.get("type").asText().equals("cat") ? categoryTitle.get(id) : a.title()).put("thumb", thumb(a, img))
					.put("cat_id", a.cat()).put("post_ts", String.valueOf(a.ts())).put("receiver", "").put("subject", "").put("url", "")
					.put("article_type", a.articleType()));
			ts = Math.max(ts, a.ts());
		}
		return list("teaser", items, ts, nhTs, "timestamp");
	}

	/** nh_articles with nh_option=1: all articles, recent (newest first) or popular (most views first), paged by nh_offset/nh_limit. */
	private ObjectNode sortedAnswer(String img, Map<String, String> q, long nhTs) {
		List<Article> all = all();
		if (q.getOrDefault("nh_sorttype", "recent").equals("popular")) {
			all.sort(Comparator.comparingInt(Article::views).reversed().thenComparing(Comparator.comparingLong(Article::ts).reversed()));
		}
		int offset = (int) parseLong(q.get("nh_offset"), 0);
		int limit = (int) parseLong(q.get("nh_limit"), all.size());
		if (offset >= all.size()) {
			return noMoreItems(newest(all));
		}
		ArrayNode items = JSON.createArrayNode();
		for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
			items.add(articleItem(all.get(i), i + 1, img));
		}
		return list("articles", items, newest(all), nhTs, "timestamp");
	}

	/** nh_articles by category nh_id (a category includes its subcategories), newest first: the newest 20, or with nh_limit the page after nh_post_id/nh_post_ts. */
	private ObjectNode categoryAnswer(String img, Map<String, String> q, String cat, long nhTs) {
		if (!categoryTitle.containsKey(cat)) {
			return JSON.createObjectNode().set("articles", JSON.createObjectNode().put("changes", "0").set("error", error(ERROR_UNKNOWN_CATEGORY, "Unbekannte Kategorie")));
		}
		List<Article> inCat = inCategory(cat);
		int from = 0;
		int limit = 20;
		if (!q.getOrDefault("nh_limit", "").isEmpty()) {
			limit = (int) parseLong(q.get("nh_limit"), inCat.size());
			long postTs = parseLong(q.get("nh_post_ts"), Long.MAX_VALUE);
			while (from < inCat.size() && (inCat.get(from).ts() > postTs || inCat.get(from).id().equals(q.get("nh_post_id")))) {
				from++;
			}
			if (from >= inCat.size()) {
				return noMoreItems(newest(inCat));
			}
		}
		ArrayNode items = JSON.createArrayNode();
		for (int i = from; i < Math.min(inCat.size(), from + limit); i++) {
			items.add(articleItem(inCat.get(i), i + 1, img));
		}
		return list("articles", items, newest(inCat), nhTs, "timestamp");
	}

	private ObjectNode noMoreItems(long ts) {
		ObjectNode answer = JSON.createObjectNode();
		answer.set("articles", JSON.createObjectNode().put("changes", "0").put("timestamp", String.valueOf(ts))
				.set("error", error(ERROR_NO_MORE_ITEMS, "Keine weiteren Artikel")));
		answer.set("error", error(ERROR_NO_MORE_ITEMS, "Keine weiteren Artikel"));
		return answer;
	}

	private ObjectNode articleItem(Article a, int pos, String img) {
		return JSON.createObjectNode().put("pos", pos).put("id", a.id()).put("post_id", a.id()).put("cat_id", a.cat()).put("title", a.title())
				.put("timestamp", String.valueOf(a.ts())).put("publish_timestamp", String.valueOf(a.ts())).put("type", "article")
				.put("article_type", a.articleType()).put("thumb", thumb(a, img)).put("img", thumb(a, img)).put("allowRemove", "0")
				.put("url", "").put("receiver", "").put("subject", "");
	}

	private ObjectNode articleAnswer(String base, String img, String id, long nhTs) {
		Article a = articles.get(id);
		ObjectNode article = JSON.createObjectNode();
		article.set("error", error(0, ""));
		article.put("changes", changes(a.ts(), nhTs)).put("id", a.id()).put("timestamp", String.valueOf(a.ts()));
		if (a.ts() > nhTs) {
			JsonNode l = a.location();
			article.put("post_date", String.valueOf(a.ts())).put("title", a.title())
					.put("sharelink", shareLink(base, a.id())).put("comment_status", a.open() ? "open" : "closed")
					.put("location", l == null ? "0" : "1");
			article.set("location_info", JSON.createObjectNode().put("title", l == null ? "" : l.path("title").asText())
					.put("lat", l == null ? "" : l.path("lat").asText()).put("lng", l == null ? "" : l.path("lng").asText())
					.put("address", l == null ? "" : l.path("address").asText()).put("id", a.id()));
			article.set("img", JSON.createObjectNode().put("src", thumb(a, img)));
		}
		return JSON.createObjectNode().set("article", article);
	}

	private String articleHtml(Article a, String img) {
		return (a.image() ? "<p><img src=\"" + thumb(a, img) + "\" style=\"width:100%\"></p>" : "") + a.content();
	}

	private ObjectNode commentsAnswer(String img, String id, long nhTs) {
		Article a = articles.get(id);
		List<Comment> all = commentsOf(id);
		long ts = a.ts();
		for (Comment c : all) {
			ts = Math.max(ts, c.ts);
		}
		ArrayNode items = JSON.createArrayNode();
		int pos = 1;
		for (Comment c : all) {
			if (c.parent == 0) {
				ObjectNode item = commentItem(c, pos++, img);
				ArrayNode subitems = item.putArray("subitems");
				int subPos = 1;
				for (Comment r : all) {
					if (r.parent != 0 && topLevel(r, all) == c) {
						subitems.add(commentItem(r, subPos++, img));
					}
				}
				items.add(item);
			}
		}
		ObjectNode answer = list("comments", items, ts, nhTs, "ts");
		((ObjectNode) answer.get("comments")).put("REQUEST_TOKEN", token(id));
		return answer;
	}

	private ObjectNode commentItem(Comment c, int pos, String img) {
		ObjectNode item = JSON.createObjectNode().put("pos", pos).put("id", String.valueOf(c.id)).put("parrent_id", String.valueOf(c.parent))
				.put("text", c.text).put("timestamp", String.valueOf(c.ts)).put("datum", DATE.format(local(c.ts)) + " " + TIME.format(local(c.ts)));
		item.set("author", JSON.createObjectNode().put("name", c.author).put("id", userId(c.user)).put("email", c.email)
				.put("img", img + "avatar-" + md5(c.email.toLowerCase()).substring(0, 8) + ".png"));
		return item;
	}

	private Comment topLevel(Comment c, List<Comment> all) {
		Comment top = c;
		while (top.parent != 0) {
			Comment parent = null;
			for (Comment p : all) {
				if (p.id == top.parent) {
					parent = p;
				}
			}
			top = parent;
		}
		return top;
	}

	/**
	 * nh_comments&nh_action=add, a POST form with "name", "email", "comment", "parent_id"
	 * (the answered comment's id, absent or "0" for a new comment) and "request_token" (the token
	 * of the last comments answer for this article).
	 */
	private ObjectNode addComment(String id, Map<String, String> form, String user) {
		Article a = articles.get(id);
		ObjectNode result = JSON.createObjectNode();
		int parent = (int) parseLong(form.get("parent_id"), 0);
		synchronized (comments) {
			String email = form.getOrDefault("email", "").trim();
			if (!a.open()) {
				result.set("error", error(ERROR_COMMENTS_CLOSED, "Kommentare sind für diesen Artikel geschlossen."));
			} else if (!token(id).equals(form.get("request_token"))) {
				result.set("error", error(ERROR_WRONG_TOKEN, "Ungültiges Anfrage-Token."));
			} else if (form.getOrDefault("name", "").trim().isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
					|| form.getOrDefault("comment", "").trim().isEmpty()) {
				result.set("error", error(ERROR_INCOMPLETE_COMMENT, "Name, E-Mail-Adresse oder Kommentar fehlen."));
			} else {
				Comment c = new Comment();
				c.id = comments.stream().mapToInt(x -> x.id).max().orElse(500) + 1;
				c.parent = parent;
				c.post = id;
				c.author = form.get("name").trim();
				c.email = email;
				c.user = user == null ? "" : user;
				c.text = form.get("comment").trim();
				c.ts = Math.max(Instant.now().getEpochSecond(), lastCommentTs + 1);
				lastCommentTs = c.ts;
				comments.add(c);
				result.set("error", error(0, ""));
			}
		}
		return JSON.createObjectNode().set("comments", result);
	}

	private ObjectNode socialAnswer(String base, String img) {
		ObjectNode social = JSON.createObjectNode();
		ArrayNode data = JSON.createArrayNode();
		for (JsonNode p : facebook.get("items")) {
			String created = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(Instant.ofEpochSecond(past(p.get("when").asText()))
					.atZone(ZoneOffset.UTC)) + "+0000";
			data.add(JSON.createObjectNode().put("id", facebook.get("page").asText() + "_" + p.get("id").asText())
					.put("message", p.get("message").asText()).put("created_time", created).put("caption", p.get("caption").asText())
					.put("name", p.get("name").asText()).put("link", p.has("post") ? shareLink(base, p.get("post").asText()) : "")
					.put("picture", p.get("picture").asBoolean() ? img + "fb-" + p.get("id").asText() + ".png" : ""));
		}
		social.set("error", error(0, ""));
		social.set("fb", JSON.createObjectNode().set("data", data));
		return JSON.createObjectNode().set("social", social);
	}

	/** nh_events: upcoming events by start. */
	private ObjectNode eventsAnswer(String img, long nhTs) {
		List<JsonNode> all = sortedEvents();
		long ts = 0;
		for (JsonNode e : all) {
			ts = Math.max(ts, past(e.get("published").asText()));
		}
		ArrayNode items = JSON.createArrayNode();
		for (JsonNode e : all) {
			items.add(eventItem(e, img));
		}
		return list("events", items, ts, nhTs, "timestamp");
	}

	private ObjectNode eventAnswer(String img, String id, long nhTs) {
		for (JsonNode e : events.get("items")) {
			if (e.get("id").asText().equals(id)) {
				long ts = past(e.get("published").asText());
				ObjectNode event = ts > nhTs ? eventItem(e, img) : JSON.createObjectNode().put("timestamp", String.valueOf(ts));
				event.put("changes", changes(ts, nhTs)).set("error", error(0, ""));
				if (ts > nhTs) {
					event.put("text", e.get("text").asText());
					ArrayNode images = event.putArray("images");
					for (int i = 1; i <= e.get("images").asInt(); i++) {
						images.add(eventImage(e, img, i));
					}
				}
				return JSON.createObjectNode().set("event", event);
			}
		}
		throw new IllegalArgumentException("event " + id);
	}

	private ObjectNode eventItem(JsonNode e, String img) {
		boolean allDay = e.path("allday").asBoolean();
		long start = at(e.get("start").asText());
		long end = e.has("end") ? at(e.get("end").asText()) : start;
		long published = past(e.get("published").asText());
		return JSON.createObjectNode().put("id", e.get("id").asText()).put("title", e.get("title").asText())
				.put("timestamp", String.valueOf(published))
				.put("type", "event").put("thumb", eventImage(e, img, 1))
				.put("start_date", DATE.format(local(start))).put("end_date", DATE.format(local(end)))
				.put("start_time", allDay ? "" : TIME.format(local(start))).put("end_time", allDay ? "" : TIME.format(local(end)))
				.put("day", allDay ? "1" : "0")
				.put("location", e.get("location").asText());
	}

	private String eventImage(JsonNode e, String img, int n) {
		return e.get("images").asInt() >= n ? img + "event-" + e.get("id").asText() + "-" + n + ".png" : "";
	}

	/** nh_locations: the articles with a location, newest first; a location without coordinates has lat/lng null. */
	private ObjectNode locationsAnswer(long nhTs) {
		ArrayNode items = JSON.createArrayNode();
		long ts = 0;
		for (Article a : all()) {
			JsonNode l = a.location();
			if (l != null) {
				ObjectNode item = JSON.createObjectNode().put("title", l.get("title").asText()).put("lat", l.path("lat").asText(null))
						.put("lng", l.path("lng").asText(null)).put("address", l.get("address").asText()).put("pintype", l.get("pintype").asText())
						.put("id", a.id()).put("article_type", a.articleType());
				items.add(item);
				ts = Math.max(ts, a.ts());
			}
		}
		return list("locations", items, ts, nhTs, "ts");
	}

	/** {"<name>": {"error": 0, "changes": .., "<tsName>": ts, "items": [...] only when changed}}. */
	private ObjectNode list(String name, ArrayNode items, long ts, long nhTs, String tsName) {
		ObjectNode wrapper = JSON.createObjectNode();
		wrapper.set("error", error(0, ""));
		wrapper.put("changes", changes(ts, nhTs)).put(tsName, String.valueOf(ts));
		if (ts > nhTs) {
			wrapper.set("items", items);
		}
		ObjectNode answer = JSON.createObjectNode();
		answer.set(name, wrapper);
		answer.set("error", error(0, ""));
		return answer;
	}

	// ============================================================================================
	// Login
	// ============================================================================================

	/**
	 * POST form "log", "pwd": wrong credentials give the login page with a #login_error text; right
	 * ones set the cookie "wordpress_logged_in_<hash>=<user>%7C<expiry>%7C<token>". A member of
	 * this blog gets the dashboard page; anyone else gets JSON {"login": {"url": <their blog>}} to
	 * log in again there.
	 */
	private void login(HttpExchange ex, String site, String origin) throws IOException {
		Map<String, String> form = parseForm(readBody(ex));
		String log = form.getOrDefault("log", "").trim();
		JsonNode user = null;
		for (JsonNode u : users.get("users")) {
			if (u.get("login").asText().equalsIgnoreCase(log)) {
				user = u;
			}
		}
		if (log.isEmpty()) {
			send(ex, 200, "text/html; charset=UTF-8", loginPage("<strong>FEHLER</strong>: Das Feld für den Benutzernamen ist leer."));
		} else if (user == null) {
			send(ex, 200, "text/html; charset=UTF-8", loginPage("<strong>FEHLER</strong>: Ungültiger Benutzername."));
		} else if (!user.get("password").asText().equals(form.getOrDefault("pwd", ""))) {
			send(ex, 200, "text/html; charset=UTF-8", loginPage("<strong>FEHLER</strong>: Das Passwort für den Benutzernamen <strong>"
					+ escape(log) + "</strong> ist nicht korrekt."));
		} else {
			String login = user.get("login").asText();
			String token = md5(secret + login + System.nanoTime());
			sessions.put(token, login);
			long expiry = startSeconds + 14 * 86400;
			// The stub names the cookie with only the first 12 hex digits of md5 of url() and
			// gives it three parts, user|expiry|token, checked against the in-memory sessions map.
			// WordPress names its logged-in cookie with the full md5 of the site URL and adds a
			// fourth HMAC part; such a cookie is rejected by loggedInUser, which needs exactly
			// three parts.
			ex.getResponseHeaders().add("Set-Cookie", "wordpress_logged_in_" + md5(url()).substring(0, 12) + "="
					+ URLEncoder.encode(login + "|" + expiry + "|" + token, StandardCharsets.UTF_8) + "; path=/; HttpOnly");
			List<String> userSites = new ArrayList<>();
			user.get("sites").forEach(s -> userSites.add(s.asText()));
			if (userSites.contains(site)) {
				// A successful login is answered here with status 200 and a page, whereas
				// WordPress's wp-login.php answers a successful login with a redirect.
				send(ex, 200, "text/html; charset=UTF-8", page("Dashboard", "<p>Willkommen, " + escape(user.get("name").asText()) + ".</p>"));
			} else {
				ObjectNode loginAnswer = JSON.createObjectNode().put("url", origin + (userSites.get(0).isEmpty() ? "" : "/" + userSites.get(0)));
				sendJson(ex, JSON.createObjectNode().set("login", loginAnswer));
			}
		}
	}

	/** The user of a valid login cookie who may read this blog, else null. */
	private String loggedInUser(HttpExchange ex, String site) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] kv = cookie.trim().split("=", 2);
				if (kv.length == 2 && kv[0].startsWith("wordpress_logged_in_")) {
					String[] parts = URLDecoder.decode(kv[1], StandardCharsets.UTF_8).split("\\|");
					if (parts.length == 3 && parts[0].equals(sessions.get(parts[2]))) {
						for (JsonNode u : users.get("users")) {
							if (u.get("login").asText().equals(parts[0])) {
								for (JsonNode s : u.get("sites")) {
									if (s.asText().equals(site)) {
										return parts[0];
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	private byte[] loginPage(String error) {
		return page("Anmelden", (error.isEmpty() ? "" : "<div id=\"login_error\">" + error + "<br></div>")
				+ "<form name=\"loginform\" id=\"loginform\" method=\"post\"><p><input type=\"text\" name=\"log\" id=\"user_login\"></p>"
				+ "<p><input type=\"password\" name=\"pwd\" id=\"user_pass\"></p><p><input type=\"submit\" name=\"wp-submit\" value=\"Anmelden\"></p></form>");
	}

	// ============================================================================================
	// Settings server
	// ============================================================================================

	/** bas=settings|tooltip. Tooltips are new ("changes" 1) once per client (param and device). */
	private ObjectNode settingsServer(Map<String, String> q) {
		String bas = q.getOrDefault("bas", "");
		String param = q.getOrDefault("param", "");
		String name = bas.equals("tooltip") ? "tooltip" : "settings";
		ObjectNode wrapper = JSON.createObjectNode();
		if (name.equals("settings")) {
			wrapper.put("changes", "1");
			wrapper.set("options", settingsServer.get("options"));
		} else if (tooltipClients.add(param + "|" + q.getOrDefault("d", ""))) {
			wrapper.put("changes", "1");
			ArrayNode items = wrapper.putArray("items");
			for (JsonNode t : settingsServer.get("tooltips")) {
				items.add(JSON.createObjectNode().put("text", t.get("text").asText()));
			}
		} else {
			wrapper.put("changes", "0");
		}
		return JSON.createObjectNode().set(name, wrapper);
	}

	// ============================================================================================
	// Pages and images
	// ============================================================================================

	private byte[] page(String title, String body) {
		String color = settings.get("settings").get("color-text").asText();
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title)
				+ "</title><style>body{font-family:sans-serif;color:" + color + ";margin:8px}img{max-width:100%}</style></head><body>" + body
				+ "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A PNG with a vertical gradient in two colours taken from the file name: 240x64 for the logo, 64x64 for avatars, else 480x300. */
	static byte[] png(String name) throws IOException {
		int w = name.startsWith("logo") ? 240 : name.startsWith("avatar") ? 64 : 480;
		int h = name.startsWith("logo") ? 64 : name.startsWith("avatar") ? 64 : 300;
		byte[] hash = md5Bytes(name);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream rows = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				rows.write(0);
				for (int x = 0; x < w; x++) {
					for (int c = 0; c < 3; c++) {
						int top = 60 + (hash[c] & 0x9F);
						int bottom = 20 + (hash[c + 3] & 0x5F);
						rows.write(top + (bottom - top) * y / h);
					}
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		for (int v : new int[] { w, h }) {
			ihdr.write(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
		}
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int n = data.length;
		out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
	}

	// ============================================================================================
	// Data helpers
	// ============================================================================================

	/** The articles of the blog's categories (pages left out), newest first. */
	private List<Article> all() {
		List<Article> all = new ArrayList<>();
		for (Article a : articles.values()) {
			if (a.cat() != null) {
				all.add(a);
			}
		}
		all.sort(Comparator.comparingLong(Article::ts).reversed());
		return all;
	}

	private List<Article> inCategory(String cat) {
		List<Article> in = new ArrayList<>();
		for (Article a : all()) {
			if (a.cat().equals(cat) || cat.equals(parentCategory.get(a.cat()))) {
				in.add(a);
			}
		}
		return in;
	}

	private static long newest(List<Article> list) {
		long ts = 0;
		for (Article a : list) {
			ts = Math.max(ts, a.ts());
		}
		return ts;
	}

	private List<Comment> commentsOf(String post) {
		synchronized (comments) {
			List<Comment> list = new ArrayList<>();
			for (Comment c : comments) {
				if (c.post.equals(post)) {
					list.add(c);
				}
			}
			list.sort(Comparator.comparingLong(c -> c.ts));
			return list;
		}
	}

	private List<JsonNode> sortedEvents() {
		List<JsonNode> list = new ArrayList<>();
		events.get("items").forEach(list::add);
		list.sort(Comparator.comparingLong(e -> at(e.get("start").asText())));
		return list;
	}

	private String userId(String login) {
		for (JsonNode u : users.get("users")) {
			if (u.get("login").asText().equals(login)) {
				return u.get("id").asText();
			}
		}
		return "0";
	}

	private String thumb(Article a, String img) {
		return a.image() ? img + "post-" + a.id() + ".png" : "";
	}

	private static String shareLink(String base, String id) {
		return base + "/?p=" + id;
	}

	/** The request token of an article's comments; it changes with every start of the stand-in. */
	private String token(String post) {
		return md5(secret + ":" + post).substring(0, 10);
	}

	private static String expand(String text, String base, String img) {
		return text.replace("{base}", base).replace("{img}", img);
	}

	/** "<days> <HH:mm>" relative to the start day, as Unix seconds. */
	private long at(String when) {
		String[] parts = when.trim().split("\\s+");
		return startDay.plusDays(Integer.parseInt(parts[0].replace("+", ""))).atTime(LocalTime.parse(parts[1])).atZone(zone).toEpochSecond();
	}

	/** Like at(), but times of the start day are squeezed into the part of the day already gone, so they are never in the future. */
	private long past(String when) {
		long ts = at(when);
		if (Integer.parseInt(when.trim().split("\\s+")[0].replace("+", "")) == 0) {
			long dayStart = startDay.atStartOfDay(zone).toEpochSecond();
			ts = dayStart + (startSeconds - dayStart) * (ts - dayStart) / 86400;
		}
		return ts;
	}

	private ZonedDateTime local(long ts) {
		return Instant.ofEpochSecond(ts).atZone(zone);
	}

	private static String changes(long ts, long nhTs) {
		return ts > nhTs ? "1" : "0";
	}

	private static ObjectNode error(int code, String message) {
		return JSON.createObjectNode().put("error_code", code).put("error_message", message);
	}

	private static JsonNode load(String name) throws IOException {
		try (InputStream in = StandInBackend.class.getResourceAsStream("/standin/" + name)) {
			if (in == null) {
				throw new IOException("missing data file standin/" + name);
			}
			return JSON.readTree(in);
		}
	}

	private static long parseLong(String s, long fallback) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static String readBody(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String md5(String s) {
		StringBuilder hex = new StringBuilder();
		for (byte b : md5Bytes(s)) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		return hex.toString();
	}

	private static byte[] md5Bytes(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void sendJson(HttpExchange ex, JsonNode answer) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(answer));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
