/*
 * Sets up the segment field from ConfiguracoesAdicionais: the button's obligation level, the label
 * text and the button hint. Both views must be set before executar is called.
 */
package br.com.fennofen.demander.negocio.pedido.cadastro;

import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Enum.TipoFiltroSegmentoEnum;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.ui.MyButton;

public class ExibicaoCampoSegmento {

    private MyButton btnDescSegmento;
    private TextView tvSegmento;

    public ExibicaoCampoSegmento setBtnDescSegmento(MyButton btnDescSegmento) {
        this.btnDescSegmento = btnDescSegmento;
        return this;
    }

    public ExibicaoCampoSegmento setTvSegmento(TextView tvSegmento) {
        this.tvSegmento = tvSegmento;
        return this;
    }

    public void executar() {
        // Level 1 only when the segment filter type is APLICAR_MOSTRAR_GRAVAR; any other type gets
        // level 3, and the label view is passed with either level.
        if (ConfiguracoesAdicionais.getTipoFiltroSegmento() != TipoFiltroSegmentoEnum.APLICAR_MOSTRAR_GRAVAR) {
            btnDescSegmento.setObrigatoriedade(3, tvSegmento);
        } else {
            btnDescSegmento.setObrigatoriedade(1, tvSegmento);
        }

        String nomeSegmento = ConfiguracoesAdicionais.obterTextoLabelSegmento();


        tvSegmento.setText(nomeSegmento);
        // The hint joins the localized select word and the segment label with one space.
        btnDescSegmento.setHint(String.format("%s %s", RString.obter(R.string.selecionar), nomeSegmento));
    }
}
