/*
 * Decides whether a URL load is taken over, dispatching on kind; BrowserClient also calls the
 * static methods directly. handleMainUrl sends non-special schemes to an external handler, and
 * special ones to the browser app unless an internal keyword matches. handlePageUrl launches an
 * activity for selected schemes, and in every other case calls onUrlNotHandled and returns false.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.web.shell.StringDecryptor;
import app.web.shell.MainActivity;

import app.config.Config;
import app.webpage.WebPage;
import app.webview2.UrlHandler;

// URL 拦截处理：kind 为 0 时宿主是 MainActivity，否则是 WebPage。
public final class UrlRouter extends UrlHandler {
    public final int kind;
    public final Object host;

    public UrlRouter(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public boolean handleUrl(String url) {
        switch (kind) {
            case 0:
                return handleMainUrl(url, (MainActivity) host);
            default:
                return handlePageUrl(url, (WebPage) host);
        }
    }

    /**
     * True means the URL was handled outside the WebView; false lets it load normally.
     */
    static boolean handleMainUrl(String url, MainActivity main) {
        if (MainActivity.isSpecialScheme(main, url.toLowerCase())) {
            if (!Config.internalKeywords.equals("")) {
                boolean matched = false;
                for (String keyword : Config.internalKeywords.split(",")) {
                    if (url.toLowerCase().contains(keyword.toLowerCase())) {
                        matched = true;
                        break;
                    }
                }

                if (!matched) {
                    MainActivity.openInBrowserApp(main.activity, url);
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else {
            MainActivity.openExternalUrl(main, url);
            return true;
        }
    }

    static boolean handlePageUrl(String url, WebPage page) {
        try {
            if (!url.startsWith(StringDecryptor.decrypt("")) && !url.startsWith(StringDecryptor.decrypt("")) && !url.startsWith("ftp")) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // A URL without a scheme, such as "page.html", has a null scheme and is not
                // intercepted.
                if (!TextUtils.isEmpty(scheme)) {
                    boolean startsWith = url.startsWith(StringDecryptor.decrypt(""));
                    String prefix = StringDecryptor.decrypt("");
                    // 未命中任何前缀时直接拦截；否则以 uri 启动 Activity 后拦截
                    if (!startsWith && !url.startsWith(StringDecryptor.decrypt("")) && !url.startsWith("") && !url.startsWith(StringDecryptor.decrypt("")) && !url.startsWith(StringDecryptor.decrypt("")) && !url.startsWith(StringDecryptor.decrypt("")) && !url.startsWith(StringDecryptor.decrypt("")) && !url.startsWith(StringDecryptor.decrypt("")) && !url.startsWith(prefix) && !url.startsWith(StringDecryptor.decrypt(""))) {
                        return true;
                    }
                    Intent intent = new Intent(StringDecryptor.decrypt(""), uri);
                    // Throws ActivityNotFoundException when no app handles the URI; the catch
                    // below then sends the URL to onUrlNotHandled.
                    page.context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            // 异常时按未拦截处理
        }
        // Reached for skipped prefixes, URLs without a scheme and exceptions.
        page.onUrlNotHandled();
        return false;
    }
}
