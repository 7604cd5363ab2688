/*
 * Hosts the add-item fragment for an order and feeds it the results of screens opened from it. On
 * first creation it copies the product, id and mode flags from the launching intent into the
 * fragment's arguments. After recreation it takes the fragment that the manager has already
 * restored into the container. onActivityResult acts only on RESULT_OK. Auxiliary-field JSON is
 * handed to the current fragment. A price picked on the other-prices screen replaces the fragment
 * with a new one that carries the returned product, price, price-list code, quantity and
 * observation.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.fragments.frgPedidoAddItem;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;

import org.json.JSONObject;

public class actPedidoAddItem extends FragmentActivity {

    private FragmentTransaction fragmentTransaction;
    private frgPedidoAddItem fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentView(this, R.layout.pedido_add_item);

        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation. In that case the fragment field is looked up from the container.
        if (savedInstanceState == null) {

            fragmentTransaction = getSupportFragmentManager().beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putSerializable("produto", getIntent().getSerializableExtra("produto"));
            // Missing extras default to id 0 and false for each flag.
            bundle.putInt("id",getIntent().getIntExtra("id",0));
            bundle.putBoolean("modoEdicao",getIntent().getBooleanExtra("modoEdicao",false));
            bundle.putBoolean("veioConfiguracaoItem",getIntent().getBooleanExtra("veioConfiguracaoItem",false));
            bundle.putBoolean("novaTelaPedido",getIntent().getBooleanExtra("novaTelaPedido",false));
            fragment = new frgPedidoAddItem();

            fragment.setArguments(bundle);
            fragmentTransaction.add(R.id.produto_detail_container, fragment);
            fragmentTransaction.commit();
        } else {
            fragment = (frgPedidoAddItem) getSupportFragmentManager().findFragmentById(R.id.produto_detail_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if(requestCode == RequestCode.ACT_CAMPOS_AUXILIARES_FLUTTER && resultCode == RESULT_OK){

                // The extra must parse as a JSON object with a string member
                // "jsonCamposAuxiliares". Malformed text or a missing member throws JSONException,
                // which is caught below.
                String cenarioJsonCamposAuxiliares = data.getStringExtra("cenarioJsonCamposAuxiliares");
                JSONObject jsonObj = new JSONObject(cenarioJsonCamposAuxiliares);

                String jsonCamposAuxiliares = jsonObj.getString("jsonCamposAuxiliares");
                // The field can be null after recreation if the container held no fragment.
                if (fragment != null) {
                    fragment.setJsonCamposAuxiliares(jsonCamposAuxiliares);
                }
            }
            else if(requestCode == frgPedidoAddItem.REQUEST_TELA_OUTROS_PRECOS && resultCode == RESULT_OK){

                Produto produto = (Produto) data.getSerializableExtra("produto");

                // If no product comes back, the current fragment is kept unchanged.
                if (produto != null)
                {
                    Fragment fragmentAntigo   = getSupportFragmentManager().findFragmentById(R.id.produto_detail_container);

                    if (fragmentAntigo != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentAntigo).commit();

                        if (fragment != null) {
                            fragment.onDestroy();
                        }

                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(fragment);

                        // The new fragment gets the same id and flags from the launching intent as
                        // at creation. The exception is modoEdicao, which is forced to false, and
                        // retornouTelaOutrosPrecos is set to true so the fragment can tell it was
                        // rebuilt from a chosen price.
                        fragment        = new frgPedidoAddItem();
                        Bundle bundle   = new Bundle();

                        bundle.putSerializable("produto", produto);
                        // A missing price arrives as 0.
                        bundle.putDouble("valorOutrosPrecos", data.getDoubleExtra("valorOutrosPrecos",0));
                        bundle.putString("codListaPreco",     data.getStringExtra("codListaPreco"));
                        bundle.putString("qtdeOutrosPrecos",  data.getStringExtra("qtdeOutrosPrecos"));
                        bundle.putString("observacaoOutrosPrecos",  data.getStringExtra("observacaoOutrosPrecos"));
                        bundle.putInt("id",getIntent().getIntExtra("id",0));
                        bundle.putBoolean("modoEdicao",false);
                        bundle.putBoolean("veioConfiguracaoItem",getIntent().getBooleanExtra("veioConfiguracaoItem",false));
                        bundle.putBoolean("novaTelaPedido",getIntent().getBooleanExtra("novaTelaPedido",false));
                        bundle.putBoolean("retornouTelaOutrosPrecos",true);

                        fragment.setArguments(bundle);

                        // replace swaps out whatever the container holds for the new fragment, and
                        // this commit is queued after the earlier remove.
                        fragmentTransaction.replace(R.id.produto_detail_container, fragment).commit();
                    }
                }
            }
        }
        catch(Exception ex) {
            // Any failure in either branch, including JSON parsing, is shown as an alert on this
            // activity.
            Messages.ExibeExceptionAlert(actPedidoAddItem.this, ex);
        }
    }
}
