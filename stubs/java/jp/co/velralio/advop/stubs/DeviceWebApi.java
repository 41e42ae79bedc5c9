/*
 * Stand-in for the device's web API (the printer's own REST service on localhost), for running
 * the app off the device. Only GET /rws/property/<name> is served: the answer is the content of
 * <folder>/<name>.json, read on every request; an unknown name gets 404 and the web API's error
 * body {"errors":[{"message_id":..,"message":..}]}.
 */
package jp.co.velralio.advop.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DeviceWebApi {

	private static final String PROPERTY_PATH = "/rws/property/";

	private final File folder;
	private final HttpServer server;

	/**
	 * Starts serving on the loopback address.
	 *
	 * @param folder folder holding one <name>.json per property
	 * @param port port, 0 for a free one
	 * @throws IOException the port cannot be bound
	 */
	public DeviceWebApi(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PROPERTY_PATH, this::handleProperty);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handleProperty(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(PROPERTY_PATH.length());
		File file = new File(folder, name + ".json");
		if (!file.isFile()) {
			sendError(exchange, 404, "property_not_found", "No property named '" + name + "'.");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void sendError(HttpExchange exchange, int status, String messageId, String message)
			throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message_id", messageId);
		error.addProperty("message", message);
		JsonArray errors = new JsonArray();
		errors.add(error);
		JsonObject body = new JsonObject();
		body.add("errors", errors);
		send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Runs the stand-in until the process is stopped.
	 *
	 * @param args folder, then port (optional, 0 = free port)
	 * @throws IOException the port cannot be bound
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: DeviceWebApi <folder> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		DeviceWebApi api = new DeviceWebApi(new File(args[0]), port);
		System.out.println("Device web API stand-in on http://127.0.0.1:" + api.getPort()
				+ PROPERTY_PATH + " serving " + args[0]);
	}
}
