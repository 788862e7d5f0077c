/*
 * API server stand-in (the app's real server can't be had here): the records it keeps in memory
 * for the life of the process, the seed loader, and the JSON shapes shared by every endpoint
 * (API.md §3). Replies are computed from these records; nothing is canned.
 */
package apistub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store
{
	static final String IMAGE_URL = "https://api.app.example/images/";

	// 投稿の種類: name, 複数形, 通知コードの基点 (CDLNotice), 翻訳 type の基点 (API.md 5.4)
	static final class Kind
	{
		final String name, plural;
		final int notice, translate;
		Kind(String name, String plural, int notice, int translate)
		{
			this.name = name; this.plural = plural; this.notice = notice; this.translate = translate;
		}
	}
	static final Kind MACHINE = new Kind("machine", "machines", 100, 11);
	static final Kind PART = new Kind("part", "parts", 200, 21);
	static final Kind CIRCUIT = new Kind("circuit", "circuits", 300, 31);
	static final Kind EVENT = new Kind("event", "events", 700, 51);
	static final Kind DIARY = new Kind("diary", "diaries", 800, 71);
	static final Kind[] KINDS = {MACHINE, PART, CIRCUIT, EVENT, DIARY};

	static Kind kind(String name)
	{
		for (Kind k : KINDS)
		{
			if (k.name.equals(name)) return k;
		}
		return null;
	}

	static final class Racer
	{
		int id, image, cover, type;
		String name = "", text = "", push, language, code;
		Date regist, premiumDate;
		final LinkedHashSet<Integer> pit = new LinkedHashSet<>();		// parts in the racer's pit
		final LinkedHashSet<Integer> cools = new LinkedHashSet<>();	// items the racer saved
		final Map<String, Date> feedRead = new HashMap<>();			// feed tab -> last read
	}

	static final class Item
	{
		int id, racer, views, mood = 2;
		Kind kind;
		String name = "", text = "", place;
		Date regist, modify, date;
		List<Integer> images = new ArrayList<>();
		List<String> tags = new ArrayList<>();
		// partids (machine), machineids/circuitids/eventids (diary), entries (event: machine ids)
		final Map<String, List<Integer>> links = new HashMap<>();
		final LinkedHashSet<Integer> saves = new LinkedHashSet<>();
		// diary: what get_diary_detail answers a caller it is locked for (seed "locked")
		JSONObject locked;

		List<Integer> link(String name)
		{
			return links.computeIfAbsent(name, n -> new ArrayList<>());
		}
	}

	// item comments, and team board messages (target = team id)
	static final class Comment
	{
		int id, target, racer;
		String text;
		Date regist;
	}

	static final class Team
	{
		int id, image, cover;
		String name = "", text = "";
		Date regist;
		final LinkedHashSet<Integer> members = new LinkedHashSet<>();
		final LinkedHashSet<Integer> waiting = new LinkedHashSet<>();
	}

	// to == 0: a follower (broadcast) message, read per reader in readers
	static final class Message
	{
		int id, from, to;
		String text;
		Date regist, modify, read;
		final LinkedHashSet<Integer> readers = new LinkedHashSet<>();
	}

	static final class Notice
	{
		int id, to, type, actor, object;
		String kind = "", objectName = "";
		Date regist;
		boolean read;
	}

	static final class Follow
	{
		int from, to;
		Follow(int from, int to) { this.from = from; this.to = to; }
	}

	final Map<String, Integer> tokens = new HashMap<>();				// login token -> racer
	final Map<String, Integer> codes = new HashMap<>();				// transfer code -> racer
	final Map<Integer, Racer> racers = new LinkedHashMap<>();
	final Map<Integer, Item> items = new LinkedHashMap<>();
	final Map<Integer, Comment> comments = new LinkedHashMap<>();
	final Map<Integer, Team> teams = new LinkedHashMap<>();
	final Map<Integer, Message> messages = new LinkedHashMap<>();
	final Map<Integer, Integer> images = new HashMap<>();				// image id -> uploader
	final List<Notice> notices = new ArrayList<>();
	final List<Follow> follows = new ArrayList<>();
	final List<JSONObject> banners = new ArrayList<>();
	final List<String[]> reports = new ArrayList<>();					// racer, reported, text
	JSONObject freePickup = new JSONObject();
	private final File m_imageDir;
	private int m_nextId = 1000;

	Store(File imageDir)
	{
		m_imageDir = imageDir;
		m_imageDir.mkdirs();
	}

	int nextId()
	{
		return m_nextId++;
	}

	//------------------------------------------------------------------------------------------
	// dates: yyyy/MM/dd HH:mm:ss in Japan time (API.md §2)
	//------------------------------------------------------------------------------------------
	static SimpleDateFormat format()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return f;
	}

	static Object date(Date d)
	{
		return d == null ? JSONObject.NULL : format().format(d);
	}

	static Date hoursAgo(double hours)
	{
		return new Date(System.currentTimeMillis() - (long) (hours * 3600000L));
	}

	//------------------------------------------------------------------------------------------
	// lookups
	//------------------------------------------------------------------------------------------
	// the item of that kind (null: any kind)
	Item item(int id, Kind k)
	{
		Item it = items.get(id);
		return (it != null && (k == null || it.kind == k)) ? it : null;
	}

	// items of a kind matching the filter, newest first
	List<Item> items(Kind k, Predicate<Item> filter)
	{
		List<Item> list = new ArrayList<>();
		for (Item it : items.values())
		{
			if ((k == null || it.kind == k) && filter.test(it)) list.add(it);
		}
		list.sort(NEWEST);
		return list;
	}

	static final Comparator<Item> NEWEST = Comparator.comparing((Item it) -> it.regist)
		.thenComparingInt(it -> it.id).reversed();

	// the existing items of a kind among ids, in the given order
	List<Item> items(List<Integer> ids, Kind k)
	{
		List<Item> list = new ArrayList<>();
		for (int id : ids)
		{
			Item it = item(id, k);
			if (it != null) list.add(it);
		}
		return list;
	}

	// newest first
	static <T> List<T> reversed(java.util.Collection<T> c)
	{
		List<T> list = new ArrayList<>(c);
		Collections.reverse(list);
		return list;
	}

	List<Racer> racers(java.util.Collection<Integer> ids)
	{
		List<Racer> list = new ArrayList<>();
		for (int id : ids)
		{
			if (racers.containsKey(id)) list.add(racers.get(id));
		}
		return list;
	}

	// racers that r follows (follower == false) or that follow r, newest follow first
	List<Racer> follows(int r, boolean follower)
	{
		List<Integer> ids = new ArrayList<>();
		for (Follow f : follows)
		{
			if (follower ? f.to == r : f.from == r) ids.add(follower ? f.from : f.to);
		}
		return racers(reversed(ids));
	}

	boolean isFollowing(int from, int to)
	{
		for (Follow f : follows)
		{
			if (f.from == from && f.to == to) return true;
		}
		return false;
	}

	// premium only while a verified purchase's end date lies ahead; nothing here sets one
	static boolean premium(Racer r)
	{
		return r.premiumDate != null && r.premiumDate.after(new Date());
	}

	List<Comment> comments(int target)
	{
		List<Comment> list = new ArrayList<>();
		for (Comment c : comments.values())
		{
			if (c.target == target) list.add(c);
		}
		return reversed(list);
	}

	int pitCount(int part)
	{
		int n = 0;
		for (Racer r : racers.values())
		{
			if (r.pit.contains(part)) n++;
		}
		return n;
	}

	// machines of racer (0 = anyone) entered in the event
	int entries(Item event, int racer)
	{
		int n = 0;
		for (Item m : items(event.link("entries"), MACHINE))
		{
			if (racer == 0 || m.racer == racer) n++;
		}
		return n;
	}

	//------------------------------------------------------------------------------------------
	// reply shapes (API.md §3)
	//------------------------------------------------------------------------------------------
	JSONObject image(int id) throws Exception
	{
		boolean has = id != 0 && images.containsKey(id);
		return new JSONObject().put("id", has ? id : 0).put("url", has ? IMAGE_URL + id + ".jpg" : "");
	}

	// RacerRef and RacerItem in one: follow is seen from me
	JSONObject racer(Racer r, Racer me) throws Exception
	{
		if (r == null)
		{
			r = new Racer();
		}
		return new JSONObject().put("id", r.id).put("name", r.name).put("image", image(r.image))
			.put("premium", premium(r) ? 1 : 0)
			.put("follow", me != null && isFollowing(me.id, r.id) ? 1 : 0);
	}

	// the union of the item keys every list reads; "type" for the mixed lists
	JSONObject item(Item it, Racer me) throws Exception
	{
		boolean commented = false;
		int count = 0;
		for (Comment c : comments(it.id))
		{
			count++;
			commented |= c.racer == me.id;
		}
		JSONObject o = new JSONObject().put("type", it.kind.name).put("id", it.id)
			.put("name", it.name).put("text", it.text)
			.put("regist", date(it.regist)).put("modify", date(it.modify))
			.put("racer", racer(racers.get(it.racer), me))
			.put("image", image(it.images.isEmpty() ? 0 : it.images.get(0)))
			.put("cool", it.saves.contains(me.id) ? 1 : 0).put("comment", commented ? 1 : 0)
			.put("coolcount", it.saves.size()).put("viewcount", it.views).put("commentcount", count);
		if (it.kind == PART)
		{
			o.put("pit", me.pit.contains(it.id) ? 1 : 0).put("pitcount", pitCount(it.id))
				.put("date", date(it.regist));
		}
		else if (it.kind == EVENT)
		{
			int self = entries(it, me.id);
			int all = entries(it, 0);
			LinkedHashSet<Integer> owners = new LinkedHashSet<>();
			for (Item m : items(it.link("entries"), MACHINE)) owners.add(m.racer);
			o.put("date", date(it.date)).put("place", it.place == null ? "" : it.place)
				.put("entry", self).put("entrycountself", self).put("entrycount", all)
				.put("entryracercount", owners.size()).put("entrylist", all > 0 ? 1 : 0)
				.put("endevent", it.date != null && it.date.before(new Date()) ? 1 : 0);
		}
		else if (it.kind == DIARY)
		{
			// diaries carry "title" in their own lists, "name" in the mixed ones
			o.put("title", it.name).put("mood", it.mood).put("lock", JSONObject.NULL);
		}
		return o;
	}

	JSONArray json(List<Item> list, Racer me) throws Exception
	{
		JSONArray a = new JSONArray();
		for (Item it : list) a.put(item(it, me));
		return a;
	}

	// auto (a system message on a team board) is 0: this stand-in writes none
	JSONObject comment(Comment c) throws Exception
	{
		return new JSONObject().put("id", c.id).put("text", c.text).put("regist", date(c.regist))
			.put("auto", 0).put("racer", racer(racers.get(c.racer), null));
	}

	// status: -1 not a member, 0 applied, 1 member
	JSONObject team(Team t, Racer me) throws Exception
	{
		int status = t.members.contains(me.id) ? 1 : t.waiting.contains(me.id) ? 0 : -1;
		return new JSONObject().put("id", t.id).put("name", t.name).put("text", t.text)
			.put("regist", date(t.regist)).put("image", image(t.image)).put("coverimage", image(t.cover))
			.put("membercount", t.members.size()).put("messagecount", comments(t.id).size())
			.put("status", status);
	}

	//------------------------------------------------------------------------------------------
	// notices (contract in /tmp/h/contracts.md); none to oneself
	//------------------------------------------------------------------------------------------
	void notice(int to, int type, int actor, String kind, int object, String objectName)
	{
		if (to == actor || !racers.containsKey(to)) return;
		Notice n = new Notice();
		n.id = nextId();
		n.to = to;
		n.type = type;
		n.actor = actor;
		n.kind = kind;
		n.object = object;
		n.objectName = objectName;
		n.regist = new Date();
		notices.add(n);
	}

	void noticeFollowers(int actor, int type, String kind, int object, String objectName)
	{
		for (Racer f : follows(actor, true)) notice(f.id, type, actor, kind, object, objectName);
	}

	//------------------------------------------------------------------------------------------
	// images
	//------------------------------------------------------------------------------------------
	File imageFile(int id)
	{
		return new File(m_imageDir, id + ".jpg");
	}

	int saveImage(byte[] jpeg, int owner) throws Exception
	{
		int id = nextId();
		Files.write(imageFile(id).toPath(), jpeg);
		images.put(id, owner);
		return id;
	}

	// a plain solid-colour JPEG for a seed record ("color": "RRGGBB")
	int solidImage(String rgb) throws Exception
	{
		if (rgb == null) return 0;
		BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Integer.parseInt(rgb, 16)));
		g.fillRect(0, 0, 320, 320);
		g.dispose();
		int id = nextId();
		ImageIO.write(img, "jpg", imageFile(id));
		images.put(id, 0);
		return id;
	}

	//------------------------------------------------------------------------------------------
	// seed (stubs/server/seed.json): other racers and their posts; ids below 1000
	//------------------------------------------------------------------------------------------
	void seed(JSONObject s) throws Exception
	{
		JSONArray a = s.getJSONArray("racers");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			Racer r = new Racer();
			r.id = o.getInt("id");
			r.name = o.getString("name");
			r.text = o.optString("text", "");
			r.type = o.optInt("type", 0);
			r.image = solidImage(o.optString("color", null));
			r.regist = hoursAgo(1000);
			r.code = o.optString("code", null);
			if (r.code != null) codes.put(r.code, r.id);
			racers.put(r.id, r);
		}
		for (int i = 0; i < a.length(); i++)
		{
			JSONArray f = a.getJSONObject(i).optJSONArray("follows");
			for (int j = 0; f != null && j < f.length(); j++)
			{
				follows.add(new Follow(a.getJSONObject(i).getInt("id"), f.getInt(j)));
			}
		}
		a = s.getJSONArray("items");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			Item it = new Item();
			it.id = o.getInt("id");
			it.kind = kind(o.getString("kind"));
			it.racer = o.getInt("racer");
			it.name = o.getString("name");
			it.text = o.optString("text", "");
			it.regist = it.modify = hoursAgo(o.optDouble("ago", 1));
			it.mood = o.optInt("mood", 2);
			it.views = o.optInt("views", 0);
			int img = solidImage(o.optString("color", null));
			if (img != 0) it.images.add(img);
			if (o.has("days")) it.date = hoursAgo(-24 * o.getDouble("days"));
			it.place = o.optString("place", null);
			it.locked = o.optJSONObject("locked");
			JSONArray t = o.optJSONArray("tags");
			for (int j = 0; t != null && j < t.length(); j++) it.tags.add(t.getString(j));
			for (String link : new String[] {"partids", "machineids", "circuitids", "eventids", "entries"})
			{
				JSONArray l = o.optJSONArray(link);
				for (int j = 0; l != null && j < l.length(); j++) it.link(link).add(l.getInt(j));
			}
			JSONArray c = o.optJSONArray("cools");
			for (int j = 0; c != null && j < c.length(); j++)
			{
				it.saves.add(c.getInt(j));
				racers.get(c.getInt(j)).cools.add(it.id);
			}
			items.put(it.id, it);
			if (it.kind == PART) racers.get(it.racer).pit.add(it.id);
			JSONArray cm = o.optJSONArray("comments");
			for (int j = 0; cm != null && j < cm.length(); j++)
			{
				addComment(it.id, cm.getJSONObject(j).getInt("racer"), cm.getJSONObject(j).getString("text"));
			}
		}
		a = s.getJSONArray("teams");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			Team t = new Team();
			t.id = o.getInt("id");
			t.name = o.getString("name");
			t.text = o.optString("text", "");
			t.image = solidImage(o.optString("color", null));
			t.regist = hoursAgo(500);
			JSONArray m = o.getJSONArray("members");
			for (int j = 0; j < m.length(); j++) t.members.add(m.getInt(j));
			teams.put(t.id, t);
		}
		a = s.getJSONArray("banners");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			banners.add(new JSONObject().put("id", o.getInt("id")).put("racerid", o.optInt("racerid", 0))
				.put("type", o.getInt("type")).put("object", o.optInt("object", 0))
				.put("url", o.has("url") ? o.getString("url") : JSONObject.NULL)
				.put("alert", o.optInt("alert", 0)).put("priority", o.optInt("priority", 0))
				.put("text", o.has("text") ? o.getString("text") : JSONObject.NULL)
				.put("image", solidImage(o.optString("color", null))));
		}
		freePickup = s.getJSONObject("freepickup");
	}

	Comment addComment(int target, int racer, String text)
	{
		Comment c = new Comment();
		c.id = nextId();
		c.target = target;
		c.racer = racer;
		c.text = text;
		c.regist = new Date();
		comments.put(c.id, c);
		return c;
	}
}
