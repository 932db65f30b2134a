// STAND-IN: the HTTPS REST API of a storage group, which these machines lack. It serves the
// objects of a JSON data file to RestClient and Collector; it is not the device's software.
package com.garterel.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StorageGroupRest
{
	private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

	private final JsonObject data;
	private final Map<String, String> tokensById = new ConcurrentHashMap<>();
	private final HttpsServer server;

	/**
	 * Serves the data file's objects on the port, 0 for a free one, of 127.0.0.1.
	 */
	public StorageGroupRest(int port, File dataFile) throws Exception
	{
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8))
		{
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	// A new self-signed certificate for localhost and 127.0.0.1, made with the JDK's keytool.
	private static SSLContext selfSignedContext() throws Exception
	{
		File dir = Files.createTempDirectory("storage-group").toFile();
		File store = new File(dir, "group.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "group", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
				.redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0)
		{
			throw new IOException("keytool failed: " + output);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store))
		{
			keyStore.load(in, STORE_PASSWORD);
		}
		store.delete();
		dir.delete();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, STORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			if (method.equals("GET") && path.equals("/versions"))
			{
				reply(exchange, 200, "{\"data\":[{\"name\":\"v1\"}]}");
			}
			else if (method.equals("POST") && path.equals("/v1/tokens"))
			{
				login(exchange);
			}
			else if (method.equals("DELETE") && path.startsWith("/v1/tokens/"))
			{
				boolean ended = tokensById.remove(path.substring("/v1/tokens/".length())) != null;
				reply(exchange, ended ? 200 : 404, ended ? "{\"data\":{}}" : error("SM_http_not_found"));
			}
			else if (method.equals("GET") && path.startsWith("/v1/") && path.endsWith("/detail"))
			{
				detail(exchange, path.substring("/v1/".length(), path.length() - "/detail".length()));
			}
			else
			{
				reply(exchange, 404, error("SM_http_not_found"));
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private void login(HttpExchange exchange) throws IOException
	{
		JsonObject login = data.getAsJsonObject("login");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject fields;
		try
		{
			fields = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
		}
		catch (RuntimeException e)
		{
			reply(exchange, 400, error("SM_invalid_arg_value"));
			return;
		}
		if (fields != null && login.get("username").equals(fields.get("username")) && login.get("password").equals(fields.get("password")))
		{
			String id = UUID.randomUUID().toString();
			String token = UUID.randomUUID().toString().replace("-", "");
			tokensById.put(id, token);
			JsonObject session = new JsonObject();
			session.addProperty("session_token", token);
			session.addProperty("id", id);
			JsonObject response = new JsonObject();
			response.add("data", session);
			reply(exchange, 201, response.toString());
		}
		else
		{
			reply(exchange, 401, error("SM_unauthorized"));
		}
	}

	private void detail(HttpExchange exchange, String object) throws IOException
	{
		String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
		if (token == null || !tokensById.containsValue(token))
		{
			reply(exchange, 401, error("SM_unauthorized"));
			return;
		}
		if (!data.has(object))
		{
			reply(exchange, 404, error("SM_http_not_found"));
			return;
		}
		int startRow;
		try
		{
			startRow = Integer.parseInt(queryValue(exchange, "startRow", "0"));
		}
		catch (NumberFormatException e)
		{
			reply(exchange, 400, error("SM_invalid_arg_value"));
			return;
		}
		JsonArray rows = data.getAsJsonArray(object);
		if (startRow < 0 || startRow > rows.size())
		{
			reply(exchange, 400, error("SM_invalid_arg_value"));
			return;
		}
		// All rows from startRow on; endRow is the index after the last row returned.
		JsonObject response = new JsonObject();
		response.addProperty("startRow", startRow);
		response.addProperty("endRow", rows.size());
		response.addProperty("totalRows", rows.size());
		JsonArray page = new JsonArray();
		for (int row = startRow; row < rows.size(); row++)
		{
			page.add(rows.get(row));
		}
		response.add("data", page);
		reply(exchange, 200, response.toString());
	}

	private static String queryValue(HttpExchange exchange, String name, String otherwise)
	{
		String query = exchange.getRequestURI().getQuery();
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				if (pair.startsWith(name + "="))
				{
					return pair.substring(name.length() + 1);
				}
			}
		}
		return otherwise;
	}

	private static String error(String code)
	{
		return "{\"messages\":[{\"code\":\"" + code + "\"}]}";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
