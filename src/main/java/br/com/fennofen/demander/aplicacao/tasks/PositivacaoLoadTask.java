/*
 * Picks a status flag for a client off the UI thread and applies it to the given ImageView. A
 * green flag means the client placed an order within the configured number of days. A red flag
 * means that instead a visit without a sale was recorded in that same window. Otherwise there is
 * no flag and the view is hidden.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteFennofenDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VisitaSemVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

 public class PositivacaoLoadTask extends AsyncTask<Void, Void, Integer> {

    private Cliente cliente;
    private ImageView img;

    public PositivacaoLoadTask(Cliente cliente, ImageView img) {
        this.cliente = cliente;
        this.img = img;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            ClienteFennofenDAO dao = ClienteFennofenDAO.getInstance();
            // Without a ClienteFennofen no flag is computed.
            if (dao.getClienteFennofen() != null) {
                // The order check runs first, so a client with both an order and a visit without a
                // sale in the window gets the green flag.
                if (PedidoDAO.getInstance().clienteFezPedidoNosUltimosDias(cliente, ConfiguracoesAdicionais.getInstance().obterValorDiasOcultarClienteRota())) {
                    return R.drawable.bandeira_verde;
                } else if (VisitaSemVendaDAO.getInstance().VerificaVisitaSemVenda(cliente, ConfiguracoesAdicionais.getInstance().obterValorDiasOcultarClienteRota())) {
                    return R.drawable.bandeira_vermelha;
                }
            }
        } catch (Exception ignored) {
            // Sem bandeira em caso de erro
        }
        // Null means no flag: there is no ClienteFennofen, neither event happened, or an exception
        // was swallowed.
        return null;

    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == null) {
            // GONE hides the icon and also releases its space in the layout.
            img.setVisibility(View.GONE);
        } else {
            // setImageResource does not change visibility, so a view hidden earlier stays hidden.
            img.setImageResource(result);
        }
    }

}
