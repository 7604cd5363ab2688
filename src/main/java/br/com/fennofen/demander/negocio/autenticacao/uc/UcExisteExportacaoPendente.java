/*
 * Answers whether any locally stored record still needs to be sent to the server, looking first at
 * SQLite DAOs and then at Realm models. Every check stops at the first non-empty result. Both
 * migration use cases and UcIrParaTelaMainOuFlutter call executar to keep the switch to the new
 * app from running while data awaits export.
 */
package br.com.fennofen.demander.negocio.autenticacao.uc;

import br.com.fennofen.demander.dominio.realm.model.AvaliacaoNPS;
import br.com.fennofen.demander.dominio.realm.model.ClienteContato;
import br.com.fennofen.demander.dominio.realm.model.ContagemEstoqueRealm;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaClientesDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaClientesDeletadosDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaDeletadaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VisitaSemVendaDAO;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.AtualizacaoCadastral;

import io.realm.Realm;

public class UcExisteExportacaoPendente
{
    public boolean executar()
    {
        // The Realm instance is opened only when every SQLite list came back empty.
        if(existePendenteNoSqlite())
            return true;

        return existePendenteNoRealm();
    }

    /**
     * Each list is built in full only to test whether it is empty, and the method returns true at
     * the first list that has any item.
     */
    private boolean existePendenteNoSqlite()
    {
        if(!ClienteDAO.getInstance()
                .ListarParaExpotacao()
                .isEmpty())
            return true;

        if(!PedidoDAO.getInstance()
                .ListarPrecisaExportar()
                .isEmpty())
            return true;

        if(!VisitaSemVendaDAO.getInstance()
                .ListarParaExpotacao()
                .isEmpty())
            return true;

        if(!RotaDAO.getInstance()
                .ListarParaExpotacao()
                .isEmpty())
            return true;

        if(!RotaClientesDAO.getInstance()
                .ListarParaExpotacao()
                .isEmpty())
            return true;

        if(!RotaDeletadaDAO.getInstance()
                .ListarExcluidosParaExpotacao()
                .isEmpty())
            return true;

        if(!RotaClientesDeletadosDAO.getInstance()
                .ListarExcluidosParaExpotacao()
                .isEmpty())
            return true;

        // The last DAO decides the result directly: false here means none of the eight SQLite
        // sources has pending rows.
        return !AcaoVendaDAO.getInstance()
                .ListarParaExpotacao()
                .isEmpty();
    }

    private boolean existePendenteNoRealm()
    {
        // try-with-resources closes the Realm on every path, including the early returns inside
        // the block.
        try (Realm realm=RealmUtils.getRealm()){
            if(!ClienteContato.listarParaExportacao(realm)
                    .isEmpty())
                return true;

            if(!EnderecoEntrega.listarParaExportacao(realm)
                    .isEmpty())
                return true;

            if(!Evento.listarParaExportacao(realm)
                    .isEmpty())
                return true;

            if(!ContagemEstoqueRealm.listarParaExportacao(realm)
                    .isEmpty())
                return true;

            if(!RecebimentoFinanceiro.listarParaExportacao(realm)
                    .isEmpty())
                return true;

            // The NPS evaluation is fetched as a single object rather than a list, so a non-null
            // result counts as pending.
            if(AvaliacaoNPS.obterAvaliacaoParaExportacao(realm)!=null)
                return true;

            // Registration updates are filtered by the precisaExportar column being true instead
            // of by a dedicated query.
            return !CustomRealmQuerys.obterTodosByColunaValor(realm, AtualizacaoCadastral.class, "precisaExportar", true).isEmpty();
        }
    }
}
