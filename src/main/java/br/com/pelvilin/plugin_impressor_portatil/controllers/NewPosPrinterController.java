package br.com.pelvilin.plugin_impressor_portatil.controllers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.pelvilin.plugin_impressor_portatil.utils.BitmapUtils;

import com.pos.device.printer.Printer;

/**
 * Prints an image file on the built-in printer of a NewPOS terminal (384 dots wide) through the
 * terminal's SDK: the image is scaled to the paper width on a white background and sent as 1-bit
 * rows (BitmapUtils).
 */
public class NewPosPrinterController {

    public void imprimirImagem(String pathArquivo) throws Exception {
        Bitmap imagem = BitmapFactory.decodeFile(pathArquivo);
        if (imagem == null) {
            throw new Exception(String.format("Não foi possível ler a imagem [%s].", pathArquivo));
        }
        Bitmap ajustada = BitmapUtils.compressPic(imagem);

        Printer printer = Printer.getInstance();
        int status = printer.getStatus();
        if (status != Printer.PRINTER_OK) {
            throw new Exception(String.format("A impressora do terminal não está pronta (status %d).", status));
        }
        int retorno = printer.printBitmap(BitmapUtils.bitmap2bytes(ajustada), ajustada.getWidth(), ajustada.getHeight());
        if (retorno != Printer.PRINTER_OK) {
            throw new Exception(String.format("A impressora do terminal recusou a impressão (código %d).", retorno));
        }
    }
}
