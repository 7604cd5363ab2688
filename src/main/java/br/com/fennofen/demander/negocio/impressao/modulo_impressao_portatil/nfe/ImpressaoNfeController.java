/*
 * Checks that an order is set to emit an NFe, exports the order, emits its NFe, and then opens the
 * Flutter portable-printing screen with a JSON payload built from the files saved for that order.
 * The caller sets the activity, order, handler and direct-print flag through the fluent setters
 * and then calls executar. The two tasks are chained through quandoTerminar callbacks, so emission
 * is started from the export task's callback and printing from the emission task's callback. The
 * payload joins the NFe XML, an optional boleto, an optional auxiliary document and extra data
 * such as payment form, signature photo and logo path.
 */
package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.nfe;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.tasks.EmissaoNfeTask;
import br.com.fennofen.demander.aplicacao.tasks.ExportacaoPedidoTask;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Impressao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.AquisicaoFotoAsinaturaMenorDoPedido;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.ImpressaoPortatilLargura;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base.ConstrucaoJsonImpressao;
import br.com.fennofen.demander.negocio.logs.TipoLogFuncionalidade;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressaoNfeController
{
    /**
     * The fields are read later inside the task callbacks, not when they are set, so they must be
     * filled before executar and left unchanged while the chain runs.
     */
    private Activity activity;
    private Pedido pedido;
    private Handler handler;
    private boolean imprimirDireto;

    public ImpressaoNfeController setActivity(Activity activity)
    {
        this.activity = activity;
        return this;
    }

    public ImpressaoNfeController setPedido(Pedido pedido)
    {
        this.pedido = pedido;
        return this;
    }

    public ImpressaoNfeController setHandler(Handler handler)
    {
        this.handler = handler;
        return this;
    }

    public ImpressaoNfeController setImprimirDireto(boolean imprimirDireto)
    {
        this.imprimirDireto = imprimirDireto;
        return this;
    }

    /**
     * Validation runs before any task is created. A missing order, a missing order type or a type
     * that does not emit NFe throws to the caller, and nothing is exported.
     */
    public void executar() throws Exception
    {
        validarPedidoNfe();

        new ExportacaoPedidoTask(activity, handler)
                .quandoTerminar(this::emitirNfe)
                .pedido(pedido)
                .execute();
    }

    /**
     * Runs as the export task's completion callback. It passes on its own imprimirNfe as the next
     * callback, which keeps export, emission and printing in that order.
     */
    private void emitirNfe()
    {
        new EmissaoNfeTask(activity, handler)
                .pedido(pedido)
                .quandoTerminar(this::imprimirNfe)
                .execute();
    }

    /**
     * Runs inside a task callback, where no caller can catch an exception. Any failure, such as an
     * unreadable NFe file, is therefore shown in an alert instead of being thrown.
     */
    private void imprimirNfe()
    {
        try
        {
            Intent intent = new Intent(activity, actImpressaoPortatilFlutter.class);
            intent.putExtra("jsonDados", construirJsonDados());
            intent.putExtra("idTipoLogFuncionalidade", TipoLogFuncionalidade.IMPRESSAO_NFE.obterId());
            intent.putExtra("infoAdicional", obterInfoAdicional());
            intent.putExtra("methodName", "iniciarModuloImpressaoPedido");
            // The Flutter screen's result comes back to this activity's onActivityResult under
            // RequestCode.ACT_IMPRESSAO_PORTATIL_FLUTTER.
            activity.startActivityForResult(intent, RequestCode.ACT_IMPRESSAO_PORTATIL_FLUTTER);
        }
        catch(Exception e)
        {
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }
    }

    private String construirJsonDados() throws Exception
    {
        Impressao impressao = new Impressao();
        // The NFe XML is required, so a read failure here propagates to imprimirNfe's alert. For
        // uniqueID "abc" the file name is "Nfeabc.xml", inside the folder that CriarCaminhoNfe
        // builds for that order.
        JSONObject jsonNfe = impressao.lerArquivo(DirectoryUtils.CriarCaminhoNfe(true, pedido.getUniqueID(), "Nfe" + pedido.getUniqueID() + ".xml"));
        JSONObject jsonBoleto;

        // The boleto is optional. Any read failure becomes an empty object, so the "json_boleto"
        // key is always present in the payload.
        try
        {
            jsonBoleto = impressao.lerArquivo(DirectoryUtils.CriarCaminhoNfe(true, pedido.getUniqueID(), "Boleto" + pedido.getUniqueID() + ".txt"));
        }
        catch (Exception e)
        {
            jsonBoleto = new JSONObject();
        }

        JSONObject jsonDocumentoAuxiliar;

        // Same fallback as the boleto. A missing documentoAuxiliar.xml still yields an empty
        // "json_documento_auxiliar" object.
        try
        {
            jsonDocumentoAuxiliar = impressao.lerArquivo(DirectoryUtils.CriarCaminhoNfe(true, pedido.getUniqueID(), "documentoAuxiliar.xml"));
        }
        catch (Exception e)
        {
            jsonDocumentoAuxiliar = new JSONObject();
        }

        JSONObject jsonAdicionais = obterJsonAdicionais(pedido);
        JSONObject jsonDados = new JSONObject();

        jsonDados.put("json_nfe", jsonNfe);
        jsonDados.put("json_boleto", jsonBoleto);
        jsonDados.put("json_documento_auxiliar", jsonDocumentoAuxiliar);
        jsonDados.put("json_adicionais", jsonAdicionais);

        // Names the printed image after the company code, the order's seller code and the order
        // code. For example, codes 12, 5 and 300 give "NFE-12-5-300".
        String descricaoImagem =  "NFE-" + Util.getClienteFennofen().getCodigo() + "-" + pedido.getCodVendedor() + "-" + pedido.getCodigo();

        // The wrapper limits the printable widths to the medium size and marks the job as type
        // "nfe". It also carries the direct-print flag given to setImprimirDireto.
        return new ConstrucaoJsonImpressao()
                .setJsonDados(jsonDados)
                .setDescricaoImagemImpressao(descricaoImagem)
                .setTipoImpressao("nfe")
                .setTamanhosPermitidos(ImpressaoPortatilLargura.MEDIO)
                .setImprimirDireto(imprimirDireto)
                .executar()
                .toString();
    }

    /**
     * Each key is added only when its data exists, so the result may be an empty object.
     */
    private JSONObject obterJsonAdicionais(Pedido pedido) throws JSONException
    {
        JSONObject json = new JSONObject();

        if (pedido.getFormaPagamento() != null)
            json.put("forma_pagamento", pedido.getFormaPagamento().getDescricao());

        if (ConfiguracoesAdicionais.isAtivadoImprimirAssinaturaNoPedido())
        {
            // The signature path is sent only when the setting is on and the smaller signature
            // file returned for the order exists on disk.
            File arquivoAssinatura = new AquisicaoFotoAsinaturaMenorDoPedido()
                    .setPedido(pedido)
                    .executar();

            if (arquivoAssinatura != null && arquivoAssinatura.exists())
                json.put("path_foto_assinatura", arquivoAssinatura.getAbsolutePath());
        }

        if (ConfiguracoesAdicionais.isAtivadoImprimirLogotipoNoPedido())
            json.put("path_logotipo_empresa", DirectoryUtils.getArquivoLogoTelaInicial().getAbsolutePath());

        return json;
    }

    /**
     * The checks run in this order, so the null checks protect the isEmitirNfe call that follows
     * them.
     */
    private void validarPedidoNfe() throws Exception
    {
        if (pedido == null)
            throw new ETryedExceptionSemSentry(RString.obter(R.string.pedido_em_branco));

        if (pedido.getConfigTipoPedido() == null)
            throw new ETryedExceptionSemSentry(RString.obter(R.string.tipo_pedido_nao_informado));

        if (!pedido.getConfigTipoPedido().isEmitirNfe())
            throw new ETryedExceptionSemSentry("O pedido não é NFe");
    }

    /**
     * Sent as the "infoAdicional" extra together with the NFe print log type, and identifies the
     * order by its uniqueID.
     */
    private String obterInfoAdicional()
    {
        return String.format("Impressão da NFe do pedido [%s]", pedido.getUniqueID());
    }
}
