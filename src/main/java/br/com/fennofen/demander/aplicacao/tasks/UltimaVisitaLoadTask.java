/*
 * Works out, off the UI thread, how many days have passed since a customer was last seen, and
 * shows a short message about it in a TextView. doInBackground asks ClienteDAO for the days since
 * the last purchase and since the last visit, and keeps the smaller of the two. It then builds
 * valorMensagem from the customer's configured visit interval and that day count. onPostExecute
 * runs afterwards on the UI thread and reads the same fields to set the text, the visibility and
 * possibly a red color. The fields are the only state the two phases share, and the Integer result
 * is always null.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

public class UltimaVisitaLoadTask extends AsyncTask<Void, Void, Integer> {
    String valorMensagem;
    private TextView tvIntervaloVisita;
    private Cliente cliente;
    Integer intervaloDesdeUltimaVisita;
    private Context context;

    public UltimaVisitaLoadTask(Cliente cliente, TextView tvInfoUltimaVisita, Context context) {
        this.cliente = cliente;
        this.tvIntervaloVisita = tvInfoUltimaVisita;
        this.valorMensagem = "";
        this.intervaloDesdeUltimaVisita = null;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            //Obtém o intervalo desde a última visita (o menor entre o intervalo da última compra e o da última visita).
            Integer intervaloTicket = ClienteDAO.getInstance().ObterIntervaloUltimaCompra(cliente);
            Integer intervaloVisita = ClienteDAO.getInstance().ObterIntervaloUltimaVisita(cliente.getCodigo());
            if (intervaloTicket != null && intervaloVisita != null) {
                // With both counts present, the smaller one wins: a purchase 5 days ago and a
                // visit 3 days ago give 3. Equal counts take intervaloTicket, which is the same
                // number.
                intervaloDesdeUltimaVisita = intervaloTicket > intervaloVisita ?
                        intervaloVisita : intervaloTicket;
            } else if (intervaloTicket != null) {
                intervaloDesdeUltimaVisita = intervaloTicket;
            } else if (intervaloVisita != null) {
                intervaloDesdeUltimaVisita = intervaloVisita;
            }
            // Only a positive configured interval adds text, so zero or a negative value leaves
            // the message to the last-visit part alone.
            if (cliente.getIntervaloVisitas() > 0) {
                valorMensagem = valorMensagem + RString.obter(R.string.intervalo_visitas_x_dias, cliente.getIntervaloVisitas());
            }
            if (intervaloDesdeUltimaVisita != null) {
                // The " - " separator is added only when the interval text already comes before
                // it, so a message holding just the last visit has no leading dash.
                valorMensagem = valorMensagem + (Util.isEmpty(valorMensagem) ? "" : " - ");
                String ultimaCompraStr;
                // A count of 0 uses Hoje and 1 uses Ontem; any other count, for example 7, goes
                // into the x_dias template.
                if (intervaloDesdeUltimaVisita == 0) {
                    ultimaCompraStr = RString.obter(R.string.Hoje);
                } else if (intervaloDesdeUltimaVisita == 1) {
                    ultimaCompraStr = RString.obter(R.string.Ontem);
                } else {
                    ultimaCompraStr = RString.obter(R.string.x_dias, intervaloDesdeUltimaVisita);
                }
                valorMensagem = valorMensagem + RString.obter(R.string.ultima_visita_x, ultimaCompraStr);
            }
            //assim que buscar o último ticket ou visitar o cliente, este texto deve ser vazio.
            if (Util.isEmpty(valorMensagem)) {
                // Reached only when no positive interval is configured and neither DAO query
                // returned a count.
                valorMensagem = RString.obter(R.string.nunca_visitado);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        try {
            if (Util.isEmpty(valorMensagem)) {
                // INVISIBLE hides the text but keeps its space in the layout.
                tvIntervaloVisita.setVisibility(View.INVISIBLE);
            } else {
                tvIntervaloVisita.setText(valorMensagem);
                tvIntervaloVisita.setVisibility(View.VISIBLE);
                // The text turns red only when an interval is configured and the days since the
                // last visit reach it. For example, an interval of 15 with 20 days since the last
                // visit gives red; an interval of 0 never does.
                if (cliente.getIntervaloVisitas() != 0 && intervaloDesdeUltimaVisita != null && intervaloDesdeUltimaVisita >= cliente.getIntervaloVisitas()) {
                    tvIntervaloVisita.setTextColor(context.getResources().getColor(R.color.dark_red));
                }
            }
        } catch (Exception e) {
        }
    }
}
