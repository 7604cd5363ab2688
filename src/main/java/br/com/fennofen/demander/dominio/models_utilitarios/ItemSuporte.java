package br.com.fennofen.demander.dominio.models_utilitarios;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry of the support screen: codigo is one of CriacaoItensDoSuporte's constants, drawable a
 * drawable resource id.
 */
@Getter
@Setter
public class ItemSuporte {
    private int codigo;
    private String titulo;
    private String subTitulo;
    private int drawable;
}
