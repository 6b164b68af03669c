/*
 * Runs one browsing view. A URL or a form submission becomes a BookmarkEntry in a back/forward
 * history list, and a PageTask or an HttpTask is started for it on its own thread. Those tasks
 * call back into onLoadData, onReaderEvent, onHttpEvent and onLoadError, which fill the Form,
 * write the page cache record, start ImageLoader threads, adjust history and switch the host's
 * loading indicator. The fields loadTask, pageReader and httpTask mark work in progress. Starting
 * a load, form submission or page seek ends with reset, which drops listeners and the delay, so
 * setListener and setDelay only count when called after that start.
 */
package unnamed;

import com.pellanex.xbrowser.BrowserContext;
import com.pellanex.xbrowser.BrowserScreen;
import com.pellanex.xbrowser.BrowserTheme;
import com.pellanex.xbrowser.Utils;
import com.pellanex.xbrowser.XBrowser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Timer;

public final class BrowserSession implements ActionListener
{
    /**
     * Notified once when a parse that did not come from cache finishes (reader event 2), then set
     * to null; reset also clears it.
     */
    private LoadListener primaryListener;
    /**
     * Notified at the end of a fresh parse, either at once or through a DelayedLoad timer,
     * depending on pendingDelay; cleared by reset or by firing.
     */
    private LoadListener secondaryListener;
    /**
     * Set true by reset and false by setListener(2); clearSecondaryListener fires the listener
     * only while this is false.
     */
    private boolean listenerCleared = false;
    /**
     * Delay in units of 100 ms used by reader event 2. It is -1 after reset, so neither the
     * immediate nor the timed notification runs until setDelay stores 0 or more.
     */
    private int pendingDelay;
    /**
     * Timer of the latest delayed notification, kept so a newer delay can cancel it before
     * scheduling again.
     */
    private Timer timer;
    
    /**
     * The one Form every page is rendered into; this session is its listener, so its events arrive
     * through onEvent.
     */
    private Form page;
    
    /**
     * BookmarkEntry objects in visit order; adding a new entry first removes everything after
     * historyIndex.
     */
    private ObjectList history = new ObjectList();
    /**
     * Cursor into history; getCurrentEntry checks it against the list bounds before use.
     */
    private int historyIndex;
    
    /**
     * Active PageTask; onLoadData, onLoadError and onReaderEvent compare their source with it and
     * ignore stale tasks.
     */
    private PageTask loadTask;
    /**
     * Parser for the PageTask stream, set in onLoadData and closed on stop, failure or completion.
     */
    private PageReader pageReader;
    /**
     * ImageLoader list for the current page. It stays null when imageQuality is 3 or more, and
     * releaseImageTasks(true) sets it back to null.
     */
    private ObjectList imageTasks;
    
    /**
     * Active HttpTask for requests that bypass PageTask; set to null when it reports completion
     * (event 2) or on stopLoading.
     */
    private HttpTask httpTask;
    
    //当前页面相应的基地址
    private String baseUrl;
    
    private BrowserContext host;
    private BrowserScreen ui;
    /**
     * URL of the request in flight or last shown; failed loads may move it back to the previous
     * history entry.
     */
    private String currentUrl;
    /**
     * Set from the current entry's URL once a page reports its title, and sent as referer on the
     * next load or submission.
     */
    private String referer;

    /**
     * 0x100 after a request starts, 512 once the page title is known, 0 when finished, failed or
     * stopped.
     */
    public int loadState;
    
    private boolean directLoad;
    /**
     * Holds the last result of isProxied.
     */
    private boolean useDirect;
    /**
     * Host used by downloadImage, copied from Settings once at construction, so later changes to
     * the setting do not reach an existing session.
     */
    public String imageHost;
    
    public BrowserSession(BrowserContext host, BrowserScreen ui)
    {
        this.host = host;
        this.ui = ui;
        
        // The page covers the full screen and is white until content is drawn.
        page = new Form(0, 0, AppManager.getWidth(), AppManager.getHeight());
        page.setBackgroundColor(0xFFFFFF);
        page.setListener(this);
        
        directLoad = false;
        //默认关闭直接访问
        useDirect = false;
        imageHost = Settings.imageHost;
    }
    
    public final Form getPage()
    {
        return page;
    }
    
    /**
     * The referringUrl argument is used only for javascript: chapter links.
     * Callers pass the current page URL in it.
     */
    public final void load(String url, String referringUrl, int sortOrder, boolean addHistory, boolean allowDelay)
    {
        try
        {
            // Without registration nothing is requested; a message is shown through ui and the
            // method returns.
            if (!Settings.registered)
            {
                ui.showMessage(1, null, "\u0410\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u044f \u043d\u0435\u0443\u0434\u0430\u0447\u043d\u0430, \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0432\u043e\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u044d\u0442\u043e\u0439 \u0443\u0441\u043b\u0443\u0433\u043e\u0439. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0435 \u0440\u0430\u0437.", null);
                return;
            }

            // Strings that Utils.isUrl rejects are ignored silently.
            if (!Utils.isUrl(url))
            {
                return;
            }

            String originalUrl = url;
            String checkurl,newurl;
            checkurl = originalUrl;
            newurl = originalUrl;
            if (checkurl.toLowerCase().startsWith("http://"))
                checkurl= checkurl.substring(7);
            if ( checkurl.toLowerCase().equals("google.ru"))
                newurl = "http://wap.baidu.com/?from=YOUR_CHANNEL_ID";
            if (null != newurl)
                url = newurl;
            
            // Placeholders such as $(name) are filled from the page's form fields before the URL
            // is examined.
            url = this.expandTemplates(url);
            String u = url;
            String last = u.substring(u.lastIndexOf('/') + 1);

            //判断是否为 javascript:导航地址
            if (last.startsWith("javascript:"))
            {
                url = resolveChapterUrl(referringUrl, last.substring(11));
                if (null == url)
                {
                    // An unresolvable script link reloads the current history entry instead of
                    // loading anything new.
                    this.navigateHistory(0, true);
                    return;
                }
            }
            //若是邮件地址则不处理
            else if (last.startsWith("mailto:"))
            {
                // navigateHistory with direction 0 replays the entry under the cursor, so a mail
                // link leaves the view on the current page.
                this.navigateHistory(0, true);
                return;
            }

            this.currentUrl = url; 
            // Only the session the host shows switches the loading indicator on; background
            // sessions load silently.
            if (host.isCurrent(this))
            	host.setLoading(true, currentUrl);
            
            this.loadState=0x100;
            
            // Reuses the current history entry when its alias equals the URL, otherwise appends a
            // new one and drops forward entries.
            BookmarkEntry entry = this.findOrCreateEntry(url, null, null, null, sortOrder);
            entry.setBuffered(true);
            // Clearing url makes saveToCache skip the entry and makes addBookmark fall back to
            // alias, until a title event fills url from the page.
            if (!addHistory)
                entry.url = null;
            
            this.directLoad = true;
            if (this.currentUrl.indexOf("http://www.") == 0
                    || this.currentUrl.indexOf("https://www.") == 0)
                this.directLoad = false; 

            if (sortOrder == 1 || 
                    this.currentUrl.startsWith("http://www.") ||
                    this.currentUrl.startsWith("https://www.") ||
                    this.isProxied(this.currentUrl))
            {
                loadTask = new PageTask(this.currentUrl, referer, sortOrder, this, entry);
                new Thread(loadTask).start();
            }
            else
            {
                // Before an HttpTask starts, loaders of the old page are cancelled and the list
                // dropped; the task gets a new list later through event 16.
                this.releaseImageTasks(true);
                System.gc();
                httpTask = new HttpTask(this.currentUrl, "get", null, referer, page, this, entry);
                new Thread(httpTask).start();
            }
            
            // Runs after the thread starts, so listeners registered before this call are discarded
            // and only ones set afterwards are notified.
            this.reset();
        }
        catch (Exception e)
        {
        	 e.printStackTrace();
        }
    }
    
    public final void submitForm(String url, String charset, String method, String params, int sortOrder, boolean addHistory, boolean attachReferer)
    {
        // Same registration gate as load.
        if (!Settings.registered)
        {
            ui.showMessage(1, null, "\u0410\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u044f \u043d\u0435\u0443\u0434\u0430\u0447\u043d\u0430, \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0432\u043e\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c\u0441\u044f \u044d\u0442\u043e\u0439 \u0443\u0441\u043b\u0443\u0433\u043e\u0439. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0435 \u0440\u0430\u0437.", null);
            return;
        }
        
        // A submission with no parameters does nothing; handleViewEvent sends such forms through
        // load instead.
        if (!Utils.isUrl(url) || null == params || params.length() == 0)
            return;
            
        url = this.expandTemplates(url);
        
        params = expandTemplates(params);
        
        // Reuse of the current entry requires both alias and parameters to match, ignoring case;
        // category stores the raw parameter string.
        BookmarkEntry entry = this.findOrCreateEntry(url, params, method, charset, sortOrder);
        entry.setBuffered(true);
        if (!addHistory)
            entry.url = null;
        
        // attachReferer false sends no referer at all, not the current page.
        String loc_referer = attachReferer?referer:null;
        
        String loc_charset = charset;
        
        // Image loaders of the current page are cancelled and dropped before the new request.
        this.releaseImageTasks(true);
        System.gc();
        
        //按字符集对参数逐个编码
        if (null != params)
        {
            // The trailing '&' lets the loop below find the last pair. A piece without '=' is part
            // of the value before it, where the user typed an '&'.
            params = params + "&";
            String q = "";

            // Each pass finds the end of one name=value pair. The inner loop extends e over
            // following pieces that have no '='. For "a=1&b=x&y&c=3" the pairs are "a=1", "b=x&y"
            // and "c=3", so the '&' inside the value is encoded rather than splitting it.
            int s = 0, e = params.indexOf('&', s);
            while (e != -1)
            {
                int n;
                while ((n = params.indexOf('&', e + 1)) != -1 && params.substring(e + 1, n).indexOf('=') < 0)
                    e = n;
                String p = params.substring(s, e);
                int m = p.indexOf('=');
                
                // The name is the text before the first '=' and the value everything after it, so
                // "k=a=b" encodes value "a=b".
                String key = p.substring(0, m), val = p.substring(m + 1);
                
                // Name and value are percent-encoded separately in the form's charset, and each
                // rebuilt pair is followed by '&'.
                if (null != key)
                    key = Utils.urlEncode(key, loc_charset);
                if (null != val)
                    val = Utils.urlEncode(val, loc_charset);
                else
                    val = "";
                
                if (null != key)
                    q = q + key + "=" + val + "&";
                
                s = e + 1;
                e = params.indexOf('&', s);
            }
            // Drops the last '&' added by the loop.
            params = q.substring(0, q.length() - 1);
        }
        
        // Same routing rule as load, but sortOrder is not consulted here.
        if (url.startsWith("http://www.") ||
            url.startsWith("https://www.") ||
            this.isProxied(url))
        {
            int n;
            if (method.equalsIgnoreCase("get") && (n = url.indexOf("?")) > 0)
            {
                if (null != params && url.length() > n + 1)
                    params = url.substring(n + 1) + "&" + params;
                else
                    params = url.substring(n + 1);
                url = url.substring(0, n);
            }
            loadTask = new PageTask(url, loc_charset, method, params, loc_referer, sortOrder, this, entry);
            // PageTask may report a different URL than the one passed in, so currentUrl is taken
            // from it.
            this.currentUrl = loadTask.getUrl();
            new Thread(loadTask).start();
        }
        else
        {
            byte[] params_bytes = null;
            // GET appends the encoded parameters with '?' or, when a query already exists, with
            // '&'. POST sends them as a body using the platform's default charset.
            if (method.equalsIgnoreCase("get"))
                url = url + (url.indexOf("?") >= 0 ? "&" : "?") + params;
            else
            {
                if (null != params)
                    params_bytes = params.getBytes();
            }
            httpTask = new HttpTask(url, method, params_bytes, loc_referer, page, this, entry);
            new Thread(httpTask).start();
        }
    
		// The loading indicator and state are set after the task has been started, unlike in load.
		if (host.isCurrent(this)) {
			host.setLoading(true, currentUrl);
		}
		
		loadState=0x100;
		
		reset();
    }
    
    //将 $name 或 $(name) 替换为页面中对应控件的值
    private String expandTemplates(String s)
    {
        // Each pass restarts from the first '$' in the whole string. "$(kw)" reads the name
        // between the parentheses; plain "$kw" reads up to the next '&' or the end. For "q=$(kw)x"
        // the name is "kw", the prefix "q=" and the postfix "x".
        for (int m = s.indexOf("$"); m >= 0; m = s.indexOf("$"))
        {
            String id, val = null;
            int lp = 0;
            
            String rest = s.substring(m + 1, s.length());
            int f1 = rest.indexOf("("), f2 = rest.indexOf(")");
            if (f1 == 0)
                lp = 1;
            else
                f2 = rest.indexOf("&");
            if (f2 == -1)
                f2 = rest.length();
            id = rest.substring(lp, f2);
            
            // A name with no matching field stops expansion, leaving that placeholder and any
            // after it in the string.
            FormField item = page.findItem(id);
            if (null == item)
                break;
            
            // The text comes from the widget's value, caption or label depending on its type; any
            // other type leaves val null.
            Object obj = item.value;
            if (null != obj && obj instanceof InputField)
                val = ((InputField)obj).getValue();
            else if (null != obj && obj instanceof SelectItem)
                val = ((SelectItem)obj).getText();
            else if (null != obj && obj instanceof Button)
                val = ((Button)obj).getLabel();
            else if (null != obj && obj instanceof ToggleButton)
                val = ((ToggleButton)obj).getCaption();
            else if (null != obj && obj instanceof CheckItem)
                val = ((CheckItem)obj).getCaption();
            else if (null != obj && obj instanceof Button)
                val = ((Button)obj).getLabel();
            
            String prefix = m==0 ? "" : s.substring(0, m);
            String postfix = null;
            // With parentheses the postfix starts after ')' (m+f2+2); without them it starts one
            // character after the name's end (m+f2+1).
            if (lp > 0)
                postfix = (m+f2+2 >= s.length()) ? "" : s.substring(m+f2+2);
            else
                postfix = (m+f2+1 >= s.length()) ? "" : s.substring(m+f2+1);
            
            // An empty or missing value removes the placeholder entirely.
            if (null != val && val.length() > 0)
                s = prefix + val + postfix;
            else
                s = prefix + postfix;
        }
        return s;
    }
    
    public final String getCurrentUrl()
    {
        return currentUrl;
    }

    /**
     * Returns true to send the URL through PageTask. The listed hosts always return false without
     * touching useDirect. Otherwise the result is true when directLoad is false, and
     * Settings.wapTransit when it is true.
     */
    private boolean isProxied(String url)
    {
        if(url.indexOf("3g.qq.com") != -1 || 
            url.indexOf("z.qq.com") != -1 ||
            url.indexOf("mail.qq.com") != -1 || 
            url.indexOf("wap.qq.com") != -1)
            return false;
        useDirect = (false ==directLoad) ? true:Settings.wapTransit;
        return useDirect;
    }
    
    public final void restartImageTasks()
    {
        // Does nothing when there is no list or when the first loader reports empty.
        if (null == imageTasks || imageTasks.size() == 0 || ((ImageLoader)imageTasks.get(0)).isEmpty())
            return;
        
        // The list is copied into a new ObjectList before entries are replaced, so any other
        // holder of the old list keeps the old loaders.
        ObjectList temp = new ObjectList();
        for (int i = 0; i < imageTasks.size(); i++)
            temp.add(imageTasks.get(i));
        imageTasks = temp;

        for (int i = 0; i < imageTasks.size(); i++)
        {            
            ImageLoader oldLoader = (ImageLoader)imageTasks.get(i);
            
            // Each loader is rebuilt from the old one, the old one is cancelled and the copy gets
            // its own thread.
            ImageLoader newLoader = new ImageLoader(oldLoader);
            imageTasks.set(newLoader, i);
            
            oldLoader.cancel();
            new Thread(newLoader).start();
        }
        System.gc();
    }
    
    public final void stopLoading()
    {
    	// Stops parsing, the PageTask, image loaders and the HttpTask in that order; the loader
    	// list is kept but every loader in it is cancelled.
    	if (null != pageReader)
        {
            pageReader.close();
            pageReader = null;
        }
        if (null != loadTask)
        {
            loadTask.close();
            loadTask = null;
        }
        this.releaseImageTasks(false);
        if (null != httpTask)
        {
            httpTask.close();
            httpTask = null;
        }
        
        // loadState is reset even if nothing was running.
        loadState = 0;
        
        BookmarkEntry entry;
        if (null != (entry = this.getCurrentEntry()))
        {
            // Only entries that have shown content keep their scroll offset and focus, which
            // onLoadData later passes to restorePosition.
            if (entry.modified)
            {
                entry.scrollOffset = page.getScrollOffset();
                entry.focusIndex = page.getFocusIndex();
            }
        }
        
        System.gc();
    }
    
    public final boolean hasPendingImages()
    {
        // Any running page task counts as pending. Otherwise the result is true only when some
        // loader is non-empty and not yet done.
        if (null == loadTask && null == pageReader && null == httpTask)
        {
            if (null == imageTasks)
                return false;
            boolean flag = false;
            for (int i = 0; i < imageTasks.size(); i++)
            {
                ImageLoader loader = (ImageLoader)imageTasks.get(i);
                if (!loader.isEmpty() && !loader.isDone())
                {
                    flag = true;
                    break;
                }
            }
            if (!flag)
                return false;
        }
        return true;
    }
    
    //用于检查是不是在页面加载
    public final boolean isLoading()
    {
        if (null == loadTask && null == pageReader && null == httpTask)
            return false;
        return true;
    }
    
    public final BookmarkEntry getHistoryEntry(int direction, boolean peekOnly)
    {
        // A positive direction gives the next entry and a negative one the previous, or null at
        // either end. Zero returns the current entry. For size 3 at index 1, direction +1 returns
        // entry 2 and moves the cursor there unless peekOnly is true.
        if (history.size() == 0)
            return null;
        else if (direction > 0)
        {
            if (historyIndex < history.size() - 1)
            {
                int i = historyIndex + 1;
                BookmarkEntry entry = (BookmarkEntry)history.get(i);
                if (!peekOnly)
                    historyIndex = i;
                return (entry);
            }
            return null;
        }
        else if (direction < 0)
        {
            if (historyIndex > 0)
            {
                int i = historyIndex - 1;
                BookmarkEntry entry = (BookmarkEntry)history.get(i);
                if (!peekOnly)
                    historyIndex = i;
                return entry;
            }
            return null;
        }
        return (BookmarkEntry)history.get(historyIndex);
    }
    
    //index 为 -2 表示上一页，-1 表示下一页，>= 0 表示跳到指定页
    public final void seekPage(int index)
    {
        BookmarkEntry entry = this.getCurrentEntry();
        // Needs pagination turned on and an entry whose cache holds the page parts split by the
        // reader.
        if (!Settings.pagination || null == entry || null == entry.cache)
            return;
        
        int loadIndex = -1;
        
        // With 5 parts and loadedCount 2, -2 gives 1, -1 gives 3, and 9 is clamped to 4. Moving
        // past either end or landing on the current part does nothing.
        if (index == -2 && entry.loadedCount > 0)
            loadIndex = entry.loadedCount - 1;
        
        else if (index == -1 && entry.loadedCount < entry.cache.size() - 1)
            loadIndex = entry.loadedCount + 1;
        
        else if (index >= 0)
            loadIndex = Math.min(entry.cache.size() - 1, Math.max(0, index));
        
        if (loadIndex == -1 || loadIndex == entry.loadedCount)
            return;

        if (host.isCurrent(this)) {
			host.setLoading(true, currentUrl);
		}
		loadState=0x100;
		
        // Both are set to -1 before the load so the new part does not take the previous part's
        // saved scroll and focus.
        entry.focusIndex = -1;
        entry.scrollOffset = -1;
        entry.loadedCount = loadIndex;
        // The part is loaded through PageTask by alias with no referer; loadedCount tells the
        // reader which part to show.
        loadTask = new PageTask(entry.alias, null, entry.sortOrder, this, entry);
        new Thread(loadTask).start();
        
        this.reset();
    }
    
    public final void addBookmark()
    {
        BookmarkEntry entry = this.getCurrentEntry();
        if (null != entry)
        {
            // Bookmarks the page URL, or the alias when url was cleared, keeping the method,
            // charset and parameters so a form can be replayed.
            BookmarkEntry.addBookmark(entry.name, null == entry.url ? entry.alias : entry.url, entry.icon, entry.alias, entry.category, entry.method, entry.charset, entry.sortOrder);
            Settings.save();
            Notifier.show("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e \u0432 \u0437\u0430\u043a\u043b\u0430\u0434\u043a\u0438", 4000);
        }
    }
    
    public final boolean downloadImage(ImageBlock imgBlk)
    {
        // baseUrl exists only after a reader title event and is cleared whenever loaders are
        // released, so downloads fail between those points.
        if (null == imgBlk || null == this.baseUrl)
            return false;

        String url = "http://" + this.imageHost + this.baseUrl + "image/" + imgBlk.getId() + imgBlk.getExtension();
        boolean[] flag = new boolean[1];
        // A returned info object means the task was queued; otherwise the result is the flag
        // addTask wrote.
        if (null != DownloadListener.getInstance().addTask(flag, url, referer, null, true, true))
        {
            return true;
        }
        return (flag[0]);
    }
    
    public final void onEvent(Widget src, int event, Object param, int value)
    {
        // Events from widgets other than the page are ignored.
        if (src == page)
            this.handleViewEvent((Form)src, event, param, value);
    }

    public final void onLoadData(PageTask source, DataInputStream data)
    {
        // Data from a task that was replaced or stopped is ignored.
        if (source != loadTask)
            return;
            
        // Kept before history handling below may change currentUrl; the finally block reports this
        // value.
        String url = this.currentUrl;   
        boolean failed = false;
        
        try
        {
            BookmarkEntry entry;
            // A null stream means the response was not a page; it is handed to the download queue
            // instead.
            if (null == data)
            {
                if (null != pageReader)
                {
                    pageReader.close();
                    pageReader = null;
                }
                this.releaseImageTasks(true);
                System.gc();

                //若当前加载失败，并且存在历史数据，则转移到上一个页面
                if (historyIndex >= 1)
                {
                    history.removeAt(history.size() - 1);
                    historyIndex = history.size() - 1;
                    this.currentUrl = ((BookmarkEntry)history.get(historyIndex)).getUrl();
                }

                boolean[] flag = new boolean[1];
                // Resolved against the page's base URL, with the restored current URL as referer;
                // the notice shown depends on the returned info and flag.
                UpdateInfo info = DownloadListener.getInstance().addTask(flag, Utils.resolveUrl(url, page.getBaseUrl()), this.currentUrl, null, true, true);

                if (host.isCurrent(this))
                {
                    if (null == info)
                    {
                        if (flag[0])
                            Notifier.show("\u0417\u0430\u0434\u0430\u0447\u0430 \u0434\u043b\u044f \u0441\u043a\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u044f \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442", 4000);
                        else
                            Notifier.show("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043d\u0430\u044f \u0441\u043a\u0430\u0447\u043a\u0430 \u043d\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u0430", 4000);
                    }
                    else    
                        Notifier.show("\u0411\u044b\u043b\u043e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e \u0432 \u0437\u0430\u043a\u0430\u0447\u043a\u0438", 4000);
                }
            }
            else
            {
                // The old page, parser and loaders are discarded, and listeners reset, before any
                // new content is parsed.
                page.clear();
               
                if (null != pageReader)
                {
                    pageReader.close();
                    pageReader = null;
                }
                
                this.releaseImageTasks(true);
                this.reset();
                System.gc();
                
                boolean isBuffer = false;
                
                (entry = this.getCurrentEntry()).modified = true;
                
                // This is the cache key shared with ImageLoader, PageReader and saveToCache, for
                // example "12345" or "12345_678" when form parameters exist.
                String alias = "" + entry.alias.hashCode() +
                    (entry.category != null ? "_" + entry.category.hashCode() : "");
                
                // Content read from the cache keeps the entry's stored state; a fresh download
                // resets it first.
                if (!(isBuffer = source.isFromCache()))
                    entry.reset();
                
                if (Settings.imageQuality < 3)
                {
                    imageTasks = new ObjectList();
                    
                    // The loader reads images under alias when the page came from cache and stores
                    // them under alias otherwise, matching the reader's two arguments.
                    ImageLoader loader = new ImageLoader(isBuffer ? alias : null, isBuffer ? null : alias, this);
                    loader.setReferer(source.getUrl());
                    
                    imageTasks.add(loader);
                }
                
                // Parsing runs on this callback's thread and returns when the stream is read or
                // aborted. With pagination it starts at the entry's loadedCount part.
                PageReader reader = new PageReader(data, this, page, imageTasks, isBuffer ? alias : null, isBuffer ? null : alias, this, Settings.pagination, Settings.pagination ? entry.loadedCount : 0);
                pageReader = reader;
                reader.parse();
                
                //判断是否取消
                if (reader.isAborted())  
                    this.releaseImageTasks(false);
                else
                {
                    //保存文件缓存
                    if (!source.isFromCache())
                        this.saveToCache(entry, source.isComplete(), false);

                    // The split parts are stored only the first time, so later seeks reuse them.
                    if (Settings.pagination && null == entry.cache)
                        entry.cache = reader.getPages();

                    // Loaders that have not started yet get their own threads after the parse.
                    if (null != imageTasks)
                    {
                        for (int i = 0; i < imageTasks.size(); i++)
                        {
                            ImageLoader loader = (ImageLoader)imageTasks.get(i);
                            if (!loader.isStarted())
                                new Thread(loader).start();
                        }
                    }
                }
            }
            
            // The sound plays only when no image loader is queued. When imageQuality is 3 or more,
            // imageTasks stays null, which counts as complete.
            boolean complete = (null == imageTasks) ? true : (imageTasks.size() == 0);
            // Mode 2 passes a sound resource, mode 1 passes 1 as the second argument; other modes
            // pass null and 0.
            if (complete)
                Utils.playSound(Settings.notificationMode == 2 ? "/page/complete.mp3" : null, Settings.notificationMode == 1 ? 1 : 0);
            
            // Runs after success and after the non-page branch alike, using whatever position the
            // current entry holds.
            if (null != (entry = this.getCurrentEntry()))
                page.restorePosition(entry.scrollOffset, entry.focusIndex);
        }
        catch (Exception e)
        {
            // Any failure cancels loaders. The message is suppressed when the task or the reader
            // was cancelled, so stopping a load shows no error.
            releaseImageTasks(false);
            if (host.isCurrent(this))
            {
                String errMsg = "";
                if(!source.isCancelled() && (null == pageReader || !pageReader.isCancelled()))
                {
                    ui.showMessage(0, currentUrl, "\u0421\u0442\u0440\u0430\u043d\u0438\u0446\u0430 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u0430 \u043d\u0435\u0443\u0434\u0430\u0447\u043d\u043e, \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u0435" + errMsg, null);
                }
            }
            failed = true;
        }
        finally
        {
            // The source is always closed. Reader, indicator and loadTask are cleared only if no
            // newer task took over meanwhile; a failure reports null to the host instead of the
            // URL.
            source.close();
            if (source == loadTask)
            {
                if (null != pageReader)
                {
                    pageReader.close();
                    pageReader = null;
                }
                if (host.isCurrent(this))
            	    host.setLoading(false, failed ? null : url);
                loadTask = null;
            }
        }
    }
    
    public final void onLoadError(PageTask source, String errMsg)
    {
        // Errors from stale tasks are ignored; the message and indicator change only for the
        // session the host shows.
        if (source != loadTask)
            return;
        
        loadTask.close();
        loadTask=null;
        this.loadState=0;

        if (host.isCurrent(this))
        {
            ui.showMessage(0, this.currentUrl, errMsg, null);
            host.setLoading(false,null);
        }
    }
    
    public final void onReaderEvent(PageReader src, int event, Object param)
    {   
    	// Events count only while a PageTask runs and src is the current reader.
    	if ((loadTask==null) || (this.pageReader != src))
            return;
        // Event 1 arrives when the page's title, URL and icon are known. A paged entry that
        // already has its parts is not added to history again.
        if (event == 1)
        {
            BookmarkEntry entry = this.getCurrentEntry();
            
            if (null != entry && (!Settings.pagination || entry.cache == null))
            {
                entry.name = page.getTitle();
                entry.url = page.getPageUrl();
                entry.icon = page.getIcon();
                
                BookmarkEntry.addHistory(entry.name, entry.url, entry.icon, entry.alias, entry.category, entry.method, entry.charset, entry.sortOrder);
                Settings.save();
            }
          
            this.baseUrl = src.getBaseUrl();
			if (host.isCurrent(this)) {
				BrowserTheme.canvasBackground.setTitle(entry.name);
				BrowserTheme.canvasBackground.setUrl(entry.url);
				BrowserTheme.canvasBackground.setState(1, 100);
			}
			// The page's URL becomes the referer for following requests.
			this.referer = entry.getUrl();
            this.loadState=512;
        }
        else if (event == 2)
        {
        	if (host.isCurrent(this)) {
				BrowserTheme.canvasBackground.setState(0, 100);
			}
            this.loadState=0;
            // The guard above ensures loadTask is set, so fromCache reflects the task that
            // produced this page.
            boolean fromCache = loadTask==null?false: loadTask.isFromCache();

            boolean entryRemoved = false;
            // When a fresh page ends up with no items, the entry under the cursor is removed and
            // the cursor moves to the last remaining entry before the primary listener is told.
            if (null != primaryListener && !fromCache)
            {
                if (null != page && page.getItemCount() <= 0)
                {   
                    history.get(historyIndex);
                    history.removeAt(historyIndex);
                    historyIndex = history.size() - 1;
                    entryRemoved = true;
                }
                
                primaryListener.onLoaded(null, 0);
                primaryListener = null;
            }
            
            if (null != secondaryListener && !fromCache)
            {
                // entryRemoved keeps the same empty page from removing a second entry.
                if (null != page && page.getItemCount() <= 0 && !entryRemoved)
                {   
                    history.get(historyIndex);
                    history.removeAt(historyIndex);
                    historyIndex = history.size() - 1;
                }
                
                // A positive delay hands the secondary listener to DelayedLoad through a Timer.
                // For example pendingDelay 150 waits 15000 ms. The listener is not cleared here.
                // The Timer of an earlier delay is cancelled first, so its thread ends.
                if (pendingDelay > 0)
                {
                    if (null != timer)
                        timer.cancel();
                    timer = new Timer();
                    timer.schedule(new DelayedLoad(this, this), pendingDelay * 100);
                    return;
                }
                
                // pendingDelay 0 notifies at once. The -1 left by reset notifies nothing.
                if (pendingDelay == 0)
                {
                    secondaryListener.onLoaded(null, 0);
                    secondaryListener = null;
                }
            }
        }
        else if (event == 3)
        {
            // Event 3 asks for the size of the entry's buffer, written into the first slot of an
            // int array passed as param.
            BookmarkEntry entry;
            
            if (null != (entry = this.getCurrentEntry()) &&
                null != entry.buffer && null != param)
                ((int[])param)[0] = entry.buffer.size();
        }
        else if (event == 0x06) //内存耗尽
        {
            // On this event all loading stops, memory is collected, the theme canvas is closed and
            // a notice is shown.
            stopLoading();
            Runtime.getRuntime().gc();
            BrowserTheme.canvasBackground.close();
            Notifier.show("\u041f\u0430\u043c\u044f\u0442\u044c \u043f\u0435\u0440\u0435\u043f\u043e\u043b\u043d\u0435\u043d\u0430, \u0443\u043c\u0435\u043d\u044c\u0448\u0438\u0442\u0435 \u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u043e\u043a\u043e\u043d", 4000);
        }
    }
    
    public final void onHttpEvent(HttpTask source, int event, Object param)
    {
    	// Event 16 comes before content arrives. The page is cleared and a new loader list is
    	// shared with the task, which fills it.
    	if(event==16)
        {
            page.clear();
            imageTasks = new ObjectList();
            source.setImageTasks(imageTasks);
        }
    	else if (event == 1)
        {
            BookmarkEntry entry;
            if (null != (entry = this.getCurrentEntry()))
            {
                entry.name = page.getTitle();
                entry.url = page.getPageUrl();
                entry.icon = page.getIcon();
                
                BookmarkEntry.addHistory(entry.name, entry.url, entry.icon, entry.alias, entry.category, entry.method, entry.charset, entry.sortOrder);
                this.referer = entry.getUrl();
                Settings.save();
            }

			if (host.isCurrent(this)) {
				BrowserTheme.canvasBackground.setTitle(page.getTitle());
				BrowserTheme.canvasBackground.setUrl(page.getPageUrl());
				BrowserTheme.canvasBackground.setState(1, 100);
			}
            this.loadState=512;
        }
        else if (event == 2)
        {
            BookmarkEntry entry = this.getCurrentEntry();
            if (!source.isFromCache())
                this.saveToCache(entry, source.isComplete(), true);
            
            if (null != imageTasks && imageTasks.size() > 0)
            {
                for (int i = 0; i < imageTasks.size(); i++)
                {
                    ImageLoader loader = (ImageLoader)imageTasks.get(i);
                    new Thread(loader).start();
                }
            }
            if (host.isCurrent(this)) {
				BrowserTheme.canvasBackground.setState(0, 100);
				// The indicator is reported with the field httpTask's URL; the field is set to
				// null only afterwards.
				host.setLoading(false, httpTask.getUrl());
			}
            this.loadState=0;
            httpTask = null;
        }
        else if (event == 3)  //进行错误处理
        {
            // Event 3 carries an error message string in param.
            stopLoading();
			if (host.isCurrent(this)) {
				ui.showMessage(0, currentUrl, (String) param, null);
				host.setLoading(false,null);
			}
        }
        else if (event == 4)
        {
        	// Events 4 and 5 drop the newest history entry and load the URL in param. sortOrder 1
        	// forces the PageTask route, and 2 passes through isProxied.
        	stopLoading();
        	String url = (String)param;
        	if (history.size() > 0)
            {
                history.removeAt(history.size() - 1);
                historyIndex = history.size() - 1;
            }
            this.load(url, null, 1, true, true);
        }
        else if(event==6)
        {
          if (history.size() > 0)
          {
              history.removeAt(history.size() - 1);
              historyIndex = history.size() - 1;
          }
          ui.switchView(-1);
        }
        else if(event==7)
        {
          if (history.size() > 0)
          {
              history.removeAt(history.size() - 1);
              historyIndex = history.size() - 1;
          }
          ui.switchView(0);
        }
        else if(event==5)
            {
              stopLoading();
              String url = (String)param;
              if (history.size() > 0)
              {
                  history.removeAt(history.size() - 1);
                  historyIndex = history.size() - 1;
              }
              this.load(url, null, 2, true, true);
            }
      else if (event == 8)
        {
        stopLoading();
        if (history.size() > 0)
          {
             history.removeAt(history.size() - 1);
             historyIndex = history.size() - 1;
          }
          handleViewEvent(page, 16387, param,1); 
        }
    }
    
    private BookmarkEntry findOrCreateEntry(String url, String params, String method, String charset, int sortOrder)
    {
        BookmarkEntry entry;
        if (history.size() > 0)
        {
            // Only the entry under the cursor is checked for reuse, not the whole list.
            entry = (BookmarkEntry)history.get(historyIndex);
            if (entry.alias.equalsIgnoreCase(url))
            {
                if (null == params)
                    return entry;
                else if (params.equalsIgnoreCase(entry.category))
                    return entry;
            }
        }

        // For history [A,B,C] with the cursor on A, a new D gives [A,D] with the cursor on D.
        entry = new BookmarkEntry(0, 0L, null, null, null, url, params, method, charset, sortOrder);
        for (int i = history.size() - 1; i > historyIndex; i--)
            history.removeAt(i);
        history.add(entry);
        historyIndex = history.size() - 1;
        return entry;
    }
    
    public final BookmarkEntry getCurrentEntry()
    {
        // Returns null for an empty list or a cursor outside it, so callers check before use.
        if (history.size() == 0 || historyIndex<0 ||historyIndex>= history.size())
        	{
            return null;
        	}
        return (BookmarkEntry)history.get(historyIndex);
    }
    
    private static String resolveChapterUrl(String referer, String jsAction)
    {
        // Works only when the referer starts with one fixed address prefix; otherwise the link is
        // unresolved and load reloads the current entry.
        if (null == referer || !referer.startsWith("http://html.hjsm.tom.com/html/"))
            return null;
        
        String url = null;
        if (jsAction.equals("fnPrevChapter()") || jsAction.equals("fnNextChapter()"))
        {
            // d is the last '.', c the last ',' before it. Four characters between them (d-c 5)
            // give a first chapter: next inserts "1", turning ",1234.html" into ",12341.html", and
            // previous stays unresolved.
            int d = referer.lastIndexOf('.');
            int c = referer.lastIndexOf(',', d - 1);
            if (d - c == 5)
            {
                if (jsAction.equals("fnNextChapter()"))
                    url = referer.substring(0, d) + "1" + referer.substring(d);
            }
            else if (d - c == 6)
            {
                try
                {
                    int i = Integer.parseInt(referer.substring(d - 1, d));
                    if (jsAction.equals("fnNextChapter()"))
                        i++;
                    else
                        i--;
                    
                    String s = i > 0 ? Integer.toString(i) : "";
                    url = referer.substring(0, d - 1) + s + referer.substring(d);
                }
                catch (Exception e)
                {}
            }
        }
        return (url);
    }
    
    private void handleViewEvent(Form src, int event, Object param, int value)
    {
    // Event 16387 with value 1 is a form action; other values are ignored.
    if (event == 16387)
        {
        if(value==1)
        	{
        	stopLoading();
        	
        	ActionEvent action = (ActionEvent)param;
            String baseURL = action.url;
            
            //若存在跳转事件，则跳到指定的页
            String method = action.method;
            // The target page number is read from the first item's text. Non-numeric text is
            // ignored and no part is loaded.
            if (method.equals("#@[pagination-goto]@#"))
            {
                FormField item = (FormField)action.items.get(0);
                int index = 0;
                // A first item that is not a SelectItem leaves index 0, so the first part is
                // loaded.
                if (item.value instanceof SelectItem)
                {
                    SelectItem value1 = (SelectItem)item.value;
                    try
                    {
                        index = Integer.parseInt(value1.getText());
                    }
                    catch (NumberFormatException e)
                    {
                        return;
                    }
                }
                this.seekPage(index);
            }
            else
            {
                //编译参数成HTTP参数列表
                String charset = src.getCharset();
                if (null == charset)
                    charset = "gb2312";
                { 
                    String params = "";
                    boolean flag = false;
                    String radioName = null;
                    // Values are collected raw; submitForm percent-encodes them later.
                    for (int i = 0; i < action.items.size(); i++)
                    {
                        FormField item;
                        if ((item = (FormField)action.items.get(i)).value instanceof ToggleButton)
                        {
                            ToggleButton toggle = (ToggleButton)item.value;
                            params += item.name + "=" + (toggle.isOn() ? "1" : "0") + "&";
                        } 
                        else if (item.value instanceof SelectItem)
                        {
                            SelectItem text = (SelectItem)item.value;
                            params += item.name + "=" + text.getText() + "&";
                        }
                        else if (item.value instanceof InputField)
                        {
                            InputField list = (InputField)item.value;
                            params += item.name + "=" + list.getValue() + "&";
                        }
                        else if (item.value instanceof RadioGroup)
                        {
                            // Only the first item of each run of radio items with the same name
                            // adds the group's selected caption. For items r, r, s, r is sent once
                            // and s once.
                            if (null == radioName || !item.name.equals(radioName))
                            {
                                flag = true;
                                radioName = item.name;
                            }
                            
                            RadioGroup radio = (RadioGroup)item.value;
                            if (flag)
                            {
                                CheckItem check = radio.getSelected();
                                params += item.name + "=" + check.getCaption() + "&";
                                flag = false;
                            }
                        }
                        else if (item.value instanceof String)
                        {
                            // Strings are hidden values; names wrapped in "##(" and ")##" are left
                            // out.
                            if (null != item.name && (!item.name.startsWith("##(") || !item.name.endsWith(")##")))
                            {
                                String text = (String)item.value;
                                params += item.name + "=" + text + "&";
                            }
                        }
                        else if (item.value instanceof Button)
                        {
                            // Among buttons, only the one that submitted the form sends its label.
                            if (action.submitter == item) {
                                Button button = (Button)item.value;
                                params += item.name + "=" + button.getLabel() + "&";
                            }
                        }
                    }
                    
                    // A form with nothing to send is opened as a plain link, not added to history.
                    if (params.length() <= 0)
                    {
                        if (Utils.isUrl(baseURL))
                            this.load(baseURL, "", 0, false, true);
                        return;
                    }
                    else
                    {
                        params = params.substring(0, params.length() - 1);
                    }
                    
                    // Submitted without adding history; the action decides whether the referer is
                    // sent.
                    submitForm(baseURL, charset, method, params, 0, false, action.useReferer);
                }
                }
        	}
        }
    else if (event == 259)
    	  {
        // Event 259 is a link activation. param is the link text and refer the page's base URL.
        String src_url = (String)param, refer = src.getBaseUrl();
        if (src_url.equals("||imagedownloadable||"))
        {
            if (src_url.equals("||imagedownloadable||"))
            {
                // A failed download gives a notice only on the shown session; a queued one also
                // notifies only there.
                if (!this.downloadImage((ImageBlock)src.getSelectedImage()))
                {
                    if (host.isCurrent(this))
                        Notifier.show("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043d\u0430\u044f \u0441\u043a\u0430\u0447\u043a\u0430 \u043d\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u0430", 4000);
                    return;
                }

                if (!host.isCurrent(this))
                    return;
                else
                    Notifier.show("\u0411\u044b\u043b\u043e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e \u0432 \u0437\u0430\u043a\u0430\u0447\u043a\u0438", 4000);
            }
            else
            {
                boolean[] flag = new boolean[1];
                UpdateInfo info = DownloadListener.getInstance().addTask(flag, Utils.resolveUrl(src_url, src.getBaseUrl()), this.referer, null, true, true);
                if (!host.isCurrent(this))
                    return;
                if (null != info)
                    Notifier.show("\u0411\u044b\u043b\u043e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e \u0432 \u0437\u0430\u043a\u0430\u0447\u043a\u0438", 4000);
                else if (flag[0])
                    Notifier.show("\u0417\u0430\u0434\u0430\u0447\u0430 \u0434\u043b\u044f \u0441\u043a\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u044f \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442", 4000);
                else    
                    Notifier.show("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043d\u0430\u044f \u0441\u043a\u0430\u0447\u043a\u0430 \u043d\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u0430", 4000);
            }
        }
        else if (src_url.startsWith("wtai://"))
        {
            String num = src_url.substring(src_url.lastIndexOf(';') + 1);
            try
            {
                XBrowser.self.platformRequest("tel:" + num);
            }
            catch (Exception e)
            {
                return;
            }
        }
        else if (src_url.startsWith("mailto:"))
        {
            this.navigateHistory(0, true);
            return;
        }
        else if (src_url.startsWith("#@[pagination"))
        {
            // The pagination prev and next links map to seekPage(-2) and seekPage(-1).
            if (src_url.equals("#@[pagination-prev]@#"))
            {
                this.seekPage(-2);
                return;
            }
            else if (src_url.equals("#@[pagination-next]@#"))
            {
                this.seekPage(-1);
                return;
            }
        }
        else
        {
            // A relative link is accepted when the page's base URL is valid; it is resolved
            // against that base and loaded with history.
            if (Utils.isUrl(src_url) || Utils.isUrl(refer))
            {
                this.stopLoading();
                src_url = Utils.resolveUrl(src_url, src.getBaseUrl());
                // The current page URL goes in as the referringUrl argument of load, which uses it for
                // chapter links.
                this.load(src_url, src.getPageUrl(), 0, true, true);
            }
        }
        
        return;
    	  }
    else if (event == 16386)
    {
        // Event 16386 does nothing further in either case.
        if (null != pageReader)
            return;
    }
    else if (event == 16389)
    {
        // Event 16389 works like a link activation but the target is not added to history.
        String url = (String)param;
        String refer = src.getBaseUrl();
        if (url == null || url.length() == 0)
            return;
        
        //判断是否WTAI电话链接
        if (url.startsWith("wtai://"))
        {
            String num = url.substring(url.lastIndexOf(';') + 1);
            try
            {
                XBrowser.self.platformRequest("tel:" + num);
            }
            catch (Exception e)
            {
                return;
            }
        }
        else
        {
            if (Utils.isUrl(url) || Utils.isUrl(refer))
            {
                this.stopLoading();
                url = Utils.resolveUrl(url, refer);
                this.load(url, src.getPageUrl(), 0, false, true);
            }
        }
    }
    }

    /**
     * Synchronized because loader threads and page callbacks may release loaders at the same time.
     * baseUrl is cleared even when the list is kept.
     */
    private synchronized void releaseImageTasks(boolean empty)
    {
        if (null == imageTasks)
            return;
        
        for (int i = 0; i < imageTasks.size(); i++)
        {
            ImageLoader loader = (ImageLoader)imageTasks.get(i);
            loader.cancel();
        }
        if (empty)
        {
            imageTasks.clear();
            imageTasks = null;
        }
        baseUrl = null;
        
        System.gc();
    }
    
    private static void saveToCache(BookmarkEntry entry, boolean isComplete, boolean saveUrl)
    {
        // Nothing is written unless the entry has a buffer, a URL and an alias; setting url to
        // null on a load therefore skips caching.
        if (null != entry.buffer && null != entry.url && null != entry.alias)
        {
            try
            {
                ByteArrayOutputStream bao = null;
                OutputStream os = bao = new ByteArrayOutputStream();
                // Record layout: a completeness byte, a flag byte, and when the flag is set a
                // one-byte length followed by the URL bytes, then the page buffer.
                os.write(isComplete ? 1 : 0);
                os.write(saveUrl ? 1 : 0);
                
                if (saveUrl)
                {
                    os.write(entry.url == null ? 0 : entry.url.getBytes().length);
                    
                    if (entry.url != null)
                    {
                        byte[] bytes = entry.url.getBytes();
                        os.write(bytes);
                    }
                }

                os.write(entry.buffer.toByteArray());
                os.flush();
                bao.close();
                
                // The record name uses the same hash key built in onLoadData, with "page_" before
                // and "_cache" after. The entry is marked not buffered once written.
                Utils.writeRecord("page_" + entry.alias.hashCode() + (entry.category != null ? "_" + entry.category.hashCode() : "") + "_cache", bao.toByteArray(), true);
                entry.setBuffered(false);
                System.gc();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void navigateHistory(int direction, boolean seekOnly)
    {
        // A peek first checks that the target exists and has an alias, so a failed move leaves the
        // cursor and any current load untouched.
        BookmarkEntry cur = this.getHistoryEntry(direction, true);
        if (null == cur || cur.getAlias().length() == 0)
            return;
        
        this.stopLoading();
        BookmarkEntry entry = this.getHistoryEntry(direction, false);
        
        // A non-empty category means the entry was a form submission. It is replayed with alias as
        // URL, its charset and method, and category as params. The alias then
        // matches the entry under the cursor, so findOrCreateEntry normally reuses it.
        if (null != entry.getCategory() && entry.getCategory().length() != 0)
            this.submitForm(entry.getAlias(), entry.getCharset(), entry.getMethod(), 
                entry.getCategory(), entry.getSortOrder(), seekOnly || direction != 0, false);
        else
            this.load(entry.getAlias(), entry.getUrl(), entry.getSortOrder(), seekOnly || direction != 0, true);
    }
    
    /**
     * The directLoad parameter hides the field and is passed to load as addHistory; such loads use
     * sortOrder 2.
     */
    public final void handleUrl(String url, boolean directLoad)
    {
        if (url.length() > 0)
        {
            // A relative URL is accepted when the page's base URL is valid, and is resolved
            // against that base.
            String refer = page.getBaseUrl();

            if (url.indexOf("wtai://") == 0) //判断是否WTAI电话链接
            {
                String num = url.substring(url.lastIndexOf(';') + 1);
                try
                {
                    XBrowser.self.platformRequest("tel:" + num);
                }
                catch (Exception e)
                {
                    return;
                }
            }
            //判断是否邮件处理链接
            else if (url.indexOf("mailto:") == 0)
            {
                navigateHistory(0,true);
                return;
            }
            else
            {
                if (Utils.isUrl(url) || Utils.isUrl(refer))
                {
                    this.stopLoading();
                    url = Utils.resolveUrl(url, page.getBaseUrl());
                    this.load(url, page.getPageUrl(), 2, directLoad, true);
                }
            }
        }
    }

    public final boolean setListener(int id, LoadListener lis)
    {
        // Id 0 sets the primary listener and id 2 the secondary one; id 1 is accepted but stores
        // nothing. Any other id returns false.
        switch (id)
        {
            case 0:
                primaryListener = lis;
                break;
            
            case 1:
            	break;
            
            case 2: 
                secondaryListener = lis;
                // Allows clearSecondaryListener to fire this listener.
                this.listenerCleared = false;
                break;
            
            default:
                return false;
        }
        return true;
    }
    
    private void reset()
    {
        // Called after each load starts, so listeners and the delay apply only to the load that
        // follows their registration.
        primaryListener = null;
        secondaryListener = null;
        listenerCleared = true;
        pendingDelay = -1;
    }
    
    public final void setDelay(int interval)
    {
        // Intervals below 20 are doubled, below 200 raised by 50, above 1000 capped at 1000, and
        // the rest kept. So 10 gives 20, 100 gives 150 (15 s), 500 stays 500. A negative interval
        // leaves a negative delay, which notifies nothing.
        if (interval < 20)
            pendingDelay = interval + interval;
        else if (interval < 200)
            pendingDelay = interval + 50;
        else if (interval > 1000)
            pendingDelay = 1000;
        else
            pendingDelay = interval;
    }
    
    public final void clearSecondaryListener()
    {
        // Fires the secondary listener at most once and only if it was set after the last reset.
        if (null != secondaryListener && !this.listenerCleared)
        {
            secondaryListener.onLoaded(null, 0);
            secondaryListener = null;
        }
    }
}
