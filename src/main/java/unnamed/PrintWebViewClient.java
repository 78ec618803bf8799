/*
 * When the WebView finishes loading a page, makes a print adapter named after the subject, starts
 * a print job with default attributes and keeps the job in the shared request.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Prints the report once its page has loaded, through the PrintManager of the handler's
 * activity. */
public final class PrintWebViewClient extends WebViewClient {
    public final PrintRequest request;
    public final PlatformChannelHandler handler;
    public final String subject;

    public PrintWebViewClient(PrintRequest request, PlatformChannelHandler handler, String subject) {
        this.request = request;
        this.handler = handler;
        this.subject = subject;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // handler.data must be an Activity, because PrintManager.print needs an activity context
        // to show its dialog.
        PrintManager printManager = (PrintManager) ((Activity) handler.data).getSystemService(Context.PRINT_SERVICE);
        // The subject is both the job's name and the adapter's document name.
        request.job = printManager.print(subject, view.createPrintDocumentAdapter(subject),
                new PrintAttributes.Builder().build());
    }
}
