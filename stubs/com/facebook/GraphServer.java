// Stand-in for the Graph API server, on loopback only: answers GET /me/friends from the friends
// list handed to it as {"data":[...]}, and refuses a request without access_token with the Graph
// API's error JSON. Point the app at getUrl() through SharedPreferences "my_pref", key "graph_url".
package com.facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphServer {

	private final HttpServer server;

	/** Each friend: id, name, picture (a URL) and, where known, birthday ("MM/DD", "MM/DD/YYYY" or "YYYY"). */
	public GraphServer(final JSONArray friends) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/me/friends", new HttpHandler() {

			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				int status = 200;
				String body;
				try {
					// Only the token's presence is checked, so any value passes. The Graph API
					// rejects invalid tokens.
					if (query == null || !query.matches("(.*&)?access_token=[^&]+.*")) {
						status = 400;
						body = new JSONObject().put("error", new JSONObject()
								.put("message", "An active access token must be used to query information about the current user.")
								.put("type", "OAuthException").put("code", 2500)).toString();
					} else {
						body = new JSONObject().put("data", friends).toString();
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	/** The address to set as "graph_url", ending in "/". */
	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
				+ server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
