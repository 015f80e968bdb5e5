/*
 * Stand-in for an SAP ERP system's mobile web services (_-lmob_-configService, _-lmob_-dataService and
 * the item service GetTables/GetSchema/GetItems) and for the customer's web server that serves the
 * config XML, its icons and a branding file. It is not a rebuild of either: it answers from the files
 * in its data folder (default stubs/standin/data) and builds each page from the input values sent.
 *   java standin.SapStandInServer PORT [DATA_FOLDER]     (PORT 0 picks a free one)
 * Config XML: http://127.0.0.1:PORT/config.xml[?auth=username|oneforall|sso]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Routes each request by method and path. Config and branding XML come from the data folder with
 * ${base} filled in, and icons are sent as they are. POST /sso/login trades a password from the
 * users file for a cookie token, and SOAP posts under /sap/ or GETs under /web/ need a caller
 * found by Basic auth or that cookie. The constructor builds the configService answer once and
 * fills the label, choice-text, box and type maps that page answers read. Each data call takes its
 * page kind from pages.properties and writes XML through tag, which escapes text and leaves out
 * nulls. Handler threads share the users map (which the password page changes), the SSO sessions
 * and the document counter.
 */
public final class SapStandInServer {

	private static final String NS = "urn:sap-com:document:sap:soap:functions:mc-style";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** Rows per item table and GetItems call, small so that paging shows with small tables. */
	private static final int ITEMS_PER_CALL = 2;
	/** Times of calendar items, in the server's (and the app's) time zone. */
	private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final File data;
	private final String base;
	private final Properties pages = new Properties();
	private final Map<String, String> users = new ConcurrentHashMap<>();
	private final Map<String, String> ssoSessions = new ConcurrentHashMap<>();
	private final Map<String, String> labels = new HashMap<>();
	private final Map<String, String> choiceTexts = new HashMap<>();
	private final Map<String, List<String>> boxInputs = new LinkedHashMap<>();
	private final Map<String, String> boxTitles = new HashMap<>();
	private final Map<String, String> types = new HashMap<>();
	private final AtomicLong documentNo = new AtomicLong(4500000000L);
	private final String configuration;
	private final String ssoUserParam;
	private final String ssoPasswordParam;
	private final String ssoCookie;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java standin.SapStandInServer PORT [DATA_FOLDER]");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/standin/data"));
		System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1:port (0: a free port); stop it with server.stop(0). */
	public static HttpServer start(int port, File data) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		SapStandInServer standIn = new SapStandInServer(data, "http://127.0.0.1:" + server.getAddress().getPort());
		server.createContext("/", standIn::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "standin");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	private SapStandInServer(File data, String base) throws Exception {
		this.data = data;
		this.base = base;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(data, "pages.properties")), StandardCharsets.UTF_8)) {
			pages.load(in);
		}
		Properties userFile = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(data, "users.properties")), StandardCharsets.UTF_8)) {
			userFile.load(in);
		}
		userFile.forEach((user, password) -> users.put((String) user, (String) password));
		Document config = parse(new ByteArrayInputStream(read("config.xml").getBytes(StandardCharsets.UTF_8)));
		ssoUserParam = first(config, "postParameterUser", "j_username");
		ssoPasswordParam = first(config, "postParameterPassword", "j_password");
		ssoCookie = first(config, "cookieName", "MYSAPSSO2");
		configuration = buildConfiguration(parse(new FileInputStream(new File(data, "configuration.xml"))).getDocumentElement());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean get = "GET".equals(ex.getRequestMethod());
		String note = "";
		try {
			if (get && path.equals("/config.xml")) {
				String auth = query(ex, "auth", "username");
				if (auth.matches("username|oneforall|sso")) {
					send(ex, 200, "text/xml; charset=utf-8", read("config.xml").replace("${auth}", auth));
				} else {
					send(ex, 400, "text/plain", "auth is username, oneforall or sso");
				}
			} else if (get && path.equals("/branding.xml")) {
				send(ex, 200, "text/xml; charset=utf-8", read("branding.xml"));
			} else if (get && path.matches("/icons/[A-Za-z0-9_-]+\\.png") && new File(data, path).isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(new File(data, path).toPath()));
			} else if (!get && path.equals("/sso/login")) {
				ssoLogin(ex);
			} else if (!get && path.matches("/sap/(config|data|items)")) {
				note = soap(ex, path.substring(5));
			} else if (get && path.startsWith("/web/")) {
				web(ex);
			} else {
				send(ex, 404, "text/plain", "nothing at " + ex.getRequestMethod() + " " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString());
		} finally {
			System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode() + note);
			ex.close();
		}
	}

	private void ssoLogin(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String user = form.get(ssoUserParam);
		if (user != null && users.get(user) != null && users.get(user).equals(form.get(ssoPasswordParam))) {
			String token = UUID.randomUUID().toString().replace("-", "");
			ssoSessions.put(token, user);
			ex.getResponseHeaders().add("Set-Cookie", ssoCookie + "=" + token + "; Path=/; HttpOnly");
			send(ex, 200, "text/html", "<html><body>Logged on as " + esc(user) + "</body></html>");
		} else {
			send(ex, 401, "text/html", "<html><body>Logon failed: wrong user or password</body></html>");
		}
	}

	/** The caller: a user of the users file by Basic auth, or the owner of an SSO cookie this server set. */
	private String caller(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			String user = colon > 0 ? pair.substring(0, colon) : null;
			if (user != null && users.get(user) != null && users.get(user).equals(pair.substring(colon + 1))) {
				return user;
			}
		}
		for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : cookies.split(";")) {
				String[] nameValue = cookie.trim().split("=", 2);
				if (nameValue.length == 2 && nameValue[0].equals(ssoCookie) && ssoSessions.containsKey(nameValue[1])) {
					return ssoSessions.get(nameValue[1]);
				}
			}
		}
		return null;
	}

	/** GET /web/...: a web page behind Basic auth, as an in-app link opens it: the caller, the path asked for and the DeviceID header sent. */
	private void web(HttpExchange ex) throws IOException {
		String user = caller(ex);
		if (user == null) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"SAP stand-in web\"");
			send(ex, 401, "text/html", "<html><body><h1>401 Unauthorized</h1></body></html>");
			return;
		}
		String device = ex.getRequestHeaders().getFirst("DeviceID");
		send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Hello " + esc(user) + "</h1><p>Page " + esc(ex.getRequestURI().toString())
				+ "</p><p>Device ID: " + esc(device != null ? device : "not sent") + "</p></body></html>");
	}

	/** Answers one SOAP call; returns what the request log notes of it. */
	private String soap(HttpExchange ex, String service) throws Exception {
		String user = caller(ex);
		if (user == null) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"SAP stand-in\"");
			send(ex, 401, "text/html", "<html><body><h1>401 Unauthorized</h1><p>Logon failed</p></body></html>");
			return "";
		}
		Element op = null;
		for (Element part : kids(parse(ex.getRequestBody()).getDocumentElement(), "Body")) {
			op = kids(part, null).isEmpty() ? null : kids(part, null).get(0);
		}
		String name = op != null && NS.equals(op.getNamespaceURI()) ? op.getLocalName() : "";
		String note = " " + name + (name.endsWith("dataService") ? " " + text(op, "Pagename") : "") + " (" + user + ")";
		String answer;
		if (service.equals("config") && name.equals("_-lmob_-configService")) {
			answer = configuration;
		} else if (service.equals("data") && name.equals("_-lmob_-dataService")) {
			answer = dataService(op, user);
		} else if (service.equals("items") && name.equals("GetTables")) {
			answer = getTables();
		} else if (service.equals("items") && name.equals("GetSchema")) {
			answer = getSchema();
		} else if (service.equals("items") && name.equals("GetItems")) {
			answer = getItems(op);
		} else {
			send(ex, 500, "text/xml; charset=utf-8", envelope("<soap-env:Fault><faultcode>soap-env:Client</faultcode><faultstring>"
					+ esc("no operation " + name + " at /sap/" + service) + "</faultstring></soap-env:Fault>"));
			return note;
		}
		send(ex, 200, "text/xml; charset=utf-8", envelope("<n0:" + name + "Response xmlns:n0=\"" + NS + "\">" + answer + "</n0:" + name + "Response>"));
		return note;
	}

	/** The configService answer, built once from configuration.xml; also notes labels, choice texts and boxes. */
	private String buildConfiguration(Element root) {
		StringBuilder attributes = new StringBuilder();
		StringBuilder boxes = new StringBuilder();
		StringBuilder tabs = new StringBuilder();
		for (Element e : kids(root, null)) {
			if (e.getTagName().equals("attribute")) {
				attribute(attributes, e.getAttribute("object"), e);
			} else if (e.getTagName().equals("tab")) {
				String page = e.getAttribute("page");
				tabs.append("<item>");
				tag(tabs, "Pagename", page);
				tag(tabs, "Label", e.getAttribute("label"));
				tabs.append("</item>");
				if (e.hasAttribute("icon")) {
					attributes.append("<item>");
					tag(attributes, "Objectname", page);
					tag(attributes, "Attributename", "TabIconURL");
					tag(attributes, "Value", base + "/icons/" + e.getAttribute("icon"));
					attributes.append("</item>");
				}
				for (Element a : kids(e, "attribute")) {
					attribute(attributes, page, a);
				}
			} else if (e.getTagName().equals("box")) {
				String box = e.getAttribute("name");
				List<String> inputs = new ArrayList<>();
				boxInputs.put(box, inputs);
				boxTitles.put(box, e.getAttribute("title"));
				boxes.append("<item>");
				tag(boxes, "Boxname", box);
				boxes.append("<Inputs>");
				for (Element input : kids(e, "input")) {
					String name = input.getAttribute("name");
					inputs.add(name);
					labels.put(name, input.getAttribute("label"));
					types.put(name, input.getAttribute("type"));
					boxes.append("<item>");
					tag(boxes, "Inputname", name);
					tag(boxes, "Label", input.getAttribute("label"));
					tag(boxes, "Sortorder", String.valueOf(inputs.size() * 10));
					tag(boxes, "Type", input.getAttribute("type"));
					if (!kids(input, "item").isEmpty()) {
						boxes.append("<Items>");
						for (Element item : kids(input, "item")) {
							choiceTexts.put(name + "=" + item.getAttribute("key"), item.getAttribute("text"));
							boxes.append("<item>");
							tag(boxes, "Key", item.getAttribute("key"));
							tag(boxes, "Text", item.getAttribute("text"));
							tag(boxes, "Default", item.hasAttribute("default") ? item.getAttribute("default") : null);
							boxes.append("</item>");
						}
						boxes.append("</Items>");
					}
					boxes.append("</item>");
					for (Element a : kids(input, "attribute")) {
						attribute(attributes, name, a);
					}
				}
				boxes.append("</Inputs></item>");
				for (Element a : kids(e, "attribute")) {
					attribute(attributes, box, a);
				}
			}
		}
		return "<Attributes>" + attributes + "</Attributes><Box>" + boxes + "</Box><Tabs>" + tabs + "</Tabs><Version>"
				+ Integer.parseInt(root.getAttribute("version")) + "</Version>";
	}

	private void attribute(StringBuilder sb, String object, Element a) {
		attribute(sb, object, a.getAttribute("name"), (a.hasAttribute("value") ? a.getAttribute("value") : a.getTextContent().trim()).replace("${base}", base));
	}

	private static void attribute(StringBuilder sb, String object, String name, String value) {
		sb.append("<item>");
		tag(sb, "Objectname", object);
		tag(sb, "Attributename", name);
		tag(sb, "Value", value);
		sb.append("</item>");
	}

	/** One page, computed from the page's definition in pages.properties and the input values sent. */
	private String dataService(Element op, String user) throws Exception {
		String page = text(op, "Pagename");
		String id = text(op, "Pageid") != null ? text(op, "Pageid") : "";
		Map<String, String[]> in = new LinkedHashMap<>();
		for (Element values : kids(op, "Inputvalues")) {
			for (Element item : kids(values, "item")) {
				in.put(text(item, "Name"), new String[] {text(item, "Boxname"), text(item, "Type"), text(item, "Value") != null ? text(item, "Value") : ""});
			}
		}
		String kind = page != null ? pages.getProperty(page + ".kind") : null;
		if (kind == null) {
			return error("E", "001", "Page " + page + " does not exist in the backend", page, null) + sent(page, id, in);
		}
		for (String need : pages.getProperty(page + ".need", "").split(",")) {
			if (!need.isEmpty() && value(in, need).trim().isEmpty()) {
				String label = labels.getOrDefault(need, need.substring(need.lastIndexOf('.') + 1));
				return error("E", "002", "Fill in " + label, label, need) + sent(page, id, in);
			}
		}
		Map<String, String> vars = new HashMap<>();
		vars.put("id", id);
		StringBuilder boxes = new StringBuilder();
		StringBuilder lines = new StringBuilder();
		if (kind.equals("form")) {
			for (Map.Entry<String, List<String>> box : boxInputs.entrySet()) {
				if (box.getKey().startsWith(page + ".")) {
					StringBuilder values = new StringBuilder();
					for (String input : box.getValue()) {
						if (in.containsKey(input)) {
							values.append("<item>");
							tag(values, "Boxname", box.getKey());
							tag(values, "Name", input);
							tag(values, "Type", in.get(input)[1]);
							tag(values, "Value", in.get(input)[2]);
							values.append("</item>");
						} else if ("HtmlView".equals(types.get(input))) {
							StringBuilder html = new StringBuilder("<html><body><table>");
							for (Map.Entry<String, String[]> sent : in.entrySet()) {
								html.append("<tr><td>").append(esc(sent.getKey())).append("</td><td>").append(esc(sent.getValue()[2])).append("</td></tr>");
							}
							values.append("<item>");
							tag(values, "Boxname", box.getKey());
							tag(values, "Name", input);
							tag(values, "Type", "HtmlView");
							tag(values, "Value", html.append("</table></body></html>").toString());
							values.append("</item>");
						}
					}
					box(boxes, boxTitles.get(box.getKey()), box.getKey(), "", values);
				}
			}
		} else if (kind.equals("search")) {
			List<String[]> rows = csv(pages.getProperty(page + ".table"));
			String term = value(in, pages.getProperty(page + ".term", "")).replace("*", "").trim();
			String filter = pages.getProperty(page + ".filter", "=");
			String filterValue = value(in, filter.substring(0, filter.lastIndexOf('=')));
			int filterColumn = Arrays.asList(rows.get(0)).indexOf(filter.substring(filter.lastIndexOf('=') + 1));
			String link = pages.getProperty(page + ".link");
			int count = 0;
			for (String[] row : rows.subList(1, rows.size())) {
				if (String.join(" ", row).toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))
						&& (filterColumn < 0 || filterValue.isEmpty() || filterValue.equals("*") || filterValue.equals(row[filterColumn]))) {
					line(lines, fill(pages.getProperty(page + ".line"), columns(rows.get(0), row)), link, link != null ? row[0] : null);
					if (pages.getProperty(page + ".actions") != null) {
						lines.insert(lines.length() - "</item>".length(), actions(pages.getProperty(page + ".actions"), rows.get(0), row));
					}
					count++;
				}
			}
			if (count == 0) {
				line(lines, "Nothing matches '" + term + "'", null, null);
			}
			vars.put("term", term);
			vars.put("count", String.valueOf(count));
			box(boxes, fill(pages.getProperty(page + ".title", ""), vars), page + ".BoxResult", lines, "");
		} else if (kind.equals("record")) {
			List<String[]> rows = csv(pages.getProperty(page + ".table"));
			String[] found = null;
			for (String[] row : rows.subList(1, rows.size())) {
				found = row[0].equals(id) ? row : found;
			}
			if (found == null) {
				return error("E", "003", "No entry " + id + " in " + pages.getProperty(page + ".table"), id, null) + sent(page, id, in);
			}
			for (int i = 0; i < found.length; i++) {
				line(lines, rows.get(0)[i] + "|" + found[i].replace("|", "&pipe;"), null, null);
			}
			vars.putAll(columns(rows.get(0), found));
			box(boxes, fill(pages.getProperty(page + ".title", ""), vars), page + ".BoxDetail", lines, "");
		} else if (kind.equals("calendar")) {
			List<String[]> rows = csv(pages.getProperty(page + ".table"));
			String from = value(in, "_CalendarDataStartDate");
			String to = value(in, "_CalendarDataEndDate");
			StringBuilder items = new StringBuilder("<CalendarDataSource>");
			for (String[] row : rows.subList(1, rows.size())) {
				Map<String, String> c = columns(rows.get(0), row);
				LocalDateTime start = at(c.get("Day"), c.get("Start"));
				if ((from.isEmpty() || start.toLocalDate().toString().compareTo(from) >= 0) && (to.isEmpty() || start.toLocalDate().toString().compareTo(to) <= 0)) {
					items.append("<CalendarItem>");
					tag(items, "T", c.get("Title"));
					tag(items, "L", c.get("Location"));
					tag(items, "S", start.format(MINUTES));
					tag(items, "E", at(c.get("Day"), c.get("End")).format(MINUTES));
					tag(items, "A", c.get("AllDay"));
					tag(items, "DLPN", pages.getProperty(page + ".link"));
					tag(items, "DLPI", row[0]);
					tag(items, "NT", c.get("Reminder").isEmpty() ? null : start.minusMinutes(Long.parseLong(c.get("Reminder"))).format(MINUTES));
					tag(items, "ND", c.get("Reminder").isEmpty() ? null : c.get("Title") + " at " + start.format(MINUTES));
					items.append("</CalendarItem>");
				}
			}
			StringBuilder sb = new StringBuilder("<Attributes>");
			attribute(sb, page, "IsCalendarPage", "true");
			attribute(sb, page, "CalendarData", items + "</CalendarDataSource>");
			sb.append("</Attributes><Error/><ErrorDetail/><Page><item>");
			tag(sb, "Pagename", page);
			return sb.append("</item></Page>").toString();
		} else if (kind.equals("echo")) {
			vars.put("no", String.valueOf(documentNo.incrementAndGet()));
			for (Map.Entry<String, String[]> input : in.entrySet()) {
				String name = input.getKey();
				String type = input.getValue()[1];
				String value = input.getValue()[2];
				if (name == null || name.startsWith("_") && !name.contains(".") || "ButtonInput".equals(type)) {
					continue;
				}
				String label = labels.getOrDefault(name, name.substring(name.lastIndexOf('.') + 1));
				if ("TableControl".equals(type) && value.startsWith("<")) {
					int row = 0;
					for (Element tableLine : kids(parse(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), "Line")) {
						List<String> cells = new ArrayList<>();
						for (Element cell : kids(tableLine, "Inputvalue")) {
							cells.add(text(cell, "ChoiceText") != null && !text(cell, "ChoiceText").isEmpty() ? text(cell, "ChoiceText") : text(cell, "Value"));
						}
						line(lines, label + " " + ++row + "|" + String.join(" / ", cells).replace("|", "&pipe;"), null, null);
					}
				} else if ("FileInput".equals(type) && value.startsWith("<")) {
					line(lines, label + "|" + upload(value), null, null);
				} else if ("PhotoInput".equals(type) && !value.isEmpty() || value.length() > 100 && value.matches("[A-Za-z0-9+/=\\s]+")) {
					line(lines, label + "|" + Base64.getMimeDecoder().decode(value).length + " bytes", null, null);
				} else {
					String text = choiceTexts.containsKey(name + "=" + value) ? value + " " + choiceTexts.get(name + "=" + value) : value;
					line(lines, label + "|" + text.replace("|", "&pipe;"), null, null);
				}
			}
			box(boxes, fill(pages.getProperty(page + ".title", ""), vars), page + ".BoxResult", lines, "");
		} else if (kind.equals("files")) {
			// Page id "key;partSize;offset" asks for that slice of file key; else the page offers its files.
			String[] part = id.split(";");
			List<String> save = Arrays.asList(pages.getProperty(page + ".save", "").split(","));
			StringBuilder attributes = new StringBuilder();
			for (String name : pages.getProperty(page + ".files").split(",")) {
				if (part.length == 3 && !part[0].equals(name)) {
					continue;
				}
				byte[] bytes = Files.readAllBytes(new File(data, "files/" + name).toPath());
				String[][] values = {{"FileName", name}, {"FileType", java.net.URLConnection.guessContentTypeFromName(name)},
						{"FileSize", String.valueOf(bytes.length)}, {"FileSaveOnFileSystem", String.valueOf(save.contains(name))}, {"FileAutoLoad", "false"}};
				for (String[] value : values) {
					attribute(attributes, name, value[0], value[1]);
				}
				if (part.length == 3) {
					int offset = Math.min(Integer.parseInt(part[2]), bytes.length);
					int end = (int) Math.min(bytes.length, offset + Long.parseLong(part[1]));
					attribute(attributes, name, "FileData", Base64.getEncoder().encodeToString(Arrays.copyOfRange(bytes, offset, end)));
				}
			}
			// A file sent in a file input shows as a line with its name and size.
			for (Map.Entry<String, String[]> input : in.entrySet()) {
				if ("FileInput".equals(input.getValue()[1]) && input.getValue()[2].startsWith("<")) {
					line(lines, labels.getOrDefault(input.getKey(), input.getKey()) + "|" + upload(input.getValue()[2]), null, null);
				}
			}
			box(boxes, fill(pages.getProperty(page + ".title", ""), vars), page + ".BoxFiles", lines, "");
			StringBuilder sb = new StringBuilder("<Attributes>").append(attributes).append("</Attributes><Error/><ErrorDetail/><Page><item>");
			tag(sb, "Pagename", page);
			tag(sb, "Pageid", id);
			return sb.append("<Box>").append(boxes).append("</Box></item></Page>").toString();
		} else if (kind.equals("password")) {
			if (!value(in, pages.getProperty(page + ".old")).equals(users.get(user))) {
				return error("E", "004", "The old password is wrong", user, pages.getProperty(page + ".old")) + sent(page, id, in);
			}
			users.put(user, value(in, pages.getProperty(page + ".new")));
			return error("I", "005", "The password of " + user + " has been changed", user, null) + sent(page, id, in);
		} else {
			return error("E", "006", "Page " + page + " has an unknown kind " + kind, page, null) + sent(page, id, in);
		}
		StringBuilder sb = new StringBuilder("<Error/><ErrorDetail/><Page><item>");
		tag(sb, "Pagename", page);
		tag(sb, "Pageid", id);
		return sb.append("<Box>").append(boxes).append("</Box></item></Page>").toString();
	}

	/** A file input's value, the XML of the file sent, as "name.ext (N bytes)". */
	private static String upload(String value) throws Exception {
		Element upload = parse(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return text(upload, "Filename") + "." + text(upload, "Fileextension") + " (" + Base64.getMimeDecoder().decode(text(upload, "Filedata")).length + " bytes)";
	}

	/** Day: days from today; time: HH:mm, or +N hours from the current full hour. */
	private static LocalDateTime at(String day, String time) {
		LocalDateTime at = time.startsWith("+") ? LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(Long.parseLong(time.substring(1)))
				: LocalDate.now().atTime(LocalTime.parse(time));
		return at.plusDays(Long.parseLong(day));
	}

	private static String error(String type, String number, String message, String variable, String field) {
		StringBuilder sb = new StringBuilder();
		tag(sb, "Error", type);
		sb.append("<ErrorDetail><item>");
		tag(sb, "Type", type);
		tag(sb, "Id", "ZSTANDIN");
		tag(sb, "Number", number);
		tag(sb, "Message", message);
		tag(sb, "LogNo", "");
		tag(sb, "LogMsgNo", "000000");
		tag(sb, "MessageV1", variable);
		tag(sb, "Parameter", "");
		tag(sb, "Row", "0");
		tag(sb, "Field", field);
		tag(sb, "System", "STANDIN");
		return sb.append("</item></ErrorDetail>").toString();
	}

	/** The requested page as error and password answers carry it: per box the values the request sent for it. */
	private String sent(String page, String id, Map<String, String[]> in) {
		Map<String, StringBuilder> values = new LinkedHashMap<>();
		for (Map.Entry<String, String[]> input : in.entrySet()) {
			String box = input.getValue()[0];
			if (box != null && !box.isEmpty()) {
				StringBuilder sb = values.computeIfAbsent(box, b -> new StringBuilder());
				sb.append("<item>");
				tag(sb, "Boxname", box);
				tag(sb, "Name", input.getKey());
				tag(sb, "Type", input.getValue()[1]);
				tag(sb, "Value", input.getValue()[2]);
				sb.append("</item>");
			}
		}
		StringBuilder sb = new StringBuilder("<Page><item>");
		tag(sb, "Pagename", page);
		tag(sb, "Pageid", id);
		sb.append("<Box>");
		for (Map.Entry<String, StringBuilder> box : values.entrySet()) {
			box(sb, boxTitles.get(box.getKey()), box.getKey(), "", box.getValue());
		}
		return sb.append("</Box></item></Page>").toString();
	}

	/**
	 * A line's actions from TITLE=TYPE[:COLUMN],...: the row's value in COLUMN is the target, and the row's columns
	 * named as contact fields make the contact.
	 */
	private static String actions(String spec, String[] head, String[] row) {
		Map<String, String> columns = columns(head, row);
		StringBuilder contact = new StringBuilder("<Contact>");
		for (String field : List.of("Firstname", "Lastname", "ContactId", "AccountName", "AccountId", "Street", "PostalCode", "City",
				"Phone", "Mobile", "Mail", "Country")) {
			tag(contact, field, columns.get(field));
		}
		contact.append("</Contact>");
		StringBuilder sb = new StringBuilder("<Actions>");
		for (String action : spec.split(",")) {
			String[] titleType = action.split("=", 2);
			String[] typeColumn = titleType[1].split(":", 2);
			sb.append("<item>");
			tag(sb, "Title", titleType[0]);
			tag(sb, "Type", typeColumn[0]);
			tag(sb, "Target", typeColumn.length > 1 ? columns.get(typeColumn[1]) : null);
			sb.append(contact).append("</item>");
		}
		return sb.append("</Actions>").toString();
	}

	private String getTables() {
		StringBuilder sb = new StringBuilder("<ItemTables>");
		for (File table : tables()) {
			tag(sb, "item", table.getName().replace(".csv", ""));
		}
		return sb.append("</ItemTables>").toString();
	}

	private String getSchema() throws IOException {
		StringBuilder sb = new StringBuilder("<Tables>");
		for (File table : tables()) {
			String[] head = csv("items/" + table.getName()).get(0);
			sb.append("<item>");
			tag(sb, "Tablename", table.getName().replace(".csv", ""));
			tag(sb, "TableColumnsSchemaHash", Integer.toHexString(String.join(";", head).hashCode()));
			sb.append("<TableColumns>");
			for (String column : head) {
				sb.append("<item>");
				tag(sb, "NAME", column);
				tag(sb, "TYPE", "TEXT");
				sb.append("</item>");
			}
			sb.append("</TableColumns><TableIndexes><item>");
			tag(sb, "TableIndexName", table.getName().replace(".csv", "") + "_KEY");
			tag(sb, "TableIndexColumnsHash", Integer.toHexString(head[0].hashCode()));
			sb.append("<TableIndexColumns>");
			tag(sb, "item", head[0]);
			sb.append("</TableIndexColumns></item></TableIndexes></item>");
		}
		return sb.append("</Tables>").toString();
	}

	/** Per requested table the rows after its LastChangedId (a row number), ITEMS_PER_CALL at a time. */
	private String getItems(Element op) throws IOException {
		StringBuilder sb = new StringBuilder("<Responce>");
		for (Element request : kids(op, "Request")) {
			for (Element headers : kids(request, "ItemHeader")) {
				for (Element header : kids(headers, "item")) {
					String table = text(header, "ItemTable") != null ? text(header, "ItemTable") : "";
					List<String[]> rows = table.matches("[A-Za-z0-9_]+") && new File(data, "items/" + table + ".csv").isFile()
							? csv("items/" + table + ".csv") : List.<String[]>of(new String[0]);
					int last = text(header, "LastChangedId") != null && text(header, "LastChangedId").trim().matches("\\d{1,9}")
							? Integer.parseInt(text(header, "LastChangedId").trim()) : 0;
					last = last > rows.size() - 1 ? 0 : last;
					int to = Math.min(last + ITEMS_PER_CALL, rows.size() - 1);
					sb.append("<item>");
					tag(sb, "ClearCache", String.valueOf(last == 0));
					sb.append("<ItemHeader>");
					tag(sb, "ItemTable", table);
					tag(sb, "LastChangedId", String.valueOf(to));
					tag(sb, "HasMoreEntries", String.valueOf(to < rows.size() - 1));
					sb.append("</ItemHeader><Items>");
					for (String[] row : rows.subList(last + 1, to + 1)) {
						sb.append("<item>");
						tag(sb, "ItemId", row[0]);
						tag(sb, "Action", "M");
						sb.append("<Fields>");
						for (int i = 0; i < row.length; i++) {
							sb.append("<item>");
							tag(sb, "FieldName", rows.get(0)[i]);
							tag(sb, "Value", row[i]);
							tag(sb, "Type", "TEXT");
							sb.append("</item>");
						}
						sb.append("</Fields></item>");
					}
					sb.append("</Items></item>");
				}
			}
		}
		return sb.append("</Responce>").toString();
	}

	private File[] tables() {
		File[] tables = new File(data, "items").listFiles((dir, name) -> name.matches("[A-Za-z0-9_]+\\.csv"));
		tables = tables != null ? tables : new File[0];
		Arrays.sort(tables);
		return tables;
	}

	/** A ;-separated table under the data folder: blank lines and # comments left out, first row the column names. */
	private List<String[]> csv(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split(";", -1));
			}
		}
		return rows;
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8).replace("${base}", base);
	}

	private static Map<String, String> columns(String[] head, String[] row) {
		Map<String, String> vars = new HashMap<>();
		for (int i = 0; i < head.length && i < row.length; i++) {
			vars.put(head[i], row[i].replace("|", "&pipe;"));
		}
		return vars;
	}

	private static String fill(String template, Map<String, String> vars) {
		for (Map.Entry<String, String> var : vars.entrySet()) {
			template = template.replace("{" + var.getKey() + "}", var.getValue());
		}
		return template;
	}

	private static String value(Map<String, String[]> in, String name) {
		return name != null && in.get(name) != null ? in.get(name)[2] : "";
	}

	private static void box(StringBuilder sb, String title, String name, CharSequence lines, CharSequence values) {
		sb.append("<item>");
		tag(sb, "Title", title);
		tag(sb, "Name", name);
		if (lines.length() > 0) {
			sb.append("<Lines>").append(lines).append("</Lines>");
		}
		if (values.length() > 0) {
			sb.append("<Inputvalues>").append(values).append("</Inputvalues>");
		}
		sb.append("</item>");
	}

	private static void line(StringBuilder sb, String text, String linkPage, String linkId) {
		sb.append("<item>");
		tag(sb, "Linkpagename", linkPage);
		tag(sb, "Linkpageid", linkId);
		tag(sb, "Text", text);
		sb.append("</item>");
	}

	/** Appends the element unless text is null. */
	private static void tag(StringBuilder sb, String name, String text) {
		if (text != null) {
			sb.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
		}
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap-env:Envelope xmlns:soap-env=\"" + ENV + "\"><soap-env:Header/><soap-env:Body>"
				+ body + "</soap-env:Body></soap-env:Envelope>";
	}

	private static String query(HttpExchange ex, String name, String otherwise) {
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query != null ? query.split("&") : new String[0]) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return otherwise;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try (InputStream stream = in) {
			return factory.newDocumentBuilder().parse(stream);
		}
	}

	private static String first(Document doc, String name, String otherwise) {
		Node node = doc.getElementsByTagNameNS("*", name).item(0);
		return node != null ? node.getTextContent().trim() : otherwise;
	}

	/** The child elements with that local name (any name for null). */
	private static List<Element> kids(Element parent, String name) {
		List<Element> kids = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
				kids.add((Element) node);
			}
		}
		return kids;
	}

	private static String text(Element parent, String name) {
		List<Element> kids = kids(parent, name);
		return kids.isEmpty() ? null : kids.get(0).getTextContent();
	}
}
