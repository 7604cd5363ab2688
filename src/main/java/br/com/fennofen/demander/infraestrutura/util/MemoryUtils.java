package br.com.fennofen.demander.infraestrutura.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

public class MemoryUtils {

    /**
     * Free bytes on the internal storage that holds the app's databases.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Bytes in the largest unit that keeps the value at 1 or more, with up to two decimals:
     * 512 gives "512 B", 1536 gives "1,50 KB", 52428800 gives "50,00 MB".
     */
    public static String formatarTamanhoToString(long tamanho) {
        String[] unidades = {"B", "KB", "MB", "GB", "TB"};
        double valor = tamanho;
        int unidade = 0;
        while (valor >= 1024 && unidade < unidades.length - 1) {
            valor /= 1024;
            unidade++;
        }
        if (unidade == 0) {
            return tamanho + " B";
        }
        return String.format(new Locale("pt", "BR"), "%.2f %s", valor, unidades[unidade]);
    }
}
