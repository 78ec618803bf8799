/*
 * job stays null until PrintWebViewClient.onPageFinished assigns it.
 */
package unnamed;

import android.print.PrintJob;

/** Holds the print job once the page is handed to the PrintManager. */
public final class PrintRequest {
    public PrintJob job;
}
