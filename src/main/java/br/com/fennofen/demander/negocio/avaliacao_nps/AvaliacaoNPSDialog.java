/*
 * Shows the NPS survey as a full-width dialog and records the user's rating. executar first
 * persists the display count, the last-shown time and the export flag, then builds the dialog.
 * Moving the seek bar calls aoDefinirNota, which expands the comment area, adapts the hint and
 * stores the rating. The send button calls aoSalvarAvaliacao, which validates the input and saves
 * the score and comment to Realm. setContext and setAvaliacaoNPS must be called before executar.
 */
package br.com.fennofen.demander.negocio.avaliacao_nps;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.views.AvaliacaoNPSSeekBar;
import br.com.fennofen.demander.dominio.realm.model.AvaliacaoNPS;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

public class AvaliacaoNPSDialog
{
    private Context context;
    private AvaliacaoNPS avaliacaoNPS;
    /**
     * Rating chosen on the seek bar; 0 means none has been chosen yet and blocks saving.
     */
    private int notaDefinida=0;

    public AvaliacaoNPSDialog setContext(Context context)
    {
        this.context=context;
        return this;
    }

    public AvaliacaoNPSDialog setAvaliacaoNPS(AvaliacaoNPS avaliacaoNPS)
    {
        this.avaliacaoNPS=avaliacaoNPS;
        return this;
    }

    public void executar()
    {
        // Saved before the dialog appears, so the display is counted and marked for export even if
        // the user closes the dialog without rating.
        salvarInformacoesIniciaisDaAvaliacao();

        final Dialog myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.popup_avaliacao_nps);
        myDialog.setCancelable(true);

        // Widens the window to the screen width while letting its height follow the content.
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        lp.copyFrom(myDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        myDialog.getWindow().setAttributes(lp);

        TextView tvTitulo = (TextView) myDialog.findViewById(R.id.tvTitulo);
        tvTitulo.setText("");

        TextView tvVersao = (TextView) myDialog.findViewById(R.id.tvVersao);
        tvVersao.setVisibility(View.GONE);

        final LinearLayout llComentarioEBotaoEnviar = myDialog.findViewById(R.id.llComentarioEBotaoEnviar);
        Button btnEnviar = (Button) myDialog.findViewById(R.id.btnEnviar);
        AvaliacaoNPSSeekBar avaliacaoNPSSeekBar = myDialog.findViewById(R.id.avaliacaoNPSSeekBar);
        final MyEditText edtComentario = myDialog.findViewById(R.id.edtComentario);

        avaliacaoNPSSeekBar.setOnSeekBarChangeListener(new AvaliacaoNPSSeekBar.OnRatingSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(AvaliacaoNPSSeekBar seekBar, int nota) {
                aoDefinirNota(nota, llComentarioEBotaoEnviar, edtComentario);
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aoSalvarAvaliacao(edtComentario, myDialog);
            }
        });

        myDialog.show();
        // Applied after show to keep the soft keyboard from opening together with the dialog.
        myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void salvarInformacoesIniciaisDaAvaliacao()
    {
        try(Realm realm=RealmUtils.getRealm()){
            realm.executeTransaction(transacao->{
                Integer qtdeExibicoes=avaliacaoNPS.getQtdeExibicoes();
                // A null count is treated as zero, so the first display stores 1 and each later
                // display adds one.
                avaliacaoNPS.setQtdeExibicoes( qtdeExibicoes==null ? 1 : (qtdeExibicoes +1));
                avaliacaoNPS.setDataUltimaExibicao(Data.Agora());
                avaliacaoNPS.setPrecisaExportar(true);

                // copyToRealmOrUpdate writes the changed object back, inserting it if no record
                // with its primary key exists.
                transacao.copyToRealmOrUpdate(this.avaliacaoNPS);
            });
        }

    }

    private void aoDefinirNota(int nota, final LinearLayout llComentarioEBotaoEnviar, MyEditText edtComentario)
    {
        try{
            /* Anima a view para que ela inicie a exibição do campo comentário e botão de enviar (se estiver invisivel) */
            if(llComentarioEBotaoEnviar.getHeight()==0 && nota>0)
            {
                // Runs only while the area still has zero height and a positive rating arrived, so
                // later rating changes do not animate again. The final value is WRAP_CONTENT, so
                // when the animation ends the layout height is wrap content.
                ValueAnimator anim = ValueAnimator.ofInt(llComentarioEBotaoEnviar.getMeasuredHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animacao) {
                        Integer val = (Integer) animacao.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = llComentarioEBotaoEnviar.getLayoutParams();
                        layoutParams.height = val;
                        llComentarioEBotaoEnviar.setLayoutParams(layoutParams);
                    }
                });
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setDuration(1000);
                anim.start();
            }

            // The hint follows the score: 9 or 10 asks what could be improved further, 7 or 8 asks
            // how to keep improving, and 6 or lower says expectations were not met. For example, a
            // rating of 7 fails nota>8 and passes nota>6.
            String hintComentario;
            if(nota>8)
                hintComentario= RString.obter(R.string.o_que_podemos_fazer_para_melhorar_ainda_mais);
            else if(nota>6)
                hintComentario= RString.obter(R.string.como_podemos_continuar_a_aprimorar_nossos_servi_os_para_atender_melhor_as_suas_necessidades);
            else
                hintComentario= RString.obter(R.string.nao_atendemos_as_suas_expectativas_nos_diga_como_podemos_melhorar);
            edtComentario.setHint(hintComentario);

            // Stored only after the hint is set, so an exception above leaves the previous rating
            // in place.
            this.notaDefinida=nota;
        }
        catch(Exception e)
        {
            MyException.capturarException(e);
        }
    }

    private void aoSalvarAvaliacao(MyEditText edtComentario, Dialog myDialog)
    {
        if(notaDefinida==0)
        {
            MyToast.rapidoComFundoPreto("Defina uma nota entre 1 e 10 para conseguir salvar a sua avaliação.", Gravity.BOTTOM);
            return;
        }

        // Ratings of 6 or lower require a comment. For example, rating 5 with an empty field shows
        // a toast and keeps the dialog open, while rating 7 may be saved with no comment.
        if(notaDefinida<=6 && edtComentario.isEmpty())
        {
            MyToast.rapidoComFundoPreto("É nescessário informar uma mensagem", Gravity.BOTTOM);
            return;
        }

        try (Realm realm = RealmUtils.getRealm()) {
            String comentario=edtComentario.getText().toString();
            // Score and comment go onto the same object whose export flag was raised when the
            // dialog opened, so the export controller can pick them up.
            avaliacaoNPS.setComentarioNPS(comentario);
            avaliacaoNPS.setNotaNPS(notaDefinida);

            realm.beginTransaction();
            realm.copyToRealmOrUpdate(this.avaliacaoNPS);
            realm.commitTransaction();
        }
        catch (Exception e) {
            MyException.capturarException(e);
        } finally{
            // The thank-you toast and dismissal sit in finally, so they run whether or not the
            // Realm write succeeds; only the two validation returns above keep the dialog open.
            MyToast.rapidoComFundoPreto(RString.obter(R.string.obrigado_nos_realmente_apreciamos_o_seu_feedback), Gravity.BOTTOM);
            myDialog.dismiss();
        }
    }
}
