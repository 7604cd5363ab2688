/*
 * Walks the user through Android runtime permissions with a custom dialog, then hands the system
 * permission strings to the activity's requestPermissions. The public entry points drop
 * permissions that are already accepted and then choose one of two dialogs. The request dialog
 * shows one Permissao per tap and then requests them all at once. The settings dialog is for
 * permissions that can no longer be requested from inside the app. When there is nothing to ask,
 * the runnable set through setExecutarSeNaoPrecisarPermissao runs instead, and the dialog being
 * shown is kept in a shared field that each new dialog overwrites.
 */
package br.com.fennofen.demander.infraestrutura.permissoes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PermissaoController {

    /**
     * REQUEST CODES
     */
    public static final int REQUEST_PHONE_STATE = 8555;
    /**
     * Distinct values let the activity's permission-result callback tell the requests apart; this
     * class picks REQUEST_PHONE_STATE itself, and the other codes arrive only through the
     * requestCodePermission argument.
     */
    public static final int REQUEST_ACCESS_LOCATION_CHECKIN = 8556;
    public static final int REQUEST_ACCESS_LOCATION_ROTA = 8557;
    public static final int REQUEST_ACCESS_LOCATION_PLACE_PICKER = 8558;
    public static final int REQUEST_ACCESS_CAMERA = 8562;
    public static final int REQUEST_ACCESS_BLUETOOTH = 8559;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 8563;
    public static final int REQUEST_ACCESS_LOCATION_CAPTURA_POSICAO_CLIENTE = 8560;
    public static final int REQUEST_ACCESS_LOCATION_IMPRRESSAO_PORTATIL = 8561;

    /**
     * Prefix of the preference that marks a system permission string as asked for once.
     */
    private static final String PREF_PERMISSAO_SOLICITADA = "permissaoSolicitada_";


    /**
     * Index of the next Permissao the request dialog will show. Index 0 is filled in when the
     * dialog opens, so the counter starts at 1 and is reset to 1 for each new dialog.
     */
    private int countPermissao = 1;
    /**
     * Last dialog built by either dialog method. The click handlers and abrirConfiguracoes read it
     * to dismiss that dialog.
     */
    private Dialog myDialog;
    /**
     * Callback run instead of any dialog when there is nothing left to ask; it may stay null.
     */
    private Runnable executarSeNaoTiverPermissao;

    /**
     * Stores the callback and returns this controller so the setter can be chained before a dialog
     * method.
     */
    public PermissaoController setExecutarSeNaoPrecisarPermissao(Runnable r) {
        executarSeNaoTiverPermissao = r;
        return this;
    }

    /**
     * Monta uma lista de permissões não aceitas
     * e exibe a dialog para forçar o usuário a aceitar as permissões
     *
     * @param activity
     */
    public void exibirDialogSolicitarTodasPermissoesNaoAceitas(Activity activity) {
        // Asks for the fixed pair of phone state and location with no exit option and the
        // REQUEST_PHONE_STATE code. If both are already accepted the filtered list is empty and
        // only the callback runs.
        List<Permissao> allPermissoes = new ArrayList<>();
        allPermissoes.add(Permissao.READ_PHONE_STATE());
        allPermissoes.add(Permissao.ACCESS_LOCATION());

        List<Permissao> permissoesNaoAceitas = new ArrayList<Permissao>();
        for (Permissao permissao : allPermissoes) {
            if (!permissao.isPermissaoAceita()) {
                permissoesNaoAceitas.add(permissao);
            }
        }

        exibirDialogPermissoes(
                activity,
                permissoesNaoAceitas,
                false,
                REQUEST_PHONE_STATE
        );
    }

    /**
     * Same flow as the fixed-pair overload but for the caller's list; the dialog shows the
     * permissions in the list's order.
     */
    public void exibirDialogSolicitarTodasPermissoesNaoAceitas(Activity activity, List<Permissao> allPermissoes) {
        List<Permissao> permissoesNaoAceitas = new ArrayList<Permissao>();
        for (Permissao permissao : allPermissoes) {
            if (!permissao.isPermissaoAceita()) {
                permissoesNaoAceitas.add(permissao);
            }
        }
        exibirDialogPermissoes(
                activity,
                permissoesNaoAceitas,
                false,
                REQUEST_PHONE_STATE
        );
    }

    /**
     * Efetua a solicitação de uma única permissão
     *
     * @param activity
     * @param permissao
     * @param cancelar
     */
    public void exibirDialogSolicitarPermissao(
            @NonNull Activity activity,
            @NonNull Permissao permissao,
            @NonNull boolean cancelar,
            @NonNull int requestCodePermission) {
        // An accepted permission skips every dialog and only runs the callback.
        if (permissao.isPermissaoAceita()) {
            executarRunnableSeExistir();
            return;
        }

        List<Permissao> permissao_tmp = new ArrayList<>();
        permissao_tmp.add(permissao);

        // Counts the system permission strings for which Android would not show a rationale and
        // that were never asked for. With no rationale, one asked before was refused for good.
        int i = 0;
        if (permissao.getListaDescricaoPermissoes() != null) {
            for (String descricaoPermissao : permissao.getListaDescricaoPermissoes()) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, descricaoPermissao)
                        && Preferences.getPreference(PREF_PERMISSAO_SOLICITADA + descricaoPermissao, "").isEmpty()) {
                    i++;
                }
            }
        }

        // If at least one string can still be asked for, the in-app request dialog is shown.
        // Otherwise the settings dialog is shown, and this includes the case where the permission
        // lists no strings, because i stays 0.
        if (i > 0) {
            exibirDialogPermissoes(activity, permissao_tmp, cancelar, requestCodePermission);
        } else {
            exibirDialogConfiguracoesDoDispositivo(activity, permissao_tmp);
        }
    }

    /**
     * Verifica se a lista de permissões esta vazia ou não aceita
     * e exibe o dialog para solicitar as permissões
     */
    private void exibirDialogPermissoes(
            @NonNull Activity activity,
            @NonNull List<Permissao> permissoesNaoAceitas,
            @NonNull boolean cancelar,
            @NonNull int requestCode) {
        // An empty list means nothing to ask, so only the callback runs and no dialog is built.
        if (permissoesNaoAceitas.isEmpty()) {
            executarRunnableSeExistir();
            return;
        }

        // Reset because the same controller can open a second dialog after the first has advanced
        // the counter.
        countPermissao = 1;
        myDialog = new Dialog(activity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = LayoutInflater.from(activity).inflate(R.layout.my_dialog_requisitar_permissao, null);
        myDialog.setContentView(v);
        // Not cancelable, so the dialog closes only through its buttons.
        myDialog.setCancelable(false);

        TextView tvDescricao = myDialog.findViewById(R.id.tvDescricaoPermissao);
        TextView tvProximo = myDialog.findViewById(R.id.tvProximo);
        TextView tvSairDoApp = myDialog.findViewById(R.id.tvSairDoApp);
        ImageView ivImagePermissao = myDialog.findViewById(R.id.ivImagePermissao);

        // The first permission is shown here; the click handler shows the rest from index 1 on.
        Permissao permissao = permissoesNaoAceitas.get(0);
        tvDescricao.setText(permissao.getDescricao());
        ivImagePermissao.setImageResource(permissao.getResIdImagem());
        Util.InflarCabecalhoSemInfoVendedor(activity, v, permissao.getTitulo());

        // The button reads "next" while more permissions follow and "request" when only one is
        // shown.
        if (permissoesNaoAceitas.size() > 1) {
            tvProximo.setText(RString.obter(R.string.proximo));
        } else {
            tvProximo.setText(RString.obter(R.string.solicitar));
        }

        // With cancelar true the exit link is made visible, and tapping it ends the whole process
        // through System.exit(0).
        if (cancelar) {
            tvSairDoApp.setVisibility(View.VISIBLE);
            tvSairDoApp.setOnClickListener((view) -> {
                System.exit(0);
            });
        }

        // Worked case with three permissions: the dialog opens on index 0 with countPermissao at
        // 1. The first tap shows index 1 and sets 2, and the second shows index 2 with the request
        // label and sets 3. The third tap finds 3 >= 3, closes the dialog and requests every
        // string at once.
        tvProximo.setOnClickListener((view) -> {
            if (countPermissao >= permissoesNaoAceitas.size()) {
                myDialog.dismiss();

                String[] permissions = new String[permissoesNaoAceitas.size()];
                List<String> permissoesDesesjadas = new ArrayList<>();

                // Gathers both the single permission string and the list of strings of each
                // Permissao, skipping empty single strings; the same string can appear more than
                // once.
                for (Permissao p : permissoesNaoAceitas) {

                    if (Util.isNotEmpty(p.getDescricaoPermissao())) {
                        permissoesDesesjadas.add(p.getDescricaoPermissao());
                    }

                    if (p.getListaDescricaoPermissoes() != null &&
                            !p.getListaDescricaoPermissoes().isEmpty()) {
                        permissoesDesesjadas.addAll(p.getListaDescricaoPermissoes());
                    }
                }

                // The asked-for mark is saved before the request, so a later
                // exibirDialogSolicitarPermissao treats these strings as already asked and, with
                // no rationale, shows the settings dialog.
                for (String permissaoDesejada : permissoesDesesjadas) {
                    Preferences.SavePreference(PREF_PERMISSAO_SOLICITADA + permissaoDesejada, "1");
                }
                // The outcome arrives in the activity's permission-result callback under
                // requestCode; this controller does not run its callback afterwards.
                activity.requestPermissions(permissoesDesesjadas.toArray(permissions), requestCode);
            } else {
                if (countPermissao < permissoesNaoAceitas.size() - 1) {
                    tvProximo.setText(RString.obter(R.string.proximo));
                } else if (countPermissao == permissoesNaoAceitas.size() - 1) {
                    tvProximo.setText(RString.obter(R.string.solicitar));
                }
                Permissao p = permissoesNaoAceitas.get(countPermissao);
                tvDescricao.setText(p.getDescricao());
                ivImagePermissao.setImageResource(p.getResIdImagem());
                Util.InflarCabecalhoSemInfoVendedor(activity, v, p.getTitulo());

                tvProximo.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.dialog_permissoes)
                );
                tvDescricao.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.dialog_permissoes)
                );
                ivImagePermissao.startAnimation(
                        AnimationUtils.loadAnimation(activity, R.anim.dialog_permissoes)
                );

                countPermissao++;
            }
        });

        myDialog.show();
        // Called after show so the window exists; it keeps the soft keyboard hidden while the
        // dialog is up.
        myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Caso o usuário proíba a exibição de uma ou mais permissões
     * de uma vez, então ele precisa abilitar as permissões manualmente
     * indo até o menu 'configurações do Android'
     *
     * @param activity
     * @param permissoesNegadas
     */
    public void exibirDialogConfiguracoesDoDispositivo(Activity activity, List<Permissao> permissoesNegadas) {
        if (permissoesNegadas.isEmpty()) {
            executarRunnableSeExistir();
            return;
        }

        myDialog = new Dialog(activity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = LayoutInflater.from(activity).inflate(R.layout.my_dialog_requisitar_permissao, null);
        myDialog.setContentView(v);
        myDialog.setCancelable(false);

        TextView tvDescricao = myDialog.findViewById(R.id.tvDescricaoPermissao);
        TextView tvProximo = myDialog.findViewById(R.id.tvProximo);
        TextView tvSairDoApp = myDialog.findViewById(R.id.tvSairDoApp);
        ImageView ivImagePermissao = myDialog.findViewById(R.id.ivImagePermissao);

        // Only the first permission in the list is described. Its description is placed into a
        // text that asks the user to open the device settings and enable it.
        Permissao permissao = permissoesNegadas.get(0);
        tvDescricao.setText(String.format(RString
                        .obter(R.string.s_abra_as_configura_es_do_dispositivo_e_habilite_a),
                permissao.getDescricao()));
        ivImagePermissao.setImageResource(permissao.getResIdImagem());
        Util.InflarCabecalhoSemInfoVendedor(activity, v, permissao.getTitulo());

        // The main button opens the app settings screen; "Cancelar" only dismisses the dialog and
        // does not run the callback.
        tvProximo.setText(RString.obter(R.string.abrir_configuracoes));
        tvProximo.setOnClickListener(v1 -> abrirConfiguracoes(activity));

        tvSairDoApp.setText("Cancelar");
        tvSairDoApp.setOnClickListener(v1 -> {
            myDialog.dismiss();
        });

        myDialog.show();
        myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Opens the system app-details settings screen for this package, where permissions can be
     * enabled by hand, then closes the last dialog if one was built.
     */
    public void abrirConfiguracoes(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);

        if (myDialog != null) myDialog.dismiss();
    }

    private void executarRunnableSeExistir() {
        if (this.executarSeNaoTiverPermissao != null) {
            this.executarSeNaoTiverPermissao.run();
        }
    }

}
