package app.dialog;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser.BrowserController;
import app.task.DispatchTask;
import app.webview2.TaskExecutor;

/** Hands the X5 web view's downloads to another app (the X5 twin of DownloadHandler). */
public final class BrowserLink implements DownloadListener {
    public final BrowserController browser;

    public BrowserLink(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        TaskExecutor.getInstance().execute(new DispatchTask(this, 8, url));
    }
}
