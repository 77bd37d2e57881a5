package app.webview2;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import common.Logger;

// Stand-in for the X5 browser engine's event reporter: events pass WebViewHandler mode 0 on a thread of its own.
public class ReportManager {
    public static ReportManager instance;
    public final WebViewHandler handler;
    // Where flush writes the events, one line each.
    public final File file;
    // Events dispatched and not yet flushed.
    public final List<DownloadEvent> events = new ArrayList<>();

    private ReportManager(Context context) {
        file = new File(context.getFilesDir(), "core_reports.log");
        HandlerThread thread = new HandlerThread("ReportManager");
        thread.start();
        handler = new WebViewHandler(this, thread.getLooper(), 0);
    }

    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager(context.getApplicationContext());
        }
        return instance;
    }

    // Message 600.
    public void report(int code, String message) {
        handler.obtainMessage(600, code, 0, new DownloadEvent(code, message)).sendToTarget();
    }

    public void reportError(int code, Throwable error) {
        report(code, Log.getStackTraceString(error));
    }

    // Message 601.
    public void flushLater() {
        handler.sendEmptyMessage(601);
    }

    // Runs on the handler: keeps the event for flush.
    public static void dispatch(ReportManager manager, int code, DownloadEvent event) {
        Logger.i("ReportManager", "event " + code + ": " + event.message);
        manager.events.add(event);
    }

    // Runs on the handler: appends the kept events to the file.
    public void flush() {
        try (Writer out = new FileWriter(file, true)) {
            for (DownloadEvent event : events) {
                out.write(event.code + " " + event.message.replace('\n', ' ') + "\n");
            }
            events.clear();
        } catch (IOException e) {
            Logger.e("ReportManager", "flush " + file + ": " + e);
        }
    }
}
