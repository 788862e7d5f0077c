/*
 * API server stand-in: the app's real server can't be had here, so this small HTTPS server
 * answers https://api.app.example/<name>.asp from this machine (DESIGN.md §3, API.md).
 * Transport and envelope (API.md §1): GET without params or POST form (UTF-8), raw JPEG body for
 * set_image.asp, the caller named by the x-token header; every reply is a JSON object with
 * "result" ("success" or "error") and "maintenance":0. Uploaded images are served back under
 * /images/<id>.jpg. One log line per request on stdout: endpoint, caller id, result.
 *
 * java apistub.ApiServer --host 127.0.0.1 --port 443 --keystore server.p12 --storepass changeit
 *     --seed stubs/server/seed.json --images <dir>
 */
package apistub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class ApiServer
{
	// an endpoint: the reply's fields, without the envelope
	interface Handler
	{
		JSONObject run(Call c) throws Exception;
	}

	// a refused request: answered with "result":"error"
	static final class Refused extends RuntimeException
	{
		Refused(String why) { super(why); }
	}

	static void check(boolean ok, String why)
	{
		if (!ok) throw new Refused(why);
	}

	// one request: its params, body and caller
	static final class Call
	{
		final Store s;
		final Map<String, String> p;
		final byte[] body;
		final String token;
		Store.Racer me;

		Call(Store s, Map<String, String> p, byte[] body, String token)
		{
			this.s = s; this.p = p; this.body = body; this.token = token;
		}

		String str(String k)
		{
			return p.get(k);
		}

		// an omitted text is empty
		String text(String k)
		{
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int num(String k, int def)
		{
			try
			{
				return Integer.parseInt(p.get(k).trim());
			}
			catch (Exception e)
			{
				return def;
			}
		}

		// racerid, the caller when missing or 0 (API.md §2)
		Store.Racer racer()
		{
			int id = num("racerid", 0);
			Store.Racer r = id == 0 ? me : s.racers.get(id);
			check(r != null, "no racer " + id);
			return r;
		}

		// offset is the 1-based first position, num the page size; without num, everything
		<T> List<T> page(List<T> all)
		{
			int from = Math.max(num("offset", 1), 1) - 1;
			int n = num("num", Integer.MAX_VALUE);
			if (from >= all.size() || n <= 0) return new ArrayList<>();
			return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + n)));
		}

		boolean firstPage()
		{
			return num("offset", 1) <= 1;
		}

		// a list of ids joined by ",", "" when empty
		static List<Integer> ids(String v)
		{
			List<Integer> list = new ArrayList<>();
			for (String x : v == null ? new String[0] : v.split(","))
			{
				if (!x.trim().isEmpty()) list.add(Integer.parseInt(x.trim()));
			}
			return list;
		}
	}

	private final Store m_store;
	private File m_maintenance;
	private final Map<String, Handler> m_routes = new HashMap<>();

	ApiServer(Store store)
	{
		m_store = store;
		AccountApi.register(m_routes, store);
		ItemApi.register(m_routes, store);
		RacerApi.register(m_routes, store);
		TeamApi.register(m_routes, store);
		MessageApi.register(m_routes, store);
	}

	public static void main(String[] args) throws Exception
	{
		Map<String, String> a = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
		Store store = new Store(new File(a.getOrDefault("--images", "target/api-images")));
		if (a.containsKey("--seed"))
		{
			store.seed(new JSONObject(Files.readString(new File(a.get("--seed")).toPath())));
		}
		char[] pass = a.getOrDefault("--storepass", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(a.get("--keystore")))
		{
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		String host = a.getOrDefault("--host", "127.0.0.1");
		int port = Integer.parseInt(a.getOrDefault("--port", "443"));
		HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		ApiServer api = new ApiServer(store);
		// While this file exists the server is "under maintenance": every reply says so, with the
		// file's text as the message.
		api.m_maintenance = new File(a.getOrDefault("--maintenance", "target/stub/maintenance"));
		server.createContext("/", api::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("apistub listening on " + host + ":" + port);
	}

	private void handle(HttpExchange ex)
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/images/"))
			{
				serveImage(ex, path.substring(8));
				return;
			}
			String name = path.substring(1);
			Map<String, String> params = new HashMap<>();
			decode(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.startsWith("image/"))
			{
				decode(new String(body, StandardCharsets.UTF_8), params);
			}
			if (m_maintenance.isFile())
			{
				String text = Files.readString(m_maintenance.toPath()).trim();
				System.out.println(ex.getRequestMethod() + " " + name + " maintenance");
				send(ex, 200, "application/json; charset=utf-8", new JSONObject().put("result", "success").put("maintenance", 1)
					.put("message", text).put("messageen", text).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			Call c = new Call(m_store, params, body, ex.getRequestHeaders().getFirst("x-token"));
			JSONObject reply;
			String result;
			int status = 200;
			synchronized (m_store)
			{
				Handler h = m_routes.get(name.endsWith(".asp") ? name.substring(0, name.length() - 4) : name);
				try
				{
					check(h != null, "no such endpoint");
					Integer id = c.token == null ? null : m_store.tokens.get(c.token);
					c.me = id == null ? null : m_store.racers.get(id);
					check(c.me != null || name.equals("set_account.asp"), "unknown x-token");
					reply = h.run(c);
					reply.put("result", "success");
					result = "success";
				}
				catch (Refused e)
				{
					reply = new JSONObject().put("result", "error");
					result = "error (" + e.getMessage() + ")";
					status = h == null ? 404 : 200;
				}
				catch (Exception e)
				{
					reply = new JSONObject().put("result", "error");
					result = "error (" + e + ")";
				}
			}
			reply.put("maintenance", 0);
			System.out.println(ex.getRequestMethod() + " " + name + " racer=" + (c.me == null ? "-" : c.me.id)
				+ " " + result);
			send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			System.out.println("apistub: " + e);
			ex.close();
		}
	}

	private static void decode(String form, Map<String, String> into)
	{
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// /images/<id>.jpg, any ?w= query ignored
	private void serveImage(HttpExchange ex, String file) throws Exception
	{
		File f = null;
		if (file.matches("\\d+\\.jpg"))
		{
			f = m_store.imageFile(Integer.parseInt(file.substring(0, file.length() - 4)));
		}
		boolean found = f != null && f.isFile();
		System.out.println("GET images/" + file + (found ? " 200" : " 404"));
		if (found)
		{
			send(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
		}
		else
		{
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(data);
		}
	}
}
