/*
 * Enum with two constants; obterNomeFuncionalidade maps actPedido to "pedido" and itemPedido to
 * "itemPedido".
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums;

public enum CampoAuxiliarClasse {

    actPedido,
    itemPedido;

    public String obterNomeFuncionalidade() {
        switch (this) {
            case actPedido:
                return "pedido";
            case itemPedido:
                return "itemPedido";
        }

        return "";
    }
}
