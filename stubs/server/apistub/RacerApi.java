/*
 * API server stand-in (the app's real server can't be had here): racer pages, follows, cool
 * (saved) lists, and the top page's banner, racer/team/free pickups and popular tags
 * (API.md 5.7, 5.13). Pickups are ranked from the records: racers by followers, teams by
 * members, the free theme from the seed.
 */
package apistub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import apistub.ApiServer.Call;
import apistub.ApiServer.Handler;
import apistub.Store.Item;
import apistub.Store.Kind;
import apistub.Store.Racer;
import apistub.Store.Team;

import static apistub.ApiServer.check;

final class RacerApi
{
	private static final int[] bannerTurn = {0};

	static void register(Map<String, Handler> r, Store s)
	{
		r.put("get_racer_detail", c -> {
			Racer racer = c.racer();
			return new JSONObject().put("racer", s.racer(racer, c.me).put("text", racer.text)
				.put("coverimage", s.image(racer.cover)).put("type", racer.type));
		});
		// section counts of a racer's page, each with a thumbnail of its newest entry
		r.put("get_racer_pit", c -> {
			Racer racer = c.racer();
			// "album" is the events section
			JSONObject pit = new JSONObject().put("machine", section(s, ItemApi.posts(s, Store.MACHINE, racer)))
				.put("circuit", section(s, ItemApi.posts(s, Store.CIRCUIT, racer)))
				.put("album", section(s, ItemApi.posts(s, Store.EVENT, racer)))
				.put("diary", section(s, ItemApi.posts(s, Store.DIARY, racer)));
			pit.put("racerpart", section(s, s.items(Store.reversed(racer.pit), Store.PART)));
			pit.put("cool", section(s, cools(s, racer)));
			List<Team> teams = teams(s, racer);
			pit.put("team", thumb(s, teams.size(), teams.isEmpty() ? 0 : teams.get(0).image));
			for (String f : new String[] {"follow", "follower"})
			{
				List<Racer> list = s.follows(racer.id, f.equals("follower"));
				pit.put(f, thumb(s, list.size(), list.isEmpty() ? 0 : list.get(0).image));
			}
			pit.put("status", thumb(s, MessageApi.broadcasts(s, racer.id).size(), 0));
			return new JSONObject().put("racerpit", pit);
		});
		Handler sets = c -> {
			List<Item> page = c.page(ItemApi.posts(s, null, c.racer()));
			return new JSONObject().put("sets", s.json(page, c.me)).put("count", page.size());
		};
		r.put("get_racer_new_set_list", sets);
		r.put("get_racer_new_set_list_offset", sets);
		Handler cools = c -> {
			List<Item> page = c.page(cools(s, c.racer()));
			return new JSONObject().put("cools", s.json(page, c.me)).put("count", page.size());
		};
		r.put("get_racer_cool_list", cools);
		r.put("get_racer_cool_list_offset", cools);
		r.put("get_racer_cool_count", c -> ItemApi.count(cools(s, c.racer()).size()));
		for (String f : new String[] {"follow", "follower"})
		{
			boolean follower = f.equals("follower");
			Handler list = c -> {
				List<Racer> page = c.page(s.follows(c.racer().id, follower));
				return ItemApi.racers(s, c, page).put("count", page.size());
			};
			r.put("get_racer_" + f + "_list", list);
			r.put("get_racer_" + f + "_list_offset", list);
			r.put("get_racer_" + f + "_count", c -> ItemApi.count(s.follows(c.racer().id, follower).size()));
		}
		r.put("set_racer_follow", c -> {
			Racer target = s.racers.get(c.num("followracerid", 0));
			check(target != null && target != c.me, "no racer to follow");
			if (!s.isFollowing(c.me.id, target.id))
			{
				s.follows.add(new Store.Follow(c.me.id, target.id));
				s.notice(target.id, 401, c.me.id, "", 0, "");
			}
			return new JSONObject();
		});
		r.put("del_racer_follow", c -> {
			int target = c.num("followracerid", 0);
			s.follows.removeIf(f -> f.from == c.me.id && f.to == target);
			return new JSONObject();
		});

		// top page
		r.put("get_banner", c -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject b : s.banners)
			{
				list.add(new JSONObject(b.toString()).put("image", s.image(b.getInt("image"))));
			}
			list.sort(Comparator.comparingInt((JSONObject b) -> b.optInt("priority")).reversed());
			// the banners of the highest priority take turns at the top, one turn a request
			int top = 0;
			while (top < list.size() && list.get(top).optInt("priority") == list.get(0).optInt("priority")) top++;
			if (top > 0) java.util.Collections.rotate(list.subList(0, top), -(bannerTurn[0]++ % top));
			return new JSONObject().put("banners", new JSONArray(list));
		});
		r.put("get_pickup_racer_list", c -> {
			List<Racer> list = new ArrayList<>(s.racers.values());
			list.remove(c.me);
			list.sort(Comparator.comparingInt((Racer x) -> s.follows(x.id, true).size()).reversed());
			return ItemApi.racers(s, c, first(c, list));
		});
		r.put("get_pickup_team_list", c -> {
			List<Team> list = new ArrayList<>(s.teams.values());
			list.sort(Comparator.comparingInt((Team t) -> t.members.size()).reversed());
			JSONArray a = new JSONArray();
			for (Team t : first(c, list)) a.put(s.team(t, c.me));
			return new JSONObject().put("teams", a);
		});
		r.put("get_pickup_free_list", c -> {
			JSONObject p = s.freePickup;
			List<Item> list = new ArrayList<>();
			JSONArray ids = p.optJSONArray("items");
			for (int i = 0; ids != null && i < ids.length(); i++)
			{
				Item it = s.item(ids.getInt(i), null);
				if (it != null) list.add(it);
			}
			return new JSONObject().put("title", p.opt("title") == null ? JSONObject.NULL : p.opt("title"))
				.put("type", p.opt("type") == null ? JSONObject.NULL : p.opt("type"))
				.put("id", p.optInt("id", 0)).put("pickups", s.json(first(c, list), c.me));
		});
		r.put("get_pickup_part_tag_list", c -> popularTags(s, Store.PART));
		for (Kind k : new Kind[] {Store.MACHINE, Store.PART, Store.CIRCUIT})
		{
			r.put("get_" + k.name + "_top_tag_list", c -> popularTags(s, k));
		}
	}

	//------------------------------------------------------------------------------------------
	static <T> List<T> first(Call c, List<T> all)
	{
		return all.subList(0, Math.min(all.size(), Math.max(c.num("count", all.size()), 0)));
	}

	// {count, url}: url is the image of the newest entry, null without one
	static JSONObject section(Store s, List<Item> items) throws Exception
	{
		return thumb(s, items.size(), items.isEmpty() || items.get(0).images.isEmpty() ? 0 : items.get(0).images.get(0));
	}

	static JSONObject thumb(Store s, int count, int image) throws Exception
	{
		String url = s.image(image).getString("url");
		return new JSONObject().put("count", count).put("url", url.isEmpty() ? JSONObject.NULL : url);
	}

	// what the racer saved, newest first
	static List<Item> cools(Store s, Racer racer)
	{
		return s.items(Store.reversed(racer.cools), null);
	}

	static List<Team> teams(Store s, Racer racer)
	{
		List<Team> list = new ArrayList<>();
		for (Team t : s.teams.values())
		{
			if (t.members.contains(racer.id)) list.add(t);
		}
		return Store.reversed(list);
	}

	// the 20 most used tags of a kind
	static JSONObject popularTags(Store s, Kind k) throws Exception
	{
		Map<String, Integer> uses = new HashMap<>();
		for (Item it : s.items(k, it -> true))
		{
			for (String t : it.tags) uses.merge(t, 1, Integer::sum);
		}
		List<String> tags = new ArrayList<>(uses.keySet());
		tags.sort(Comparator.comparingInt((String t) -> uses.get(t)).reversed().thenComparing(t -> t));
		return ItemApi.tags(tags.subList(0, Math.min(20, tags.size())));
	}
}
