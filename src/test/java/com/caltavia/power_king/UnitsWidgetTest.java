/*
 * Checks that the app channel's updateWidget call writes unit and reading pairs into every placed
 * UnitsWidget. It also checks that a later onUpdate rebuilds each widget from that widget's own
 * options bundle. The helpers read a rendered widget's three text pairs into one string such as "V
 * 12.4|A 3.1|hidden", and the assertions compare whole strings.
 */
package com.caltavia.power_king;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class UnitsWidgetTest {
    /**
     * A row reads "unit line" only when both views are visible, and "hidden" when the unit view is
     * GONE. Any other mix gives "?", for example a visible unit with a GONE line, so a half-shown
     * row fails the comparison.
     */
    private static String row(View widget, int unitId, int lineId) {
        TextView unit = widget.findViewById(unitId);
        TextView line = widget.findViewById(lineId);
        return unit.getVisibility() == View.VISIBLE && line.getVisibility() == View.VISIBLE
                ? unit.getText() + " " + line.getText() : unit.getVisibility() == View.GONE ? "hidden" : "?";
    }

    private static String rows(View widget) {
        return row(widget, R.id.unit1, R.id.line1) + "|" + row(widget, R.id.unit2, R.id.line2) + "|"
                + row(widget, R.id.unit3, R.id.line3);
    }

    @Test
    public void updateWidgetShowsTheUnitsInEveryPlacedWidget() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // Two widgets are placed before the app call, so updateWidget has two ids to reach, and
        // both are checked afterwards.
        int[] ids = widgets.createWidgets(UnitsWidget.class, R.layout.units_widget, 2);
        AppTestSupport.freshEngine();
        Robolectric.buildActivity(MainActivity.class).setup();

        // Only pairs 1 and 2 are sent, so row 3 is expected to stay hidden in both widgets.
        AppTestSupport.callApp("updateWidget", Map.of("unit1", "V", "line1", "12.4", "unit2", "A", "line2", "3.1"));
        assertEquals("V 12.4|A 3.1|hidden", rows(widgets.getViewFor(ids[0])));
        assertEquals("V 12.4|A 3.1|hidden", rows(widgets.getViewFor(ids[1])));

        // Each widget is rebuilt from its own options.
        Bundle options = new Bundle();
        options.putString("unit3", "W");
        options.putString("line3", "40");
        // The options go to ids[1] only, so ids[0] acts as the control that must not change.
        manager.updateAppWidgetOptions(ids[1], options);
        // Both ids are passed, yet ids[1] is expected to keep V 12.4 and A 3.1 beside the new W
        // 40, so the earlier pairs must survive alongside the added unit3 and line3.
        new UnitsWidget().onUpdate(RuntimeEnvironment.getApplication(), manager, ids);
        assertEquals("V 12.4|A 3.1|hidden", rows(widgets.getViewFor(ids[0])));
        assertEquals("V 12.4|A 3.1|W 40", rows(widgets.getViewFor(ids[1])));
    }
}
