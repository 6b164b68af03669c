/*
 * Downloads one HTTP resource into a local file through a pool of connection slots, splitting the
 * body into byte-range slices when the server accepts ranges, and keeps a sidecar ".cfg" meta file
 * so that a later run with the same URL can resume. The constructor picks and opens the data and
 * meta files, and start either sends a probe request or requests the pending slices. The request
 * manager then drives the object through the synchronized callbacks onResponseHeaders, onData,
 * onSliceComplete and onSliceError. These callbacks share the slices and connections vectors, the
 * file handles and the byte counters. Progress is persisted by saveMeta from stop, release and
 * slice completion.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reports to its DownloadListener through onProgress, onUpdate, onComplete and onError, whose code
 * is 0 for a slice error in single-stream mode, 1 for a file error and 2 when checkTimeouts gives
 * up.
 */
public final class SliceDownloader implements ActionListener
{
	private String url;
	/**
	 * The URL actually requested: it starts equal to url and is replaced by a redirect target
	 * passed to onResponseHeaders, while url stays the value written to and matched against the
	 * meta file.
	 */
	private String currentUrl;
	private String referer;

	/**
	 * 0 means no length is known yet and the probe is pending; -1 means the server gave no usable
	 * length (chunked, or no Content-Length); otherwise it is the byte count. Finishing an
	 * unknown-length download sets it to downloadedLength.
	 */
	private long totalLength;
	private long downloadedLength;
	/**
	 * Bytes per slice when ranges are used; buildSlices divides by it, so it must be positive
	 * then. loadMeta may overwrite it with the saved value.
	 */
	private long sliceLength;

	/**
	 * Set when a probe must run before any slice is requested; onResponseHeaders clears it when
	 * the probe's headers arrive.
	 */
	private boolean needsProbe;
	/**
	 * True while the outstanding probe is the two-byte ranged GET rather than HEAD, which decides
	 * whether a 206 Content-Range supplies the length.
	 */
	private boolean rangeRequested;
	private boolean rangeSupported;
	// inactive / idle
	private boolean inactive;
	private boolean finished;
	private FileConnection dataFile = null, metaFile = null;
	private String filePath;

	/**
	 * Millisecond clock readings for the current session: startTime is when it began and lastTime
	 * is when speed was last recomputed.
	 */
	private long startTime,lastTime;
	/**
	 * speed is in bytes per second, computed in onData.
	 */
	private long sessionBytes, speed;
	/**
	 * When set, the next onData restarts the session clock and zeroes sessionBytes; start-up and
	 * stop set it.
	 */
	private boolean firstWrite;
	/**
	 * Ring of the 5 most recent chunks: createdAt holds a chunk's byte count and delta holds the
	 * millisecond time it arrived; sampleIndex points at the newest entry.
	 */
	private TimeSpan[] speedSamples;
	private int sampleIndex;

	private RequestManager requestManager;
	/**
	 * slices holds the Slice ranges in file order; connections holds the Slot pool, where a slot
	 * is enabled while it is free to take a slice.
	 */
	private Vector slices, connections;

	private DownloadListener listener;
	private WatchdogTask watchdog;
	/**
	 * Counts watchdog checks since the last network callback; each callback resets it to 0.
	 */
	private int retryCount;
	private Timer timer;

	/**
	 * While true, the User-Agent header is left out of every request.
	 */
	private boolean skipUserAgent;
	/**
	 * When false and a file path exists, a redirect keeps that path; otherwise the local name is
	 * derived from the response.
	 */
	private boolean silent;
	private boolean failed;
	/**
	 * The rename warning dialog, shared by all instances so that onEvent can recognise it.
	 */
	private static Dialog confirmDialog;
	
	public final void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	public final long getSpeed() {
		return speed;
	}
	
	public final long getTotalLength() {
		return totalLength;
	}
	
	public final long getDownloadedLength() {
		return downloadedLength;
	}
	
	/**
	 * Uses long arithmetic before the division, e.g. 750 of 3000 bytes gives 75000 / 3000 = 25;
	 * unknown (0) or unknown-length (-1) totals report 0.
	 */
	public final int getPercent() {
		if (totalLength <= 0L) {
			return 0;
		}
		return (int) ((downloadedLength * 100L) / totalLength);
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final String getFilePath() {
		return filePath;
	}
	
	/**
	 * Returns 0 while active; once inactive it returns 1 if finished, 3 if failed, else 2.
	 * Finished is tested before failed.
	 */
	public final int getStatus() {
		if (!inactive) {
			return 0;
		}
		if (finished) {
			return 1;
		}
		if (failed) {
			return 3;
		}
		return 2;
	}
	
	public final boolean isIdle() {
		if (inactive) {
			return true;
		}
		return false;
	}
	
	public final void setFinished(boolean value) {
		finished = value;
	}
	
	public final boolean isFinished() {
		return finished;
	}
	
	/**
	 * Create and initialize downloader. 
	 * @param error	out error code
	 */
	public SliceDownloader(int[] error, final String url, final String referer, final String path, boolean silent,
			final int concurrentConnections, final int sliceSize)
	{
		// error[0] receives prepareFile's code: 0 for failure, 1 when matching saved progress was
		// loaded, and 2 for a fresh or unreadable start.
		error[0] = initialize(url, referer, path, silent, concurrentConnections, sliceSize);
	}

	/**
	 * Resets all state and opens the output files without creating them. needsProbe is set only
	 * when no progress was loaded (code 2), so a resumed download goes straight to its slices on
	 * start.
	 */
	private int initialize(final String url, final String referer, final String path, boolean silent, final int poolSize, final int sliceSize) 
	{
		failed = false;
		requestManager = RequestManager.get();
		skipUserAgent = true;
		this.silent = silent;
		listener = null;
		this.url = url;
		currentUrl = url;
		this.referer = referer;
		totalLength = 0;
		sliceLength = sliceSize;
		rangeSupported = false;
		startTime = lastTime = System.currentTimeMillis();
		downloadedLength = sessionBytes = 0;
		watchdog = null;
		retryCount = 0;
		timer = new Timer();
		// Starts at -1 so that the first onData increments it to slot 0.
		sampleIndex = -1;
		speedSamples = new TimeSpan[5];
		for (int i = 0; i < 5; ++i) {
			speedSamples[i] = new TimeSpan();
			speedSamples[i].delta = speedSamples[i].createdAt = 0;
		}
		firstWrite = true;
		speed = 0;
		filePath = null;
		inactive = true;
		finished = false;

		slices = new Vector();
		connections = new Vector();
		// Each slot starts free with owner and index -1; the request manager fills these ids when
		// a request is issued.
		for (int i=0; i<poolSize; ++i) {
			Slot slot = new Slot();
			slot.data.index = slot.data.owner = -1;
			slot.enabled = true;
			connections.addElement(slot);
		}

		rangeRequested = false;
		// Prepare output file
		int err;
		boolean[] renamed = new boolean[1];
        // Passes create=false: the files are only opened here and are created later by
        // onResponseHeaders once the length is known.
        if (1 == (err=prepareFile(path, 0, false, renamed))) {
			needsProbe = false;
		} else if (2 == err) {
			needsProbe = true;
		} else {
			needsProbe = false;
		}
		return err;
	}
	
	/**
	 * Tears the downloader down for good. Timer.cancel makes any later schedule call throw
	 * IllegalStateException, so start must not follow release.
	 */
	public final void release()
	{
		try {
			if (null != dataFile && dataFile.isOpen()) {
				dataFile.close();
				dataFile = null;
			}
			// Runs after the data file is closed but before the meta file is closed, because
			// saveMeta does nothing on a closed meta handle.
			saveMeta();
			if (null != metaFile && metaFile.isOpen()) {
				metaFile.close();
				metaFile = null;
			}
		} catch (Exception e) {} finally {
			dataFile = null;
			metaFile = null;
		}
		timer.cancel();
		for (int i=0; i<connections.size(); ++i) {
			Slot p = (Slot) connections.elementAt(i);
			if (null == p) continue;
			// Cancels both the slot's own request and everything issued under its owner id.
			requestManager.cancel(p.data);
			requestManager.cancelOwner(p.data.owner);
		}
		connections.removeAllElements();
		slices.removeAllElements();
	}
	
	/**
	 * Schedules a WatchdogTask with a first run after 20 s and a repeat every 20 s. A zero
	 * totalLength means the length is still unknown: the probe is sent only if needsProbe is set,
	 * otherwise nothing is requested.
	 */
	public final void start() {
		failed = false;
		inactive = false;
		retryCount = 0;
		watchdog = new WatchdogTask(this);
		timer.schedule(watchdog, 20000, 20000);
		if (totalLength==0) {
			if (needsProbe) {
				sendRequest(true);
			}
		} else {
			requestSlices();
		}
	}
	
	/**
	 * Pauses the download and keeps the state needed to resume. It clears failed, so callers
	 * reporting an error must set failed after calling stop. Slices keep their positions and are
	 * re-requested from there by the next requestSlices.
	 */
	public final boolean stop()
	{
		failed = false;
		inactive = true;
		firstWrite = true;
		if (null != watchdog) {
			watchdog.cancel();
			watchdog = null;
		}
		for (int i=0; i<connections.size(); ++i) {
			Slot p = (Slot) connections.elementAt(i);
			requestManager.cancel(p.data);
			p.enabled = true;
		}
		for (int i=0; i<slices.size(); ++i) {
			Slice p = (Slice) slices.elementAt(i);
			p.requested = false;
		}
		saveMeta();
		return true;
	}
	
	/**
	 * Sends the probe on the first slot: a GET for bytes 0-1 when checkRangeSupport is set, so
	 * that a 206 reply's Content-Range reveals the full length, otherwise a HEAD. Returns false on
	 * an empty URL or when the request manager refuses.
	 */
	private boolean sendRequest(boolean checkRangeSupport) 
	{
		if (null == currentUrl || "".equals(currentUrl)) return false;

		boolean b;
		// Clears the length and speed so that onResponseHeaders rebuilds them from this reply.
		rangeSupported = false;
		totalLength = sessionBytes = speed = 0;
		HttpHeader userAgent = new HttpHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");

        if (checkRangeSupport) {
			rangeRequested = true;
			HttpHeader rangeHeader = new HttpHeader("Range", "bytes=0-1");
			// A referer is sent only when it is longer than 7 characters.
			if (null != referer && referer.length() > 7) {
				HttpHeader referHeader = new HttpHeader("Referer", referer);
				if (skipUserAgent) {
					b = requestManager.request(((Slot)connections.firstElement()).data, currentUrl, "Get",
							                   new HttpHeader[]{rangeHeader,referHeader}, null, this);
				} else {
					b = requestManager.request(((Slot)connections.firstElement()).data, currentUrl, "Get",
							                   new HttpHeader[]{rangeHeader,referHeader,userAgent}, null, this);
				}
			} else {
				if (skipUserAgent) {
					b = requestManager.request(((Slot)connections.firstElement()).data, currentUrl, "Get",
							                   new HttpHeader[]{rangeHeader}, null, this);
				} else {
					b = requestManager.request(((Slot)connections.firstElement()).data, currentUrl, "Get",
							                   new HttpHeader[]{rangeHeader,userAgent}, null, this);
				}
			}
		} else {
			rangeRequested = false;
			if (null != referer && referer.length() > 7) {
				HttpHeader referHeader = new HttpHeader("Referer", referer);
				if (skipUserAgent) {
					b = requestManager.request(((Slot)connections.firstElement()).data, currentUrl, "Head",
			                                   new HttpHeader[]{referHeader}, null, this);
				} else {
					b = requestManager.request(((Slot)connections.firstElement()).data, currentUrl, "Head",
                                               new HttpHeader[]{referHeader,userAgent}, null, this);
				}
			} else {
				if (skipUserAgent) {
					b = requestManager.request(((Slot)connections.firstElement()).data, currentUrl, "Head",
                                               null,null,this);
				} else {
					b = requestManager.request(((Slot)connections.firstElement()).data, currentUrl, "Head",
                                               new HttpHeader[]{userAgent},null,this);
				}
			}
		}
		if (!b) {
			return false;
		}
		return true;
	}

	/**
	 * Chooses and opens the data file and its ".cfg" meta file. Returns 0 on failure (also setting
	 * failed), 1 when both files exist and loadMeta accepted a meta file whose URL matches, and 2
	 * when a fresh or free-named file was set up. With create set, the data file is pre-filled
	 * with size zero bytes.
	 */
	private int prepareFile(final String path, long size, boolean create, boolean[] oRenamed)
	{
		if (null == path) {
			failed = true;
			return 0;
		}
		// Construct data file path and meta-info file path
		String fullPath, emphemeralPath, basename, suffix, metaFilePath;
		int idx;
		emphemeralPath = fullPath = null;
		if ( (idx=path.lastIndexOf('/')) > 0 && idx < path.length()-1 ) {
			String s = path.substring(idx+1, path.length());
			// strip illegal characters
			s = s.replace('\\','_');
			s = s.replace('/','_');
			s = s.replace(':','_');
			s = s.replace('*','_');
			s = s.replace('?','_');
			s = s.replace('\"','_');
			s = s.replace('<','_');
			s = s.replace('>','_');
			s = s.replace('|','_');
			oRenamed[0] = false;
			fullPath = path.substring(0,idx+1) + s;
			emphemeralPath = fullPath;
			basename = null;
			suffix = null;
			metaFilePath = null;
		} else {
			failed = true;
			return 0;
		}
		// filePath is what the listener sees; it later gets the "(n)" suffix if a free name is
		// needed.
		filePath = fullPath;
		// <fullPath> now holds the local path to store the downloaded file,
		// split off its suffix and append '.cfg' to get the meta-info file path

		if ( (idx=fullPath.lastIndexOf('.')) <= 0 ||
			 idx >= fullPath.length()-1 ) {
			// A dot at index 0 or at the very end counts as no suffix, so the "(n)" suffix is then
			// appended to the whole name.
			basename = fullPath;
			suffix = "";
		} else {
			basename = fullPath.substring(0, idx);
			suffix = fullPath.substring(idx+1, fullPath.length());
		}
		fullPath += ".cfg";
		metaFilePath = fullPath;

		int result;
		try {
			if (null != dataFile) {
				if (dataFile.isOpen()) dataFile.close();
				dataFile = null;
			}
			if (null != metaFile) {
				if (metaFile.isOpen()) metaFile.close();
				metaFile = null;
			}
			// Attempt to open the meta-info file and the data file
			try {
				// Opening uses READ_WRITE; any exception from a later use of a handle ends in the
				// outer catch, which closes both files and returns 0.
				metaFile = (FileConnection) Connector.open(metaFilePath, Connector.READ_WRITE);
				dataFile = (FileConnection) Connector.open(emphemeralPath, Connector.READ_WRITE);
			} catch (Exception ignore) {}
            boolean urlMatched = false;
			if (metaFile.exists()) {
				String shortBuf = readSavedUrl();
				if (null != shortBuf && shortBuf.length() > 0) {
					if (shortBuf.equalsIgnoreCase(url)) {
						urlMatched = true;
					}
				}
			}
			// Exactly one file exists, or both exist with a different saved URL: the existing
			// files belong to another download, so a new name is sought.
			if ( dataFile.exists() && !metaFile.exists() || !dataFile.exists() && metaFile.exists()
                  || dataFile.exists() && metaFile.exists() && !urlMatched)
			{
				// files don't belong to this download, look for a free name
				int idx2=1;
				// Tries suffixes 1 to 99, e.g. "/d/song.mp3" becomes "/d/song(1).mp3" with meta
				// "/d/song(1).mp3.cfg", and stops at the first pair where neither file exists.
				while (idx2 < 100) {
					if (!"".equals(suffix)) {
						emphemeralPath = basename + "(" + Integer.toString(idx2) + ")." + suffix;
					} else {
						emphemeralPath = basename + "(" + Integer.toString(idx2) + ")";
					}
					metaFilePath = emphemeralPath + ".cfg";
					dataFile.close();
					dataFile = null;
					metaFile.close();
					metaFile = null;
					dataFile = (FileConnection) Connector.open(emphemeralPath, Connector.READ_WRITE);
					metaFile = (FileConnection) Connector.open(metaFilePath, Connector.READ_WRITE);
					if (!dataFile.exists() && !metaFile.exists()) {
						break;
					}
					idx2 ++;
				}
				// All 99 names were taken, which is reported as failure code 0.
				if (dataFile.exists() || metaFile.exists()) {
					dataFile.close();
					metaFile.close();
					failed = true;
					return 0;
				}
				// Found available file name, update the <filePath>
				int dot;
				if ( (dot=filePath.lastIndexOf('.')) > 0 &&
						dot < emphemeralPath.length()-1 ) {
					filePath = filePath.substring(0, dot) + "(" + Integer.toString(idx2) + ")." +
							              filePath.substring(dot+1, filePath.length());
				} else {
					filePath += "(" + Integer.toString(idx2) + ")";
				}
				if (create) {
					dataFile.create();
					metaFile.create();
					// Create enough space to hold the content
					OutputStream os = dataFile.openOutputStream();
					byte buffer[] = new byte[1024];
					// Writes in 1024-byte blocks, e.g. a size of 2500 gives writes of 1024, 1024
					// and 452 bytes; a zero or -1 size writes nothing.
					while (size > 0) {
						os.write(buffer, 0, size>1024? 1024 : (int)size);
						size -= 1024;
					}
					os.flush();
					os.close();
					buffer = null;
					System.gc();
				}
				result = 2;
			} else if (dataFile.exists() || metaFile.exists()) {
				// Both files exist and the saved URL matches
				if (loadMeta()) {
					result = 1;
				} else {
					result = 2;
				}
			} else {
				// Neither file exists, so the requested name is used as is.
				if (create) {
					dataFile.create();
					metaFile.create();
					OutputStream os = dataFile.openOutputStream();
					byte buffer[] = new byte[1024];
					while (size > 0) {
						os.write(buffer, 0, size>1024? 1024 : (int)size);
						size -= 1024;
					}
					os.flush();
					os.close();
					buffer = null;
					System.gc();
				}
				result = 2;
			}
		} catch (Exception e) {
			try {
				if (null != dataFile && dataFile.isOpen()) {
					dataFile.close();
				}
				dataFile = null;
			} catch (Exception ignore) {}
			try {
				if (null != metaFile && metaFile.isOpen()) {
					metaFile.close();
				}
				metaFile = null;
            } catch (Exception ignore) {}
			failed = true;
			return 0;
		}
		// Notifies even on a fresh file so that the listener sees the chosen filePath.
		if (null != listener) {
			listener.onProgress(this);
		}
		if (0 == result) {
			failed = true;
		}
		return result;
	}

	/**
	 * Rebuilds the slice list from totalLength, e.g. length 2500 with slice length 1000 gives
	 * [0,999], [1000,1999] and a remainder slice [2000,2499]. Each new slice is unrequested, has
	 * its position at its start and has no owner.
	 */
	private boolean buildSlices()
	{
		slices.removeAllElements();
		Slice o;
		if (rangeSupported && totalLength > 0) {
			// a is the number of full slices; the remainder, if any, becomes one shorter last
			// slice.
			int a = (int) (totalLength / sliceLength);
			int i;
			for (i = 0; i < a; ++i) {
				o = new Slice();
				if (null == o) {
					return false;
				}
				o.start = o.position = i * sliceLength;
				o.end = ((i + 1) * sliceLength) - 1;
				o.requested = false;
				o.done = false;
				o.range.owner = o.range.index = -1;
				slices.addElement(o);
			}
			if (totalLength % sliceLength > 0) { 
				o = new Slice();
				if (null == o) {
					return false;
				}
				o.start = o.position = i * sliceLength;
				o.end = (i * sliceLength) + (totalLength % sliceLength) - 1;
				o.requested = false;
				o.done = false;
				o.range.owner = o.range.index = -1;
				slices.addElement(o);
			}
		} else { // use one slice only
			// Without range support or a known length the whole body is one slice; with length -1
			// its end is -2, which onSliceComplete replaces with the final position.
			rangeSupported = false;
			o = new Slice();
			if (null == o) {
				return false;
			}
			o.start = o.position = 0;
			o.end = totalLength - 1;
			o.requested = false;
			o.done = false;
			o.range.owner = o.range.index = -1;
			slices.addElement(o);
		}
		return true;
	}

	/**
	 * Save downloading progress to meta file.
	 * Note that the <metaFile> may be null in some occasion.
	 */
	private boolean saveMeta()
	{
        // Writes lines "URL:<url>", "Range:<1|0>", "TotalLength:<n>", "SliceLen:<n>", "Slice:",
        // then one "start/end/position" line per slice and a blank line, which loadMeta uses to
        // stop. Returns false with no open meta file or no slices.
        if (null==metaFile || !metaFile.isOpen()) {
            return false;
        }
		// Sanity check
       	if (slices.size() == 0) {
       		return false;
       	}
        StringBuffer buffer=new StringBuffer();
        buffer.append("URL:"); buffer.append(null==url? "": url); buffer.append("\n");
        buffer.append("Range:"); buffer.append(rangeSupported? 1 : 0); buffer.append("\n");
        buffer.append("TotalLength:"); buffer.append(totalLength); buffer.append("\n");
        buffer.append("SliceLen:"); buffer.append(sliceLength); buffer.append("\n");
        buffer.append("Slice:"); buffer.append("\n");
        for (int i=0; i<slices.size(); ++i) {
            Slice o = (Slice) slices.elementAt(i);
            buffer.append(o.start); buffer.append("/");
            buffer.append(o.end); buffer.append("/");
            buffer.append(o.position); buffer.append("\n");
        }
        buffer.append("\n");
        // Save the string buffer to meta file
        try {
	        // Opens the stream at the file's start, overwriting the previous record from byte 0.
	        OutputStream os=metaFile.openOutputStream();
	        DataOutputStream dos=new DataOutputStream(os);
	        String s= buffer.toString();
	        dos.write(s.getBytes(), 0, s.getBytes().length);
	        dos.flush();
	        dos.close();
	        os.close();
	        return true;
        } catch (Exception e) {
        	return false;
        }
    }
		
	private String readSavedUrl()
	{
		if (null==metaFile || !metaFile.isOpen()) {
			return null;
		}
		try {
			long len=metaFile.fileSize();
			if (len>1024*1024||len<=0) {
				return null;
			}
			StringBuffer buffer=new StringBuffer();
			InputStream is=metaFile.openInputStream();
			DataInputStream dis=new DataInputStream(is);
			byte tmp[]=new byte[1024];
			int bytesRead=0,n;
			while ((n=dis.read(tmp))>0) {
				bytesRead+=n;
				buffer.append(new String(tmp));
			}
			dis.close(); dis=null;
			is.close(); is=null;
			if (bytesRead==0) {
				return null;
			}
			String content=buffer.toString();
			int a,b;
			if (content.indexOf("URL:")<0) return null;
			a=b=0;
			if ((a=content.indexOf("URL:"))<0 ||
				(b=content.indexOf("\n",a))<=0) {
				return null;
			}
            return content.substring(a+"URL:".length(),b);
		} catch (Exception ignore) {
			return null;
		}
	}

	/**
	 * Restores rangeSupported, totalLength, sliceLength and the slices from the record saveMeta
	 * writes, summing position - start into downloadedLength. If everything is already downloaded
	 * it calls onSliceComplete(-1, -1), whose ids match any slice or slot that has not been
	 * assigned yet. During construction the listener is still null, so no completion callback is
	 * sent then.
	 */
	private boolean loadMeta()
	{
		if (null==metaFile || !metaFile.isOpen()) {
			return false;
		}
		try {
			long len=metaFile.fileSize();
			if (len>1024*1024||len<=0) {
				return false;
			}
			StringBuffer buffer=new StringBuffer();
			InputStream is=metaFile.openInputStream();
			DataInputStream dis=new DataInputStream(is);
			byte tmp[]=new byte[1024];
			int bytesRead=0,n;
			while ((n=dis.read(tmp))>0) {
				bytesRead+=n;
				buffer.append(new String(tmp));
			}
			dis.close(); dis=null;
			is.close(); is=null;
			if (bytesRead==0) {
				return false;
			}
            String content=buffer.toString();
            int a,b;
            // All five keys must be present before any state is touched; otherwise the record is
            // rejected and the current state stays.
            if (content.indexOf("URL:")<0 ||
            	content.indexOf("Range:")<0 ||
            	content.indexOf("TotalLength:")<0 ||
            	content.indexOf("SliceLen:")<0 ||
            	content.indexOf("Slice:")<0) {
            	return false;
            }
            // The counters are cleared only after the keys have been checked, so a parse exception
            // further on returns false with partly reset state.
            rangeSupported = false;
            totalLength = 0;
            downloadedLength = 0;
            slices.removeAllElements();
            a=b=0;
            if ((a=content.indexOf("Range:"))>=0 &&
                (b=content.indexOf("\n",a))>0) {
        		rangeSupported = content.substring(a+"Range:".length(),b).equalsIgnoreCase("1")? true:false;
            }
            a=b=0;
            if ((a=content.indexOf("TotalLength:"))>=0 &&
                (b=content.indexOf("\n",a))>0) {
            	totalLength = Integer.parseInt(content.substring(a+"TotalLength:".length(),b));
            }
            a=b=0;
            if ((a=content.indexOf("SliceLen:"))>=0 &&
                (b=content.indexOf("\n",a))>0) {
            	sliceLength = Integer.parseInt(content.substring(a+"SliceLen:".length(),b));
            }
            a=b=0;
            content.indexOf("\n",content.indexOf("Slice:"));
            a=content.indexOf("Slice:");
            // Slice lines are read only when a newline directly follows "Slice:".
            if (a>=0 && content.indexOf("\n",a)==a+"Slice:".length()) {
                int pos=a+ "Slice:".length()+1;
                // Each pass parses one "start/end/position" line; the loop ends at the blank line,
                // where the next newline sits at pos itself.
                while ((b=content.indexOf("\n",pos))>pos) {
                    int cursor1=content.indexOf("/",pos);
                    int cursor2=content.indexOf("/",cursor1+"/".length());
                    int cursor3=content.indexOf("\n",cursor2+"/".length());
                    String startIdx=content.substring(pos, cursor1);
                    String endIdx=content.substring(cursor1+"/".length(), cursor2);
                    String posIdx=content.substring(cursor2+"/".length(), cursor3);
                    Slice slice=new Slice();
                    slice.start=Integer.parseInt(startIdx);
                    slice.end=Integer.parseInt(endIdx);
                    slice.position=Integer.parseInt(posIdx);
                    downloadedLength += slice.position - slice.start;
                    // A slice is complete when its position has passed its end, e.g. 0/999/1000.
                    slice.done = slice.position==slice.end+1? true : false;
                    slice.requested = false;
                    slice.range.owner = slice.range.index = -1;
                    slices.addElement(slice);
                    pos+= b-pos+"\n".length();
                }
            }
            // Detect if already done
            if (downloadedLength>0 && totalLength>0 &&
            	downloadedLength>=totalLength) {
            	// All is done, signal completion through onSliceComplete
            	onSliceComplete(-1, -1);
            }
            return true;
        } catch (Exception e) {
        	return false;
        }	
    }
    
    /**
     * Hands every pending slice (not done and not requested) to a free slot, one slice per slot.
     * The Range header "bytes=position-end" resumes mid-slice, e.g. start 1000, end 1999, position
     * 1400 gives "bytes=1400-1999".
     */
    private void requestSlices() 
    {
        if (inactive || null == currentUrl) return;
        // Without ranges the server resends from byte 0, so all slice positions and the downloaded
        // count go back to the start.
        if (!rangeSupported || -1 == totalLength) {
        	downloadedLength = sessionBytes = 0;
        	for (int i=0; i<slices.size(); ++i) {
        		Slice slice = (Slice) slices.elementAt(i);
        		if (null != slice) slice.position = slice.start;
        	}
        }
		Vector candidates = new Vector();
		for (int i=0; i<connections.size(); ++i) {
			Slot slot = (Slot) connections.elementAt(i);
			if (slot.enabled) candidates.addElement(slot);
		}
		// No slot is free, for example while every slot is busy; the next completion or error
		// frees one and calls this again.
		if (candidates.size() <= 0) return;
		HttpHeader userAgent = new HttpHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
		for (int i=0; i<slices.size(); ++i) {
			boolean b = false;
			Slice slice = (Slice) slices.elementAt(i);
			if (    candidates.size() > 0 && !slice.done && !slice.requested) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("bytes="); buffer.append(slice.position); 
				buffer.append("-"); buffer.append(slice.end);
				Slot slot = (Slot) candidates.firstElement();
				HttpHeader rangeHeader = new HttpHeader("Range", buffer.toString());
				if (skipUserAgent) {
					// The Range header is sent only when ranges are supported and the length is
					// known; otherwise the plain GET fetches the whole body.
					b = requestManager.request(slot.data, currentUrl, "GET",
                              (rangeSupported && totalLength > 0) ? new HttpHeader[]{rangeHeader} : null,
                              null, this);
				} else {
					b = requestManager.request(slot.data, currentUrl, "GET",
                            (rangeSupported && totalLength>0) ? new HttpHeader[]{rangeHeader,userAgent} : null,
                            null, this);
				}
				// The slice takes the slot's owner and index as they stand after the request call,
				// which is how onData, onSliceComplete and onSliceError find it.
				if (b) {	// Connection found
				    slice.requested = true;
				    slice.range.owner = slot.data.owner;
				    slice.range.index = slot.data.index;
				    slot.enabled = false;
				}
				// The slot is dropped from the candidates even when the request was refused, so a
				// slot is tried at most once per call.
				candidates.removeElementAt(0);
			}
        }
        return;
	}

    /**
     * Keeps the text after the last '/' or '\', e.g. "a/b\c.txt" gives "c.txt"; an empty result,
     * "." and ".." return null.
     */
    private static String baseName(String name)
    {
        int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        name = name.substring(i + 1);
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    public synchronized final boolean onResponseHeaders(int status, Hashtable headers, String newUrl) 
	{
		retryCount = 0;
		// The first headers after a probe decide the length, range support and local file name;
		// later responses only go through the range check at the end.
		if (needsProbe) {
            // Response to the probe request
        	needsProbe = false;
    		rangeSupported = false;
    		// Stays -1 when no header gives a length.
    		totalLength = -1;
    		boolean gzipped = false;
    		int idx;
    		String fileName = null;

            for (Enumeration e = headers.keys(); e.hasMoreElements(); ) {
                String key=(String)e.nextElement();
                String value=(String)headers.get(key);
                // Takes a quoted filename from Content-Disposition, e.g. attachment;
                // filename="a.zip" gives "a.zip".
                if (key.equalsIgnoreCase("Content-Disposition") && 
                		(idx=value.indexOf("filename=\""))>=0 &&
                		(idx=(value=value.substring(idx+"filename=\"".length())).indexOf('\"'))>0) {
                	fileName = value.substring(0,idx);
                }
                // Once gzip is seen, ranges stay off whatever order the headers are enumerated in,
                // because Accept-Ranges is honoured only while gzipped is false.
                if (key.equalsIgnoreCase("Content-Encoding") && 
                    value.equalsIgnoreCase("gzip")) {
                	gzipped = true;
                	rangeSupported = false;
                }
                if (key.equalsIgnoreCase("Accept-Ranges") &&
                    value.equalsIgnoreCase("bytes") && !gzipped) {
                	rangeSupported = true;
                } else if (key.equalsIgnoreCase("Transfer-Encoding") &&
                		   value.equalsIgnoreCase("chunked")) {
            		totalLength = -1;
                } else if (rangeRequested && status==206) {
                	if (key.equalsIgnoreCase("Content-Range")) {
                		if ((idx=value.indexOf('/'))>=0 && idx<value.length()-1) {
                			totalLength = Integer.parseInt(value.substring(idx+1));
                		}
                	}
                } else if (key.equalsIgnoreCase("Content-Length")) {
                	totalLength = Integer.parseInt(value);
                }
            }
            // Both file branches run only when the response carries a URL; the files are created
            // with the probed length so that writes at any slice offset land inside them.
            if (null != newUrl) {
            	currentUrl = newUrl;
				if (!silent && null != filePath) {
					if (null != listener) {
						boolean[] b = new boolean[1];
						// Keeps the earlier chosen path and reports error 1 if the files cannot be
						// prepared.
						if (0 == prepareFile(filePath, totalLength, true, b)) {
							listener.onError(this, 1);
							return false;
						}
						if (b[0]) {
							Notifier.show("Поскольку система является ограниченным, скачать документы были пересмотрены с суффиксом. Jar (Д) _go, пожалуйста, скачать вручную после изменения. Оригинал документа:"
									+ filePath, 5000);
						}
					}
				} else {
					newUrl = UrlUtil.normalize(newUrl);
					String shortName = null;
					int cursor1, cursor2;
					int pos = 0, eol = newUrl.length();
					int i = newUrl.indexOf("http://");
					if (0 == i) {
						shortName = newUrl.substring(7);
						eol = shortName.length();
						cursor1 = shortName.lastIndexOf('/');
					} else {
						shortName = newUrl;
						cursor1 = newUrl.lastIndexOf('/');
					}
					i = shortName.indexOf('\\');
					// A backslash after the last '/' also counts as a path separator.
					if (i >= 0 && (cursor1==-1 || i > cursor1)) {
						cursor1 = i;
					}
					if (-1 == cursor1 || eol-1 == cursor1) {
						shortName = "index.htm";
					} else {
						shortName = shortName.substring(cursor1+1);
						// A query is cut off first; then the text after '&' and then after '=' is
						// kept, e.g. "a=song.mp3" gives "song.mp3".
						if ((cursor2=shortName.indexOf('?'))>0) {
							shortName = shortName.substring(0,cursor2);
						}
						if ((cursor2=shortName.indexOf('&'))>0&&cursor2<shortName.length()-1) {
							shortName = shortName.substring(cursor2+1);
						}
						if ((cursor2=shortName.indexOf('='))>0&&cursor2<shortName.length()-1) {
							shortName = shortName.substring(cursor2+1);
						}
					}
					if (null == baseName(shortName)) {
						shortName = "index.htm";
					}
					if (null != fileName) {
						fileName = baseName(fileName);
					}
					if (null != listener) {
						int err;
						boolean[] b = new boolean[]{false};
						if (null != fileName) {
							// A Content-Disposition name wins over the URL-derived name; both are
							// placed in the listener's directory.
							err = prepareFile(listener.getDirectory()+fileName, totalLength, true, b);
						} else {
							err = prepareFile(listener.getDirectory()+shortName, totalLength, true, b);
						}
						if (0 == err) {
							listener.onError(this, 1);
							return false;
						}
						// The warning appears only while Settings.warnMobile is on; onEvent turns
						// the setting off when the dialog's check box is ticked.
						if (b[0] && Settings.warnMobile) {
							confirmDialog = Dialog.create("Ограничения по мобильному телефону системы GO переименовал этот файл для скачивания; введите скачать каталог в конце имени файла \"_go\" из к обычной установке.",
								1, "Да", 2, "Отмена",
								1, this, "Побуждаемые закрытия каждого", false);
						}
					}
				}
			}
			// With the length known, the slices are laid out, recorded on disk and the first batch
			// is requested.
			buildSlices();
			saveMeta();
            // Request the target
            requestSlices();
            return false;
    	} else if (slices.size() > 1 && status < 300 && status != 206) {
    		// the server doesn't support range download?
    		stop();
    		// A success reply other than 206 to a ranged slice means the server sent the whole
    		// body, so the download restarts as a single slice.
    		rangeSupported = false;
    		buildSlices();
    		saveMeta();
    		start();
    		return false;
    	}
		// Returns false after handling a probe or a range fallback, and true otherwise.
		return true;
	}

	/**
	 * Writes one received chunk at its slice's position and updates the counters and speed. Chunks
	 * with an out-of-range owner, a non-positive size or no matching slice are dropped.
	 */
	public synchronized final void onData(byte[] data, int size, int owner, int index) 
	{
		try {
			retryCount = 0;
			if (owner<0||owner>=20||size<=0) return;
			Slice slice=null;
			for (int i=0; i<slices.size(); ++i) {
				Slice p = (Slice) slices.elementAt(i);
				if (p.range.owner == owner && p.range.index == index) {
					slice = p;
					break;
				}
			}
			// No slice carries this owner and index, e.g. one reset by onSliceError.
			if (null == slice) return;
            if (null != dataFile && dataFile.isOpen()) {
                // Check file length if total length is missing or chunked
                long curLen = dataFile.fileSize();
                // With an unknown length the file was not pre-sized, so it is extended by
                // appending bytes up to the write end; e.g. a 100-byte file, position 100 and size
                // 50 append 50 bytes that the following write then overwrites.
                if (curLen < size+slice.position && -1 == totalLength) {
               		long n = size+slice.position - curLen;
                	while (n > 0) {
                		OutputStream os=dataFile.openOutputStream(dataFile.fileSize());
                		long swrite=data.length>n? n : data.length;
                		os.write(data, 0, (int)swrite);
                		n-=swrite;
                		os.flush();
                		os.close();
                	}
                }
                // Write the data at the slice's current position
                OutputStream os=dataFile.openOutputStream(slice.position);
                os.write(data, 0, size);
				os.flush();
				os.close();
            }
			// update position of the slice
			slice.position += size;
			// Counters move even when no data file is open, so the resume state can run ahead of
			// the file.
			downloadedLength += size;
			sessionBytes+= size;
			// Advances the ring index, wrapping from 4 back to 0.
			if( (++sampleIndex)>4 || sampleIndex<0 ) sampleIndex=0;
			speedSamples[sampleIndex].createdAt=size;
			speedSamples[sampleIndex].delta=System.currentTimeMillis();
			// The first chunk of a session only restarts the clock, so speed is measured from real
			// data rather than from start.
			if( firstWrite ) {
				firstWrite=false;
				startTime=lastTime=System.currentTimeMillis();
				sessionBytes=0;
			}
			long now,difTime;
			// Speed is recomputed only when the clock has moved since the last computation.
			if((difTime=(now=System.currentTimeMillis())-lastTime)!=0 ) {
				lastTime=now;
				if(sampleIndex>4||sampleIndex<0 ) {
					speed=0;
				} else {
					long avgBytes=0;
					for(int i=0;i<5;++i ) 
						avgBytes+=speedSamples[i].createdAt;
					long difMillis;
					// The oldest sample follows the newest in the ring; until the ring is full
					// that slot's time is still 0, so slot 0's time is used instead.
					if(0==speedSamples[(sampleIndex+1)%5].delta ) {
						difMillis=now-speedSamples[0].delta;
					} else {
						difMillis=now-speedSamples[(sampleIndex+1)%5].delta;
					}
					// Sum of the 5 chunk sizes over the time since the oldest sample, e.g. 20480
					// bytes over 2000 ms gives 10240 bytes/s; a gap over 5 s counts as stalled.
					if( difMillis>5000 ) 
						speed=0;
					else if( difMillis>0 ) 
						speed=avgBytes*1000/difMillis;
				}
			}
			if (null != listener) {
				listener.onUpdate(this);
			}
		} catch (IOException e) {
			// The chunk could not be written: the download fails with a file error
			stop();
			// Set after stop, which clears failed.
			failed = true;
			if (null != listener) listener.onError(this, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Marks the slice identified by owner and index as done and frees its slot. It then either
	 * finishes the download or saves progress and requests more.
	 */
	public synchronized final void onSliceComplete(int owner, int index)
	{
		retryCount = 0;
		int i;
		for (i=0; i<slices.size(); ++i) {
			Slice slice = (Slice) slices.elementAt(i);
			if (slice.range.owner == owner && slice.range.index == index) {
				slice.done = true;
				slice.requested = false;
				slice.range.owner = slice.range.index = -1;
				// A single slice of unknown length ends where the data stopped.
				if (slice.end < 0) slice.end = slice.position;
				break;
			}
		}
		for (i=0; i<connections.size(); ++i) {
			Slot slot = (Slot) connections.elementAt(i);
			if (slot.data.owner == owner && slot.data.index == index) {
				slot.enabled = true;
				break;
			}
		}
		// An unknown-length download ends with its first completed stream, and a known one ends
		// when every byte has arrived; e.g. 2500 of 2500 bytes finishes.
		if ((downloadedLength == totalLength && totalLength > 0) ||
			totalLength == -1) {
			totalLength = downloadedLength;
			// Close the data file, delete the meta file
			try {
				if (null != dataFile && dataFile.isOpen()) {
					dataFile.close();
				}
				dataFile = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (null != metaFile && metaFile.isOpen()) {
					// The meta file is deleted so that a later run does not treat the finished
					// file as partial.
					metaFile.delete();
					metaFile.close();
				}
				metaFile = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Transfer completed
			stop();
			if (null != listener) {
				listener.onComplete(this);
			}
		} else {
			// A completion with nothing downloaded at all is treated as an error with code 0.
			if (downloadedLength==0) {
				onSliceError(0, owner, index);
				return;
			}
			// Progress is saved before new requests, so a crash loses at most the slices still in
			// flight.
			saveMeta();
			requestSlices();
			if (null != listener) {
				listener.onProgress(this);
			}
		}
	}

	/**
	 * Handles a failed request in three ways: a failed ranged probe falls back to HEAD; without
	 * ranges or with an unknown length the download stops with error 0; otherwise the slice and
	 * its slot are freed and the slices are requested again.
	 */
	public synchronized final void onSliceError(int err, int owner, int index)
	{
		// Reachable only before the probe's headers arrive, since onResponseHeaders clears
		// needsProbe.
		if (needsProbe && rangeRequested && err > 0) {
			// Range probe failed, retry with a HEAD request
			failed = true;
			rangeRequested = false;
			sendRequest(false);
		} else if (!rangeSupported || totalLength == -1){
			stop();
			failed = true;
			if (null != listener) listener.onError(this, 0);
			return;
		} else {
			int i;
			for (i=0; i<slices.size(); ++i) {
				Slice slice = (Slice) slices.elementAt(i);
				if (slice.range.owner == owner && slice.range.index == index) {
					slice.requested = false;
					slice.range.owner = slice.range.index = -1;
				}
			}
			for (i=0; i<connections.size(); ++i) {
				Slot slot = (Slot) connections.elementAt(i);
				if (slot.data.owner == owner && slot.data.index == index) {
					slot.enabled = true;
					// Drops everything still running under that owner and clears the slot's ids,
					// so late data for them no longer matches any slice.
					requestManager.cancelOwner(owner);
					slot.data.owner = slot.data.index = -1;
				}
			}
			// With no length yet, either the probe is repeated as HEAD or the saved progress is
			// reloaded before the slices are requested.
			if (totalLength == 0) {
				if (needsProbe) {
					sendRequest(false);
				} else {
                    // Reload the saved progress
					loadMeta();
					requestSlices();
				}
			} else {
			    requestSlices();
			}
		}
	}

    /**
     * Only acts while a ranged probe is outstanding: it re-sends the probe as HEAD; otherwise it
     * does nothing.
     */
    public synchronized final void resume()
    {
        if (needsProbe && rangeRequested) {
            // Fall back to a HEAD request
            rangeRequested = false;
            sendRequest(false);
        } else {
            return;
        }
    }

    /**
     * Each call counts one period without network callbacks; the sixth call in a row ends the
     * download with error 2. Otherwise any slot whose request started more than 20000 ms ago is
     * treated as a slice error with code 2.
     */
    public synchronized final void checkTimeouts() 
	{
		retryCount ++;
		if (retryCount > 5) {
			stop();
			failed = true;
			if (null != watchdog) { 
				watchdog.cancel();
				watchdog = null;
			}
			if (null != listener) listener.onError(this, 2);
			return;
		}
		for (int i=0; i<connections.size(); ++i) {
			Slot slot = (Slot) connections.elementAt(i);
			if (null == slot) continue;
			long startTime = requestManager.getStartTime(slot.data); 
			// A start time of 0 or less means the slot has no running request.
			if (startTime > 0 &&
				System.currentTimeMillis() - startTime > 20000)
			{
				// Request has timed out after 20s
				onSliceError(2, slot.data.owner, slot.data.index);
			}
		}
	}

	/**
	 * Reacts only to event 258 from the rename warning dialog; other widgets and events are
	 * ignored.
	 */
	public final void onEvent(final Widget widget, final int event, final Object data, final int extra) 
	{
		if (widget != confirmDialog || event != 258) {
			return;
		}
		// A ticked check box turns the warning off for later downloads.
		if (confirmDialog.isChecked()) {
			Settings.warnMobile = false;
		}
	}

}
