package br.com.fennofen.demander.negocio.cliente;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actClienteCad;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteFennofenDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Mensagem;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.ConfigAtualizacaoCadastral;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.uc.UcObterConfigAtualizacaoCadastralValida;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.uc.UcPrecisaExibirMsgPreAtualizacaoCadastral;
import br.com.fennofen.framework.ui.Messages;

import java.util.HashMap;

/**
 * Holds no state, and each call creates its own ActivityUtils, so instances can be created freely.
 */
public class ClienteUtils {

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns. A missing
     * configuration and a missing seller both ask for a sync. A seller whose
     * isVendedorTodosSelecionados is true asks the user to pick one seller. The form opens only
     * when both the configuration and the seller allow creating customers; if either flag is
     * false, the not-allowed toast is shown.
     */
    public void abrirNovoCadastro(final Activity aContext, final int aRequestCode, final HashMap<String, Object> aDadosParaCarregar) {
        ClienteFennofen configClienteFennofen = ClienteFennofenDAO.getInstance().getClienteFennofen();
        if (configClienteFennofen == null) {
            Mensagem.exibeToastShort(aContext, aContext.getString(R.string.e_necessario_sincronizar));
            return;
        }
        final Vendedor vendedor = Util.getVendedorSelecionado();
        if (vendedor == null) {
            Mensagem.exibeToastShort(aContext, aContext.getString(R.string.e_necessario_sincronizar));
            return;
        }
        if (vendedor.isVendedorTodosSelecionados()) {
            Mensagem.exibeToastShort(aContext, aContext.getString(R.string.e_necessario_selecionar_um_vendedor));
            return;
        }
        if (configClienteFennofen.getPermiteCadastroCliente() && vendedor.getPermiteCadastroCliente()) {
            new ActivityUtils().startActivityForResult(
                    actClienteCad.class,
                    aContext,
                    aRequestCode,
                    aDadosParaCarregar);
        } else {
            Mensagem.exibeToastShort(aContext, aContext.getString(R.string.suas_configuracoes_nao_permitem_o_cadastro_de_clientes));
        }
    }

    /**
     * Runs the same sync checks as abrirNovoCadastro but does not look at the all-sellers
     * selection or the create-permission flags. aCliente only decides whether an alert is shown
     * first; it is not passed to the form, and only aDadosParaCarregar reaches it.
     */
    public void abrirCadastroEdicao(final Activity aContext, final Cliente aCliente, final int aRequestCode, final HashMap<String, Object> aDadosParaCarregar) {
        ClienteFennofen configClienteFennofen = ClienteFennofenDAO.getInstance().getClienteFennofen();
        if (configClienteFennofen == null) {
            Mensagem.exibeToastShort(aContext, aContext.getString(R.string.e_necessario_sincronizar));
            return;
        }
        final Vendedor vendedor = Util.getVendedorSelecionado();
        if (vendedor == null) {
            Mensagem.exibeToastShort(aContext, aContext.getString(R.string.e_necessario_sincronizar));
            return;
        }

        boolean bPrecisaExibirMsgAtualizacao = new UcPrecisaExibirMsgPreAtualizacaoCadastral()
                .setCliente(aCliente)
                .executar();

        if (bPrecisaExibirMsgAtualizacao) {

            // Fetched only when the alert is needed; its full pre-update message becomes the alert
            // body.
            final ConfigAtualizacaoCadastral lConfigAtualizacaoCadastral = new UcObterConfigAtualizacaoCadastralValida().executar();

            MetodosBaseActivity.ExibeMensagemAlertComClique(
                    aContext,
                    RString.obter(R.string.atualiza_o_cadastral),
                    lConfigAtualizacaoCadastral.obterMensagemPreCompleta(),
                    (dialog, which) -> {
                        // In this branch the form starts only from the alert's click handler, so
                        // nothing opens until the user taps the alert button.
                        new ActivityUtils().startActivityForResult(
                                actClienteCad.class,
                                aContext,
                                aRequestCode,
                                aDadosParaCarregar);
                    }
            );

        } else {
            new ActivityUtils().startActivityForResult(
                    actClienteCad.class,
                    aContext,
                    aRequestCode,
                    aDadosParaCarregar);

        }


    }

    /**
     * A null customer, or any exception while building or showing the chooser, ends in a single
     * exception alert at the end of the method. For a null customer, that exception carries the
     * not-found string as its message. IniciarNavegacao is passed unchanged to whichever app the
     * user picks.
     */
    public void IniciaNavegacao(final Context context, final Cliente aClienteSelecionado, final boolean IniciarNavegacao) {

        Exception ex = null;
        if (aClienteSelecionado != null) {
            try {
                String Titulo = context.getString(R.string.Navegar_para_endereco);
                String Mensagem = context.getString(R.string.Qual_programa_voce_deseja_utilizar);

                String Lbl_NavegarGoogle = context.getString(R.string.Google_maps);
                String Lbl_NavegarWaze = context.getString(R.string.Waze);
                // Errors from the map display are caught inside the handler because they happen
                // after this method has returned, outside the outer try.
                DialogInterface.OnClickListener onClickListenerBotao1 = (dialog, which) -> {
                    try {
                        aClienteSelecionado.ExibirClienteMapa(context, aClienteSelecionado, IniciarNavegacao);
                    } catch (Exception ex1) {
                        Messages.ExibeExceptionAlert(context, ex1);
                    }
                };

                // This handler has no try of its own; IniciarNavegacaoComWaze catches
                // ActivityNotFoundException itself.
                DialogInterface.OnClickListener onClickListenerBotao2 = (dialog, which) -> IniciarNavegacaoComWaze(context, aClienteSelecionado, IniciarNavegacao);

                MyActivity.ExibeDialogDoisBotoes(
                        context,
                        Titulo,
                        Mensagem,
                        Lbl_NavegarGoogle,
                        Lbl_NavegarWaze,
                        onClickListenerBotao1,
                        onClickListenerBotao2);
            } catch (Exception e) {
                ex = e;
            }
        } else {
            try {
                ex = new Exception(context.getString(R.string.Cliente_nao_foi_encontrado));
            } catch (Exception ex2) {
                ex = ex2;
            }
        }

        if (ex != null) {
            Messages.ExibeExceptionAlert(context, ex);
        }
    }

    /**
     * IniciarNavegacao becomes navigate=yes or navigate=no in the URI. The location is sent as
     * coordinates or as an address search, depending on the customer's data.
     */
    public void IniciarNavegacaoComWaze(final Context context, final Cliente aClienteSelecionado, final boolean IniciarNavegacao) {

        try {
            String navegacao = IniciarNavegacao ? "yes" : "no";
            String url;
            // If either coordinate is blank after trimming, the full address with city is used
            // instead. Only spaces are escaped, e.g. "Rua A 10" becomes "Rua%20A%2010"; other
            // characters go into the URI as they are.
            if (Util.isEmpty(aClienteSelecionado.getLatitude().trim()) || Util.isEmpty(aClienteSelecionado.getLongitude().trim())) {
                url = "waze://?q=" + aClienteSelecionado.getEnderecoCompletoComCidade().replaceAll(" ", "%20") + "&navigate=" + navegacao;
            } else {
                url = "waze://?ll=" + aClienteSelecionado.getLatitude() + "," + aClienteSelecionado.getLongitude() + "&navigate=" + navegacao;
            }

            context.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {
            // When no installed app handles the waze URI, the store listing for the app is opened
            // instead.
            context.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.waze")));
        }
    }

}
