/*
 * Check-in screen with two ViewPager pages: the client list at position 0 and the client map at
 * position 1. Selecting the map copies the list fragment's clients, current position and search
 * filters into the map fragment and then redraws the map. Returning to the list reloads it only
 * when the map fragment reports that it needs to. Results from the child screens that create or
 * edit clients, orders, visits and events refresh the list where needed and show a toast.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyActivityV4;
import br.com.fennofen.demander.aplicacao.fragments.ClientesListaFragment;
import br.com.fennofen.demander.aplicacao.fragments.ClientesMapaFragment;
import br.com.fennofen.demander.infraestrutura.util.Mensagem;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.framework.util.InfoAparelho;

import java.util.ArrayList;
import java.util.List;

public class actChekin extends MyActivityV4 {

    /**
     * Holds the two fragment instances that both the page listener and atualizarListagem cast by
     * position.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentView(this, R.layout.act_checkin);

        //Cria referencia do adapter do viewpager com as fragmentlist que foram definidas como abas
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Configura o ViewPager com o adapter.
        mViewPager = (ViewPager) findViewById(R.id.myViewPagerCheckin);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Only page selection matters here; the scroll callbacks are left empty.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    // getItem returns the stored instances, so this reaches the live fragments;
                    // the map's state is set before atualizarMapa draws it.
                    ClientesMapaFragment frgMapa = (ClientesMapaFragment) mSectionsPagerAdapter.getItem(1);
                    ClientesListaFragment frgListaDeCLientes = (ClientesListaFragment) mSectionsPagerAdapter.getItem(0);

                    frgMapa.setLista(frgListaDeCLientes.getListaClientes());
                    frgMapa.setLatitudeAtual(frgListaDeCLientes.getLatitudeAtual());
                    frgMapa.setLongitudeAtual(frgListaDeCLientes.getLongitudeAtual());
                    frgMapa.setFiltrosPesquisa(frgListaDeCLientes.obterFiltrosPesquisa());

                    frgMapa.atualizarMapa();
                } else if (position == 0) {
                    ClientesMapaFragment frgMapa = (ClientesMapaFragment) mSectionsPagerAdapter.getItem(1);
                    ClientesListaFragment frgListaDeCLientes = (ClientesListaFragment) mSectionsPagerAdapter.getItem(0);

                    // The list is reloaded only when the map asks for it, so switching back and
                    // forth does not reload it each time.
                    if (frgMapa.precisaAtualizarFrgListagem()) {
                        frgListaDeCLientes.atualizarListagem();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back on the map page returns to the list; on the list page it closes the screen.
        if (mViewPager.getCurrentItem() == 1) {
            mViewPager.setCurrentItem(0);
        }
        else {
            finish();
        }
    }

    /**
     * Public entry point to switch to the map page, which triggers the position-1 branch above.
     */
    public void onSwipeToMapa() {
        mViewPager.setCurrentItem(1);
    }

    /**
     * Nothing on this screen is refreshed after a sync.
     */
    @Override
    protected void AtualizarTelaAposSincronizacao() {

    }

    @Override
    protected String getTituloTela() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each handled OK result returns before super. An order or client creation also reloads
        // the list, while a visit, an event or a client edit only shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            // cadastro de clientes
            if (requestCode == RequestCode.ACT_CLIENTE_CAD) {
                atualizarListagem();
                Mensagem.exibeToastLong(this, RString.obter(R.string.cliente_cadastrado_com_sucesso));
                return;
            }
            // cadastro de pedidos
            else if (requestCode == RequestCode.ACT_PEDIDO_CAD) {
                atualizarListagem();
                Mensagem.exibeToastLong(this, RString.obter(R.string.pedido_cadastrado_com_sucesso));
                return;
            }
            // visita sem venda
            else if (requestCode == RequestCode.ACT_VISITA_SEM_VENDA_CAD) {
                Mensagem.exibeToastLong(this, RString.obter(R.string.visita_sem_venda_cadastrada_com_sucesso));
                return;
            }
            // cadastro de eventos
            else if (requestCode == RequestCode.ACT_EVENTO_CAD) {
                Mensagem.exibeToastLong(this, RString.obter(R.string.EventoCadastrado));
                return;
            }
            // edição de clientes
            else if (requestCode == RequestCode.ACT_CLIENTE_CAD_EDICAO) {
                Mensagem.exibeToastLong(this, RString.obter(R.string.ClienteSalvo));
                return;
            }
            // ativação do GPS
            else if (requestCode == RequestCode.ATIVAR_GPS) {
                // After returning from the GPS settings, if GPS is now on, the list page is
                // selected; if not, activation is requested again. This branch does not return, so
                // it falls through to super.
                if (InfoAparelho.isGPSAtivo(this)) {
                    mViewPager.setCurrentItem(0);
                }
                else {
                    Util.SolicitarAtivacaoGPS(this, "Checkin");
                }
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled order still reloads the list; the other cancelled results only show a
            // toast.
            switch (requestCode) {
                case RequestCode.ACT_CLIENTE_CAD:
                    Mensagem.exibeToastLong(this, RString.obter(R.string.cliente_nao_cadastrado));
                    return;
                case RequestCode.ACT_PEDIDO_CAD:
                    atualizarListagem();
                    Mensagem.exibeToastLong(this, RString.obter(R.string.pedido_nao_cadastrado));
                    return;
                case RequestCode.ACT_VISITA_SEM_VENDA_CAD:
                    Mensagem.exibeToastLong(this, RString.obter(R.string.visita_sem_venda_nao_cadastrada));
                    return;
                case RequestCode.ACT_EVENTO_CAD:
                    Mensagem.exibeToastLong(this, RString.obter(R.string.evento_nao_cadastrado));
                    return;
                case RequestCode.ACT_CLIENTE_CAD_EDICAO:
                    Mensagem.exibeToastLong(this, RString.obter(R.string.cliente_nao_editado));
                    return;
                default:
                    break;
            }
        }
        else {
            // Result codes other than OK and CANCELED end here without calling super.
            return;
        }

        // Reached for an OK result from ATIVAR_GPS, and for OK or CANCELED results with
        // unrecognized request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void atualizarListagem() {
        ClientesListaFragment clientesListaFragment = (ClientesListaFragment) mSectionsPagerAdapter.getItem(0);
        clientesListaFragment.atualizarListagem();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments = null;
        List<String> fragmentsTitles = null;

        /**
         * New fragments are created first and then replaced by any fragment of the same type the
         * FragmentManager already holds, such as one restored after recreation.
         * FragmentPagerAdapter reuses those restored fragments, so without this swap getItem would
         * return instances that are not on screen.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<Fragment>();
            fragments.add(new ClientesListaFragment());
            fragments.add(new ClientesMapaFragment());
            for (Fragment f : fm.getFragments()) {
                if (f instanceof ClientesListaFragment) {
                    fragments.set(0, f);
                } else if (f instanceof ClientesMapaFragment) {
                    fragments.set(1, f);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.fragmentsTitles.get(position);
        }
    }
}
