/*
 * Restores the SQLite and Realm databases from a file the user picks in a dialog rooted at
 * external storage. A .zip is extracted with a fixed password into a descompactado folder beside
 * it, and each extracted file is restored. A .realm or .sqllite file is restored directly, and any
 * other file is reported through onError. Each restore copies the chosen file over the app's
 * database location and sets restaurouAlgumBanco, which decides whether onSucess is called. Set
 * the activity and the ISucessOrError callback before executar, since both are used without null
 * checks.
 */
package br.com.fennofen.demander.negocio.backup;

import android.app.Activity;
import android.os.Environment;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.interfaces.ISucessOrError;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.DescompactadorArquivoZip;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.classes.ChooseFileDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class RestauracaoBackupDatabases {
    private Activity activity;
    private ISucessOrError iSucessOrError;
    /**
     * Starts false and is only ever set to true, by either restore method after its copy finishes.
     */
    private boolean restaurouAlgumBanco = false;

    public RestauracaoBackupDatabases setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public RestauracaoBackupDatabases setiSucessOrError(ISucessOrError iSucessOrError) {
        this.iSucessOrError = iSucessOrError;
        return this;
    }

    public void executar() {
        try {
            ChooseFileDialog chooseFileDialog = new ChooseFileDialog(
                    this.activity,
                    Environment.getExternalStorageDirectory().getPath()
            );
            chooseFileDialog.showDialog();
            chooseFileDialog.addPermitedFile("*");
            // Restoring happens in this callback once a file is picked, and failures inside it go
            // to onError through the inner catch.
            chooseFileDialog.addFileListener(new ChooseFileDialog.FileSelectedListener() {
                @Override
                public void fileSelected(File pathFileSelected) {
                    try {
                        if (pathFileSelected.getPath().endsWith(".zip")) {
                            File[] arquivosDescompactados = new DescompactadorArquivoZip()
                                    .setArquivoZip(pathFileSelected)
                                    .setDiretorioDestino(pathFileSelected.getParent() + "/descompactado/")
                                    .setSenha("ZIP_PASSWORD_PLACEHOLDER")
                                    .descompactar();

                            // iniciarRestauracao ignores extracted files whose names end in
                            // neither realm nor sqllite, so such files produce no restore and no
                            // error.
                            for (File arquivoDescompactado : arquivosDescompactados) {
                                iniciarRestauracao(arquivoDescompactado);
                            }
                        } else {
                            if (pathFileSelected.getPath().endsWith(".realm") || pathFileSelected.getPath().endsWith(".sqllite")) {
                                iniciarRestauracao(pathFileSelected);
                            } else {
                                iSucessOrError.onError(new Exception(
                                        RString.obter(R.string.nenhum_arquivo_compat_vel_para_restaura_o)
                                ));
                            }
                        }

                        // onSucess fires only if at least one database was copied. A zip with no
                        // matching files, or a sqllite restore that was skipped, leads to no
                        // callback at all.
                        if (restaurouAlgumBanco) {
                            iSucessOrError.onSucess();
                        }
                    } catch (Exception ex) {
                        iSucessOrError.onError(ex);
                    }
                }
            });
        } catch (Exception ex ) {
            iSucessOrError.onError(ex);
        }
    }

    private void iniciarRestauracao(File arquivo) throws Exception {
        // This matches the suffix without a dot, unlike the listener's checks, so any name ending
        // in realm or sqllite qualifies here.
        if (arquivo.getPath().endsWith("realm")) {
            restaurarBancoRealm(arquivo);
        } else if (arquivo.getPath().endsWith("sqllite")) {
            restaurarBancoSqlite(arquivo);
        }
    }

    private void restaurarBancoRealm(File arquivo) throws Exception {
        // Overwrites the file at the Realm configuration path in 1 KB chunks until read returns a
        // count of zero or less.
        File destino = new File(RealmUtils.configuracao.getPath());
        FileInputStream inputStream = new FileInputStream(arquivo);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destino);

            byte[] buffer = new byte[1024];
            int length;

            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            // Both streams are closed even if the copy throws, and the exception still reaches the
            // listener's catch.
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }

        restaurouAlgumBanco = true;
    }

    private void restaurarBancoSqlite(File pathFileSelected) throws Exception {
        // The restore runs only when the selected file reports itself writable and the database
        // location exists. Otherwise it returns quietly without setting restaurouAlgumBanco.
        boolean hasPermission = pathFileSelected.canWrite();

        if (hasPermission) {
            File dirDB = DirectoryUtils.getDirInternalStorageDB();

            if (!dirDB.exists()) {
                return;
            }

            FileInputStream fileInputStream = new FileInputStream(pathFileSelected);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(dirDB);
                FileChannel read = fileInputStream.getChannel();
                FileChannel write = fileOutputStream.getChannel();
                // Copies from position 0 up to the source channel's size into the destination
                // channel.
                write.transferFrom(read, 0, read.size());
                read.close();
                write.close();
            } finally {
                fileInputStream.close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }

            restaurouAlgumBanco = true;
        }
    }
}
