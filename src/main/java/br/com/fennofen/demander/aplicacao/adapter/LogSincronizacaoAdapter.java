/*
 * Builds each row of a synchronization log list from the listview_sincronizacao layout.
 * montarViewRegistro fills the row view from the current LogSincronizacao record: it shows the
 * description, colors the text by the numeric type and shows or hides the entry's image. When the
 * description carries an update marker, it also appends a button that opens the app's store page.
 */
package br.com.fennofen.demander.aplicacao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.LogSincronizacao;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.List;

public class LogSincronizacaoAdapter extends MyBaseAdapter<LogSincronizacao> {

    @Override
    protected int setViewResource() {
        return R.layout.listview_sincronizacao;
    }

    public LogSincronizacaoAdapter(Context context, List<LogSincronizacao> list) {
        super(context, handler, list);
    }

    @Override
    protected void montarViewRegistro() {
        TextView tvDescricao 		= (TextView) view.findViewById(R.id.tvDescricao);
        ImageView imgSincronizacao 	= (ImageView) view.findViewById(R.id.imgSincronizacao);

        String descricao = obj.getDescricao();

        // The marker is removed from the shown text, and replace drops every occurrence:
        // "ADD_BTN_ATUALIZAR=Nova versão" is shown as "Nova versão" with the button below it.
        if(descricao.contains("ADD_BTN_ATUALIZAR=")) {
            descricao = descricao.replace("ADD_BTN_ATUALIZAR=", "");

            final LinearLayout.LayoutParams lp_button = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp_button.gravity = Gravity.CENTER;

            // The button is created in code and appended to the bgFundo LinearLayout, centered and
            // sized to its content.
            Button btnAtualizar = new Button( context );
            btnAtualizar.setVisibility(Button.VISIBLE);
            btnAtualizar.setClickable( true );

            btnAtualizar.setText( RString.obter( R.string.atualizar_agora ) );
            btnAtualizar.setTextSize(22F);
            btnAtualizar.setTextColor(Color.WHITE);
            btnAtualizar.setBackgroundColor(Color.parseColor("#689f38"));
            btnAtualizar.setLayoutParams(lp_button);
            btnAtualizar.setOnClickListener(v -> {
                // Uses the app's own package name, so the store page opened is this app's listing.
                br.com.fennofen.framework.util.Util.abrirAplicativoNoGooglePlay( context, context.getPackageName() );
            });

            ((LinearLayout)view.findViewById(R.id.bgFundo)).addView(btnAtualizar);
        }

        tvDescricao.setText(descricao);

        // Type 1 shows red text, type 2 dark green and type 3 dark green bold; any other value
        // leaves the text color as it already was.
        if(obj.getTipo() == 1) {
            tvDescricao.setTextColor(Color.RED);
        }
        if(obj.getTipo() == 2) {
            tvDescricao.setTextColor( context.getResources().getColor(R.color.verde_escuro) );
        }
        if(obj.getTipo() == 3) {
            tvDescricao.setTextColor( context.getResources().getColor(R.color.verde_escuro) );
            tvDescricao.setTypeface(null, Typeface.BOLD);
        }


        // Layouts without imgSincronizacao skip this step, and a record with no bitmap hides the
        // image view.
        if(imgSincronizacao != null) {
            if(obj.getImagem() == null) {
                imgSincronizacao.setVisibility(View.GONE);
            }
            else {
                imgSincronizacao.setImageBitmap( obj.getImagem() );
            }
        }
    }
}
