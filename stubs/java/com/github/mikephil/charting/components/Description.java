// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry reachable here).
// Replaces the chart's description text, drawn in its lower right corner.
package com.github.mikephil.charting.components;

public class Description {

    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
