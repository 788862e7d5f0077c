/*
 * API server stand-in (the app's real server can't be had here): teams, their members,
 * applications and message board (API.md 5.14). Any member may edit the team, answer
 * applications and post; the board and the waiting list are shown to members only.
 */
package apistub;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import apistub.ApiServer.Call;
import apistub.ApiServer.Handler;
import apistub.Store.Comment;
import apistub.Store.Racer;
import apistub.Store.Team;

import static apistub.ApiServer.check;

final class TeamApi
{
	static void register(Map<String, Handler> r, Store s)
	{
		r.put("get_team_list", c -> {
			JSONArray list = new JSONArray();
			for (Team t : RacerApi.teams(s, c.racer())) list.put(s.team(t, c.me));
			return new JSONObject().put("teams", list);
		});
		r.put("get_team_detail", c -> new JSONObject().put("team", s.team(get(c), c.me)));
		r.put("get_team_member_racer_list", c -> ItemApi.racers(s, c, s.racers(get(c).members)));
		r.put("get_team_waiting_racer_list", c -> ItemApi.racers(s, c, s.racers(member(c).waiting)));
		Handler board = c -> {
			JSONArray list = new JSONArray();
			for (Comment m : c.page(s.comments(member(c).id))) list.put(s.comment(m));
			return new JSONObject().put("messages", list).put("count", list.length());
		};
		r.put("get_team_message_list", board);
		r.put("get_team_message_list_offset", board);

		// teamid 0 creates a team with the caller as its member
		r.put("set_team", c -> {
			Team t;
			if (c.num("teamid", 0) == 0)
			{
				t = new Team();
				t.id = s.nextId();
				t.regist = new Date();
				t.members.add(c.me.id);
				s.teams.put(t.id, t);
			}
			else
			{
				t = member(c);
			}
			t.name = c.text("name");
			t.text = c.text("text");
			t.image = c.num("imageid", 0);
			t.cover = c.num("coverimageid", 0);
			return new JSONObject().put("id", t.id);
		});
		r.put("set_team_apply", c -> {
			Team t = get(c);
			check(!t.members.contains(c.me.id), "already a member");
			if (t.waiting.add(c.me.id))
			{
				for (int m : t.members) s.notice(m, 501, c.me.id, "team", t.id, t.name);
			}
			return new JSONObject();
		});
		r.put("set_team_apply_cancel", c -> {
			get(c).waiting.remove(c.me.id);
			return new JSONObject();
		});
		r.put("set_team_permit", c -> {
			Team t = member(c);
			Racer applicant = c.racer();
			check(t.waiting.remove(applicant.id), "no such application");
			for (int m : t.members)
			{
				if (m != c.me.id) s.notice(m, 502, applicant.id, "team", t.id, t.name);
			}
			t.members.add(applicant.id);
			s.notice(applicant.id, 504, c.me.id, "team", t.id, t.name);
			return new JSONObject();
		});
		r.put("set_team_reject", c -> {
			check(member(c).waiting.remove(c.racer().id), "no such application");
			return new JSONObject();
		});
		// the last member leaving ends the team
		r.put("set_team_leave", c -> {
			Team t = member(c);
			t.members.remove(c.me.id);
			if (t.members.isEmpty())
			{
				s.teams.remove(t.id);
				s.comments.values().removeIf(m -> m.target == t.id);
			}
			return new JSONObject();
		});
		r.put("set_team_message", c -> {
			Team t = member(c);
			s.addComment(t.id, c.me.id, c.text("text"));
			for (int m : t.members) s.notice(m, 503, c.me.id, "team", t.id, t.name);
			return new JSONObject();
		});
		r.put("del_team_message", c -> {
			Comment m = s.comments.get(c.num("messageid", 0));
			check(m != null && s.teams.containsKey(m.target), "no team message");
			check(m.racer == c.me.id, "not the author");
			s.comments.remove(m.id);
			return new JSONObject();
		});
	}

	static Team get(Call c)
	{
		Team t = c.s.teams.get(c.num("teamid", 0));
		check(t != null, "no team " + c.str("teamid"));
		return t;
	}

	static Team member(Call c)
	{
		Team t = get(c);
		check(t.members.contains(c.me.id), "not a member");
		return t;
	}
}
