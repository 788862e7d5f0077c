/*
 * API server stand-in (the app's real server can't be had here): direct and follower
 * (broadcast) messages with their read state, the caller's notices, and the feed/notice unread
 * counts (API.md 5.15, 5.16, §7; shapes in /tmp/h/contracts.md).
 */
package apistub;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import apistub.ApiServer.Handler;
import apistub.Store.Item;
import apistub.Store.Kind;
import apistub.Store.Message;
import apistub.Store.Notice;
import apistub.Store.Racer;
import apistub.Store.Team;

import static apistub.ApiServer.check;

final class MessageApi
{
	static void register(Map<String, Handler> r, Store s)
	{
		// the conversation between the caller and racerid, both ways
		r.put("get_message_list", c -> {
			int other = c.racer().id;
			return json(s, c, c.page(messages(s, m -> m.to != 0
				&& (m.from == c.me.id && m.to == other || m.from == other && m.to == c.me.id))));
		});
		r.put("set_message", c -> {
			Racer to = c.racer();
			check(to != c.me, "a message to oneself");
			add(s, c.me.id, to.id, c.text("text"));
			s.notice(to.id, 601, c.me.id, "", 0, "");
			return new JSONObject();
		});
		// the caller has read what racerid sent up to messageid
		r.put("set_message_read_top", c -> {
			int from = c.racer().id;
			for (Message m : s.messages.values())
			{
				if (m.from == from && m.to == c.me.id && m.id <= c.num("messageid", 0) && m.read == null)
				{
					m.read = new Date();
				}
			}
			return new JSONObject();
		});
		r.put("set_message_read_all", c -> {
			for (Message m : s.messages.values())
			{
				if (m.to == c.me.id && m.read == null) m.read = new Date();
				if (m.to == 0 && s.isFollowing(c.me.id, m.from)) m.readers.add(c.me.id);
			}
			return new JSONObject();
		});
		r.put("get_message_follow_list", c -> json(s, c, c.page(broadcasts(s, c.me.id))));
		r.put("set_message_follow", c -> {
			add(s, c.me.id, 0, c.text("text"));
			s.noticeFollowers(c.me.id, 602, "", 0, "");
			return new JSONObject();
		});
		r.put("del_message", c -> {
			Message m = s.messages.get(c.num("messageid", 0));
			check(m != null && m.from == c.me.id, "not the sender");
			s.messages.remove(m.id);
			return new JSONObject();
		});
		// feed: broadcasts of the racers the caller follows; those shown count as read
		r.put("get_message_list_by_follow", c -> {
			List<Message> list = c.page(messages(s, m -> m.to == 0 && s.isFollowing(c.me.id, m.from)));
			for (Message m : list) m.readers.add(c.me.id);
			return json(s, c, list);
		});
		// the caller's conversations, latest first
		r.put("get_racer_message_list", c -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, List<Message>> e : c.page(new ArrayList<>(partners(s, c.me.id).entrySet())))
			{
				int received = 0, read = 0;
				for (Message m : e.getValue())
				{
					received += m.to == c.me.id ? 1 : 0;
					read += m.to == c.me.id && m.read != null ? 1 : 0;
				}
				list.put(s.racer(s.racers.get(e.getKey()), c.me).put("count", e.getValue().size())
					.put("recivecount", received).put("readcount", read));
			}
			return new JSONObject().put("racers", list).put("count", list.length());
		});
		r.put("get_racer_message_count", c -> ItemApi.count(partners(s, c.me.id).size()));
		r.put("get_racer_message_follow_count", c -> ItemApi.count(broadcasts(s, c.me.id).size()));
		r.put("get_racer_message_not_read_count", c -> ItemApi.count(
			messages(s, m -> m.to == c.me.id && m.read == null).size()));

		// notices
		r.put("get_notice_list", c -> {
			JSONArray list = new JSONArray();
			for (Notice n : c.page(notices(s, c.me.id))) list.put(notice(s, n, c.me));
			return new JSONObject().put("notices", list).put("count", list.length())
				.put("now", Store.date(new Date()));
		});
		r.put("get_notice_not_read_count", c -> ItemApi.count(
			(int) notices(s, c.me.id).stream().filter(n -> !n.read).count()));
		r.put("set_notice_read_top", c -> {
			for (Notice n : notices(s, c.me.id))
			{
				if (n.id <= c.num("noticeid", 0)) n.read = true;
			}
			return new JSONObject();
		});
		r.put("set_notice_read_all", c -> {
			for (Notice n : notices(s, c.me.id)) n.read = true;
			return new JSONObject();
		});
		// per feed tab: posts of followed racers newer than the tab's last read
		r.put("get_feed_not_read_count", c -> {
			JSONObject o = new JSONObject();
			for (Kind k : Store.KINDS)
			{
				Date read = c.me.feedRead.get(k.name);
				o.put(k.name, s.items(k, it -> s.isFollowing(c.me.id, it.racer)
					&& (read == null || it.regist.after(read))).size());
			}
			return o.put("message", messages(s, m -> m.to == 0 && s.isFollowing(c.me.id, m.from)
				&& !m.readers.contains(c.me.id)).size());
		});
	}

	//------------------------------------------------------------------------------------------
	static void add(Store s, int from, int to, String text)
	{
		Message m = new Message();
		m.id = s.nextId();
		m.from = from;
		m.to = to;
		m.text = text;
		m.regist = m.modify = new Date();
		s.messages.put(m.id, m);
	}

	// matching messages, newest first
	static List<Message> messages(Store s, java.util.function.Predicate<Message> filter)
	{
		List<Message> list = new ArrayList<>();
		for (Message m : s.messages.values())
		{
			if (filter.test(m)) list.add(m);
		}
		return Store.reversed(list);
	}

	static List<Message> broadcasts(Store s, int racer)
	{
		return messages(s, m -> m.to == 0 && m.from == racer);
	}

	// direct messages grouped by the other racer, the latest conversation first
	static Map<Integer, List<Message>> partners(Store s, int me)
	{
		Map<Integer, List<Message>> map = new LinkedHashMap<>();
		for (Message m : messages(s, m -> m.to != 0 && (m.from == me || m.to == me)))
		{
			map.computeIfAbsent(m.from == me ? m.to : m.from, k -> new ArrayList<>()).add(m);
		}
		return map;
	}

	// a page as {count, now, messages}; racertarget on direct messages only; a broadcast has no
	// reader date
	static JSONObject json(Store s, ApiServer.Call c, List<Message> list) throws Exception
	{
		JSONArray a = new JSONArray();
		for (Message m : list)
		{
			JSONObject o = new JSONObject().put("id", m.id).put("racer", s.racer(s.racers.get(m.from), c.me))
				.put("text", m.text).put("regist", Store.date(m.regist)).put("modify", Store.date(m.modify))
				.put("read", Store.date(m.read));
			if (m.to != 0) o.put("racertarget", s.racer(s.racers.get(m.to), c.me));
			a.put(o);
		}
		return new JSONObject().put("messages", a).put("count", a.length()).put("now", Store.date(new Date()));
	}

	static List<Notice> notices(Store s, int racer)
	{
		List<Notice> list = new ArrayList<>();
		for (Notice n : s.notices)
		{
			if (n.to == racer) list.add(n);
		}
		return Store.reversed(list);
	}

	// the notice shape of /tmp/h/contracts.md: racer is the one who acted; object is the item or
	// team as it is now (id 0 and the name it had when it is gone); value, title and message stay empty, as no notice
	// this stand-in makes (no event reminders, no premium ones) carries them
	static JSONObject notice(Store s, Notice n, Racer me) throws Exception
	{
		Item it = s.item(n.object, Store.kind(n.kind));
		Team t = n.kind.equals("team") ? s.teams.get(n.object) : null;
		int real = it != null || t != null ? n.object : 0;
		int image = it != null ? (it.images.isEmpty() ? 0 : it.images.get(0)) : t != null ? t.image : 0;
		String name = it != null ? it.name : t != null ? t.name : n.objectName;
		JSONObject object = new JSONObject().put("type", n.kind).put("id", real).put("name", name)
			.put("image", s.image(image));
		return new JSONObject().put("id", n.id).put("type", n.type).put("regist", Store.date(n.regist))
			.put("read", n.read ? 1 : 0).put("racer", s.racer(s.racers.get(n.actor), me))
			.put("targetracer", s.racer(s.racers.get(n.to), me)).put("object", object).put("value", 0).put("title", "").put("message", "");
	}
}
