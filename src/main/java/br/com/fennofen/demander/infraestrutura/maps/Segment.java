package br.com.fennofen.demander.infraestrutura.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * One step of a route: where it starts, its instruction as plain text and its length in metres.
 */
public class Segment {
    private final LatLng point;
    private final String instruction;
    private final int length;

    public Segment(LatLng point, String instruction, int length) {
        this.point = point;
        this.instruction = instruction;
        this.length = length;
    }

    public LatLng getPoint() {
        return point;
    }

    public String getInstruction() {
        return instruction;
    }

    public int getLength() {
        return length;
    }
}
