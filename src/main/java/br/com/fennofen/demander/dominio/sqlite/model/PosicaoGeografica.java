package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/** A captured device position: coordinates as text, the provider and the accuracy in metres. */
@Getter
@Setter
public class PosicaoGeografica {

    private String latitude;
    private String longitude;
    private String provider;
    private double precisaoGPS;
}
