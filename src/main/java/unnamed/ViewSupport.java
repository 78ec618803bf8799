/*
 * configureView takes a view and does nothing with it.
 */
package unnamed;

import android.view.View;

/** Plain: the text-input view's set-up. Nothing in this app creates the text-input handler. */
public final class ViewSupport {
    public static void configureView(View view) {
    }
}
