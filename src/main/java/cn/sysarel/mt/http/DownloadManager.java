/*
 * A singleton worker thread queues file downloads and starts them on one AsyncHttpClient, keeping
 * at most 10 in flight. addDownload wraps a DownloadListener in a FileAsyncHttpResponseHandler
 * that logs and forwards each callback, then queues it in HandlerQueue. The run loop waits in poll
 * until fewer than 10 handlers are in mDownloadingHandlers and one is queued. It then records the
 * handler and issues a GET. The wrapper's onFinish removes the handler, which frees a slot.
 */
package cn.sysarel.mt.http;

import cn.sysarel.library.KJLoger;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.Header;

public class DownloadManager extends Thread {

    private static final String TAG = DownloadManager.class.getSimpleName();

    private static DownloadManager downloadManager;

    /**
     * Pending downloads not yet handed to the client.
     */
    private HandlerQueue mhandlerQueue = new HandlerQueue();

    /**
     * 下载中
     */
    private List<FileAsyncHttpResponseHandler> mDownloadingHandlers = Collections.synchronizedList(new ArrayList<FileAsyncHttpResponseHandler>());

    /**
     * 最大同时下载线程数
     */
    private static final int MAX_DOWNLOAD_THREAD_COUNT = 10;


    public static DownloadManager getInstance() {
        // The first call creates the instance, which also starts the worker thread.
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }

        return downloadManager;
    }

    private AsyncHttpClient httpClient = new AsyncHttpClient();

    private boolean isRunning = false;

    private DownloadManager() {
        // The library will not encode URLs, so the URLs passed in must already be encoded.
        httpClient.setURLEncodingEnabled(false);
        isRunning = true;
        this.start();
    }

    @Override
    public void run() {
        super.run();

        while (isRunning) {
            // poll sleeps until a slot and a task are both available, so this loop does not spin
            // while idle.
            FileAsyncHttpResponseHandler handler = mhandlerQueue.poll();
            if (handler != null) {
                // Added before the request starts, so it counts toward the limit at once.
                mDownloadingHandlers.add(handler);
                httpClient.get(handler.getUrl(), handler);
            }
        }
    }

    /**
     * 增加下载任务
     */
    public void addDownload(final String url, File file, final DownloadListener downloadListener) {
        FileAsyncHttpResponseHandler fileResponseHandler = new FileAsyncHttpResponseHandler(file, url) {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File file) {
                if (throwable != null) {
                    KJLoger.debug(DownloadManager.class.getSimpleName()
                            + " " + url + " Failure "
                            + " StatusCode: " + statusCode
                            + " throwadble: " + throwable.getMessage());
                } else {
                    KJLoger.debug(DownloadManager.class.getSimpleName()
                            + " " + url + " Failure " + " StatusCode: " + statusCode);
                }

                // downloadListener is dereferenced in every callback, so it must not be null.
                downloadListener.onFailure(statusCode, headers, throwable, file);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                KJLoger.debug(DownloadManager.class.getSimpleName() + " " + url + " Success");
                downloadListener.onSuccess(statusCode, headers, file);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                KJLoger.debug(DownloadManager.class.getSimpleName() + " " + url + " Finish");
                downloadListener.onFinish();
                // Removing this handler frees the slot that poll waits for.
                mDownloadingHandlers.remove(this);
            }

            @Override
            public void onStart() {
                super.onStart();
                KJLoger.debug(DownloadManager.class.getSimpleName() + " " + url + " Start");
                downloadListener.onStart();
            }
        };

        addHandler(fileResponseHandler);
    }


    private void addHandler(FileAsyncHttpResponseHandler handler) {
        mhandlerQueue.offer(handler);
    }


    /**
     * 下载队列
     */
    private class HandlerQueue {
        private Queue<FileAsyncHttpResponseHandler> handlerQueue = new LinkedList<FileAsyncHttpResponseHandler>();

        public HandlerQueue() {

        }

        /**
         * Shares the HandlerQueue monitor with the synchronized block in poll.
         */
        public synchronized void offer(
                FileAsyncHttpResponseHandler handler) {
            handlerQueue.offer(handler);
        }

        public FileAsyncHttpResponseHandler poll() {
            while (true) {
                // The count is checked outside the queue lock. With 10 in flight, a queued task
                // waits until one finishes and then up to one more second.
                if (mDownloadingHandlers.size() < MAX_DOWNLOAD_THREAD_COUNT) {
                    FileAsyncHttpResponseHandler handler;
                    synchronized (this) {
                        handler = handlerQueue.poll();
                    }
                    if (handler != null) {
                        return handler;
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public synchronized FileAsyncHttpResponseHandler get(int position) {
            // A position at or past the end returns null.
            if (position >= this.size()) {
                return null;
            }
            return ((LinkedList<FileAsyncHttpResponseHandler>) handlerQueue).get(position);
        }

        public synchronized int size() {
            return handlerQueue.size();
        }

        public synchronized boolean remove(int position) {
            // Looks up the handler at that position and removes it; it returns false when nothing
            // is there.
            return handlerQueue.remove(get(position));
        }

        public synchronized boolean remove(FileAsyncHttpResponseHandler handler) {
            return handlerQueue.remove(handler);
        }

    }

    /**
     * Callbacks forwarded from each download's response handler.
     */
    public interface DownloadListener {

        void onStart();

        void onFailure(int statusCode, Header[] headers,
                       Throwable throwable, File file);

        void onSuccess(int statusCode, Header[] headers, File file);

        void onFinish();

    }
}
