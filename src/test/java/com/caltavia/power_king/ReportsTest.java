/*
 * Covers the reports feature. ReportProvider serves files from the cache "reports" directory
 * read-only, and the "com.caltavia.power_king/reports" channel answers share, shareFiles and
 * print. Report files older than a day are deleted. Before each test the statics are reset,
 * MainActivity is launched so its channel handlers are live, the provider is attached under its
 * authority, and the directory is created. Share results are read from the chooser the activity
 * starts, and printing is captured by RecordingPrintManager.
 */
package com.caltavia.power_king;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.AppGlobals;
import unnamed.PlatformChannelHandler;
import unnamed.PrintWebViewClient;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportsTest.RecordingPrintManager.class)
public class ReportsTest {
    /** Robolectric has no print service: this records what the app asks to print. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static and overwritten by each print, so the test sets it to null before triggering a
         * print.
         */
        static String printed;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            printed = name;
            return null;
        }
    }

    private static final String REPORTS = "com.caltavia.power_king/reports";
    private MainActivity activity;
    private File dir;
    private ContentResolver resolver;

    @Before
    public void launch() {
        // Runs before the activity is built, so the activity's setup starts from cleared statics
        // and the new recorder.
        AppTestSupport.freshEngine();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registered under the same authority that address() builds URIs with.
        Robolectric.setupContentProvider(ReportProvider.class, "com.caltavia.power_king.reports");
        resolver = activity.getContentResolver();
        dir = new File(activity.getCacheDir(), "reports");
        // Created here so report() can write files before any channel call has run.
        dir.mkdirs();
    }

    private File report(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Uri address(String name) {
        return Uri.parse("content://com.caltavia.power_king.reports/" + name);
    }

    /** The intent inside the chooser that the activity started. */
    private Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void providerServesReportsReadOnly() throws Exception {
        report("Log.CSV", "a,b");
        new File(dir, "sub").mkdir();
        // The type follows the extension regardless of case ("Log.CSV" gives text/csv) and needs
        // no existing file (r.html is never written). An unknown extension gives
        // application/octet-stream.
        assertEquals("text/csv", resolver.getType(address("Log.CSV")));
        assertEquals("text/html", resolver.getType(address("r.html")));
        assertEquals("application/octet-stream", resolver.getType(address("notes")));
        try (InputStream in = resolver.openInputStream(address("Log.CSV"))) {
            assertArrayEquals("a,b".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
        // Any write mode is refused with SecurityException.
        assertThrows(SecurityException.class, () -> resolver.openFileDescriptor(address("Log.CSV"), "w"));
        // "..", a directory and a missing file are all refused with FileNotFoundException.
        for (String bad : new String[] {"..", "sub", "missing.csv"})
            assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(address(bad), "r"));

        // The default projection gives the display name and the size in bytes, which is 3 for
        // "a,b".
        try (Cursor c = resolver.query(address("Log.CSV"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Log.CSV", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        try (Cursor c = resolver.query(address("Log.CSV"), new String[] {"other"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // An unknown column is returned as null, not omitted.
            assertTrue(c.isNull(0));
        }
        // A missing file gives an empty cursor, not null.
        try (Cursor c = resolver.query(address("missing.csv"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // Insert throws, while delete and update change nothing and return 0.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(address("x"), null));
        assertEquals(0, resolver.delete(address("Log.CSV"), null, null));
        assertEquals(0, resolver.update(address("Log.CSV"), null, null, null));
    }

    @Test
    public void shareWritesTheReportAndOffersIt() throws Exception {
        // Success returns [null]. The file name "../r?.html" loses its slash and question mark and
        // is saved inside the directory as "..r.html".
        assertEquals("[null]", String.valueOf(AppTestSupport.call(REPORTS, "share",
                Map.of("html", "<p>1</p>", "fileName", "../r?.html", "title", "Week"))));
        assertEquals("<p>1</p>", new String(Files.readAllBytes(new File(dir, "..r.html").toPath()), StandardCharsets.UTF_8));
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        // The URI goes both in EXTRA_STREAM and in ClipData, with the read grant, so the receiving
        // app can open it.
        assertEquals(address("..r.html"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals(address("..r.html"), send.getClipData().getItemAt(0).getUri());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Week", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // Without fileName the report is written as report.html, and without title the subject is
        // the app name.
        AppTestSupport.call(REPORTS, "share", Map.of("html", "x"));
        assertTrue(new File(dir, "report.html").isFile());
        assertEquals(activity.getString(R.string.app_name), shared().getStringExtra(Intent.EXTRA_SUBJECT));
        // Missing html is an error: [args, no report, null].
        assertEquals("[args, no report, null]", String.valueOf(AppTestSupport.call(REPORTS, "share", Map.of())));
    }

    @Test
    public void shareFilesSendsTheExistingMatchingNames() throws Exception {
        report("a.csv", "1");
        report("b.csv", "2");
        // "gone.csv" does not exist and "../b.csv" is dropped rather than resolved to b.csv,
        // leaving one file, so a single ACTION_SEND with its own type is used.
        AppTestSupport.call(REPORTS, "shareFiles", Map.of("names", List.of("a.csv", "gone.csv", "../b.csv")));
        Intent one = shared();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("text/csv", one.getType());
        assertEquals(address("a.csv"), one.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // c.txt does not exist, so two files are sent with ACTION_SEND_MULTIPLE and the wildcard
        // type, keeping the given order in the extra and in ClipData.
        AppTestSupport.call(REPORTS, "shareFiles", Map.of("names", List.of("a.csv", "b.csv", "c.txt")));
        Intent several = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals("*/*", several.getType());
        assertEquals(List.of(address("a.csv"), address("b.csv")), several.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals(address("b.csv"), several.getClipData().getItemAt(1).getUri());

        // When no name survives, the reply is the error [share, nothing to share, null].
        assertEquals("[share, nothing to share, null]",
                String.valueOf(AppTestSupport.call(REPORTS, "shareFiles", Map.of("names", List.of("gone.csv")))));
    }

    @Test
    public void printLoadsThePageAndPrintsItOnceLoaded() throws Exception {
        // The handler registered on the reports channel holds its worker in data, and that worker
        // keeps the current WebView in extra.
        PlatformChannelHandler reports = (PlatformChannelHandler) ((PlatformChannelHandler)
                AppGlobals.engine.dartRunner.handlers.get(REPORTS)).data;
        assertEquals("[null]", String.valueOf(AppTestSupport.call(REPORTS, "print", Map.of("html", "<p>r</p>", "title", "Week"))));
        WebView first = (WebView) reports.extra;
        // The page is loaded with JavaScript disabled, from the html argument.
        assertFalse(first.getSettings().getJavaScriptEnabled());
        assertEquals("<p>r</p>", shadowOf(first).getLastLoadDataWithBaseURL().data);
        PrintWebViewClient client = (PrintWebViewClient) shadowOf(first).getWebViewClient();
        RecordingPrintManager.printed = null;
        // Printing waits for the page to finish loading and uses the title as the job name.
        client.onPageFinished(first, null);
        assertEquals("Week", RecordingPrintManager.printed);

        AppTestSupport.call(REPORTS, "print", Map.of("html", "<p>s</p>"));
        // A second print destroys the previous WebView.
        assertTrue(shadowOf(first).wasDestroyCalled());
    }

    @Test
    public void reportsOlderThanADayAreDeleted() throws Exception {
        File old = report("old.csv", "1");
        // Backdated two days, past the one-day limit.
        old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        File fresh = report("new.csv", "2");
        // A shareFiles call runs the cleanup: the old file is deleted and the fresh one kept.
        AppTestSupport.call(REPORTS, "shareFiles", Map.of("names", List.of("old.csv", "new.csv")));
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }
}
