/*
 * Describes one permission as the user will see it and tells whether it is already granted. Each
 * static factory builds a new instance with resolved texts, a platform drawable and one or more
 * Android permission strings, and picks the strings by SDK level where the platform changed them.
 * isPermissaoAceita checks every string against the application context, so it needs no activity.
 */
package br.com.fennofen.demander.infraestrutura.permissoes;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A permission the app asks for, as PermissaoController explains it: title, text, image and the
 * Android permission strings behind it. getListaDescricaoPermissoes holds every string, the first
 * one being getDescricaoPermissao.
 */
public class Permissao {
    /**
     * Resolved through RString once, in the constructor, not each time they are read.
     */
    private final String titulo;
    private final String descricao;
    private final int resIdImagem;
    private final List<String> listaDescricaoPermissoes;

    /**
     * Private, so instances come only from the factories, and each of those passes at least one
     * string, which getDescricaoPermissao requires.
     */
    private Permissao(int titulo, int descricao, int resIdImagem, String... permissoes) {
        this.titulo = RString.obter(titulo);
        this.descricao = RString.obter(descricao);
        this.resIdImagem = resIdImagem;
        // Copied into an ArrayList, unlike the fixed-size view that Arrays.asList returns, so the
        // list can change size.
        this.listaDescricaoPermissoes = new ArrayList<>(Arrays.asList(permissoes));
    }

    public static Permissao READ_PHONE_STATE() {
        return new Permissao(R.string.permissao_telefone_titulo, R.string.permissao_telefone_descricao,
                android.R.drawable.ic_menu_call, Manifest.permission.READ_PHONE_STATE);
    }

    public static Permissao ACCESS_LOCATION() {
        return new Permissao(R.string.permissao_localizacao_titulo, R.string.permissao_localizacao_descricao,
                android.R.drawable.ic_menu_mylocation, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Same title and strings as ACCESS_LOCATION; only the description and the image differ.
     */
    public static Permissao ACCESS_LOCATION_ROTA() {
        return new Permissao(R.string.permissao_localizacao_titulo, R.string.permissao_localizacao_rota_descricao,
                android.R.drawable.ic_menu_directions, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Finding and connecting to Bluetooth printers needs location, and from Android 12 on the
     * Bluetooth scan and connect permissions.
     */
    public static Permissao ACCESS_LOCATION_IMPRESSAO_PORTATIL() {
        // On an API 31 device the list holds four strings and isPermissaoAceita needs all four; on
        // API 30 only the two location strings count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new Permissao(R.string.permissao_impressao_portatil_titulo, R.string.permissao_impressao_portatil_descricao,
                    android.R.drawable.stat_sys_data_bluetooth, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return new Permissao(R.string.permissao_impressao_portatil_titulo, R.string.permissao_impressao_portatil_descricao,
                android.R.drawable.stat_sys_data_bluetooth, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static Permissao ACCESS_CAMERA() {
        return new Permissao(R.string.permissao_camera_titulo, R.string.permissao_camera_descricao,
                android.R.drawable.ic_menu_camera, Manifest.permission.CAMERA);
    }

    /**
     * Android 13 replaced reading external storage with reading media images.
     */
    public static Permissao ACCESS_GALLERY() {
        // TIRAMISU is API 33: a device on 33 asks for READ_MEDIA_IMAGES, one on 32 for
        // READ_EXTERNAL_STORAGE.
        String permissao = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        return new Permissao(R.string.permissao_galeria_titulo, R.string.permissao_galeria_descricao,
                android.R.drawable.ic_menu_gallery, permissao);
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getResIdImagem() {
        return resIdImagem;
    }

    public String getDescricaoPermissao() {
        // Only the first string, ACCESS_FINE_LOCATION for the location factories, even when more
        // are listed.
        return listaDescricaoPermissoes.get(0);
    }

    public List<String> getListaDescricaoPermissoes() {
        return listaDescricaoPermissoes;
    }

    /**
     * True only when every permission string is granted.
     */
    public boolean isPermissaoAceita() {
        for (String permissao : listaDescricaoPermissoes) {
            // For ACCESS_LOCATION, fine location denied with coarse granted still gives false,
            // because the first string not granted ends the check.
            if (ContextCompat.checkSelfPermission(MyApplication.getContext(), permissao) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
