/*
 * Edits a stock count quantity for one client, product and count date. It shows the stored count
 * in a text field, lets plus and minus buttons step it, and saves every change through
 * SalvaQtdeContagemEstoqueRealmTask. Callers set the context, client, product and optionally the
 * date with the com* methods, then call inicializar, which wires the buttons and restores the
 * label from the Realm copy of the count. A tap changes the value by one at once. Holding a button
 * starts a repeating Runnable that counts on the label only, and the release saves the final
 * value. The listeners and both Runnables share mtimer, mCounter and mHandler.
 */
package br.com.fennofen.demander.negocio.pedidorapido.edt_contagem_estoque;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.tasks.SalvaQtdeContagemEstoqueRealmTask;
import br.com.fennofen.demander.dominio.realm.model.ContagemEstoqueRealm;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import java.util.Date;

public class EdtQtdeContagemEstoqueController {

    /**
     * Created in inicializar on the calling thread's Looper; it runs the repeat Runnables and is
     * also handed to the save task.
     */
    private Handler mHandler;
    /**
     * Running whole-number count during a hold, seeded from the label on press and saved on
     * release.
     */
    private int mCounter = 0;
    /**
     * Delay in ms before the next repeat step; the value 460 also marks that no repeat has run
     * since the last press, which the click and release handlers check.
     */
    private int mtimer = 460;
    private Button btnMais;
    private Button btnMenos;
    private View rootView;

    public Activity contexto;
    private ContagemEstoqueRealm contagem;
    private Cliente cliente;
    private Produto produto;
    private Date dataContagem;
    public MyEditText tvQtde;


    /**
     * Only stores the views; the buttons are looked up later, so inicializar must run before any
     * quantity change.
     */
    public EdtQtdeContagemEstoqueController(View rootView, MyEditText tvQtde) {
        this.rootView = rootView;
        this.tvQtde = tvQtde;
    }

    /**
     * Saves the typed quantity without rewriting the field, so the text stays as typed; empty text
     * saves 0, and parse failures are shown as an alert instead of propagating.
     */
    public void alterarQuantidade(String textoDigitado) {

        try {

            if (textoDigitado.isEmpty()) {
                this.atualizarQtde(0, false);
                return;
            }

            double novoValor = Formatacao.obterDoubleDaString(textoDigitado);
            this.atualizarQtde(novoValor, false);

        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(contexto, e);
        }
    }

    public EdtQtdeContagemEstoqueController comContexto(Activity contexto) {
        this.contexto = contexto;
        return this;
    }

    public EdtQtdeContagemEstoqueController comProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public EdtQtdeContagemEstoqueController comCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public EdtQtdeContagemEstoqueController comDataContagem(Date dataContagem) {
        this.dataContagem = dataContagem;
        return this;
    }

    /**
     * Must be called after comContexto, comCliente and comProduto, since restoring reads the
     * client and product codes; without comDataContagem the count is looked up and saved for the
     * current moment.
     */
    public void inicializar() {

        this.mHandler = new Handler();
        this.btnMais = (Button) this.rootView.findViewById(R.id.btnMais2);
        this.btnMenos = (Button) this.rootView.findViewById(R.id.btnMenos2);

        this.criarBotaoMenos();
        this.criarBotaoMais();

        if (this.dataContagem == null) {
            this.dataContagem = Data.Agora();
        }

        this.restaurarQtde();
    }

    private void restaurarQtde() {

        ContagemEstoqueRealm contagemAux = this.getContagem();
        double qtde;
        if (contagemAux != null) {
            // Passing the stored value through the 0.## pattern keeps at most two decimals, and
            // the comma is swapped for a dot so parseDouble accepts it.
            qtde = Double.parseDouble(Formatacao.FormatDouble("0.##", (contagemAux.getQtdeEmEstoque())).replace(",", "."));
        } else {
            qtde = Double.parseDouble("0");
        }

        // Minus is disabled at zero, so a tap cannot push the count below zero.
        btnMenos.setEnabled(qtde > 0);

        this.atualizarLabelQtde(qtde);
    }

    /**
     * A null lookup is not cached, so a later call queries Realm again; the cached object is the
     * one passed to the save task.
     */
    private ContagemEstoqueRealm getContagem() {
        if (contagem != null) {
            return contagem;
        }

        return contagem = obterContagemDoRealm();
    }

    /**
     * Throws NullPointerException if comCliente or comProduto was never called.
     */
    public ContagemEstoqueRealm obterContagemDoRealm() {
        return ContagemEstoqueRealm.copiarByClienteProduto(this.cliente.getCodigo(), this.produto.getCodigo(), this.dataContagem);
    }

    private void criarBotaoMais() {

        btnMais.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After a held repeat the release has already saved the count.
                if (mtimer != 460) {
                    mtimer = 460;
                    return;
                }
                // A plain tap adds one to whatever the label shows and saves it immediately.
                aumentarQtde(obterQtdeDoLabel() + 1, true);
            }
        });

        btnMais.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mtimer = 460;
                        // The cast drops decimals, so a label of 2,5 starts the hold at 2.
                        mCounter = (int) obterQtdeDoLabel();

                        // The first repeat fires after 460 ms; a release before then removes it
                        // while mtimer is still 460, so the click handler treats the touch as a
                        // tap.
                        mHandler.postDelayed(mRunnableIncrement, mtimer);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        // Saves only if at least one repeat step ran; otherwise aumentarQtde
                        // returns early and the following click applies the tap.
                        aumentarQtde(mCounter, false);
                        mHandler.removeCallbacks(mRunnableIncrement);
                        break;
                    default:
                        break;
                }

                // Returning false lets the button still deliver the click that follows the
                // release.
                return false;
            }
        });
    }

    /**
     * Reads the label as a number with dot grouping and comma decimals, so 1.234,5 becomes 1234.5;
     * empty or unparsable text gives 0.
     */
    private double obterQtdeDoLabel() {
        try {
            String textoQtde = tvQtde.getText().toString();

            if (Util.isEmpty(textoQtde)) {
                return 0;
            }

            // Remove os pontos antes de converter
            textoQtde = textoQtde.replace(".", "").replace(",", ".");

            return Double.parseDouble(textoQtde);

        } catch (Exception ignored) {
        }

        return 0;
    }

    private void setTextQtde(String str) {
        this.tvQtde.setText(str);
    }

    private void criarBotaoMenos() {

        btnMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After a held repeat the release has already saved the count.
                if (mtimer != 460) {
                    mtimer = 460;
                    return;
                }
                // The minus button is disabled at zero and diminuirQtde rejects a negative result,
                // so a tap never saves below zero.
                diminuirQtde(obterQtdeDoLabel() - 1, true);
            }
        });

        btnMenos.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mtimer = 460;
                        mCounter = (int) obterQtdeDoLabel();

                        mHandler.postDelayed(mRunnableDecrement, mtimer);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        diminuirQtde(mCounter, false);
                        mHandler.removeCallbacks(mRunnableDecrement);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Each step only changes the label; nothing is saved until release. The delay shrinks by 60 ms
     * per step, 460, 400, 340 and so on down to 40, where it stays.
     */
    private final Runnable mRunnableIncrement = new Runnable() {
        @Override
        public void run() {
            mCounter++;

            setTextQtde(Integer.toString(mCounter));

            if (mtimer > 40)
                mtimer -= 60;

            mHandler.postDelayed(this, mtimer);
        }
    };

    private final Runnable mRunnableDecrement = new Runnable() {
        @Override
        public void run() {
            // Stops at zero without re-posting, so holding minus never goes negative.
            if (mCounter == 0) {
                return;
            }
            mCounter--;

            setTextQtde(Integer.toString(mCounter));

            if (mtimer > 40)
                mtimer -= 60;

            mHandler.postDelayed(this, mtimer);
        }
    };

    private void aumentarQtde(double qtde, boolean podeVoltarPara0) {

        try {

            // A release with no repeat step passes false while mtimer is 460 and is skipped; taps
            // pass true and always save.
            if (mtimer == 460 && !podeVoltarPara0) {
                return;
            }

            this.atualizarQtde(qtde, true);

        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(contexto, e);
        }

    }

    private void diminuirQtde(double qtde, boolean podeVoltarPara0) {

        try {

            if (mtimer == 460 && !podeVoltarPara0) {
                return;
            }

            // The negated test rejects NaN as well as negative values.
            if (!(qtde >= 0)) return;

            this.atualizarQtde(qtde, true);

        } catch (Exception e) {
            MetodosBaseActivity.ExibirRunableException(contexto, e, new Handler());
        }
    }

    /**
     * Every save path ends here; it keeps the minus button in step with the new value and hands
     * the cached count, null if none was found, to the save task.
     */
    private void atualizarQtde(double qtde, boolean alterarLabel) {

        if (alterarLabel)
            this.atualizarLabelQtde(qtde);

        btnMenos.setEnabled(qtde > 0);

        new SalvaQtdeContagemEstoqueRealmTask()
                .setContext(this.contexto)
                .setHandler(this.mHandler)

                .setCliente(cliente)
                .setProduto(this.produto)
                .setDataContagem(this.dataContagem)
                .setContagemEstoqueRealm(this.contagem)
                .setQuantidade(qtde)
                .executarForaDaTask();
    }

    private void atualizarLabelQtde(double qtde){

        String qtdStr;

        // Zero is shown as an empty field rather than as 0.
        if (qtde == 0) {
            this.setTextQtde("");
            return;
        }

        qtdStr =  Formatacao.FormatDouble("0.##", qtde);

        this.setTextQtde(qtdStr);
    }
}
