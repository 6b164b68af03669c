/*
 * Background job that downloads an XML feed for the given id, fills an AstroInfo from it and
 * stores the result. run() calls fetchAstro, which opens the connection and walks the pull-parser
 * events, keeping a stack of open element names so each text chunk is routed by its innermost
 * element. On success run() serializes the fields into a record and calls the listener's
 * onLoadComplete; on failure it calls onLoadCancelled. Whenever Utils.checkMemory() returns true,
 * work stops and resources are released.
 */
package unnamed;

import com.pellanex.xbrowser.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Stack;

import org.kxml2.io.KXmlParser;

public final class AstroFetcher implements Runnable {
	private int astroId;
	private AstroInfo astroData = new AstroInfo();
	private UrlUtil connection;
	private InputStream stream;
	private KXmlParser parser = new KXmlParser();
	private Stack tagStack = new Stack();
	private AstroScreen listener = null;
	/**
	 * Set once a child element opens inside ring and cleared at the ring end tag; while set, every
	 * text chunk goes to ringText.
	 */
	private boolean inRing = false;

	public AstroFetcher(int astroId, AstroScreen listener) {
        this.astroId = astroId;
        this.listener = listener;
	}

	/**
	 * The argument is ignored; once the listener is null, run() skips both callbacks.
	 */
	public final void clearListener(AstroScreen screen) {
		this.listener = null;
	}

	/**
	 * Only the connection is closed; the parser and stream references are simply dropped.
	 */
	private void closeResources() {
		if(this.connection != null) {
			this.connection.close();
		}

		this.connection = null;
		if(this.parser != null) {
			this.parser = null;
		}

		if(this.stream != null) {
			this.stream = null;
		}
	}

	public final void run() {
		// A true result here returns without calling either listener method.
		if(Utils.checkMemory()) {
			this.closeResources();
			return;
		}

		if(true == this.fetchAstro(this.astroId)) {
			AstroInfo info = this.astroData;
			if(info != null) {
				ByteArrayOutputStream buffer = null;
				DataOutputStream out = null;
				try {
					// If the check is true the record is skipped, yet onLoadComplete is still
					// called below.
					if(!Utils.checkMemory()) {
						buffer = new ByteArrayOutputStream();
						out = new DataOutputStream(buffer);
						// Field order here is the record layout, so a reader must call readUTF in
						// the same order; nulls become empty strings because writeUTF does not
						// accept null.
						out.writeUTF(info.overall == null ? "" : info.overall);
                        out.writeUTF(info.love == null ? "" : info.love);
                        out.writeUTF(info.work == null ? "" : info.work);
                        out.writeUTF(info.money == null ? "" : info.money);
                        out.writeUTF(info.health == null ? "" : info.health);
                        out.writeUTF(info.luckyColor == null ? "" : info.luckyColor);
                        out.writeUTF(info.luckyNumber == null ? "" : info.luckyNumber);
                        out.writeUTF(info.matchSign == null ? "" : info.matchSign);
                        out.writeUTF(info.ringLink == null ? "" : info.ringLink);
                        out.writeUTF(info.ringText == null ? "" : info.ringText);
                        out.writeUTF(info.content == null ? "" : info.content);
                        Utils.writeRecord("X_ASTRO_DATA", buffer.toByteArray(), true);
					}
				}
				catch(Exception e) {
					// A failed write is only logged; the listener is still told the load
					// completed.
					e.printStackTrace();
				}
			}

			if(listener != null) {
				listener.onLoadComplete();
			}
		}
		else if(listener != null) {
			listener.onLoadCancelled();
		}
	}

	private boolean fetchAstro(int id) {
		try {
			if(Utils.checkMemory()) {
				this.closeResources();
				return false;
			}

			this.connection = new UrlUtil();
			// The counter is incremented and clamped to 0..100000, so once at 100000 it stays
			// there.
			Settings.requestCount = Math.max(0, Math.min(Settings.requestCount + 1, 100000));
			this.stream = this.connection.open("http://feeds.example/Widgets/readXML.aspx?aid=" + id, "Get", null, null, null, null);
			// A null stream means the request failed, so the fetch reports false.
			if(this.stream == null) {
				this.connection.close();
				return false;
			}

			this.parser.setInput(this.stream, null);
			int event = this.parser.getEventType();
			// Event codes follow XmlPullParser: 1 end of document, 2 start tag, 3 end tag, 4 text.
			while(event != 1) {
				try {
					if(Utils.checkMemory()) {
						this.closeResources();
						return false;
					}

					if(event == 2) {
						// opening tag: inside <ring>, remember the link and collect its text
						if(!this.tagStack.empty()) {
							if(this.tagStack.peek().toString().equalsIgnoreCase("ring")) {
								if(this.parser.getName().equalsIgnoreCase("a")) {
									int i = 0;
									while(i < this.parser.getAttributeCount()) {
										// If an element carries more than one href attribute, the
										// last one wins.
										if(this.parser.getAttributeName(i) != null && this.parser.getAttributeName(i).equalsIgnoreCase("href")) {
											this.astroData.ringLink = this.parser.getAttributeValue(i);
										}

										++i;
									}
								}

								this.inRing = true;
							}
						}

						// Every start tag is pushed and every end tag pops one, so the top is
						// always the innermost open element.
						this.tagStack.push(this.parser.getName());
					}
					else if(event == 3) {
						if(this.tagStack.pop().toString().equalsIgnoreCase("ring")) {
							this.inRing = false;
						}
					}
					else if(event == 4) {
						String text = this.parser.getText();
						if(text != null && text.length() > 0) {
							// drop line breaks and collapse runs of spaces
							StringBuffer collapsed = new StringBuffer();
							char[] chars = text.toCharArray();
							boolean lastWasSpace = false;
							// Example: "a  b\r\n c" becomes "a b c". A line break adds no space,
							// so "a\nb" becomes "ab"; other whitespace such as tabs is kept.
							for(int i = 0; i < chars.length; ++i) {
								if(chars[i] != 13 && chars[i] != 10) {
									if(chars[i] != 32 || chars[i] == 32 && !lastWasSpace) {
										collapsed.append(chars[i]);
									}

									if(chars[i] == 32) {
										lastWasSpace = true;
									}
									else {
										lastWasSpace = false;
									}
								}
							}

							// Text that is empty after trimming is ignored, so whitespace between
							// tags never overwrites a field.
							String content = collapsed.toString().trim();
							if(content != null && content.length() > 0) {
								if(Utils.checkMemory()) {
									this.closeResources();
									return false;
								}
								else {
									// Text is routed by its innermost element, with names compared
									// case-insensitively.
									String tag = this.tagStack.peek().toString();

									// Ring text and content text are appended without a separator
									// across text events; every other field keeps only the last
									// chunk it received.
									if(true == this.inRing) {
										if(null == this.astroData.ringText || this.astroData.ringText.length() == 0) {
											this.astroData.ringText = content;
										}
										else {
											StringBuffer joined = new StringBuffer();
											this.astroData.ringText = joined.append(this.astroData.ringText).append(content).toString();
										}
									}
									else if(tag.equalsIgnoreCase("all")) {
										this.astroData.overall = content;
									}
									else if(tag.equalsIgnoreCase("love")) {
										this.astroData.love = content;
									}
									else if(tag.equalsIgnoreCase("work")) {
										this.astroData.work = content;
									}
									else if(tag.equalsIgnoreCase("money")) {
										this.astroData.money = content;
									}
									else if(tag.equalsIgnoreCase("health")) {
										this.astroData.health = content;
									}
									else if(tag.equalsIgnoreCase("luckcolor")) {
										this.astroData.luckyColor = content;
									}
									else if(tag.equalsIgnoreCase("lucknum")) {
										this.astroData.luckyNumber = content;
									}
									else if(tag.equalsIgnoreCase("supeiastro")) {
										this.astroData.matchSign = content;
									}
									else if(tag.equalsIgnoreCase("content")) {
										if(null == this.astroData.content || this.astroData.content.length() == 0) {
											this.astroData.content = content;
										}
										else {
											StringBuffer joined = new StringBuffer();
											this.astroData.content = joined.append(this.astroData.content).append(content).toString();
										}
									}
								}
							}
						}
					}

					event = this.parser.next();
				}
				catch(Exception e) {
					String message = e.getMessage();
					// An error mentioning &nbsp; is skipped. Event -1 matches no branch, so the
					// next pass just reads on.
					if(message != null && message.indexOf("&nbsp;") > 0) {
						event = -1;
						continue;
					}

					// Any other error inside the loop aborts the fetch with false.
					this.connection.close();
					return false;
				}
			}
		}
		catch(Exception e) {
			// Errors while setting up the connection or parser also close the connection and
			// report failure.
			this.connection.close();
			return false;
		}

		this.connection.close();
		// True is returned only after the parser reaches the end of the document.
		return true;
	}
}
