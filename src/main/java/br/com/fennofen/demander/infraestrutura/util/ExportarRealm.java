package br.com.fennofen.demander.infraestrutura.util;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;

import java.io.File;
import java.io.IOException;

/**
 * Copies the app's Realm database file to the given backup file.
 */
public class ExportarRealm {

    public static void Exportar(File destino) throws IOException {
        DirectoryUtils.copyFile(new File(RealmUtils.configuracao.getPath()), destino);
    }
}
