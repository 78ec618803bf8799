package com.caltavia.power_king;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/** Serves the report files of the cache's reports folder read-only through
 * content:// addresses. */
public final class ReportProvider extends ContentProvider {
    @Override
    public boolean onCreate() { return true; }

    @Override
    public String getType(Uri uri) {
        Objects.requireNonNull(uri);
        String name = Objects.toString(uri.getLastPathSegment(), "");
        // "Log.CSV" gives "csv" and so text/csv. A name without a dot gives
        // application/octet-stream.
        int dot = name.lastIndexOf('.');
        String ext = (dot == -1 ? "" : name.substring(dot + 1))
                .toLowerCase(Locale.ROOT);
        switch (ext) {
            case "csv": return "text/csv";
            case "html": return "text/html";
            default: return "application/octet-stream";
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Objects.requireNonNull(uri); Objects.requireNonNull(mode);
        // Any mode other than "r", such as "w" or "rw", is refused.
        if (!"r".equals(mode)) throw new SecurityException("reports are read-only");
        return ParcelFileDescriptor.open(getReportFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Objects.requireNonNull(uri);
        // A null projection means the two standard openable columns.
        String[] columns = projection == null
                ? new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE } : projection;
        File file;
        try {
            file = getReportFile(uri);
        } catch (FileNotFoundException ignored) {    // an empty cursor by convention
            return new MatrixCursor(columns);
        }
        // For each requested column, the file's value with exactly that name or null.
        List<Object> row = new ArrayList<>(columns.length);
        for (String column : columns) {
            // Each requested column gets exactly one cell, so the row length always matches the
            // column count. Unknown columns hold null.
            Object cell = OpenableColumns.DISPLAY_NAME.equals(column) ? file.getName()
                    : OpenableColumns.SIZE.equals(column) ? file.length() : null;
            row.add(cell);
        }
        MatrixCursor c = new MatrixCursor(columns);
        c.addRow(row.toArray(new Object[0]));
        return c;
    }

    @Override public Uri insert(Uri uri, ContentValues values) { Objects.requireNonNull(uri); throw new UnsupportedOperationException("read-only"); }
    /**
     * Delete and update change nothing and report 0 rows.
     */
    @Override public int delete(Uri uri, String selection, String[] args) { Objects.requireNonNull(uri); return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { Objects.requireNonNull(uri); return 0; }

    /** Resolves the content:// address to the report file, guaranteeing it lies directly
     * in the cache/reports folder: rejects paths with .. and also symlinks whose target
     * escapes the folder (canonicalisation resolves them before the check). Refuses it
     * with "file not found" if it does not point inside. */
    public final File getReportFile(Uri uri) throws FileNotFoundException {
        try {
            // The folder is canonicalised too, so the equals check below compares resolved paths
            // on both sides.
            File dir = new File(Objects.requireNonNull(getContext()).getCacheDir(), "reports").getCanonicalFile();
            // An empty last segment resolves to the folder itself, whose parent is not the folder,
            // so it is refused.
            File file = new File(dir, Objects.toString(uri.getLastPathSegment(), "")).getCanonicalFile();
            // isFile also rejects subfolders and files that do not exist.
            if (!dir.equals(file.getParentFile()) || !file.isFile())
                throw new FileNotFoundException(uri.toString());
            return file;
        } catch (IOException e) {
            // A canonicalisation failure leaves as its IOException, undeclared.
            throw rethrowUnchecked(e);
        }
    }

    /** Rethrows the exception as is, without declaring its checked type. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the checked type need not be declared. The return type lets
        // callers write "throw".
        throw (T) thrown;
    }
}
