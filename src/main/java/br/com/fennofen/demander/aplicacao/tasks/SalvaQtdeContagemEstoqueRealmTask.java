/*
 * Stores a stock count quantity for a client and product in Realm, either as an AsyncTask or
 * synchronously through executarForaDaTask. A quantity of exactly 0 marks an existing record as
 * deleted on the device with a zero quantity; any other value updates the record found for the
 * client, product and count date, or creates one. cliente and produto must be set before running.
 * Errors are shown through the handler in the task path or as an alert in the direct path.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.realm.model.ContagemEstoqueRealm;
import br.com.fennofen.demander.dominio.sqlite.DAO.ContagemEstoqueDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SalvaQtdeContagemEstoqueRealmTask extends AsyncTask<Void, Void, Void> {

  private Handler handler;
  private WeakReference<Context> contextWeakReference;
  private Cliente cliente;
  private Produto produto;
  private Date dataContagem;
  private double quantidade;
  /**
   * Overwritten by each lookup, so a value given through setContagemEstoqueRealm is replaced
   * before use.
   */
  private ContagemEstoqueRealm contagemEstoqueRealm;

  public SalvaQtdeContagemEstoqueRealmTask setHandler(Handler handler) {
    this.handler = handler;
    return this;
  }

  public SalvaQtdeContagemEstoqueRealmTask setContext(Context context) {
    this.contextWeakReference = new WeakReference<>(context);
    return this;
  }

  public SalvaQtdeContagemEstoqueRealmTask setCliente(Cliente cliente) {
    this.cliente = cliente;
    return this;
  }

  public SalvaQtdeContagemEstoqueRealmTask setProduto(Produto produto) {
    this.produto = produto;
    return this;
  }

  public SalvaQtdeContagemEstoqueRealmTask setDataContagem(Date dataContagem) {
    this.dataContagem = dataContagem;
    return this;
  }

  public SalvaQtdeContagemEstoqueRealmTask setContagemEstoqueRealm(
      ContagemEstoqueRealm contagemEstoqueRealm) {
    this.contagemEstoqueRealm = contagemEstoqueRealm;
    return this;
  }

  public SalvaQtdeContagemEstoqueRealmTask setQuantidade(double quantidade) {
    this.quantidade = quantidade;
    return this;
  }

  /**
   * Runs the same save on the calling thread and reports errors with an alert instead of the
   * handler.
   */
  public void executarForaDaTask() {
    try {
      salvarQtdeNoRealm();
    } catch (Exception e) {
      MetodosBaseActivity.ExibeExceptionAlert(contextWeakReference.get(), e);
    }
  }

  @Override protected Void doInBackground(Void... voids) {
    try {
      salvarQtdeNoRealm();
    } catch (Exception e) {
      MetodosBaseActivity.ExibirRunableException(contextWeakReference.get(), e, handler);
    }
    return null;
  }

  private void salvarQtdeNoRealm() throws Exception {

    // Exact comparison: 0.0 deletes, while 0.001 is saved as a count.
    if (quantidade == 0) {
      excluirItemDoRealm();
    } else {
      atualizarItemNoRealm();
    }
  }

  /**
   * New records get a generated primary key, the next sequential unique ID and the selected
   * seller's code; every saved record is flagged for export and marked as not deleted.
   */
  private void atualizarItemNoRealm() throws Exception {
    try (Realm realm = RealmUtils.getRealm()) {
      contagemEstoqueRealm = ContagemEstoqueRealm.obterByClienteProduto(realm, cliente.getCodigo(),
          produto.getCodigo(), dataContagem);
      realm.executeTransaction(realmTransacao -> {
        try {
          if (contagemEstoqueRealm == null) {
            contagemEstoqueRealm =
                realmTransacao.createObject(ContagemEstoqueRealm.class, Util.gerarUId());
            contagemEstoqueRealm.setUniqueID(
                ContagemEstoqueDAO.getInstance().GerarProximoUniqueID());
            contagemEstoqueRealm.setCodCliente(cliente.getCodigo());
            contagemEstoqueRealm.setCodProduto(produto.getCodigo());
            contagemEstoqueRealm.setCodVendedor(Util.getVendedorSelecionado().getCodigo());
          }
          contagemEstoqueRealm.setExcluidoNoMobile(false);
          contagemEstoqueRealm.setPrecisaExportar(true);

          // Formatting to yyyy-MM-dd and converting back drops the time of day, so the stored date
          // is today's rather than dataContagem.
          SimpleDateFormat formatoSql = new SimpleDateFormat("yyyy-MM-dd");
          String strDataAgora = formatoSql.format(Data.Agora());
          Date data = Data.StrSqlLiteToDate(strDataAgora);

          contagemEstoqueRealm.setData(data);
          contagemEstoqueRealm.setQtdeEmEstoque(quantidade);
          realmTransacao.insertOrUpdate(contagemEstoqueRealm);


        } catch (Exception e) {
          // Wrapped so the checked exception can leave the lambda; Realm then cancels the
          // transaction and rethrows it to salvarQtdeNoRealm's caller.
          throw new RuntimeException(e);
        }
      });
    }
  }

  private void excluirItemDoRealm() {
    try (Realm realm = RealmUtils.getRealm()) {
      contagemEstoqueRealm = ContagemEstoqueRealm.obterByClienteProduto(realm, cliente.getCodigo(),
          produto.getCodigo(), dataContagem);

      // Nothing to delete when no record exists for this client, product and date.
      if (contagemEstoqueRealm == null) return;

      realm.executeTransaction(realmTransacao -> {
        try {
          contagemEstoqueRealm.setQtdeEmEstoque(0d);
          contagemEstoqueRealm.setExcluidoNoMobile(true);
          realmTransacao.insertOrUpdate(contagemEstoqueRealm);
        } catch (Exception e) {
          // Errors here are shown but not rethrown, so the transaction still commits.
          MetodosBaseActivity.ExibirRunableException(contextWeakReference.get(), e, handler);
        }
      });
      // Cleared before the try block closes the Realm.
      contagemEstoqueRealm = null;
    }
  }
}
