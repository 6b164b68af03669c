/*
 * Part of the page proxy stand-in (PageProxy): turns one HTML, XHTML or WML page into the
 * compact page stream unnamed.PageReader reads (the layout is written down there) and lists the
 * page's images in page order (image id = position + 1).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Compact {
	private static final Pattern TOKEN = Pattern.compile("<!--.*?-->|<[^>]*>|[^<]+", Pattern.DOTALL);
	private static final Pattern ATTR = Pattern.compile("([\\w:-]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");
	private static final String BLOCKS = " p div table tr ul ol center h1 h2 h3 h4 h5 h6 li ";

	final List<String> images = new ArrayList<String>();
	private final PageProxy.Page page;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private final Deque<String> open = new ArrayDeque<String>();
	private String title;
	private String link;
	private int bold;
	private boolean lineStart = true;
	private boolean pendingSpace;
	private String selectName;
	private List<String[]> options;
	private int selected;
	private String textareaName;
	private String goUrl;
	private String goMethod;
	private List<String[]> postFields;
	private String goLabel;
	private String timerUrl;
	private StringBuilder text = new StringBuilder();

	Compact(PageProxy.Page page) throws IOException {
		this.page = page;
		String s = page.text();
		Matcher m = TOKEN.matcher(s);
		boolean skip = false;
		while (m.find()) {
			String t = m.group();
			if (t.startsWith("<!") || t.startsWith("<?")) {
				continue;
			}
			if (!t.startsWith("<")) {
				if (!skip) {
					text.append(decode(t));
				}
				continue;
			}
			boolean end = t.startsWith("</");
			String inner = t.substring(end ? 2 : 1, t.length() - 1).trim();
			boolean empty = inner.endsWith("/");
			if (empty) {
				inner = inner.substring(0, inner.length() - 1);
			}
			String name = inner.split("\\s", 2)[0].toLowerCase();
			if (name.equals("script") || name.equals("style")) {
				skip = !end;
				continue;
			}
			if (end) {
				end(name);
			} else {
				start(name, inner.substring(name.length()));
				if (empty) {
					end(name);
				}
			}
		}
		flush();
	}

	private void start(String name, String attrs) throws IOException {
		java.util.Map<String, String> a = new java.util.HashMap<String, String>();
		Matcher m = ATTR.matcher(attrs);
		while (m.find()) {
			String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(1);
			a.put(m.group(1).toLowerCase(), decode(v));
		}
		if (!name.equals("title") && !name.equals("option")) {
			flush();
		}
		switch (name) {
		case "br":
			lineBreak(0);
			return;
		case "hr":
			writeInt(body, 14);
			lineStart = true;
			return;
		case "img": {
			String src = resolve(a.get("src"));
			if (src == null) {
				return;
			}
			images.add(src);
			String path = src.replaceAll("[?#].*", "");
			int dot = path.lastIndexOf('.');
			writeInt(body, 4);
			writeInt(body, images.size());
			writeInt(body, number(a.get("width")));
			writeInt(body, number(a.get("height")));
			writeString(body, dot > path.lastIndexOf('/') ? path.substring(dot) : ".jpg");
			writeString(body, a.containsKey("alt") ? a.get("alt") : "");
			writeString(body, link == null ? "" : link);
			lineStart = false;
			return;
		}
		case "meta": {
			String content = a.get("content");
			if ("refresh".equalsIgnoreCase(a.get("http-equiv")) && content != null && content.toLowerCase().contains("url=")) {
				timer(number(content) * 10, resolve(content.substring(content.toLowerCase().indexOf("url=") + 4).trim()));
			}
			return;
		}
		case "timer":
			if (timerUrl != null) {
				timer(number(a.get("value")), timerUrl);
			}
			return;
		case "input":
			input(a);
			return;
		case "postfield":
			if (postFields != null) {
				postFields.add(new String[] { a.get("name"), a.get("value") });
			}
			return;
		case "go":
			if (open.contains("onevent")) {
				timer(0, resolve(a.get("href")));
				return;
			}
			goUrl = resolve(a.get("href"));
			goMethod = a.containsKey("method") ? a.get("method") : "get";
			postFields = new ArrayList<String[]>();
			return;
		default:
		}
		if (BLOCKS.contains(" " + name + " ")) {
			lineBreak(name.startsWith("h") || name.equals("p") ? 4 : 0);
		}
		if (name.equals("li")) {
			text.append("\u2022 ");
		}
		if (name.equals("b") || name.equals("strong") || name.equals("th") || name.matches("h\\d")) {
			bold++;
		}
		if (name.equals("card")) {
			if (title == null) {
				title = a.get("title");
			}
			timerUrl = resolve(a.get("ontimer"));
			if (a.get("onenterforward") != null) {
				timer(0, resolve(a.get("onenterforward")));
			}
		}
		if (name.equals("a")) {
			link = resolve(a.get("href"));
		}
		if (name.equals("anchor") || name.equals("do")) {
			goLabel = a.containsKey("label") ? a.get("label") : "";
		}
		if (name.equals("form")) {
			writeInt(body, 5);
			writeString(body, a.containsKey("action") ? resolve(a.get("action")) : page.url);
			writeString(body, a.containsKey("method") ? a.get("method").toLowerCase() : "get");
		}
		if (name.equals("select")) {
			selectName = a.get("name");
			options = new ArrayList<String[]>();
			selected = 0;
		}
		if (name.equals("option") && options != null) {
			endOption();
			if (a.containsKey("selected")) {
				selected = options.size();
			}
			options.add(new String[] { null, a.get("value") });
		}
		if (name.equals("textarea")) {
			textareaName = a.get("name");
			text.setLength(0);
		}
		open.push(name);
	}

	private void end(String name) throws IOException {
		if ((name.equals("option") || name.equals("select")) && options != null) {
			endOption();
		} else if (name.equals("title")) {
			if (title == null) {
				title = text.toString().trim();
			}
			text.setLength(0);
		} else if (name.equals("textarea") && textareaName != null) {
			writeInt(body, 7);
			writeString(body, textareaName);
			writeString(body, text.toString());
			writeInt(body, 0);
			text.setLength(0);
			textareaName = null;
			lineStart = false;
		} else {
			flush();
		}
		if (!open.contains(name)) {
			return;
		}
		while (!open.pop().equals(name)) {
		}
		if (name.equals("a")) {
			link = null;
		} else if (name.equals("b") || name.equals("strong") || name.equals("th") || name.matches("h\\d")) {
			bold--;
		}
		if (name.equals("select") && options != null) {
			if (!options.isEmpty()) {
				writeInt(body, 11);
				writeString(body, selectName);
				writeInt(body, options.size());
				for (String[] o : options) {
					writeString(body, o[0]);
					writeString(body, o[1]);
				}
				writeInt(body, selected);
				lineStart = false;
			}
			options = null;
		} else if (name.equals("form")) {
			writeInt(body, 6);
		} else if ((name.equals("anchor") || name.equals("do")) && goUrl != null) {
			writeInt(body, 5);
			writeString(body, goUrl);
			writeString(body, goMethod.toLowerCase());
			for (String[] f : postFields) {
				writeInt(body, 8);
				writeString(body, f[0]);
				writeString(body, f[1] == null ? "" : f[1]);
			}
			writeInt(body, 12);
			writeString(body, "");
			writeString(body, goLabel);
			writeInt(body, 6);
			goUrl = null;
			postFields = null;
			lineStart = false;
		}
		if (BLOCKS.contains(" " + name + " ")) {
			lineBreak(0);
		}
	}

	private void endOption() {
		if (!options.isEmpty() && options.get(options.size() - 1)[0] == null) {
			String[] o = options.get(options.size() - 1);
			o[0] = text.toString().trim();
			if (o[1] == null) {
				o[1] = o[0];
			}
		}
		text.setLength(0);
	}

	private void input(java.util.Map<String, String> a) throws IOException {
		String type = a.containsKey("type") ? a.get("type").toLowerCase() : "text";
		String name = a.containsKey("name") ? a.get("name") : "";
		String value = a.containsKey("value") ? a.get("value") : "";
		if (type.equals("hidden")) {
			writeInt(body, 8);
			writeString(body, name);
			writeString(body, value);
			return;
		}
		if (type.equals("checkbox")) {
			writeInt(body, 9);
			writeString(body, name);
			writeString(body, "");
			writeInt(body, a.containsKey("checked") ? 1 : 0);
		} else if (type.equals("radio")) {
			writeInt(body, 10);
			writeString(body, name);
			writeString(body, value);
			writeInt(body, a.containsKey("checked") ? 1 : 0);
		} else if (type.equals("submit") || type.equals("image") || type.equals("button")) {
			writeInt(body, 12);
			writeString(body, name);
			writeString(body, a.containsKey("value") ? value : "OK");
		} else {
			writeInt(body, 7);
			writeString(body, name);
			writeString(body, value);
			writeInt(body, number(a.get("size")));
		}
		lineStart = false;
	}

	/** Writes the text read since the last tag: whitespace runs become one space. */
	private void flush() throws IOException {
		if (options != null || textareaName != null || open.contains("head") || open.contains("title")) {
			if (options == null && textareaName == null && !open.contains("title")) {
				text.setLength(0);
			}
			return;
		}
		String s = text.toString().replaceAll("\\s+", " ");
		text.setLength(0);
		if (open.contains("anchor") || open.contains("do")) {
			goLabel = (goLabel + s).trim();
			return;
		}
		text(s, bold > 0);
	}

	private void text(String s, boolean strong) throws IOException {
		if (pendingSpace && !lineStart && !s.startsWith(" ")) {
			s = " " + s;
		}
		pendingSpace = s.endsWith(" ");
		s = s.replaceAll(lineStart ? "^ | $" : " $", "");
		if (s.isEmpty()) {
			return;
		}
		if (link != null) {
			writeInt(body, 2);
			writeString(body, s);
			writeString(body, link);
		} else {
			writeInt(body, 1);
			writeString(body, s);
			writeInt(body, strong ? 1 : 0);
			writeInt(body, 0);
		}
		lineStart = false;
	}

	private void lineBreak(int gap) throws IOException {
		writeInt(body, 3);
		writeInt(body, gap);
		lineStart = true;
		pendingSpace = false;
	}

	private void timer(int tenths, String url) throws IOException {
		if (url != null) {
			writeInt(body, 13);
			writeInt(body, tenths);
			writeString(body, url);
		}
	}

	/** The whole stream: header, the records, 0. */
	byte[] stream() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String url = page.url;
		writeString(out, title == null || title.isEmpty() ? url : title);
		writeString(out, url);
		String path = url.replaceAll("[?#].*", "");
		writeString(out, path.substring(0, path.lastIndexOf('/') + 1).length() > "http://".length() + 1
				? path.substring(0, path.lastIndexOf('/') + 1) : path + "/");
		writeString(out, "utf-8");
		writeString(out, images.isEmpty() ? "" : "/pkg/" + PageProxy.hex(url) + "/");
		byte[] icon = new byte[0];
		try {
			PageProxy.Page p = PageProxy.fetch(URI.create(url).resolve("/favicon.png").toString(), "GET", null, null);
			if (p.status == 200 && p.type != null && p.type.startsWith("image/")) {
				icon = p.data;
			}
		} catch (Exception e) {
			// no icon
		}
		writeInt(out, icon.length);
		out.write(icon);
		body.writeTo(out);
		writeInt(out, 0);
		return out.toByteArray();
	}

	private String resolve(String href) {
		if (href == null) {
			return null;
		}
		if (href.startsWith("wtai:") || href.startsWith("mailto:") || href.startsWith("tel:")) {
			return href;
		}
		try {
			return URI.create(page.url).resolve(href.replace(" ", "%20")).toString();
		} catch (Exception e) {
			return href;
		}
	}

	private static int number(String s) {
		Matcher m = Pattern.compile("^\\s*(\\d+)").matcher(s == null ? "" : s);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private static String decode(String s) {
		Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String r = m.group(1);
			String c = r.startsWith("#x") ? String.valueOf((char) Integer.parseInt(r.substring(2), 16))
					: r.startsWith("#") ? String.valueOf((char) Integer.parseInt(r.substring(1)))
					: r.equals("amp") ? "&" : r.equals("lt") ? "<" : r.equals("gt") ? ">" : r.equals("quot") ? "\""
					: r.equals("apos") ? "'" : " ";
			m.appendReplacement(out, Matcher.quoteReplacement(c));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** A compact int: 7-bit groups, most significant first, high bit set on all but the last. */
	static void writeInt(ByteArrayOutputStream out, int v) {
		int shift = 28;
		while (shift > 0 && (v >>> shift) == 0) {
			shift -= 7;
		}
		for (; shift > 0; shift -= 7) {
			out.write(0x80 | ((v >>> shift) & 0x7F));
		}
		out.write(v & 0x7F);
	}

	static void writeString(ByteArrayOutputStream out, String s) throws IOException {
		byte[] b = (s == null ? "" : s).getBytes("UTF-8");
		writeInt(out, b.length);
		out.write(b);
	}
}
