package br.com.fennofen.demander.negocio.impressao.impressao_antiga;

import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.pedido.ImpressaoPedidoLeopardoA8;
import br.com.fennofen.framework.util.StringUtils;
import br.com.fennofen.impressao.leopard.NfePrinterA7;
import br.com.fennofen.impressao.leopard.mobilePrinter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Free-text printing on a Leopard-type Bluetooth printer (A8: 32 columns, A7: 47), connected
 * through NfePrinterA7. Lines longer than the line width are cut into pieces of that width. With an
 * order set, the lines go through ImpressaoPedidoLeopardoA8, which adds the logo and the signature
 * image.
 */
public class ImpressaoLivreA8 {

    private final NfePrinterA7 impressora = new NfePrinterA7();
    private final mobilePrinter printer = impressora.getMobilePrinter();
    private int quantidadeDeCaracteresPorLinha = 32;
    private Pedido pedido;

    public mobilePrinter getMobilePrinter() {
        return printer;
    }

    public ImpressaoLivreA8 setQuantidadeDeCaracteresPorLinha(int quantidadeDeCaracteresPorLinha) {
        this.quantidadeDeCaracteresPorLinha = quantidadeDeCaracteresPorLinha;
        return this;
    }

    public ImpressaoLivreA8 setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    /** Connects to the first paired printer of a known model. */
    public boolean connect(boolean comNovasTentativas) {
        return connect(null, comNovasTentativas);
    }

    /** See NfePrinterA7.connect: the printer of this name, or the first known one when null. */
    public boolean connect(String nomeDispositivo, boolean comNovasTentativas) {
        return impressora.connect(nomeDispositivo, comNovasTentativas);
    }

    public void imprimirLista(List<String> linhas) throws Exception {
        if (pedido != null) {
            new ImpressaoPedidoLeopardoA8()
                    .setPedido(pedido)
                    .setListaParaImpressao(linhas)
                    .setOutputStream(new SaidaMobilePrinter())
                    .imprimir();
            return;
        }
        for (String linha : linhas) {
            String texto = StringUtils.replaceSpecial(linha == null ? "" : linha, null, null);
            do {
                int fim = Math.min(texto.length(), quantidadeDeCaracteresPorLinha);
                if (!printer.SendString(texto.substring(0, fim) + "\n")) {
                    throw new IOException("Falha ao enviar texto para a impressora.");
                }
                texto = texto.substring(fim);
            } while (!texto.isEmpty());
        }
        printer.FeedLines(3);
    }

    /** Closes the connection if it is still open. */
    public void disconnect() {
        impressora.disconnect();
    }

    /**
     * Waits, then resets and closes the printer and disconnects. An interrupted wait or a failing
     * reset does not skip the disconnect.
     */
    public void encerrar(long esperaMs) {
        try {
            Thread.sleep(esperaMs);
            printer.Reset();
            printer.CloseConnect();
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        } finally {
            disconnect();
        }
    }

    /** Raw bytes for ImpressaoPedidoLeopardoA8, sent through the open connection. */
    private class SaidaMobilePrinter extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            byte[] parte = new byte[len];
            System.arraycopy(b, off, parte, 0, len);
            if (!printer.SendBuffer(parte, len)) {
                throw new IOException("Falha ao enviar dados para a impressora.");
            }
        }
    }
}
