/*
 * Home screen widget provider that draws each widget from the options bundle stored with it, so
 * content set through updateAppWidgetOptions shows on both regular updates and option changes.
 */
package com.caltavia.power_king;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Objects;

import unnamed.AppGlobals;
import unnamed.ListFactory;
import unnamed.ValuePair;

/** Home screen widget; its views are built from the widget's options. */
public final class UnitsWidget extends AppWidgetProvider {
    /**
     * Pairs each row's unit view id with its line view id, for rows 1 to 3 in order.
     */
    public static final List<ValuePair>
            unitLineIds = ListFactory.listOf(
            new ValuePair(R.id.unit1, R.id.line1),
            new ValuePair(R.id.unit2, R.id.line2),
            new ValuePair(R.id.unit3, R.id.line3)
    );

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        Objects.requireNonNull(context); Objects.requireNonNull(manager); Objects.requireNonNull(ids);
        for (int id : ids) manager.updateAppWidget(id, AppGlobals.buildWidgetViews(context, manager.getAppWidgetOptions(id)));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle newOptions) {
        Objects.requireNonNull(context); Objects.requireNonNull(manager); Objects.requireNonNull(newOptions);
        // Rebuilds at once from the new options. MainActivity's updateWidget call reaches this
        // path.
        manager.updateAppWidget(id, AppGlobals.buildWidgetViews(context, newOptions));
    }

}
