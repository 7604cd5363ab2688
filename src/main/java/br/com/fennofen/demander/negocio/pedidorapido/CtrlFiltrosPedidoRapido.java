/*
 * Keeps the set of quick-order filters currently in force and mirrors it as removable badges
 * inside a FlexboxLayout. Membership comes from five boolean preferences plus the grupoProduto
 * field. carregarFiltrosAplicados rebuilds the set from those sources and redraws it, while
 * removerFiltro clears the matching source so the filter stays gone on the next rebuild. The
 * caller must set activity and pesquisar and then call inicializar, which finds the container
 * before the first draw. Closing a badge removes its filter and runs pesquisar to refresh the
 * results.
 */
package br.com.fennofen.demander.negocio.pedidorapido;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.GrupoProduto;
import br.com.fennofen.demander.infraestrutura.util.Preferences;

import com.google.android.flexbox.FlexboxLayout;

import java.util.HashSet;
import java.util.Set;

public class CtrlFiltrosPedidoRapido {
    /**
     * A HashSet has no defined iteration order, so badges may not appear in a fixed order; adding
     * a filter that is already present changes nothing.
     */
    public Set<FiltroPedidoRapido> badgesFiltrosAplicatidos = new HashSet<>();
    public FlexboxLayout containerBadges;
    private Activity activity;
    /**
     * Set by the caller before inicializar or carregarFiltrosAplicados; when non-null, the group
     * badge is labelled with the group's code and description.
     */
    public GrupoProduto grupoProduto;
    private Runnable pesquisar;

    public CtrlFiltrosPedidoRapido setPesquisar(Runnable pesquisar) {
        this.pesquisar = pesquisar;
        return this;
    }

    public CtrlFiltrosPedidoRapido setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Must follow setActivity, because the container is looked up in the activity's layout and
     * every redraw needs it.
     */
    public CtrlFiltrosPedidoRapido inicializar() {
        containerBadges = activity.findViewById(R.id.containerBadges);
        carregarFiltrosAplicados();
        return this;
    }

    public void carregarFiltrosAplicados() {
        if (grupoProduto != null) {
            badgesFiltrosAplicatidos.add(FiltroPedidoRapido.grupoProduto);
        } else {
            badgesFiltrosAplicatidos.remove(FiltroPedidoRapido.grupoProduto);
        }

        // Each preference defaults to false when absent, so an unset preference leaves its filter
        // out.
        if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirSomenteProdutosComEstoque, false)) {
            badgesFiltrosAplicatidos.add(FiltroPedidoRapido.somenteComEstoque);
        } else {
            badgesFiltrosAplicatidos.remove(FiltroPedidoRapido.somenteComEstoque);
        }
        if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirSomenteProdutosJaComprados, false)) {
            badgesFiltrosAplicatidos.add(FiltroPedidoRapido.jaComprados);
        } else {
            badgesFiltrosAplicatidos.remove(FiltroPedidoRapido.jaComprados);
        }
        if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirSomenteProdutosComLotesVencendo, false)) {
            badgesFiltrosAplicatidos.add(FiltroPedidoRapido.loteVencendo);
        } else {
            badgesFiltrosAplicatidos.remove(FiltroPedidoRapido.loteVencendo);
        }
        if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirSomenteProdutosEmLancamento, false)) {
            badgesFiltrosAplicatidos.add(FiltroPedidoRapido.emLancamento);
        } else {
            badgesFiltrosAplicatidos.remove(FiltroPedidoRapido.emLancamento);
        }
        if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirSomenteProdutosComPromocao, false)) {
            badgesFiltrosAplicatidos.add(FiltroPedidoRapido.emPromocao);
        } else {
            badgesFiltrosAplicatidos.remove(FiltroPedidoRapido.emPromocao);
        }

        atualizarContainerBadgesFiltro();
    }

    public void removerFiltro(FiltroPedidoRapido filtro) {
        badgesFiltrosAplicatidos.remove(filtro);

        switch (filtro) {
            case somenteComEstoque:
                Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosComEstoque, false);
                break;
            case jaComprados:
                Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosJaComprados, false);
                break;
            case loteVencendo:
                Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosComLotesVencendo, false);
                break;
            case emLancamento:
                Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosEmLancamento, false);
                break;
            case emPromocao:
                Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosComPromocao, false);
                break;
            case grupoProduto:
                grupoProduto = null;
                break;
        }

        atualizarContainerBadgesFiltro();
    }

    /**
     * Only the set changes here; the next carregarFiltrosAplicados recomputes membership from
     * preferences and grupoProduto, so a filter added without its source set is dropped then.
     */
    public void adicionarFiltro(FiltroPedidoRapido filtro) {
        badgesFiltrosAplicatidos.add(filtro);

        atualizarContainerBadgesFiltro();
    }

    public void atualizarContainerBadgesFiltro() {
        // Every redraw starts from an empty container and inflates one badge per filter in the
        // set.
        containerBadges.removeAllViews();
        for (FiltroPedidoRapido filtro : badgesFiltrosAplicatidos) {

            final FiltroPedidoRapido filtroRapido = filtro;
            final View badge = LayoutInflater.from(activity).inflate(R.layout.badge_filtro_tag, containerBadges, false);

            ImageView imgFechar = badge.findViewById(R.id.imgFechar);
            TextView tvDescricao = badge.findViewById(R.id.tvDescricao);

            // The group badge falls back to the enum label when grupoProduto is null.
            if (filtro == FiltroPedidoRapido.grupoProduto && grupoProduto != null) {
                tvDescricao.setText(grupoProduto.obterCodigoEDescricao());
            } else {
                tvDescricao.setText(filtro.toString());
            }

            // The listener captures this badge's filter; removerFiltro redraws all badges anyway,
            // and pesquisar must be non-null or the click throws.
            imgFechar.setOnClickListener((v) -> {
                containerBadges.removeView(badge);

                removerFiltro(filtroRapido);

                pesquisar.run();
            });

            containerBadges.addView(badge);
        }
    }
}
