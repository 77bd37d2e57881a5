/*
 * Answers WebView file-upload requests by launching a system chooser and leaving the upload
 * callback on the host.
 */
package app.webview;

import android.content.Intent;

import app.web.shell.StringDecryptor;
import app.web.shell.MainActivity;

import app.webview2.FileChooserClient;
import app.webview2.UploadCallback;

// 打开文件选择器，并把回调交给宿主保存。
public final class FileChooserCallback extends FileChooserClient {
    public final MainActivity host;

    public FileChooserCallback(MainActivity host) {
        this.host = host;
    }

    @Override
    public void openFileChooser(UploadCallback uploadMsgs) {
        // Stored before launching so that the result for request code 10000 can be delivered
        // through it.
        host.uploadCallback = uploadMsgs;
        Intent i = new Intent(StringDecryptor.decrypt(""));
        i.addCategory(StringDecryptor.decrypt(""));
        // Accepts any MIME type.
        i.setType("*/*");
        host.startActivityForResult(Intent.createChooser(i, StringDecryptor.decrypt("")), 10000);
    }
}
