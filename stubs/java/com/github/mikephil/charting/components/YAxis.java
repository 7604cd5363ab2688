// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry reachable here).
// Replaces one of the chart's two Y axes; each line says which one (left or right) it is drawn against.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
