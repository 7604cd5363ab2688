/*
 * A plain holder that GoogleParser fills: setters for the texts and the length, and add methods
 * that only grow the point and segment lists.
 */
package br.com.fennofen.demander.infraestrutura.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A driving route from the Directions API: its summary name, copyright and warning texts, total
 * length in metres, the points of its line and its steps.
 */
public class Route {
    private String name;
    private String copyright;
    private String warning;
    private int length;
    /**
     * Both lists are final and start empty, so their getters never return null; the getters return
     * the lists themselves, so changes a caller makes show up in the route.
     */
    private final List<LatLng> points = new ArrayList<>();
    private final List<Segment> segments = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Appends in order after the earlier points; a null list throws NullPointerException.
     */
    public void addPoints(List<LatLng> points) {
        this.points.addAll(points);
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public void addSegment(Segment segment) {
        segments.add(segment);
    }
}
