/*
 * Stops a record from being saved while the salesperson chosen in the menu is the "all
 * salespeople" entry, so that every saved record has one concrete salesperson.
 */
package br.com.fennofen.demander.negocio.vendedor.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoVendedorTodos {
  
  //---------------------------------------------------------------
  
  public void executar() throws Exception {
    Vendedor lVendedorSelecionadoMenuTodos = Util.getVendedorSelecionado();
    // With no salesperson selected at all, the validation passes silently.
    if (lVendedorSelecionadoMenuTodos == null) {
      return;
    }
    
    // An exception is thrown only for the "all" selection. Any single salesperson passes.
    if (lVendedorSelecionadoMenuTodos.isVendedorTodosSelecionados()) {
      throw new ETryedExceptionSemSentry(RString.obter(R.string.n_o_foi_poss_vel_identificar_o_vendedor_selecionado_para_salvar_o_registro_necess_rio_selecionar_um_vendedor));
    }
    
  }
  
  //---------------------------------------------------------------
  
}
