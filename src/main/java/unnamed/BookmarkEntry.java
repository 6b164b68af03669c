/*
 * Keeps one static list of browser entries, each marked as a bookmark, a history item or both by
 * bit flags, and writes or reads one entry at a time on a data stream. addBookmark and addHistory
 * either set a flag on a matching entry or append a new one, then trimEntries enforces caps of 30
 * bookmarks and 50 history items. removeFlag clears a flag and deletes an entry left with none.
 * The two static counts are adjusted alongside each flag change made in this class. search looks
 * for a word in the host part of names, aliases and URLs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public final class BookmarkEntry {

	/**
	 * Bit values combined in flags; an entry left with neither bit set is taken out of the list.
	 */
	public final static int FLAG_HISTORY = 2;
	public final static int FLAG_BOOKMARK = 1;

	private int flags;
	/**
	 * Creation time in milliseconds, taken from the current date when addHistory or addBookmark
	 * appends a new entry.
	 */
	private long timestamp;
	public String name;
	public String url;
	public Image icon;
	public String alias;
	public String category;
	public String method;
	public String charset;
	public int sortOrder;

	public boolean modified;
	public int scrollOffset;
	public int focusIndex;

	/**
	 * setBuffered replaces this buffer, while cache and loadedCount are cleared together by reset.
	 */
	public ByteArrayOutputStream buffer = null;
	public ObjectList cache = null;
	public int loadedCount = 0;

	private BookmarkEntry() {
	}

	public final int getFlags() {
		return flags;
	}
	
	public final long getTimestamp(){
		return timestamp;
	}

	public final String getName() {
		return name;
	}
	
	public final String getUrl(){
		return url;
	}
	
	public final Image getIcon(){
		return icon;
	}
	
	public final String getAlias(){
		return alias;
	}
	
	public final String getCategory(){
		return category;
	}
	
	public final String getMethod(){
		return method;
	}
	
	public final String getCharset(){
		return charset;
	}
	
	public final int getSortOrder(){
		return sortOrder;
	}

	BookmarkEntry(int flags, long timestamp, String name, String url,
			Image icon, String alias, String category, String method,
			String charset, int sortOrder) {
		this.flags = flags;
		this.timestamp = timestamp;
		this.name = name;
		this.url = url;
		this.icon = icon;
		this.alias = alias;
		this.category = category;
		this.method = method;
		this.charset = charset;
		this.sortOrder = sortOrder;

		this.modified = false;
		this.scrollOffset = -1;
		this.focusIndex = -1;
	}

	/**
	 * Closes and drops any existing buffer first, ignoring close errors, so true always yields a
	 * new empty buffer and false leaves none.
	 */
	public void setBuffered(boolean buffered) {
		if(buffer != null){
			try{
				buffer.close();
			} catch(Exception e){}
			buffer = null;
		}
		if (buffered) {
			buffer = new ByteArrayOutputStream();
		}
	}

	public void reset() {
		cache = null;
		loadedCount = 0;
	}

	/**
	 * Field order must match read: flags, timestamp, name, url, icon record, alias, category,
	 * method, charset, sortOrder. Null strings go out as empty UTF strings, so they come back from
	 * read as null.
	 */
	public void write(DataOutputStream dos) throws IOException {

		dos.writeInt(flags);
		dos.writeLong(timestamp);
		dos.writeUTF(name == null ? "" : name);
		dos.writeUTF(url == null ? "" : url);
		
		Serializer.getInstance();
		// icon record: type tag, size, pixel array, then the remaining image properties
		if (icon == null) {
			dos.writeByte(0);
		} else {
			dos.writeByte(8);
			dos.writeInt(icon.getWidth());
			dos.writeInt(icon.getHeight());
			// One int per pixel, row by row, so a 16 by 16 icon writes its length 256 followed by
			// 256 ints.
			int[] pixels = new int[icon.getWidth() * icon.getHeight()];
			icon.getRGB(pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
			dos.writeByte(1);
			dos.writeInt(pixels.length);
			for (int i = 0; i < pixels.length; i++) {
				dos.writeInt(pixels[i]);
			}
			dos.writeInt(icon.getOffsetX());
			dos.writeInt(icon.getOffsetY());
			dos.writeInt(icon.getFrameWidth());
			dos.writeInt(icon.getFrameHeight());
			dos.writeBoolean(icon.isTransparent());
			dos.writeInt(icon.getTransform());
		}
		
		dos.writeUTF(alias == null ? "" : alias);
		dos.writeUTF(category == null ? "" : category);
		dos.writeUTF(method == null ? "" : method);
		dos.writeUTF(charset == null ? "" : charset);
		dos.writeInt(sortOrder);
	}

	/**
	 * Uses the private constructor, so modified is false and scrollOffset and focusIndex stay 0
	 * instead of -1; the entry is not added to the list.
	 */
	public static BookmarkEntry read(DataInputStream dis) {
		BookmarkEntry entry = new BookmarkEntry();
		try {
			entry.flags = dis.readInt();
			entry.timestamp = dis.readLong();

			String str = dis.readUTF();
			entry.name = str.length() == 0 ? null : str;

			str = dis.readUTF();
			entry.url = str.length() == 0 ? null : str;
			// A failure other than IOException while reading the icon is printed and leaves icon
			// null, and reading goes on with alias.
			try {
				entry.icon = (Image)Serializer.getInstance().readObject(dis);
			} catch (IOException e) {
				throw e; /*rethrow*/
			} catch (Exception e) {
				e.printStackTrace();
			}

			str = dis.readUTF();
			entry.alias = str.length() == 0 ? null : str;
			str = dis.readUTF();
			entry.category = str.length() == 0 ? null : str;
			str = dis.readUTF();
			entry.method = str.length() == 0 ? null : str;
			str = dis.readUTF();
			entry.charset = str.length() == 0 ? null : str;
			entry.sortOrder = dis.readInt();
		} catch (Throwable t) {
			// I/O errors pass through without being declared
			throw sneakyThrow(t);
		}
		return entry;
	}

	/**
	 * historyCount and bookmarkCount count the entries carrying each flag and drive trimEntries.
	 */
	static ObjectList entries = new ObjectList();
	static int historyCount, bookmarkCount;

	public static void clearAll() {
		entries.clear();
		bookmarkCount = 0;
		historyCount = 0;
	}

	/**
	 * Does nothing without an alias. If an entry matching alias and category already has the
	 * history bit, nothing changes; otherwise the bit is set or a new entry is appended,
	 * historyCount rises by one and the history cap is applied.
	 */
	public static void addHistory(String name, //
			String url, Image icon, String alias, String category, //
			String method, String charset, int sortOrder) {
		if (alias == null) {
			return;
		}
		int pos = findIndex(alias, category);
		BookmarkEntry entry = null;
		if (pos != -1) {
			entry = (BookmarkEntry) entries.get(pos);
			if ((entry.flags & FLAG_HISTORY) == FLAG_HISTORY) {
				return;
			}
			entry.flags |= FLAG_HISTORY;
		} else {
			long timestamp = new Date().getTime();
			entry = new BookmarkEntry(FLAG_HISTORY, timestamp, name, url, icon,
					alias, category, method, charset, sortOrder);
			entries.add(entry);
		}
		historyCount++;
		trimEntries(FLAG_HISTORY);
	}

	/**
	 * Looks up by URL alone, ignoring category. A match gets a missing alias set to the URL and
	 * any non-null icon, even when it is already bookmarked, which returns null. The entry is
	 * returned only when the bookmark bit was newly set; a null url also gives null.
	 */
	public static BookmarkEntry addBookmark(String name, //
			String url, Image icon, String alias, String category, //
			String method, String charset, int sortOrder) {

		if (url == null) {
			return null;
		}

		int pos = findIndex(url, null);
		BookmarkEntry entry = null;
		if (pos != -1) {
			entry = (BookmarkEntry) entries.get(pos);

			if (entry.alias == null) {
				entry.alias = url; // assigning alias to anonymous bookmarks
			}
			if (icon != null) {
				entry.icon = icon;
			}

			if ((entry.flags & FLAG_BOOKMARK) == FLAG_BOOKMARK) {
				return null;
			}
			entry.flags |= FLAG_BOOKMARK;
		} else {
			long timestamp = new Date().getTime();
			entry = new BookmarkEntry(FLAG_BOOKMARK, timestamp, name, //
					url, icon, alias == null ? url : alias, //
					category, method, charset, sortOrder);
			entries.add(entry);
		}
		bookmarkCount++;
		trimEntries(FLAG_BOOKMARK);

		return entry;
	}

	public static BookmarkEntry getEntry(int i) {
		if (i < 0 || i >= entries.size()) {
			return null;
		}
		return (BookmarkEntry) entries.get(i);
	}

	/**
	 * Returns true only when the entry lost its last flag and was removed; false if it is not in
	 * the list, lacks the flag, the flag is neither constant, or another flag remains.
	 */
	public static boolean removeFlag(BookmarkEntry entry, int flag) {
		int pos = entries.indexOf(entry);
		if (pos == -1) {
			return false;
		}
		if (flag == FLAG_BOOKMARK && (entry.flags & flag) == flag) {
			bookmarkCount--;
		} else if (flag == FLAG_HISTORY && (entry.flags & flag) == flag) {
			historyCount--;
		} else {
			return false;
		}
		if ((entry.flags & flag) == flag) {
			entry.flags ^= flag; // removing flag with xor
		}
		if (entry.flags == 0) {
			// free space in list
			entries.removeAt(pos);
			return true;
		}
		return false;
	}

	/**
	 * Returns one row per matching entry as {entry index, 0 for name or 1 for alias or URL, match
	 * offset}, or null for an empty word or no match. Alias and URL are tried only if the previous
	 * field did not match, and matching is case-sensitive.
	 */
	public static int[][] search(String word) {
		if (word == null || word.length() == 0) {
			return null;
		}

		ObjectList result = new ObjectList();
		BookmarkEntry entry = null;

		for (int i = 0; i < entries.size(); i++) {
			entry = (BookmarkEntry) entries.get(i);

			String str;
			int pos = -1;
			if (entry.name != null) {
				str = entry.name;
				if (str.startsWith("http://")) {
					str = str.substring("http://".length());
				} else if (str.startsWith("https://")) {
					str = str.substring("https://".length());
				}
				if (str.indexOf('/') != -1) {
					str = str.substring(0, str.indexOf('/'));
				}
				pos = str.indexOf(word);
				if (pos != -1) {
					result.add(new int[] { i, 0, pos });
				}
			}

			if (pos == -1 && entry.alias != null) {
				str = entry.alias;
				if (str.startsWith("http://")) {
					str = str.substring("http://".length());
				} else if (str.startsWith("https://")) {
					str = str.substring("https://".length());
				}
				if (str.indexOf('/') != -1) {
					str = str.substring(0, str.indexOf('/'));
				}
				pos = str.indexOf(word);
				if (pos != -1) {
					result.add(new int[] { i, 1, pos });
				}
			}

			if (pos == -1 && entry.url != null) {
				str = entry.url;
				if (str.startsWith("http://")) {
					str = str.substring("http://".length());
				} else if (str.startsWith("https://")) {
					str = str.substring("https://".length());
				}
				if (str.indexOf('/') != -1) {
					str = str.substring(0, str.indexOf('/'));
				}
				pos = str.indexOf(word);
				if (pos != -1) {
					result.add(new int[] { i, 1, pos });
				}
			}
		}
		if (result.size() > 0) {
			int[][] arr = new int[result.size()][];
			for (int i = 0; i < result.size(); i++) {
				arr[i] = (int[]) result.get(i);
			}
			return arr;
		}
		return null;
	}

	/**
	 * Adds ten bookmarks with sort order 1 and alias taken from the URL; addBookmark skips a URL
	 * that is already bookmarked, so repeated calls add no duplicates.
	 */
	public static void addDefaultBookmarks() {
		BookmarkEntry.addBookmark("Игрушки", "http://games.example/?cid=504", null,
				null, null, null, null, 1);
		BookmarkEntry.addBookmark("С мобильным по миру",
				"http://travel.example/", null, null, null, null,
				null, 1);
		BookmarkEntry
				.addBookmark("Империя Программное обеспечение",
						"http://ads.example/out.aspx?id=823",
						null, null, null, null, null, 1);
		BookmarkEntry.addBookmark("\t\r\nЭмпайр-стейт-игры",
				"http://ads.example/out.aspx?id=822", null, null,
				null, null, null, 1);
		BookmarkEntry.addBookmark("Миллион приложений", "http://apps.example",
				null, null, null, null, null, 1);
		BookmarkEntry.addBookmark("S60 Симбиан", "http://phone-software.example", null, null,
				null, null, null, 1);
		BookmarkEntry.addBookmark("Избранный софт",
				"http://soft.example/Index.aspx?Curl=http://portal.example", null, null,
				null, null, null, 1);
		BookmarkEntry.addBookmark("Книжки", "http://books.example/in.php",
				null, null, null, null, null, 1);
		BookmarkEntry.addBookmark("ПрОграммы NoKia",
				"http://programs.example/wapindex.asp", null, null, null, null, null,
				1);
		BookmarkEntry.addBookmark("Длиная деревня)))",
				"http://village.example/", null, null,
				null, null, null, 1);

	}

	/**
	 * Returns the index of the first entry whose alias or URL equals the key ignoring case, or -1.
	 * With a non-null category that must match too, so entries with a null category are then never
	 * found.
	 */
	private static int findIndex(String alias, String category) {
		int pos = -1;
		BookmarkEntry entry = null;
		for (int i = 0; i < entries.size(); i++) {
			entry = (BookmarkEntry) entries.get(i);

			if ((entry.alias != null && entry.alias
					.equalsIgnoreCase(alias))
					|| (entry.url != null && entry.url
							.equalsIgnoreCase(alias))) {
				if (category == null) {
					pos = i;
					break;
				} else {
					if (category.equalsIgnoreCase(entry.category)) {
						pos = i;
						break;
					}
				}
			}
		}
		return pos;
	}

	/**
	 * When the count for flag is over its cap, the first entry in list order carrying that flag
	 * loses it and is removed if no flag remains. Only one entry is trimmed per call, so a 31st
	 * bookmark brings bookmarkCount back to 30.
	 */
	private static void trimEntries(int flag) {
		if (flag == FLAG_BOOKMARK && bookmarkCount <= 30) {
			return;
		} else if (flag == FLAG_HISTORY && historyCount <= 50) {
			return;
		}
		BookmarkEntry entry = null;
		loop: for (int i = 0; i < entries.size(); i++) {
			entry = (BookmarkEntry) entries.get(i);
			if ((entry.flags & flag) == 0) {
				continue loop;
			}
			entry.flags ^= flag; // removing flag with xor
			if (flag == FLAG_BOOKMARK) {
				bookmarkCount--;
			} else {
				historyCount--;
			}
			if (entry.flags == 0) {
				// free space in list
				entries.removeAt(i);
				return;
			}
			return;
		}
	}

	/**
	 * The unchecked cast to the type variable lets any Throwable, checked or not, leave without a
	 * throws clause; the RuntimeException return type only lets callers write throw
	 * sneakyThrow(t).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
