/*
 * Reads the lines of an auxiliary document from a file and either returns them as one marked-up
 * text or prints them on a Bluetooth printer. The builder setters store the device, file path and
 * printer. buscarDadosDoArquivo then appends the file's DOCUMENTO_AUXILIAR.LINHA entries to the
 * instance's line list, which docAuxiliarDPP350 and executar both use. executar needs comDevice
 * and comImpressaora first.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.documentoauxiliar;

import android.bluetooth.BluetoothDevice;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Impressao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.ImpressaoLivreA8;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImpressaoDocumentoAuxiliar {
    BluetoothDevice device;
    ImpressaoLivreA8 impressaoA8 ;
    File arquivoPadrao;
    List<String> linhasParaImpresao = new ArrayList<String>();

    public ImpressaoDocumentoAuxiliar comDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    public ImpressaoDocumentoAuxiliar comArquivoPadrao(String arquivoPadrao) {
        this.arquivoPadrao = new File(
                DirectoryUtils.CriarCaminhoDocumentoAuxiliar(true, arquivoPadrao, "documentoAuxiliar.xml"));
        return this;
    }

    /**
     * Only an argument whose exact class is ImpressaoLivreA8 counts, so subclasses do not match,
     * and a new printer is created instead of keeping the argument. Any other class leaves the
     * printer unset, so executar prints nothing.
     */
    public ImpressaoDocumentoAuxiliar comImpressaora(Object impressora) {
        if (impressora.getClass() == ImpressaoLivreA8.class) {
            impressaoA8 = new ImpressaoLivreA8();
        }
        return this;
    }


    /**
     * Returns null when the path is unset, the file is missing or unreadable, or
     * DOCUMENTO_AUXILIAR is absent. An empty entry becomes a single space so that it still takes
     * up a printed line.
     */
    private ImpressaoDocumentoAuxiliar buscarDadosDoArquivo() throws Exception {
        if (arquivoPadrao == null)
            return null;

        if (!arquivoPadrao.exists())
            return null;

        Impressao impressaoUtil = new Impressao();

        JSONObject jsonDocumento = impressaoUtil.lerArquivo(arquivoPadrao);

        if (jsonDocumento == null)
            return null;

        if (!jsonDocumento.has("DOCUMENTO_AUXILIAR"))
            return null;

        JSONObject baseJsonDocumento = jsonDocumento.getJSONObject("DOCUMENTO_AUXILIAR");

        JSONArray jsonArrayDocumento = baseJsonDocumento.getJSONArray("LINHA");


        for (int i=0; i < jsonArrayDocumento.length(); i++) {
            String linha = jsonArrayDocumento.get(i).toString();

            if (linha.length() < 1)
                linha = " ";

             linhasParaImpresao.add(linha);
        }

        return this;
    }

    /**
     * Adds {br} to each line that lacks one, then three more at the end, so lines "A" and "B{br}"
     * give "A{br}B{br}{br}{br}{br}".
     */
    public StringBuffer docAuxiliarDPP350()  throws Exception {
        if (buscarDadosDoArquivo() == null)
            return null;

        if (linhasParaImpresao == null)
            return null;

        if (linhasParaImpresao.size() == 0)
            return null;

        StringBuffer bufferLinhas = new StringBuffer();

        for (String linha : linhasParaImpresao) {
            if (!linha.endsWith("{br}")) {
                linha += "{br}";
            }

            bufferLinhas.append(linha);
        }

        return bufferLinhas.append("{br}{br}{br}");
    }

    public void executar() throws Exception {
        buscarDadosDoArquivo();

        if (linhasParaImpresao == null)
            return;

        if (linhasParaImpresao.size() == 0)
            return;

        if (impressaoA8 == null)
            return;

        try {
            // The printer is addressed by device name and set to 47 characters per line. A failed
            // connect prints nothing and raises no error.
            if (impressaoA8.connect(device.getName(), true)) {
                impressaoA8
                        .setQuantidadeDeCaracteresPorLinha(47)
                        .imprimirLista(linhasParaImpresao);
            }
        } catch (Exception ex) {
            throw new ETryedExceptionSemSentry(
                    RString.obter(R.string.falha_imprimir_documentos_auxiliares));
        } finally {
            // After the pause the printer is reset, closed and disconnected. The field is then
            // cleared, so executar does nothing until comImpressaora is called again.
            Thread.sleep(2000);
            impressaoA8.getMobilePrinter().Reset();
            impressaoA8.getMobilePrinter().CloseConnect();

            if (impressaoA8 != null) {
                impressaoA8.disconnect();
                impressaoA8 = null;
            }
        }

    }
}
