package br.com.fennofen.demander.dominio.sqlite.model;

import android.app.Activity;

import br.com.fennofen.demander.dominio.sqlite.DAO.ObrigatoriedadeCampoDAO;

import lombok.Getter;
import lombok.Setter;

/**
 * How the company wants a screen field treated (table ObrigatoriedadeCampo, sync key 22).
 * descricaoCampo names the field as "screen.field", e.g. "actPedidoCad.edtOrdemCompra", or the
 * field alone for fields that do not belong to one screen. idTipoObrigatoriedade: 1 required,
 * 2 not required, 3 not used, 4 not editable. A field without a row is not required.
 */
@Getter
@Setter
public class ObrigatoriedadeCampo extends IdObject {

    private static final long serialVersionUID = 1L;

    public static final int OBRIGATORIO = 1;
    public static final int NAO_OBRIGATORIO = 2;
    public static final int NAO_UTILIZADO = 3;
    public static final int NAO_EDITAVEL = 4;

    private int idObrigatoriedadeCampo;
    private String descricaoCampo;
    private String idClienteFennofen;
    private int idTipoObrigatoriedade;

    public static int getObrigatoriedade(String campo) {
        ObrigatoriedadeCampo obrigatoriedade = ObrigatoriedadeCampoDAO.getInstance().FindOneByColunaValor("descricaoCampo", campo);
        return obrigatoriedade == null ? NAO_OBRIGATORIO : obrigatoriedade.getIdTipoObrigatoriedade();
    }

    public static int getObrigatoriedade(String tela, String campo) {
        return getObrigatoriedade(tela + "." + campo);
    }

    public static int getObrigatoriedade(Activity activity, String campo) {
        return getObrigatoriedade(activity.getClass().getSimpleName(), campo);
    }

    public static boolean isCampoNaoUtilizado(String tela, String campo) {
        return getObrigatoriedade(tela, campo) == NAO_UTILIZADO;
    }

    public static boolean isCampoNaoUtilizadoOrImpedirAlteracao(String tela, String campo) {
        int obrigatoriedade = getObrigatoriedade(tela, campo);
        return obrigatoriedade == NAO_UTILIZADO || obrigatoriedade == NAO_EDITAVEL;
    }
}
