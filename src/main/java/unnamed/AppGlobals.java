/*
 * Process-wide static state shared by the activity, the service and the widget. getEngine lazily
 * builds the single engine and its app method channel together under the class lock, so every
 * caller shares one DartRunner. pendingLink, keepScreenOn and screenBrightness are plain statics
 * that other components read and write without locking. buildWidgetViews turns a widget's option
 * bundle into RemoteViews, with one row for each id pair in UnitsWidget.unitLineIds.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.caltavia.power_king.R;
import com.caltavia.power_king.UnitsWidget;

/** State shared by the screen, the service and the widget. */
public final class AppGlobals {
    public static FlutterEngine engine;
    /** The method channel "com.caltavia.power_king/app", made with the engine. */
    public static MethodChannelBinding channel;
    /** The last activate or unlock link, until the Dart side takes it. */
    public static String pendingLink;
    public static boolean keepScreenOn = false;
    /** The default leaves the system brightness in control. */
    public static float screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    /** Creates the engine once, from the initialised loader. */
    public static synchronized FlutterEngine getEngine(Context context) {
        // The null check runs inside the synchronized method, so two threads calling at once
        // cannot build two engines.
        if (engine == null) {
            // The loader is taken from the shared handler's data and has to be initialised before
            // its jni is used to build the runner.
            EngineLoader loader = (EngineLoader) PlatformChannelHandler.getInstance().data;
            loader.ensureInitialized();
            engine = new FlutterEngine(new DartRunner(loader.jni));
            // The app channel is bound to this engine's runner, so calls on it reach the Dart side
            // that this engine runs.
            channel = new MethodChannelBinding(engine.dartRunner, "com.caltavia.power_king/app", ChannelConfig.CODEC);
        }
        return engine;
    }

    /** Row i shows the options "unit{i}" and "line{i}"; a row without a unit is hidden. */
    public static RemoteViews buildWidgetViews(Context context, Bundle options) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.units_widget);
        for (int i = 0; i < UnitsWidget.unitLineIds.size(); i++) {
            ValuePair ids = UnitsWidget.unitLineIds.get(i);
            // Option keys are 1-based: row i = 0 reads "unit1" and "line1", and row i = 2 reads
            // "unit3" and "line3".
            String unit = options.getString("unit" + (i + 1));
            // An empty or absent unit hides both views of the row, even when its line option has
            // text.
            int visibility = TextUtils.isEmpty(unit) ? View.GONE : View.VISIBLE;
            // Each pair holds boxed layout ids: first is the unit's text view and second the
            // line's text view.
            views.setTextViewText((Integer) ids.first, unit);
            views.setTextViewText((Integer) ids.second, options.getString("line" + (i + 1)));
            views.setViewVisibility((Integer) ids.first, visibility);
            views.setViewVisibility((Integer) ids.second, visibility);
        }
        return views;
    }
}
