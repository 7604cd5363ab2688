package br.com.fennofen.demander.aplicacao.tasks;

import android.os.AsyncTask;
import android.view.View;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.holder.ProdutoHolder;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.negocio.historico_compras.uc.UcBuscarHistoricoCompras;

/**
 * Marks, on a product row, whether the client has bought the product before (its purchase
 * history has an entry): the row's status image shows the check mark, or hides. The answer is
 * applied only while the recycled row still shows the product it was asked for.
 */
public class ProdutoClienteLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final ProdutoHolder holder;
    private final Produto produto;
    private final Cliente cliente;

    public ProdutoClienteLoadTask(ProdutoHolder holder, Produto produto, Cliente cliente) {
        this.holder = holder;
        this.produto = produto;
        this.cliente = cliente;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return !new UcBuscarHistoricoCompras()
                .setCliente(cliente)
                .setProduto(produto)
                .setLinhasDeHistoricoCompras(1)
                .executar()
                .isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean jaComprou) {
        if (!holder.isMesmoProduto(produto.getCodigo()))
            return;

        if (Boolean.TRUE.equals(jaComprou)) {
            holder.imgStatus.setImageResource(R.drawable.check);
            holder.imgStatus.setVisibility(View.VISIBLE);
        } else {
            holder.imgStatus.setVisibility(View.GONE);
        }
    }
}
