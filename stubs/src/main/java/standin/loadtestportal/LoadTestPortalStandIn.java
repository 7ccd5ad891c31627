/*
 * Stand-in for the load-test portal's REST API (the remote server that
 * syteto.utils.ApicaLoadTestPortalNetCmd calls), which can't be had here. It serves the JSON paths
 * that class calls, below /v1/, from files in a folder:
 *   GET  <path>                    the file <folder>/<path>.json (e.g. proxysniffer.json,
 *                                  selfservicefilegroups.json, customers/projects.json)
 *   GET  selfservicefiles          the list of the files in <folder>/files
 *   GET  selfservicefiles/<id>     one of them, Base64 coded
 *   POST selfservicefiles          stores a file into <folder>/files
 *   POST selfserviceresults        stores a result file into <folder>/files
 * With a token given, calls without "Authorization: Bearer <token>" get 401.
 * Start: java -cp target/prxsniff.jar standin.loadtestportal.LoadTestPortalStandIn <folder> [port (7989)] [token]
 */
package standin.loadtestportal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LoadTestPortalStandIn implements HttpHandler {

	private final File folder;
	private final String token;

	public LoadTestPortalStandIn(File folder, String token) {
		this.folder = folder;
		this.token = token;
	}

	/** Starts the stand-in on 127.0.0.1:port (0 = a free port); stop it with server.stop(0). */
	public static HttpServer start(File folder, int port, String token) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v1/", new LoadTestPortalStandIn(folder, token));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: LoadTestPortalStandIn <folder> [port] [token]");
			System.exit(1);
		}
		int port = (args.length > 1) ? Integer.parseInt(args[1]) : 7989;
		start(new File(args[0]), port, (args.length > 2) ? args[2] : null);
		System.out.println("load-test portal stand-in: http://127.0.0.1:" + port + "/v1/ serving " + new File(args[0]).getAbsolutePath());
	}

	// --- id of a stored file: derived from its name, so it stays the same between calls
	private static long fileId(File f) {
		return f.getName().hashCode() & 0x7fffffffL;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/v1/".length());
			File files = new File(folder, "files");
			if (token != null && !("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				reply(ex, 401, new JSONObject().put("exception", "not authorized").toString());
			}
			else if (ex.getRequestMethod().equals("POST") && (path.equals("selfservicefiles") || path.equals("selfserviceresults"))) {
				JSONObject in = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				String contents = in.has("Base64Contents") ? in.getString("Base64Contents") : in.getString("Base64EncodedContents");
				files.mkdirs();
				Files.write(new File(files, new File(in.getString("FileName")).getName()).toPath(), Base64.getMimeDecoder().decode(contents));
				reply(ex, 201, new JSONObject().put("exception", "").toString());
			}
			else if (path.equals("selfservicefiles")) {
				JSONArray list = new JSONArray();
				File[] fileA = files.listFiles();
				if (fileA != null) {
					Arrays.sort(fileA);
					for (File f : fileA)
						list.put(new JSONObject().put("Id", fileId(f)).put("File name", f.getName()).put("Last modified UNIX", f.lastModified() / 1000)
								.put("File description", "").put("Tags", ""));
				}
				reply(ex, 200, new JSONObject().put("Loadtest files", list).toString());
			}
			else if (path.startsWith("selfservicefiles/")) {
				File[] fileA = files.listFiles();
				for (int i = 0; fileA != null && i < fileA.length; i++) {
					if (path.equals("selfservicefiles/" + fileId(fileA[i]))) {
						String data = Base64.getEncoder().encodeToString(Files.readAllBytes(fileA[i].toPath()));
						reply(ex, 200, new JSONObject().put("Loadtest file contents", new JSONObject().put("File contents", data)).toString());
						return;
					}
				}
				reply(ex, 404, new JSONObject().put("exception", "no such file").toString());
			}
			else {
				File f = new File(folder, path + ".json");
				if (path.contains("..") || !f.isFile())
					reply(ex, 404, new JSONObject().put("exception", "not found: " + path).toString());
				else
					reply(ex, 200, new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			}
		}
		catch (RuntimeException e) {
			reply(ex, 400, new JSONObject().put("exception", String.valueOf(e.getMessage())).toString());
		}
	}

	private static void reply(HttpExchange ex, int status, String json) throws IOException {
		byte[] data = json.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

}
