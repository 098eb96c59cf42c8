/*
 * Stand-in for the game server (login.game.example), which can't be had here.
 * It listens on 127.0.0.1 at the port that the JVM's http.proxyPort names, so that
 * the game's URLs, unchanged, reach it through the proxy settings. It answers each
 * POST to appInit.html and logAppEvent with 200, prints the path and the decoded
 * form fields, and keeps them in order in "received".
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class GameServer
{
	public static final LinkedBlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<Map<String, String>>();

	public static void start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		HttpHandler handler = new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				Map<String, String> fields = new LinkedHashMap<String, String>();
				fields.put("path", exchange.getRequestURI().getPath());
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String pair : body.split("&"))
				{
					String[] kv = pair.split("=", 2);
					fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
				System.out.println("game server got " + fields);
				received.add(fields);
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		};
		server.createContext("/game/index.php/Home/Client/appInit.html", handler);
		server.createContext("/game/index.php/Home/Client/logAppEvent", handler);
		server.start();
	}
}
