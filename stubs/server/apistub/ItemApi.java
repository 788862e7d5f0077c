/*
 * API server stand-in (the app's real server can't be had here): the five item kinds machine,
 * part, circuit, event and diary. Their shared endpoints (API.md §4 families F1-F9: lists,
 * counts, feed, tag search, pickups, detail, images, tags, comments, saves, linked diaries,
 * post and delete) are written once for all kinds; the endpoints only one kind has follow.
 * Edits and deletes are the owner's only; a comment goes with its author or the item's owner.
 */
package apistub;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import apistub.ApiServer.Call;
import apistub.ApiServer.Handler;
import apistub.Store.Comment;
import apistub.Store.Item;
import apistub.Store.Kind;
import apistub.Store.Racer;

import static apistub.ApiServer.check;
import static apistub.Store.DIARY;
import static apistub.Store.EVENT;
import static apistub.Store.MACHINE;
import static apistub.Store.PART;

final class ItemApi
{
	private static final String[] LINKS = {"partids", "machineids", "circuitids", "eventids"};

	static void register(Map<String, Handler> r, Store s)
	{
		for (Kind k : Store.KINDS)
		{
			String n = k.name;
			// F1, F2: a racer's own posts
			r.put("get_" + n + "_list", c -> list(c, k, posts(s, k, c.racer())));
			r.put("get_" + n + "_count", c -> count(posts(s, k, c.racer()).size()));
			// F3: posts of the racers racerid follows; the first page marks the feed tab read
			Handler feed = c -> {
				Racer racer = c.racer();
				List<Item> list = s.items(k, it -> s.isFollowing(racer.id, it.racer));
				if (c.firstPage() && racer == c.me) c.me.feedRead.put(n, new Date());
				return list(c, k, list);
			};
			r.put("get_" + n + "_list_by_follow", feed);
			r.put("get_" + n + "_list_by_follow_offset", feed);
			// F4, F5
			r.put("get_" + n + "_list_by_tag", c -> list(c, k, s.items(k, it -> it.tags.contains(c.text("tag")))));
			r.put("get_pickup_" + n + "_list", c -> {
				List<Item> list = s.items(k, it -> true);
				list.sort(Comparator.comparingInt((Item it) -> it.saves.size())
					.thenComparingInt(it -> it.views).reversed());
				return top(c, k, list);
			});
			// F6
			r.put("get_" + n + "_detail", c -> {
				Item it = get(c, k);
				// a seed lock (lock, message, messageja) holds for all but its owner and premium racers
				if (it.locked != null && it.racer != c.me.id && !Store.premium(c.me)) return new JSONObject(it.locked.toString());
				if (it.racer != c.me.id) it.views++;
				JSONObject o = new JSONObject().put(n, s.item(it, c.me));
				return k == DIARY ? o.put("lock", JSONObject.NULL) : o;
			});
			r.put("get_" + n + "_image_list", c -> {
				JSONArray list = new JSONArray();
				for (int id : get(c, k).images) list.put(s.image(id));
				return new JSONObject().put("images", list);
			});
			r.put("get_" + n + "_tag_list", c -> tags(get(c, k).tags));
			// F7 comments
			Handler comments = c -> {
				JSONArray list = new JSONArray();
				for (Comment cm : c.page(s.comments(get(c, k).id))) list.put(s.comment(cm));
				return new JSONObject().put("comments", list).put("count", list.length());
			};
			r.put("get_" + n + "_comment_list", comments);
			r.put("get_" + n + "_comment_list_offset", comments);
			r.put("set_" + n + "_comment", c -> {
				Item it = get(c, k);
				List<Integer> others = new ArrayList<>();
				for (Comment cm : s.comments(it.id))
				{
					if (!others.contains(cm.racer) && cm.racer != it.racer) others.add(cm.racer);
				}
				s.addComment(it.id, c.me.id, c.text("text"));
				s.notice(it.racer, k.notice + 3, c.me.id, n, it.id, it.name);
				for (int o : others) s.notice(o, k.notice + 4, c.me.id, n, it.id, it.name);
				return new JSONObject();
			});
			r.put("del_" + n + "_comment", c -> {
				Comment cm = s.comments.get(c.num("commentid", 0));
				Item it = cm == null ? null : s.item(cm.target, k);
				check(it != null, "no comment");
				check(cm.racer == c.me.id || it.racer == c.me.id, "not the author or owner");
				s.comments.remove(cm.id);
				return new JSONObject();
			});
			// F8 save (= cool)
			r.put("set_" + n + "_save", c -> {
				Item it = get(c, k);
				if (it.saves.add(c.me.id))
				{
					c.me.cools.add(it.id);
					s.notice(it.racer, k.notice + 5, c.me.id, n, it.id, it.name);
				}
				return new JSONObject();
			});
			r.put("del_" + n + "_save", c -> {
				Item it = get(c, k);
				it.saves.remove(c.me.id);
				c.me.cools.remove(it.id);
				return new JSONObject();
			});
			r.put("get_" + n + "_save_list", c -> racers(s, c, s.racers(Store.reversed(get(c, k).saves))));
			// F9: diaries that link the item ("dairy" is the app's spelling)
			if (k != PART && k != DIARY)
			{
				r.put("get_" + n + "_dairy_list", c -> list(c, DIARY, linking(s, get(c, k))));
				r.put("get_" + n + "_dairy_count", c -> count(linking(s, get(c, k)).size()));
			}
			r.put("set_" + n, c -> post(s, c, k));
			r.put("del_" + n, c -> {
				Item it = own(c, k);
				check(k != EVENT || Store.premium(c.me), "events are premium");
				delete(s, it);
				return new JSONObject();
			});
		}

		// machine
		r.put("get_new_machine_list", c -> top(c, MACHINE, s.items(MACHINE, it -> true)));
		r.put("get_recommend_machine_list_by_count", c -> {
			Item m = get(c, MACHINE);
			List<Item> list = s.items(MACHINE, it -> it != m);
			list.sort(Comparator.comparingLong((Item it) -> it.tags.stream().filter(m.tags::contains).count())
				.thenComparingInt(it -> it.saves.size()).reversed());
			return top(c, MACHINE, list);
		});
		r.put("get_machine_part_list", c -> list(c, PART, s.items(get(c, MACHINE).link("partids"), PART)));
		r.put("get_machine_event_list", c -> {
			Item m = get(c, MACHINE);
			return list(c, EVENT, s.items(EVENT, it -> it.link("entries").contains(m.id)));
		});
		// the caller's machines, entry = entered in the event
		r.put("get_machine_list_by_event", c -> {
			Item e = get(c, EVENT);
			JSONArray list = new JSONArray();
			for (Item m : s.items(MACHINE, it -> it.racer == c.me.id))
			{
				list.put(s.item(m, c.me).put("entry", e.link("entries").contains(m.id) ? 1 : 0));
			}
			return new JSONObject().put("machines", list);
		});

		// part: a racer's pit holds its own parts and the ones it added
		r.put("get_racer_part_list", c -> list(c, PART, s.items(Store.reversed(c.racer().pit), PART)));
		r.put("get_racer_part_count", c -> count(s.items(Store.reversed(c.racer().pit), PART).size()));
		Handler partMachines = c -> {
			Item p = get(c, PART);
			return list(c, MACHINE, s.items(MACHINE, it -> it.link("partids").contains(p.id)));
		};
		r.put("get_part_machine_list", partMachines);
		r.put("get_part_machine_list_offset", partMachines);
		r.put("get_part_machine_list_count", c -> {
			Item p = get(c, PART);
			return count(s.items(MACHINE, it -> it.link("partids").contains(p.id)).size());
		});
		r.put("set_racer_part", c -> {
			c.me.pit.add(get(c, PART).id);
			return new JSONObject();
		});
		// removes the part from the caller's pit; the owner's removal deletes the part
		r.put("del_racer_part", c -> {
			Item p = get(c, PART);
			c.me.pit.remove(p.id);
			if (p.racer == c.me.id) delete(s, p);
			return new JSONObject();
		});

		// event entries
		r.put("get_event_entry_list", c -> list(c, EVENT, entered(s, c.racer())));
		r.put("get_event_entry_count", c -> count(entered(s, c.racer()).size()));
		r.put("get_event_machine_list", c -> {
			Item e = get(c, EVENT);
			return list(c, MACHINE, s.items(Store.reversed(e.link("entries")), MACHINE));
		});
		r.put("set_event_machine_entry", c -> {
			Item e = get(c, EVENT);
			Item m = own(c, MACHINE);
			if (!e.link("entries").contains(m.id))
			{
				e.link("entries").add(m.id);
				s.notice(e.racer, 706, c.me.id, "event", e.id, e.name);
			}
			return new JSONObject();
		});
		r.put("del_event_machine_entry", c -> {
			Item e = get(c, EVENT);
			Item m = own(c, MACHINE);
			if (e.link("entries").remove(Integer.valueOf(m.id)))
			{
				s.notice(e.racer, 707, c.me.id, "event", e.id, e.name);
			}
			return new JSONObject();
		});

		// diary: the items it links
		r.put("get_diary_machine_list", c -> list(c, MACHINE, s.items(get(c, DIARY).link("machineids"), MACHINE)));
		r.put("get_diary_circuit_list", c -> list(c, Store.CIRCUIT, s.items(get(c, DIARY).link("circuitids"), Store.CIRCUIT)));
		r.put("get_diary_event_list", c -> list(c, EVENT, s.items(get(c, DIARY).link("eventids"), EVENT)));
	}

	//------------------------------------------------------------------------------------------
	static Item get(Call c, Kind k)
	{
		Item it = c.s.item(c.num(k.name + "id", 0), k);
		check(it != null, "no " + k.name + " " + c.str(k.name + "id"));
		return it;
	}

	static Item own(Call c, Kind k)
	{
		Item it = get(c, k);
		check(it.racer == c.me.id, "not the owner");
		return it;
	}

	// a page of items: {<plural>: [...], count: items in this page}
	static JSONObject list(Call c, Kind k, List<Item> all) throws Exception
	{
		List<Item> page = c.page(all);
		return new JSONObject().put(k.plural, c.s.json(page, c.me)).put("count", page.size());
	}

	// the first <count> items
	static JSONObject top(Call c, Kind k, List<Item> all) throws Exception
	{
		return new JSONObject().put(k.plural, c.s.json(RacerApi.first(c, all), c.me));
	}

	static JSONObject count(int n) throws Exception
	{
		return new JSONObject().put("count", n);
	}

	static JSONObject tags(List<String> tags) throws Exception
	{
		JSONArray list = new JSONArray();
		for (String t : tags) list.put(new JSONObject().put("tag", t));
		return new JSONObject().put("tags", list);
	}

	static JSONObject racers(Store s, Call c, List<Racer> list) throws Exception
	{
		JSONArray a = new JSONArray();
		for (Racer r : list) a.put(s.racer(r, c.me));
		return new JSONObject().put("racers", a);
	}

	// what the racer posted, newest first (k null: every kind)
	static List<Item> posts(Store s, Kind k, Racer r)
	{
		return s.items(k, it -> it.racer == r.id);
	}

	static List<Item> linking(Store s, Item it)
	{
		return s.items(DIARY, d -> d.link(it.kind.name + "ids").contains(it.id));
	}

	// events in which the racer has entered a machine
	static List<Item> entered(Store s, Racer r)
	{
		return s.items(EVENT, e -> s.entries(e, r.id) > 0);
	}

	// create (no id param) or update (owner only); events are premium only and answer eventid 0
	// when refused
	static JSONObject post(Store s, Call c, Kind k) throws Exception
	{
		boolean create = c.num(k.name + "id", 0) == 0;
		if (k == EVENT && !Store.premium(c.me))
		{
			return new JSONObject().put("eventid", 0);
		}
		Item it = create ? new Item() : own(c, k);
		it.name = c.text(k == DIARY ? "title" : "name");
		it.text = c.text("text");
		it.images = new ArrayList<>();
		for (int id : Call.ids(c.str(k == PART ? "imageid" : "imageids")))
		{
			if (s.images.containsKey(id)) it.images.add(id);
		}
		it.tags = new ArrayList<>();
		if (!c.text("tags").isEmpty())
		{
			for (String t : c.text("tags").split("@,,", -1)) it.tags.add(t.replace("@,", ","));
		}
		for (String link : LINKS)
		{
			if (c.str(link) == null) continue;
			Kind target = Store.kind(link.substring(0, link.length() - 3));
			it.link(link).clear();
			for (Item x : s.items(Call.ids(c.str(link)), target)) it.link(link).add(x.id);
		}
		it.mood = c.num("mood", it.mood);
		if (k == EVENT)
		{
			it.date = c.str("date") == null ? null : parse(c.str("date"));
			it.place = c.str("place");
		}
		it.modify = new Date();
		if (create)
		{
			it.id = s.nextId();
			it.kind = k;
			it.racer = c.me.id;
			it.regist = it.modify;
			s.items.put(it.id, it);
			if (k == PART) c.me.pit.add(it.id);
		}
		s.noticeFollowers(c.me.id, k.notice + (create ? 1 : 2), k.name, it.id, it.name);
		JSONObject o = new JSONObject().put("id", it.id);
		return k == EVENT ? o.put("eventid", it.id) : o;
	}

	static Date parse(String d)
	{
		try
		{
			return Store.format().parse(d);
		}
		catch (ParseException e)
		{
			throw new ApiServer.Refused("bad date " + d);
		}
	}

	static void delete(Store s, Item it)
	{
		s.items.remove(it.id);
		s.comments.values().removeIf(cm -> cm.target == it.id);
		for (Racer r : s.racers.values())
		{
			r.cools.remove(it.id);
			r.pit.remove(it.id);
		}
	}
}
