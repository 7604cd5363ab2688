/*
 * Writes a prepared list of receipt lines to a printer output stream. The company logo may come
 * first, and the dotted signature line may be replaced by the order's signature image. Callers set
 * the order, stream and lines, then call imprimir. Images are scaled down to at most 400 pixels
 * per side, converted to printer bytes and sent centred; each text line is sent left-aligned and
 * followed by a line feed.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.pedido;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.AquisicaoFotoAsinaturaMenorDoPedido;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.ImpressaoBitmapUtils;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.PrinterCommands;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.Utils;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

public class ImpressaoPedidoLeopardoA8 {

    private Pedido pedido;
    private OutputStream outputStream;
    private List<String> listaParaImpressao;

    public ImpressaoPedidoLeopardoA8 setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public ImpressaoPedidoLeopardoA8 setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
        return this;
    }

    public ImpressaoPedidoLeopardoA8 setListaParaImpressao(List<String> listaParaImpressao) {
        this.listaParaImpressao = listaParaImpressao;
        return this;
    }

    /**
     * Does nothing when the stream or the list is missing. Any exception that escapes is rethrown
     * as ETryedExceptionSemSentry carrying only its message.
     */
    public void imprimir() throws Exception {
        try {
            if (outputStream == null || listaParaImpressao == null) return;

            imprimrirLogoTipoSeConfigurado();
            imprimirListaComAssinaturaSeConfigurado();
        } catch (Exception e) {
            throw new ETryedExceptionSemSentry(e.getMessage());
        }
    }

    /**
     * Width is capped first and height afterwards, so an image too large in both directions is
     * scaled twice. A missing or undecodable logo file is skipped without error.
     */
    private void imprimrirLogoTipoSeConfigurado() throws Exception {
        if (!ConfiguracoesAdicionais.isAtivadoImprimirLogotipoNoPedido()) return;

        File file = DirectoryUtils.getArquivoLogoTelaInicial();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) return;

        if (bitmap.getWidth() > 400) {
            bitmap = ImpressaoBitmapUtils.getProportionalBitmap(bitmap, 400, "X");
        }

        if (bitmap.getHeight() > 400) {
            bitmap = ImpressaoBitmapUtils.getProportionalBitmap(bitmap, 400, "Y");
        }

        imprimirBitmap(bitmap);
    }

    /**
     * A line counts as the signature marker when it contains Ass followed by nine dots. The footer
     * built by ConstrucaoListaDadosImpressaoPedido has this for widths of at least twelve
     * characters.
     */
    private void imprimirListaComAssinaturaSeConfigurado() {
        for (String linha : listaParaImpressao) {
            if (linha.contains("Ass.........") && imprimirAssinaturaSeConfigurado()) {//caso retorne false, a execução cai no printText abaixo
                continue;
            } else {
                printText(linha);
            }
        }
    }

    /**
     * Returning false makes the caller print the dotted "Ass" line instead. That happens when the
     * setting is off or when no signature file exists or it cannot be decoded.
     */
    private boolean imprimirAssinaturaSeConfigurado() {
        if (!ConfiguracoesAdicionais.isAtivadoImprimirAssinaturaNoPedido()) return false;

        File arquivoAssinatura = new AquisicaoFotoAsinaturaMenorDoPedido().setPedido(pedido).executar();
        if (arquivoAssinatura == null || !arquivoAssinatura.exists()) return false;

        if (arquivoAssinatura.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(arquivoAssinatura.getAbsolutePath());
            if (bitmap == null) return false;
            // Same 400-pixel cap as the logo, width before height.
            if (bitmap.getWidth() > 400) {
                bitmap = ImpressaoBitmapUtils.getProportionalBitmap(bitmap, 400, "X");
            }

            if (bitmap.getHeight() > 400) {
                bitmap = ImpressaoBitmapUtils.getProportionalBitmap(bitmap, 400, "Y");
            }

            imprimirBitmap(bitmap);
            return true;
        }

        return false;
    }

    /**
     * Converts the bitmap with Utils.decodeBitmap, sends centre alignment and then the bytes with
     * a line feed. Errors are only logged, so the list goes on to its next line.
     */
    private void imprimirBitmap(Bitmap bitmap) {
        byte[] command;

        if (bitmap != null) {
            try {
                command = Utils.decodeBitmap(bitmap);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
                Thread.sleep(2000);//verificar se afeta em algo a impressao
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line resends left alignment, while images send centre alignment before their bytes.
     * Text goes out in the platform default charset used by getBytes, followed by a short pause
     * and a line feed. Failures are logged and not rethrown.
     */
    private void printText(String msg) {
        try {
            outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            outputStream.write(msg.getBytes());
            Thread.sleep(100);
            printNewLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the bytes without any alignment command, then pauses and feeds a line. Image data uses
     * this form.
     */
    private void printText(byte[] arraybyte) {
        try {
            outputStream.write(arraybyte);
            Thread.sleep(100);
            printNewLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
