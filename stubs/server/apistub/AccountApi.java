/*
 * API server stand-in (the app's real server can't be had here): account and profile, image
 * upload, push token, translation, report and purchase endpoints (API.md 5.1-5.6).
 * No purchase can be verified here, so chk_google_play_charge.asp always refuses and no racer
 * ever becomes premium.
 */
package apistub;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import apistub.ApiServer.Handler;
import apistub.Store.Comment;
import apistub.Store.Item;
import apistub.Store.Racer;

final class AccountApi
{
	private static final String PRODUCT = "jp.obreto.condele.android.purchase.subscription.premium";

	static void register(Map<String, Handler> r, Store s)
	{
		// a new racer with a login token (the only call sent without x-token)
		r.put("set_account", c -> {
			Racer me = new Racer();
			me.id = s.nextId();
			me.name = "Racer" + me.id;
			me.regist = new Date();
			s.racers.put(me.id, me);
			String token = UUID.randomUUID().toString().replace("-", "");
			s.tokens.put(token, me.id);
			c.me = me;
			return new JSONObject().put("token", token);
		});
		r.put("login", c -> {
			ApiServer.check(c.me.id == s.tokens.getOrDefault(c.text("token"), -1), "token mismatch");
			c.me.language = c.str("language");
			return new JSONObject();
		});
		r.put("get_profile", c -> {
			Racer me = c.me;
			JSONObject o = s.racer(me, null).put("text", me.text).put("coverimage", s.image(me.cover))
				.put("push", me.push == null ? 0 : 1).put("premiumdate", Store.date(me.premiumDate))
				.put("type", me.type);
			o.remove("follow");
			return new JSONObject().put("racer", o);
		});
		r.put("set_profile", c -> {
			c.me.name = c.text("name");
			c.me.text = c.text("text");
			c.me.image = c.num("imageid", 0);
			c.me.cover = c.num("coverimageid", 0);
			s.noticeFollowers(c.me.id, 402, "", 0, "");
			return new JSONObject();
		});
		// a transfer code for a device change; set_account_code points the caller's token at it
		r.put("get_account_code", c -> {
			if (c.me.code == null)
			{
				SecureRandom rnd = new SecureRandom();
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < 10; i++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32)));
				c.me.code = b.toString();
				s.codes.put(c.me.code, c.me.id);
			}
			return new JSONObject().put("code", c.me.code);
		});
		r.put("set_account_code", c -> {
			Integer owner = s.codes.get(c.text("code").trim().toUpperCase());
			ApiServer.check(owner != null, "unknown code");
			if (owner == c.me.id)
			{
				return new JSONObject().put("type", 1);
			}
			s.codes.remove(s.racers.get(owner).code);
			s.racers.get(owner).code = null;
			s.tokens.put(c.token, owner);
			return new JSONObject().put("type", 0);
		});

		r.put("set_image", c -> {
			ApiServer.check(c.body.length > 2 && (c.body[0] & 0xff) == 0xff && (c.body[1] & 0xff) == 0xd8,
				"not a JPEG");
			return new JSONObject().put("imageid", s.saveImage(c.body, c.me.id));
		});
		r.put("set_push_token", c -> {
			String token = c.str("token");
			c.me.push = token == null || token.isEmpty() ? null : token;
			return new JSONObject();
		});

		// no translator here: the stored text is returned as it stands
		r.put("get_translation", c -> {
			String text = translationSource(s, c.num("type", 0), c.num("id", 0));
			JSONObject o = new JSONObject().put("translate", text == null ? "notfound" : "success");
			return text == null ? o : o.put("text", text);
		});
		r.put("set_report", c -> {
			Racer target = c.racer();
			s.reports.add(new String[] {"" + c.me.id, "" + target.id, c.text("text")});
			return new JSONObject();
		});

		// a known product may be bought (verify 0); the purchase itself is never verified
		r.put("chk_charge_premium_day", c -> {
			String id = c.text("productid");
			boolean known = id.equals(PRODUCT + "030") || id.equals(PRODUCT + "090") || id.equals(PRODUCT + "180");
			return new JSONObject().put("verify", known ? 0 : 1);
		});
		r.put("chk_google_play_charge", c -> {
			throw new ApiServer.Refused("no purchase can be verified here");
		});
	}

	// type codes of API.md 5.4: 1 racer, x1 item text, x2 item comment, 41 message, 61/62 team
	static String translationSource(Store s, int type, int id)
	{
		if (type == 1)
		{
			return s.racers.containsKey(id) ? s.racers.get(id).text : null;
		}
		if (type == 41)
		{
			return s.messages.containsKey(id) ? s.messages.get(id).text : null;
		}
		if (type == 61)
		{
			return s.teams.containsKey(id) ? s.teams.get(id).text : null;
		}
		Comment cm = s.comments.get(id);
		if (type == 62)
		{
			return cm != null && s.teams.containsKey(cm.target) ? cm.text : null;
		}
		for (Store.Kind k : Store.KINDS)
		{
			if (type == k.translate)
			{
				Item it = s.item(id, k);
				return it == null ? null : it.text;
			}
			if (type == k.translate + 1)
			{
				return cm != null && s.item(cm.target, k) != null ? cm.text : null;
			}
		}
		return null;
	}
}
