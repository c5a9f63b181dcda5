// Stand-in for Backflow's game server (game-server.example, game.example, scores.example), which is not
// part of this project: a small HTTP server on the loopback address that the MIDlet reaches through
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. It holds the cities and offers in memory and
// computes every answer from them. Usage: java server.GameServer PORT
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GameServer {
	/** One city: its resources, rates, rewards and standing, from GameState's defaults. */
	static final class City {
		String password;
		int glass, paper, metal;
		int glassRate = 1, paperRate = 1, metalRate = 1;
		float population = 45.0f;
		int pollution = 50, playerRank = 1, lives = 3;
		int glassCost = 1, paperCost = 1, metalCost = 1;

		City(String password) {
			this.password = password;
		}
	}

	/** An open offer: the sold resource positive, the wanted ones negative. */
	static final class Offer {
		int id, type, glass, paper, metal;
		String seller, date;
	}

	private final Map<String, City> cities = new LinkedHashMap<String, City>();
	private final List<Offer> offers = new ArrayList<Offer>();
	private int lastOfferId;

	public static void main(String[] args) throws IOException {
		System.out.println("game server stand-in on 127.0.0.1:" + start(Integer.parseInt(args[0])));
	}

	/** Starts a stand-in on the loopback address; gives its port (0 takes a free one). */
	public static int start(int port) throws IOException {
		final GameServer game = new GameServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> game.serve(exchange));
		http.start();
		return http.getAddress().getPort();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String answer;
		synchronized (this) {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), q);
		}
		System.out.println("server: " + exchange.getRequestURI() + " -> " + answer);
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(answer.equals("?") ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	private static int number(Map<String, String> q, String name) {
		return Integer.parseInt(q.get(name).trim());
	}

	/** The reward per piece at a recycling level. */
	static int reward(int level) {
		return level;
	}

	/** The pollution per wrong piece at a pollution control level. */
	static int livesAt(int level) {
		return Math.max(1, 4 - level);
	}

	/** The next upgrade's cost from a level: the upgraded resource 5 a level, the others 3; pollution control 4 each. */
	private static String costs(int next, int level, int type) {
		StringBuilder row = new StringBuilder().append(next);
		for (int resource = 0; resource < 3; resource++)
			row.append(',').append((type == resource ? 5 : type == 3 ? 4 : 3) * level);
		return row.toString();
	}

	private String answer(String file, Map<String, String> q) {
		String name = q.containsKey("username") ? q.get("username") : q.get("userName");
		City city = name == null ? null : cities.get(name);
		if (file.equals("register.php")) {
			if (cities.containsKey(name))
				return "2";
			cities.put(name, new City(q.get("password")));
			return "1";
		} else if (file.equals("login.php")) {
			City login = cities.get(q.get("myusername"));
			return login != null && login.password.equals(q.get("mypassword")) ? "1" : "0";
		} else if (file.equals("getFacilities.php")) {
			int g = number(q, "levelg"), p = number(q, "levelp"), m = number(q, "levelm"), po = number(q, "levelpo");
			return costs(reward(g + 1), g, 0) + "," + costs(reward(p + 1), p, 1) + "," + costs(reward(m + 1), m, 2)
					+ "," + costs(livesAt(po + 1), po, 3);
		} else if (file.equals("topTen.php")) {
			List<String> ranked = ranked();
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < ranked.size() && i < 10; i++)
				rows.append(i == 0 ? "" : "|").append(ranked.get(i)).append(',').append(cities.get(ranked.get(i)).population);
			return rows.toString();
		}
		if (city == null)
			return "0";
		if (file.equals("stats.php")) {
			return city.glass + "," + city.paper + "," + city.metal + "," + city.glassRate + "," + city.paperRate + ","
					+ city.metalRate + "," + city.population + "," + city.pollution + "," + city.playerRank + ","
					+ city.lives + "," + city.glassCost + "," + city.paperCost + "," + city.metalCost;
		} else if (file.equals("updatePlayer.php")) {
			city.glass = number(q, "glass");
			city.paper = number(q, "paper");
			city.metal = number(q, "metal");
			city.population = Float.parseFloat(q.get("population"));
			city.pollution = number(q, "pollution");
			return "1";
		} else if (file.equals("doUpgrade.php")) {
			int level = number(q, "level");
			city.glass = number(q, "glass");
			city.paper = number(q, "paper");
			city.metal = number(q, "metal");
			switch (number(q, "type")) {
			case 0: city.glassRate = level; city.glassCost = reward(level); break;
			case 1: city.paperRate = level; city.paperCost = reward(level); break;
			case 2: city.metalRate = level; city.metalCost = reward(level); break;
			case 3: city.playerRank = level; city.lives = livesAt(level); break;
			default: return "0";
			}
			return "1";
		} else if (file.equals("yourRank.php")) {
			List<String> ranked = ranked();
			int at = ranked.indexOf(name), first = Math.max(0, Math.min(at - 3, ranked.size() - 7));
			StringBuilder rows = new StringBuilder();
			for (int i = first; i < ranked.size() && i < first + 7; i++)
				rows.append(i == first ? "" : "|").append(ranked.get(i)).append(',')
						.append(cities.get(ranked.get(i)).population).append(',').append(i + 1);
			return rows.toString();
		} else if (file.equals("sellTrade.php")) {
			Offer offer = new Offer();
			offer.type = number(q, "sellType");
			offer.glass = number(q, "glass");
			offer.paper = number(q, "paper");
			offer.metal = number(q, "metal");
			int[] amounts = { offer.glass, offer.paper, offer.metal }, owned = { city.glass, city.paper, city.metal };
			if (offer.type < 0 || offer.type > 2 || amounts[offer.type] <= 0 || amounts[offer.type] > owned[offer.type])
				return "0";
			for (int i = 0; i < 3; i++)
				if (i != offer.type && amounts[i] > 0)
					return "0";
			offer.id = ++lastOfferId;
			offer.seller = name;
			offer.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			offers.add(offer);
			return "1";
		} else if (file.equals("buyTrade.php")) {
			boolean own = Boolean.parseBoolean(q.get("own")), afford = Boolean.parseBoolean(q.get("afford"));
			int type = number(q, "selltype"), glass = number(q, "glass"), paper = number(q, "paper"), metal = number(q, "metal");
			StringBuilder rows = new StringBuilder();
			for (Offer o : offers)
				if (o.type == type && (own || !o.seller.equals(name))
						&& (!afford || glass + o.glass >= 0 && paper + o.paper >= 0 && metal + o.metal >= 0))
					rows.append(rows.length() == 0 ? "" : "|").append(o.seller).append(',').append(o.glass).append(',')
							.append(o.paper).append(',').append(o.metal);
			return rows.toString();
		} else if (file.equals("updateSeller.php")) {
			for (Offer o : offers)
				if (o.seller.equals(name) && o.type == number(q, "type") && o.glass == number(q, "glass")
						&& o.paper == number(q, "paper") && o.metal == number(q, "metal")) {
					offers.remove(o);
					city.glass -= Math.min(0, o.glass);
					city.paper -= Math.min(0, o.paper);
					city.metal -= Math.min(0, o.metal);
					return "1";
				}
			return "0";
		} else if (file.equals("viewOwnSales.php")) {
			StringBuilder rows = new StringBuilder();
			for (Offer o : offers)
				if (o.seller.equals(name))
					rows.append(rows.length() == 0 ? "" : "|").append(o.glass).append(',').append(o.paper).append(',')
							.append(o.metal).append(',').append(o.date).append(',').append(o.id);
			return rows.toString();
		} else if (file.equals("cancelSale.php")) {
			for (Offer o : offers)
				if (o.seller.equals(name) && String.valueOf(o.id).equals(q.get("sellid"))) {
					offers.remove(o);
					city.glass += Math.max(0, o.glass);
					city.paper += Math.max(0, o.paper);
					city.metal += Math.max(0, o.metal);
					return "1";
				}
			return "0";
		} else if (file.equals("resetAccount.php")) {
			cities.put(name, new City(city.password));
			removeOffers(name);
			return "1";
		} else if (file.equals("deleteAccount.php")) {
			cities.remove(name);
			removeOffers(name);
			return "1";
		}
		return "?";
	}

	/** City names, most populous first. */
	private List<String> ranked() {
		List<String> names = new ArrayList<String>(cities.keySet());
		names.sort((a, b) -> {
			int byPopulation = Float.compare(cities.get(b).population, cities.get(a).population);
			return byPopulation != 0 ? byPopulation : a.compareTo(b);
		});
		return names;
	}

	private void removeOffers(String seller) {
		for (int i = offers.size() - 1; i >= 0; i--)
			if (offers.get(i).seller.equals(seller))
				offers.remove(i);
	}
}
