/*
 * Downloads a book's resource archives one at a time over HTTP, resumes partial files with Range
 * requests, unzips each archive beside it and moves on to the book's next pending URL until none
 * remain. A singleton manager holds the current book id and resource name, two listener queues,
 * and a registry that maps each request handle to its response handler. Each downloadUnzip call
 * builds a fresh client and handler, sends the request and registers the pair. The handler writes
 * the body to disk and then posts messages to itself: unzip on a worker thread, then either mark
 * the resource done and start the next URL, re-download it, or retry it with a higher attempt
 * count. Cancelling sets a flag on each registered handler, cancels its handle and shuts down its
 * connection manager, and that flag is checked at each stage so the chain stops.
 */
package com.nordavex.mixobserver.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.provider.BookResInfo;
import com.nordavex.mixobserver.provider.BookResInfoHelper;
import com.nordavex.mixobserver.provider.ResInfo;
import com.nordavex.mixobserver.util.UnZip;
import com.nordavex.mixobserver.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class DownloadManager {
    /**
     * Shared instance, created by the first getInstance call and reused after that.
     */
    private static DownloadManager sInstance = null;
    /**
     * Set true by a handler's onStart. Set false on any cancel, when retries run out, and when a
     * finished resource has no next URL.
     */
    private boolean mIsDownloading;

    /**
     * Replaced by a new client on every downloadUnzip call. Each handler keeps its own client
     * reference, so shutting down one handler closes only that request's connections.
     */
    private AsyncHttpClient mDownloadClient;
    /**
     * Book whose resources are being fetched. It is emptied on cancel, and downloadUnzip compares
     * against it to decide whether book-start listeners fire.
     */
    private String mBookId;

    /**
     * Both queues are concurrent, and the handler also iterates them inside synchronized blocks
     * while it notifies listeners.
     */
    private Queue<DownloadUnzipListener> mListenerQueue;
    private Queue<DownloadBookListener> mBookListenerQueue;
    private Context mContext;

    /**
     * Most recently started request and its handler. A handler's onProgress cancels this handle
     * when free space runs short.
     */
    private RequestHandle mCurRequestHandle;
    private DownloadUnzipFileResponseHandler mCurDownloadUnzipHandler;
    private boolean mIsBookResStart;

    /**
     * Pairs each registered handle with its handler so the cancel methods can flag and shut down
     * the handler. Entries that are cancelled or finished are pruned only in downloadUnzip, after
     * each new request is added.
     */
    private final Map<RequestHandle, DownloadUnzipFileResponseHandler> requestResponseMap;
    private final Queue<RequestHandle> requestHandleList;
    /**
     * Last path segment of the URL being fetched. It is emptied on cancel.
     */
    private String mResUrl;

    /**
     * Failure reasons passed to listeners. COMMON is used once retries are used up or no network
     * is connected. SPACE is used when the free-space check in onProgress fails.
     */
    public final static int DOWNLOAD_FAILED_COMMON = 1;
    public final static int DOWNLOAD_FAILED_SPACE = 2;

    private DownloadManager() {
        mListenerQueue = new ConcurrentLinkedQueue<DownloadUnzipListener>();
        mBookListenerQueue = new ConcurrentLinkedQueue<DownloadBookListener>();
        requestHandleList = new ConcurrentLinkedQueue<RequestHandle>();
        requestResponseMap = new ConcurrentHashMap<RequestHandle, DownloadUnzipFileResponseHandler>();
        mCurRequestHandle = null;
        mBookId = "";
        mIsBookResStart = false;
        mIsDownloading = false;
        // allowRetryExceptionClass is static in loopj, so these timeout types become retryable for
        // every client, within the retry count each client sets. The classes are looked up by
        // name, and a missing class only prints a stack trace.
        try {
            AsyncHttpClient.allowRetryExceptionClass(Class.forName("java.net.SocketTimeoutException"));
            AsyncHttpClient.allowRetryExceptionClass(Class.forName("org.apache.http.conn.ConnectTimeoutException"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns the context most recently passed to setContext or downloadUnzip.
     */
    public Context getContent() {
        return mContext;
    }

    public void setResUrl(String resUrl) {
        mResUrl = resUrl;
    }

    public String getResUrl() {
        return mResUrl;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        mIsDownloading = isDownloading;
    }

    public void setBookDownloadStart(boolean isDownloading) {
        mIsBookResStart = isDownloading;
    }

    public void cancleBookResDownload(String bookId) {
        cancleBookResDownload(bookId, true);
    }

    /**
     * For each registered request of bookId, the handler is flagged first, so its callbacks and
     * its write loop stop chaining. Then the handle is cancelled if it is still live, and then the
     * handler's connection manager is shut down. The current book id and resource name are emptied
     * afterwards, even when bookId is not the book currently running.
     */
    public void cancleBookResDownload(String bookId, boolean isManual) {
        setDownloading(false);
        for (Iterator<RequestHandle> iterator = requestHandleList.iterator(); iterator.hasNext();) {
            RequestHandle requestHandle = iterator.next();
            DownloadUnzipFileResponseHandler requestResponse = requestResponseMap.get(requestHandle);
            // Handles that have no mapped handler are skipped. compareTo equal to 0 means the two
            // ids are exactly equal strings.
            if (requestResponse != null && requestResponse.mBookResInfo.getBookID().compareTo(bookId) == 0) {
                if (requestResponse != null) {
                    if (!requestResponse.isForceCancle()) {
                        requestResponse.forceCancle();
                    }
                }
                // cancel(true) interrupts the request's worker thread, and getResponseData's write
                // loop checks for that interrupt.
                if (!requestHandle.isCancelled() && !requestHandle.isFinished()) {
                    requestHandle.cancel(true);
                }
                if (requestResponse != null) {
                    if (!requestResponse.isShutdown()) {
                        requestResponse.shutdown();
                    }
                }
            }
        }
        setCurBookId("");
        setResUrl("");
    }

    public void cancleCurBookResDownload() {
        cancleCurBookResDownload(true, false);
    }

    /**
     * Works like the per-book cancel, but on every registered request. ignoreNotice is stored
     * before the flag is set, so that handler's onCancel, reload and retry paths skip
     * onDownloadBookCancle. A handler that was already flagged keeps its earlier ignoreNotice
     * value.
     */
    public void cancleCurBookResDownload(boolean isManual, boolean ignoreNotice) {
        setDownloading(false);
        DownloadManager.LOG("DownloadManager", "cancleCurBookResDownload trigger");
        for (Iterator<RequestHandle> iterator = requestHandleList.iterator(); iterator.hasNext();) {
            RequestHandle requestHandle = iterator.next();
            DownloadUnzipFileResponseHandler requestResponse = requestResponseMap.get(requestHandle);
            if (requestResponse != null) {
                if (requestResponse != null && !requestResponse.isForceCancle()) {
                    requestResponse.setIgnoreNotice(ignoreNotice);
                    requestResponse.forceCancle();
                }
            }
            // Unlike the per-book version, a handle with no mapped handler is still cancelled
            // here.
            if (!requestHandle.isCancelled() && !requestHandle.isFinished()) {
                requestHandle.cancel(true);
            }
            if (requestResponse != null) {
                if (!requestResponse.isShutdown()) {
                    requestResponse.shutdown();
                }
            }

        }
        // Emptying the id makes the next downloadUnzip fire onDownloadBookStart again, even for
        // the same book. downloadUnzipRequest relies on this, because it cancels first.
        setCurBookId("");
        setResUrl("");
    }

    public void setCurBookId(String bookID) {
        mBookId = bookID;
    }

    public String getCurBookId() {
        return mBookId;
    }

    /**
     * Null is ignored. Duplicates are allowed, so a listener added twice is notified twice, and
     * each remove call takes out one occurrence.
     */
    public void addBookListenerQueue(DownloadBookListener bookListener) {
        if (bookListener == null) {
            return;
        }
        mBookListenerQueue.add(bookListener);
        DownloadManager.LOG("DownloadManager", "addBookListener size = " + mBookListenerQueue.size());
    }

    public void delBookListenerQueue(DownloadBookListener bookListener) {
        if (bookListener == null) {
            return;
        }
        mBookListenerQueue.remove(bookListener);
        DownloadManager.LOG("DownloadManager", "delBookListener size = " + mBookListenerQueue.size());
    }

    public void resetBookListenerQueue() {
        mBookListenerQueue.clear();
    }

    /**
     * The listener must not be null, since isEnableListener is called on it. A listener whose
     * isEnableListener returns false is dropped without a log line.
     */
    public void addListenerQueue(DownloadUnzipListener listener) {
        if (listener.isEnableListener()) {
            mListenerQueue.add(listener);
            DownloadManager.LOG("DownloadManager", "add DownloadUnzipListener " + listener.getDes());
            DownloadManager.LOG("DownloadManager", "addListenerQueue size = " + mListenerQueue.size());
        }
    }

    public void delListenerQueue(DownloadUnzipListener listener) {
        if (listener == null) {
            return;
        }
        mListenerQueue.remove(listener);
        DownloadManager.LOG("DownloadManager", "delListenerQueue size = " + mListenerQueue.size());
    }

    public void resetListenerQueue() {
        mListenerQueue.clear();
        DownloadManager.LOG("DownloadManager", "ListenerQueue clear");
    }

    /**
     * Full URL is urlRoot followed by the relative url, kept in getToDownloadList order, for every
     * resource whose progress is not 100. A partly fetched resource stays listed, since onProgress
     * caps progress at 99 and only a successful unzip sets 100.
     */
    static ArrayList<String> initDownloadList(BookResInfo bookResInfo) {
        ArrayList<String> list = new ArrayList<String>();
        List<ResInfo> toDownloadInfoList = bookResInfo.getToDownloadList();
        for (ResInfo resInfo : toDownloadInfoList) {
            if (resInfo.getProgress() != 100) {
                list.add(bookResInfo.getUrlRoot() + resInfo.getUrl());
            }
        }
        return list;
    }

    /**
     * True if any registered handle is neither cancelled nor finished. Stale handles stay in the
     * list until the next downloadUnzip prunes them.
     */
    public boolean isRequestDownloading() {
        for (Iterator<RequestHandle> iterator = requestHandleList.iterator(); iterator.hasNext();) {
            RequestHandle requestHandle = iterator.next();
            if (!(requestHandle.isCancelled() || requestHandle.isFinished())) {
                return true;
            }
        }
        return false;
    }

    public void downloadUnzipRequest(Context context, BookResInfo bookResInfo, String curUrl) {
        downloadUnzipRequest(context, bookResInfo, curUrl, false);
    }

    /**
     * Cancels every running request first, so only one download chain runs afterwards.
     * isIgnoreNotice applies to the requests being cancelled, not to the new one.
     */
    public void downloadUnzipRequest(Context context, BookResInfo bookResInfo, String curUrl, boolean isIgnoreNotice) {
        cancleCurBookResDownload(true, isIgnoreNotice);
        downloadUnzip(context, bookResInfo, curUrl);
    }

    public void downloadUnzip(Context context, BookResInfo bookResInfo, String curUrl) {
        downloadUnzip(context, bookResInfo, curUrl, 0);
    }

    /**
     * The local target is the URL's last segment placed in the directory of bookResInfo's file
     * path. For example, a URL ending in /p3.zip with file path /sd/book/info.dat gives
     * /sd/book/p3.zip. Nothing running is cancelled here, so the handler's own chained calls go
     * through this overload. execCount carries the handler-level attempt number.
     */
    public void downloadUnzip(Context context, BookResInfo bookResInfo, String curUrl, int execCount) {

        // With no slash in curUrl, lastIndexOf gives -1 and the whole string becomes the file
        // name. A file path without a slash gives an empty rootPath.
        String resUrl = curUrl.substring(curUrl.lastIndexOf("/") + 1);
        String rootPath = bookResInfo.getFilePath().substring(0, bookResInfo.getFilePath().lastIndexOf("/") + 1);
        String filePath = rootPath + resUrl;

        int totalCount = bookResInfo.getTotalCount();
        setContext(context);
        mDownloadClient = new AsyncHttpClient();
        // In loopj, up to 5 client retries with a 1500 ms pause between them, and a 10000 ms
        // connect and socket timeout.
        mDownloadClient.setMaxRetriesAndTimeout(5, 1500);
        mDownloadClient.setTimeout(10000);

        // curUrl is passed both as the logged URL and as the URL that reload and retry request
        // again.
        mCurDownloadUnzipHandler = new DownloadUnzipFileResponseHandler(mDownloadClient, new File(filePath),
                bookResInfo, curUrl, totalCount, filePath, context, resUrl, curUrl, execCount);
        // The client submits the request before it asks the handler for the Range header, so the
        // header is taken here first, or a resume could go out without it.
        HttpGet rangeRequest = new HttpGet(curUrl);
        mCurDownloadUnzipHandler.updateRequestHeaders(rangeRequest);
        mCurRequestHandle = mDownloadClient.get(context, curUrl, rangeRequest.getAllHeaders(), null,
                mCurDownloadUnzipHandler);

        // Book-start listeners fire only when the book changes, so chained resources of the same
        // book do not repeat the notice.
        if (getCurBookId().compareTo(bookResInfo.getBookID()) != 0) {
            synchronized (mBookListenerQueue) {
                for (DownloadBookListener l : mBookListenerQueue) {
                    l.onDownloadBookStart(bookResInfo.getBookID());
                }
            }
        }
        // Set after the comparison above, so the comparison sees the previous book.
        setCurBookId(bookResInfo.getBookID());
        setResUrl(resUrl);

        // The new handle is registered before pruning, so it is kept unless it has already
        // finished. ConcurrentLinkedQueue supports iterator removal while other threads work on
        // the queue.
        requestHandleList.add(mCurRequestHandle);
        requestResponseMap.put(mCurRequestHandle, mCurDownloadUnzipHandler);
        for (Iterator<RequestHandle> iterator = requestHandleList.iterator(); iterator.hasNext();) {
            RequestHandle requestHandle = iterator.next();
            if (requestHandle.isCancelled() || requestHandle.isFinished()) {
                iterator.remove();
                requestResponseMap.remove(requestHandle);
            }
        }
        DownloadManager.LOG("DownloadManager", "add request:" + mCurRequestHandle.toString());
        DownloadManager.LOG("DownloadManager", "requestHandleList size : " + requestHandleList.size());
        DownloadManager.LOG("DownloadManager", "requestResponseMap size : " + requestResponseMap.size());
    }

    /**
     * In a BOOKSHELF build the root is path plus folder and a slash, or BASE_PATH plus folder and
     * a slash when path is empty. In any other build it is BASE_PATH plus bookId and a slash, and
     * path and folder are ignored. Both branches update the current book id in Util first.
     */
    public static String getRootPath(String bookId, String path, String folder) {
        if (Constant.APK_TYPE.compareToIgnoreCase("BOOKSHELF") == 0) {
            Util.updateCurrentBookId(bookId);
            if (TextUtils.isEmpty(path)) {
                return Constant.BASE_PATH + folder + "/";
            } else {
                return path + folder + "/";
            }
        } else {
            Util.updateCurrentBookId(bookId);
            return Constant.BASE_PATH + bookId + "/";
        }
    }

    /**
     * Resolves the book's root directory as getRootPath does and loads the entity from it.
     */
    public static PublicationEntity getPublicationEntity(String bookId, String path, String folder) {
        String rootPath = getRootPath(bookId, path, folder);
        return Util.getBookEntity(bookId, rootPath);
    }

    /**
     * Returns {done, total}, where done is total minus curCount, the number still pending. For
     * example, total 10 and curCount 4 give {6, 10}. Returns null for a null book.
     */
    public static int[] getBookResInfoProgress(Context context, PublicationEntity book,
            String urlRoot) {
        if (book == null) {
            DownloadManager.LOG("DownloadManager", "book == null");
            return null;
        }
        int[] progress = new int[2];
        BookResInfo bookResInfo = Util.getBookResInfo(book, urlRoot, book.rootPath);
        progress[0] = bookResInfo.getTotalCount() - bookResInfo.getCurCount();
        progress[1] = bookResInfo.getTotalCount();

        return progress;
    }

    /**
     * Starts the first pending resource and cancels anything running, with cancel notices kept on.
     * Does nothing when every resource is already at 100.
     */
    public static void startBookResDownload(Context context, PublicationEntity book,
            String urlRoot) {
        if (book == null) {
            DownloadManager.LOG("DownloadManager", "book = null");
            return;
        }
        DownloadManager downloadManager = DownloadManager.getInstance();
        BookResInfo bookResInfo = Util.getBookResInfo(book, urlRoot, book.rootPath);
        ArrayList<String> downloadList = initDownloadList(bookResInfo);
        if (downloadList.size() > 0) {
            downloadManager.setBookDownloadStart(true);
            downloadManager.downloadUnzipRequest(context, bookResInfo, downloadList.get(0), false);
            DownloadManager.LOG("DownloadManager", "start book download " + bookResInfo.getBookID());
        }
    }

    /**
     * One instance per HTTP request. downloadUnzip calls updateRequestHeaders before sending, the
     * library calls sendResponseMessage on the request thread to write the file, and handleMessage
     * then runs the handler's own follow-up steps. The pending URL list is the handler's own,
     * built from BookResInfo when the handler is constructed.
     */
    private final class DownloadUnzipFileResponseHandler extends RangeFileAsyncHttpResponseHandler {
        /**
         * The current URL stays in this list until OK_AND_NEXT strips it. The list's size is what
         * becomes curCount.
         */
        private List<String> mDownloadList;
        private final BookResInfo mBookResInfo;
        private final String mUrl;
        private final String mCurUrl;
        private final int mTotalCount;
        private final String mFilePath;
        private final Context mCurContext;
        private final String mDownloadResUrl;
        private final AsyncHttpClient mAsyncHttpClient;

        private final int mExecCount;
        boolean isForceCancle;
        /**
         * Set when the body ends short of its expected length. It makes onSuccess and any later
         * response ignored.
         */
        boolean isErrorFinish;
        boolean isShutdown;
        boolean isIgnoreNotice;
        /**
         * Last total reported to onProgress. onSuccess skips the unzip when the file is shorter
         * than this.
         */
        int contentLength = 0;
        /**
         * Byte count at the last listener notification, used to throttle progress notices.
         */
        long preProgressSize = 0;
        /**
         * The free-space check runs only on the first progress callback.
         */
        boolean hasCheckFreeSpace = false;

        private DownloadUnzipFileResponseHandler(AsyncHttpClient asyncHttpClient, File file,
                BookResInfo bookResInfo, String url, int totalCount, String filePath,
                Context curContext, String resUrl, String curUrl, int execCount) {
            super(file);
            mAsyncHttpClient = asyncHttpClient;
            mBookResInfo = bookResInfo;
            mUrl = url;
            mTotalCount = totalCount;
            mFilePath = filePath;
            mCurContext = curContext;
            mDownloadResUrl = resUrl;
            mCurUrl = curUrl;
            mDownloadList = initDownloadList(bookResInfo);
            isForceCancle = false;
            isErrorFinish = false;
            isShutdown = false;
            isIgnoreNotice = false;
            // Starts empty. updateRequestHeaders fills these from a partial file already on disk.
            currentSize = 0;
            appendFile = false;
            mExecCount = execCount;
        }

        public void resetDownloadList() {
            mDownloadList.clear();
        }

        public void pushDownloadList(String url) {
            mDownloadList.add(0, url);
        }

        public void addDownloadList(String url) {
            mDownloadList.add(url);
        }

        public int getDownloadListSize() {
            return mDownloadList.size();
        }

        /**
         * Like getNextUrl, this throws on an empty list, so check hasNextUrl first.
         */
        public String popDownloadList() {
            return mDownloadList.remove(0);
        }

        public String getCurUrl() {
            return mCurUrl;
        }

        public String getNextUrl() {
            return mDownloadList.get(0);
        }

        public boolean hasNextUrl() {
            if (mDownloadList.size() > 0) {
                return true;
            }
            return false;
        }

        public boolean isForceCancle() {
            return isForceCancle;
        }

        public void forceCancle() {
            isForceCancle = true;
        }

        public boolean isShutdown() {
            return isShutdown;
        }

        /**
         * Closes this request's own client connections. That client is not used again, since every
         * downloadUnzip builds a new one.
         */
        public void shutdown() {
            isShutdown = true;
            mAsyncHttpClient.getHttpClient().getConnectionManager().shutdown();
        }

        public boolean isIgnoreNotice() {
            return isIgnoreNotice;
        }

        public void setIgnoreNotice(boolean ignoreNotice) {
            isIgnoreNotice = ignoreNotice;
        }

        /**
         * Removes only the first entry equal to url, and does nothing if url is absent.
         */
        public void stripDownloadList(String url) {
            Iterator<String> iter = mDownloadList.iterator();
            while (iter.hasNext()) {
                String s = iter.next();
                if (s.equals(url)) {
                    iter.remove();
                    break;
                }
            }
        }

        /**
         * The handler's own message codes, handled after the library's codes in handleMessage.
         * UNZIP_COMPLETE is handled as a no-op.
         */
        static final int UNZIP_COMPLETE_MESSAGE = 1006;
        static final int OK_AND_NEXT_MESSAGE = 1007;
        static final int DOWNLOAD_RELOAD_MESSAGE = 1008;
        static final int UNZIP_RES_MESSAGE = 1009;
        static final int DOWNLOAD_RETRY_MESSAGE = 1010;
        /**
         * Handler-level attempt limit on top of the client's own retries. Attempts 0 through 4 may
         * retry, and attempt 5 reports failure, so one URL is requested at most six times at this
         * level.
         */
        static final int MAXRETRIES = 5;
        /**
         * Bytes already on disk plus bytes written so far, and whether writing appends to the file
         * or truncates it.
         */
        private long currentSize = 0;
        private boolean appendFile = false;

        @Override
        protected void handleMessage(Message msg) {
            // The library's own messages are dispatched first, and then this handler's own codes.
            super.handleMessage(msg); // overrided in loopj asynchttp library
            switch (msg.what) {
                case UNZIP_RES_MESSAGE:
                    // Unzipping runs on a new thread. Its outcome comes back as a message, so the
                    // follow-up steps run through handleMessage.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean unzipSuccess = false;

                            File zipFileInSdCard = new File(mFilePath);
                            String sdCardPath = mFilePath.substring(0,
                                    mFilePath.lastIndexOf("/"));
                            DownloadManager.LOG("DownloadManager", mFilePath + " unzip to " + sdCardPath);
                            // If the archive is missing, the thread ends without posting anything,
                            // so the chain stops with no listener notice and the downloading flag
                            // is unchanged.
                            if (!zipFileInSdCard.exists()) {
                                return;
                            }
                            try {
                                // Extracts into the directory that holds the archive, and deletes
                                // the archive only after extraction succeeds.
                                UnZip.readByApacheZipFile(mFilePath, sdCardPath);
                                zipFileInSdCard.delete();
                                unzipSuccess = true;
                            } catch (FileNotFoundException e) {
                            } catch (ZipException e) {
                                // a broken zip file is deleted and downloaded again
                            } catch (IOException e) {
                            } finally {
                                // Any caught failure deletes the archive and posts a reload. The
                                // next request then finds no file and sends no Range, so the
                                // resource downloads from the start.
                                if (unzipSuccess) {
                                    DownloadManager.LOG("DownloadManager", "Unzip Success " + mDownloadResUrl);
                                    sendMessage(obtainMessage(OK_AND_NEXT_MESSAGE, null));
                                } else {
                                    DownloadManager.LOG("DownloadManager", "Unzip failed and re-download " + mDownloadResUrl);
                                    zipFileInSdCard.delete();
                                    sendMessage(obtainMessage(DOWNLOAD_RELOAD_MESSAGE, null));
                                }
                            }
                        }
                    }).start();
                    break;
                case OK_AND_NEXT_MESSAGE: {
                    // Marks the resource 100 so initDownloadList skips it, strips its URL, and
                    // stores the remaining count as curCount before saving. For example, total 10
                    // with 4 pending including this one leaves curCount 3, reported as 7 of 10.
                    mBookResInfo.setToDownloadResProgress(mDownloadResUrl, 100);
                    stripDownloadList(mCurUrl);
                    mBookResInfo.setCurCount(getDownloadListSize());
                    BookResInfoHelper.getInstance().saveBookResInfo(mBookResInfo);
                    synchronized (mListenerQueue) {
                        Iterator<DownloadUnzipListener> iter = mListenerQueue.iterator();
                        while (iter.hasNext()) {
                            DownloadUnzipListener l = iter.next();
                            l.onDownloadUnzipSuccess(mBookResInfo.getBookID(), mDownloadResUrl);
                        }
                    }

                    synchronized (mBookListenerQueue) {
                        for (Iterator<DownloadBookListener> iterator2 = mBookListenerQueue
                                .iterator(); iterator2.hasNext();) {
                            DownloadBookListener l = iterator2.next();
                            // Progress is withheld once cancelled, but completion still fires
                            // whenever curCount is 0. The cancel notice is sent to each listener
                            // unless notices are ignored.
                            if (!isForceCancle()) {
                                l.onDownloadBookProgress(mBookResInfo.getBookID(),
                                        mBookResInfo.getTotalCount() - mBookResInfo.getCurCount(),
                                        mBookResInfo.getTotalCount());
                            }
                            if (mBookResInfo.getCurCount() == 0) {
                                l.onDownloadBookComplete(mBookResInfo.getBookID());
                            }
                            if (isForceCancle() && !isIgnoreNotice()) {
                                l.onDownloadBookCancle(mBookResInfo.getBookID(), isForceCancle);
                            }
                        }
                    }

                    // Chains straight to the next URL without cancelling anything, with the
                    // attempt count back at 0. The book id is unchanged, so no book-start notice
                    // fires.
                    if (hasNextUrl() && !isForceCancle()) {
                        downloadUnzip(mCurContext, mBookResInfo, getNextUrl());
                    } else {
                        setDownloading(false);
                    }
                    break;
                }
                // Reload sets progress to 0 and fetches the same URL again with the attempt count
                // back at 0. The sender has already deleted the file, so no Range is sent.
                case DOWNLOAD_RELOAD_MESSAGE: {
                    if (!isForceCancle()) {
                        mBookResInfo.setToDownloadResProgress(mDownloadResUrl, 0);
                        downloadUnzip(mCurContext, mBookResInfo, getCurUrl());
                    } else if (!isIgnoreNotice()) {
                        synchronized (mBookListenerQueue) {
                            for (Iterator<DownloadBookListener> iterator2 = mBookListenerQueue
                                    .iterator(); iterator2.hasNext();) {
                                DownloadBookListener l = iterator2.next();
                                l.onDownloadBookCancle(mBookResInfo.getBookID(), isForceCancle);
                            }
                        }
                    }
                    break;
                }
                // Retry keeps the partial file, so the new request resumes with a Range from its
                // length, and the attempt count goes up by one.
                case DOWNLOAD_RETRY_MESSAGE: {
                    if (!isForceCancle()) {
                        mBookResInfo.setToDownloadResProgress(mDownloadResUrl, 0);
                        downloadUnzip(mCurContext, mBookResInfo, getCurUrl(), mExecCount + 1);
                    } else if (!isIgnoreNotice()) {
                        synchronized (mBookListenerQueue) {
                            for (Iterator<DownloadBookListener> iterator2 = mBookListenerQueue
                                    .iterator(); iterator2.hasNext();) {
                                DownloadBookListener l = iterator2.next();
                                l.onDownloadBookCancle(mBookResInfo.getBookID(), isForceCancle);
                            }
                        }
                    }
                    break;
                }
                case UNZIP_COMPLETE_MESSAGE:
                    break;
                default:
                    break;

            }
        }

        /**
         * Runs for every request, including retries and reloads. It sends book progress, sends
         * completion when nothing is pending, and then marks the manager as downloading.
         */
        @Override
        public void onStart() {
            synchronized (mListenerQueue) {
                Iterator<DownloadUnzipListener> iter = mListenerQueue.iterator();
                while (iter.hasNext()) {
                    DownloadUnzipListener l = iter.next();
                    l.onDownloadUnzipStart(mBookResInfo.getBookID(), mDownloadResUrl);
                }
            }

            synchronized (mBookListenerQueue) {
                Iterator<DownloadBookListener> iterator = mBookListenerQueue.iterator();
                while (iterator.hasNext()) {
                    DownloadBookListener l = iterator.next();
                    l.onDownloadBookProgress(mBookResInfo.getBookID(),
                            mBookResInfo.getTotalCount() - mBookResInfo.getCurCount(),
                            mBookResInfo.getTotalCount());
                    if (mBookResInfo.getCurCount() == 0) {
                        l.onDownloadBookComplete(mBookResInfo.getBookID());
                    }
                }
            }
            setDownloading(true);
            DownloadManager.LOG("DownloadManager", "Start download url = " + mUrl);
        }

        /**
         * Skipped when cancelled, when the body ended short, or when the file is shorter than the
         * last reported total. With no progress reported, as for a 416 reply, contentLength is
         * still 0 and the file goes straight to unzip.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            if (isForceCancle() || isErrorFinish || contentLength > file.length()) {
                return;
            }
            sendMessage(obtainMessage(UNZIP_RES_MESSAGE, null));
        }

        /**
         * Resource listeners always hear of the cancel. Book listeners hear of it only if the
         * cancel was forced and notices are not ignored. Saving keeps the 0 to 99 progress that
         * onProgress wrote.
         */
        public void onCancel() {
            synchronized (mListenerQueue) {
                Iterator<DownloadUnzipListener> iter = mListenerQueue.iterator();
                while (iter.hasNext()) {
                    DownloadUnzipListener l = iter.next();
                    l.onDownloadUnzipCancel(mBookResInfo.getBookID(), mDownloadResUrl);
                }
            }

            if (isForceCancle() && !isIgnoreNotice()) {
                synchronized (mBookListenerQueue) {
                    for (Iterator<DownloadBookListener> iterator = mBookListenerQueue.iterator(); iterator
                            .hasNext();) {
                        DownloadBookListener l = iterator.next();
                        l.onDownloadBookCancle(mBookResInfo.getBookID(), isForceCancle);
                    }
                }
            }
            BookResInfoHelper.getInstance().saveBookResInfo(mBookResInfo);
            DownloadManager.LOG("DownloadManager", "Request got cancelled " + mDownloadResUrl);
        }

        /**
         * A forced cancel ends the request silently. If attempts remain and any network is
         * connected, a retry is posted. For example, at execCount 2 the next attempt is 3.
         * Otherwise both queues get COMMON, the info is saved, and downloading stops.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
            if (isForceCancle()) {
                return;
            }
            if (mExecCount < MAXRETRIES && DownloadManager.isNetworkAvailable(mCurContext)) {
                sendMessage(obtainMessage(DOWNLOAD_RETRY_MESSAGE, null));
                DownloadManager.LOG("DownloadManager", "Request got failure and retry " + mDownloadResUrl + ", execCount = "
                        + (mExecCount + 1));
            } else {
                synchronized (mListenerQueue) {
                    Iterator<DownloadUnzipListener> iter = mListenerQueue.iterator();
                    while (iter.hasNext()) {
                        DownloadUnzipListener l = iter.next();
                        l.onDownloadUnzipFailure(mBookResInfo.getBookID(), mDownloadResUrl,
                                DOWNLOAD_FAILED_COMMON);
                    }
                }
                synchronized (mBookListenerQueue) {
                    for (Iterator<DownloadBookListener> iterator = mBookListenerQueue.iterator(); iterator
                            .hasNext();) {
                        DownloadBookListener l = iterator.next();
                        l.onDownloadBookFailure(mBookResInfo.getBookID(), DOWNLOAD_FAILED_COMMON);
                    }
                }

                BookResInfoHelper.getInstance().saveBookResInfo(mBookResInfo);
                setDownloading(false);
                DownloadManager.LOG("DownloadManager", "Request got failure " + mDownloadResUrl);
            }
        }

        /**
         * contentLength is updated on every call. A short-body check later compares the file
         * against it.
         */
        public void onProgress(int bytesWritten, int totalSize) {
            contentLength = totalSize;
            // check user free space
            if (!hasCheckFreeSpace) {
                hasCheckFreeSpace = true;
                String rootPath = mFilePath.substring(0, mFilePath.lastIndexOf("/") + 1);
                // Requires Util's free space for the directory to be at least five times
                // totalSize. On failure it cancels the manager's most recent request, reports
                // SPACE to both queues, and cancels every request.
                if (Util.getFreeSpace(rootPath) < totalSize * 5) {
                    mCurRequestHandle.cancel(true);
                    synchronized (mListenerQueue) {
                        Iterator<DownloadUnzipListener> iter = mListenerQueue.iterator();
                        while (iter.hasNext()) {
                            DownloadUnzipListener l = iter.next();
                            l.onDownloadUnzipFailure(mBookResInfo.getBookID(), mDownloadResUrl,
                                    DOWNLOAD_FAILED_SPACE);
                        }
                    }
                    synchronized (mBookListenerQueue) {

                        for (Iterator<DownloadBookListener> iterator = mBookListenerQueue
                                .iterator(); iterator.hasNext();) {
                            DownloadBookListener l = iterator.next();
                            l.onDownloadBookFailure(mBookResInfo.getBookID(),
                                    DOWNLOAD_FAILED_SPACE);
                        }
                    }

                    cancleCurBookResDownload();
                    return;
                }
            }

            DownloadManager.LOG("DownloadManager", "boodID:" + mBookResInfo.getBookID() + ", resUrl = " + mDownloadResUrl + ", progress = "
                    + (totalSize > 0 ? ((bytesWritten * 1.0) / totalSize * 100) : -1.0));
            // Listeners are notified only after at least 1% more of the total arrives. For
            // example, a total of 1,000,000 gives steps of 10,000 bytes. A total below 100, or -1
            // when unknown, divides to 0, so every call notifies.
            if (bytesWritten - preProgressSize < (totalSize / 100)) {
                return;
            }
            preProgressSize = bytesWritten;
            DownloadManager.LOG("DownloadManager", "onProgress " + mListenerQueue.size());
            synchronized (mListenerQueue) {
                Iterator<DownloadUnzipListener> iter = mListenerQueue.iterator();
                while (iter.hasNext()) {
                    DownloadUnzipListener l = iter.next();
                    DownloadManager.LOG("DownloadManager", "onDownloadUnzipProgress " + l.getDes());
                    // Done count is the total minus the pending list size, and the current URL
                    // still counts as pending. For example, total 10 with 4 pending gives 6.
                    l.onDownloadUnzipProgress(mBookResInfo.getBookID(), mDownloadResUrl,
                            bytesWritten, totalSize, mTotalCount - getDownloadListSize(), mTotalCount);
                }
            }
            if (!isForceCancle()) {
                synchronized (mBookListenerQueue) {
                    for (Iterator<DownloadBookListener> iterator = mBookListenerQueue.iterator(); iterator
                            .hasNext();) {
                        DownloadBookListener l = iterator.next();
                        l.onDownloadBookPageProgress(mBookResInfo.getBookID(), bytesWritten,
                                totalSize, mTotalCount - getDownloadListSize(), mTotalCount);
                    }
                }
            }
            // Scaled to 0 through 99 so that only a successful unzip sets 100. An unknown size
            // stores 0.
            mBookResInfo.setToDownloadResProgress(mDownloadResUrl,
                    totalSize > 0 ? (int) ((bytesWritten * 1.0 / totalSize) * 99) : 0);
        }

        /**
         * Only resource listeners get the finish notice, not book listeners.
         */
        public void onFinish() {
            synchronized (mListenerQueue) {
                Iterator<DownloadUnzipListener> iter = mListenerQueue.iterator();
                while (iter.hasNext()) {
                    DownloadUnzipListener l = iter.next();
                    l.onDownloadUnzipFinish(mBookResInfo.getBookID(), mDownloadResUrl);
                }
            }
            DownloadManager.LOG("DownloadManager", "onFinish " + mDownloadResUrl);
        }

        /**
         * Runs on the request thread. When cancelled, errored or interrupted, it posts neither
         * success nor failure, so onSuccess and onFailure do not run for this response.
         */
        public void sendResponseMessage(HttpResponse response) throws IOException {
            if (isForceCancle() || isErrorFinish || Thread.currentThread().isInterrupted()) {
                return;
            }

            StatusLine status = response.getStatusLine();
            // A Range that starts at the file's length is beyond the resource, so the file already
            // on disk is passed on as a success with no body.
            if (status.getStatusCode() == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
                // Requested Range Not Satisfiable
                if (!Thread.currentThread().isInterrupted()) {
                    sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), null);
                }
            } else if (status.getStatusCode() >= 300) {
                if (!Thread.currentThread().isInterrupted()) {
                    sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), null,
                            new HttpResponseException(status.getStatusCode(), status
                                    .getReasonPhrase()));
                }
            } else {
                if (!Thread.currentThread().isInterrupted()) {
                    Header header = null;
                    if ((header = response.getFirstHeader("Content-Range")) == null) {
                        // no Content-Range header: the server sent the whole file
                        if (appendFile && currentSize > 0) {
                            // A resume request answered without Content-Range carries the whole
                            // file. If its length equals what is already on disk, the local file
                            // is taken as complete and unzipped; otherwise the partial file is
                            // dropped, so the download queued starts again without a Range.
                            DownloadManager.LOG("DownloadManager", "Reusme have no Content-Rnage header, and re-download");
                            if (response.getEntity().getContentLength() == currentSize) {
                                sendMessage(obtainMessage(UNZIP_RES_MESSAGE, null));
                            } else {
                                getTargetFile().delete();
                                sendMessage(obtainMessage(DOWNLOAD_RELOAD_MESSAGE, null));
                            }
                        } else {
                            // A fresh download. Both are reset so the file is truncated and
                            // counted from 0.
                            appendFile = false;
                            currentSize = 0;
                            sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(),
                                    getResponseData(response.getEntity()));
                        }
                    } else {
                        // A partial reply whose bytes are appended after the ones already on disk.
                        DownloadManager.LOG("DownloadManager", "Content-Range" + header.getValue());
                        sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(),
                                getResponseData(response.getEntity()));
                    }
                }
            }
        }

        /**
         * Always returns null. The written file is the result that onSuccess receives.
         */
        protected byte[] getResponseData(HttpEntity entity) throws IOException {
            if (entity != null) {
                InputStream instream = entity.getContent();
                // When resuming, the entity length counts only the bytes still to come, so the
                // total is that plus what is already on disk. For example, 400 bytes kept and a
                // 600-byte ranged reply give contentLength 1000, and progress is reported against
                // 1000. A reply without a length (chunked) gives -1 and is read to its end.
                long contentLength = entity.getContentLength() < 0 ? -1 : entity.getContentLength() + currentSize;
                // Appends when resuming and truncates otherwise. An IOException from opening the
                // file goes out through sendResponseMessage.
                FileOutputStream buffer = new FileOutputStream(getTargetFile(), appendFile);
                if (instream != null) {
                    try {
                        // Reads in 32 KB chunks until the expected total, end of stream, a cancel
                        // or an interrupt. A chunk read just as the cancel is seen is not written.
                        byte[] tmp = new byte[32768];
                        int l;
                        // stop writing once the request has been cancelled
                        while ((contentLength < 0 || currentSize < contentLength) && (l = instream.read(tmp)) != -1
                                && !isForceCancle() && !Thread.currentThread().isInterrupted()) {
                            currentSize += l;
                            buffer.write(tmp, 0, l);
                            sendProgressMessage((int) currentSize, (int) (contentLength));
                        }
                    } finally {
                        AsyncHttpClient.silentCloseInputStream(instream);
                        buffer.flush();
                        AsyncHttpClient.silentCloseOutputStream(buffer);
                        // A short body that was not cancelled marks an error and posts a failure.
                        // For example, 700 of 1000 bytes leads to a retry that sends bytes=700-.
                        // With an unknown length of -1 this never triggers.
                        if (!isForceCancle() && currentSize < contentLength) {
                            isErrorFinish = true;
                            sendFailureMessage(0, null, null, new IOException());
                            DownloadManager.LOG("DownloadManager", "IOException occur in request:" + toString());
                        }
                        if (isForceCancle()) {
                            DownloadManager.LOG("DownloadManager", "cancle request:" + toString());
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Called once, before the request is sent. An existing writable file of 400 bytes gives
         * the header bytes=400- and turns on appending.
         */
        public void updateRequestHeaders(HttpUriRequest uriRequest) {
            if (mFile.exists() && mFile.canWrite()) {
                currentSize = mFile.length();
            }

            if (currentSize > 0) {
                appendFile = true;
                uriRequest.setHeader("Range", "bytes=" + currentSize + "-");
            }
        }

    }

    /**
     * Logs at verbose level under the given tag.
     */
    public static void LOG(String TAG, String info) {
        Log.v(TAG, info);
    }

    /**
     * True if any network reports CONNECTED. A missing service or a null list gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
