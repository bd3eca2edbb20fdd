/*
 * Stand-in for the map server that com.talralia.view.MNTMap talks to, which cannot be had here.
 * It answers MNTMap's two calls on 127.0.0.1; start() gives the value for MNTMap's serverUrl
 * (system property "mntmap.server"). getMapInfo lists the services "chinab_normal" and
 * "kor_normal" over an area around Seoul in the coordinates Projection gives for (1, 2) (Korean TM
 * mid belt on GRS80), with levels 1 to 12 whose scales (map units per pixel) halve at each level,
 * 2 at level 9. getTileMap renders no map: each 256-px tile is a plain placeholder drawn from the
 * request, pink for "chinab_normal" and light blue for "kor_normal", a shade lighter or darker by
 * column and row like a checkerboard and framed in dark grey, so its edges show where it lies.
 */
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

public final class MapServerStub {

	private static final String[] SERVICES = { "chinab_normal", "kor_normal" };

	private static final Color[][] COLORS = {
		{ new Color(0xF4C7C3), new Color(0xE8A8A2) },
		{ new Color(0xC6DAF5), new Color(0xA4C2EC) } };

	public final HttpServer server;

	/**
	 * MNTMap's serverUrl: the address up to the open "cmd=" parameter.
	 */
	public final String baseUrl;

	private MapServerStub(HttpServer server) {
		this.server = server;
		this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mapsvr.do?cmd=";
	}

	/**
	 * Starts a server on a free port of 127.0.0.1.
	 */
	public static MapServerStub start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mapsvr.do", MapServerStub::answer);
		server.start();
		return new MapServerStub(server);
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = null;
		if (query != null && query.startsWith("cmd=getMapInfo")) {
			body = mapInfo().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else if (query != null && query.startsWith("cmd=getTileMap") && query.contains("&URL=")) {
			body = tile(query.substring(query.indexOf("&URL=") + 5));
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/**
	 * Both services share one grid: origin (0, 0), col eastward and row northward.
	 */
	private static String mapInfo() {
		StringBuilder levels = new StringBuilder();
		for (int level = 1; level <= 12; level++) {
			levels.append(level > 1 ? "," : "").append("{\"levelId\":").append(level)
					.append(",\"scale\":").append(Math.pow(2, 10 - level)).append("}");
		}
		StringBuilder json = new StringBuilder("{\"tileMapInfos\":{\"tileMapInfo\":[");
		for (int i = 0; i < SERVICES.length; i++) {
			json.append(i > 0 ? "," : "").append("{\"name\":\"").append(SERVICES[i])
					.append("\",\"url\":\"").append(SERVICES[i]).append("/\",")
					.append("\"mbr\":{\"minx\":170000,\"maxx\":230000,\"miny\":520000,\"maxy\":580000},")
					.append("\"originX\":0,\"originY\":0,\"levelInfos\":[").append(levels).append("]}");
		}
		return json.append("]}}").toString();
	}

	/**
	 * path is "<service>/<level>/<col/50>/<row/50>/<col>_<row>.png"; null for an unknown service.
	 */
	private static byte[] tile(String path) throws IOException {
		String[] parts = path.split("/");
		String[] colRow = parts[parts.length - 1].replace(".png", "").split("_");
		int service = Arrays.asList(SERVICES).indexOf(parts[0]);
		if (service < 0) {
			return null;
		}
		int shade = Math.abs(Integer.parseInt(colRow[0]) + Integer.parseInt(colRow[1])) % 2;
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x404040));
		g.fillRect(0, 0, 256, 256);
		g.setColor(COLORS[service][shade]);
		g.fillRect(2, 2, 252, 252);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
