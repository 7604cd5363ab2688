/*
 * Decides whether a salesperson may issue an order for a customer, and throws
 * ETryedExceptionSemSentry with a localized message when a rule fails. The main entry runs its
 * checks in a fixed order: blocked customer, then the optional overdue check, then the
 * inactive-customer and other-salesperson rule, then the active-route check. Only the first
 * failing rule's message reaches the caller. A null customer skips every check.
 */
package br.com.fennofen.demander.negocio.vendedor;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class CtrlRegraEmissaoPedidoParaCliente {
  
  //------------------------------------------------------------------
  
  public static void verificarEmissaoPedidoParaEsseCliente(Vendedor poVendedor, Cliente poCliente)
          throws Exception {
    // This overload leaves out the overdue (inadimplente) check by passing false.
    verificarEmissaoPedidoParaEsseCliente(poVendedor, poCliente, false);
  }
  
  //------------------------------------------------------------------
  
  public static void verificarEmissaoPedidoParaEsseCliente(Vendedor poVendedor, Cliente poCliente,
                                                           boolean pbValidarInadimplente)
          throws Exception {
    if (poCliente == null) {
      return;
    }
    
    // The order of these calls decides which message the user sees when several rules fail,
    // because each failure throws and stops the chain.
    validarClienteBloqueado(poCliente);

    if (pbValidarInadimplente) {
      validarClienteInadimplente(poCliente);
    }

    validarRegraPedidoParaClienteInativo(poVendedor, poCliente);
    validarSeClienteEstaNumaRotaAtiva(poCliente);
  }
  
  //------------------------------------------------------------------
  
  public static void validarClienteBloqueado(Cliente poCliente) throws ETryedExceptionSemSentry {
    if (poCliente == null) {
      return;
    }
    
    if (poCliente.getBloqueado()) {
      throw new ETryedExceptionSemSentry(RString.obter(R.string.ClienteBloqueadoNaoPodeEmitirPedido));
    }
  }
  
  //------------------------------------------------------------------
  
  public static void validarClienteInadimplente(Cliente poCliente) throws Exception {
    if (poCliente == null) {
      return;
    }
    
    if (! poCliente.podeEmitirPedidoQuandoInadimplente()) {
      throw new ETryedExceptionSemSentry(R.string.nao_possivel_emitir_pedido_cliente_inadimplente);
    }
  }
  
  //------------------------------------------------------------------
  
  public static void validarRegraPedidoParaClienteInativo(Vendedor poVendedor, Cliente poCliente)
          throws ETryedExceptionSemSentry {
    if (poCliente == null) {
      return;
    }
    
    // When the salesperson's rule defers to the company configuration, only the general
    // inactive-customer check applies.
    if (poVendedor.obterRegraPedidoClienteOutroVendedor().isConformeConfigEmpresa()) {
      /**
       * Pega as regras da empresa
       */
      validarClienteInativo(poCliente);
      return;
    }
    
    /**
     * Se não tem vendedor, não valida a outra regra abaixo.
     */
    if (poCliente.getCodVendedor() == null) {
      // This and the following early returns fall back to the general inactive check. The
      // other-salesperson rule is reached only when the customer has an assigned salesperson other
      // than this one, a non-empty related list, and this salesperson in that list.
      validarClienteInativo(poCliente);
      return;
    }
    
    if (Util.isEmpty(poCliente.getVendedoresRelacionados())) {
      validarClienteInativo(poCliente);
      return;
    }
    
    // The customer's salesperson code is turned into a String to compare with getCodigo(). For
    // example, a code of 15 matches "15", so a customer who belongs to this salesperson gets only
    // the general check.
    if (String.valueOf(poCliente.getCodVendedor()).equals(poVendedor.getCodigo())) {
      validarClienteInativo(poCliente);
      return;
    }

    if (! poCliente.isVendedorRelacionado(poVendedor.getCodigo())) {
      validarClienteInativo(poCliente);
      return;
    }

    /**
     * Agora sim, ver se poderá emitir o pedido conforme a regra de pedido para cliente de outro vendedor
     */
    switch (poVendedor.obterRegraPedidoClienteOutroVendedor()) {
      case SOMENTE_ATIVOS:
        if (! poCliente.getAtivo()) {
          throw new ETryedExceptionSemSentry(RString.obter(R.string.n_o_permitida_a_emiss_o_de_pedido_para_cliente_inativos_de_outro_vendedor));
        }
        break;
      case SOMENTE_INATIVOS:
        if (poCliente.getAtivo()) {
          throw new ETryedExceptionSemSentry(RString.obter(R.string.n_o_permitida_a_emiss_o_de_pedido_para_clientes_ativos_de_outro_vendedor));
        }
        break;
      case NUNCA:
        throw new ETryedExceptionSemSentry(RString.obter(R.string.n_o_permitida_a_emiss_o_de_pedido_para_clientes_de_outro_vendedor));
    }
  }

  //------------------------------------------------------------------

  public static void validarClienteInativo(Cliente poCliente) throws ETryedExceptionSemSentry {
    if (poCliente == null) {
      return;
    }

    // An active customer always passes. An inactive one is rejected only when the app-wide
    // isPermiteEmitirInativo setting is off.
    if (! poCliente.getAtivo() && ! Util.getClienteFennofen().isPermiteEmitirInativo()) {
      throw new ETryedExceptionSemSentry(RString.obter(R.string.ClienteInativoNaoPodeEmitirPedido));
    }

  }

  //------------------------------------------------------------------

  public static void validarSeClienteEstaNumaRotaAtiva(Cliente poCliente)
          throws ETryedExceptionSemSentry {
    if (poCliente == null) {
      return;
    }
    
    // The route check lives in Cliente, and any exception it throws goes on to the caller.
    poCliente.validarSeClienteEstaNumaRotaAtiva();
  }
  
  //------------------------------------------------------------------
  
}
