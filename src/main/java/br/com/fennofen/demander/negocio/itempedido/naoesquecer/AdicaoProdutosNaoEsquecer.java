/*
 * Adds products from the "não esquecer" list to the order being edited, each with quantity zero,
 * and then alerts the user to enter quantities or remove them. A product is added only if it is
 * active, has a price entry for the order's price list and segment, and, when stock validation is
 * on, has stock available. executar returns true only when at least one product was added. It also
 * sets the PedidoEmEdicao flag: true when nothing was added, false after adding. The activity,
 * pedido and item list must be set before executar, because the new items go both into the
 * PedidoEmEdicao singleton and into that list.
 */
package br.com.fennofen.demander.negocio.itempedido.naoesquecer;

import android.app.Activity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoNaoEsquecerDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.sqlite.model.ProdutoNaoEsquecer;
import br.com.fennofen.demander.negocio.estoque.CtrlSaldoEstoque;
import br.com.fennofen.demander.negocio.estoque.enums.ComportamentoEstoque;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.ui.Messages;

import java.util.ArrayList;
import java.util.List;

public class AdicaoProdutosNaoEsquecer {
    private Activity activity;
    private List<ItemPedido> itensDoPedido;
    private Pedido pedido;

    public AdicaoProdutosNaoEsquecer setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
    public AdicaoProdutosNaoEsquecer setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }
    public AdicaoProdutosNaoEsquecer setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public AdicaoProdutosNaoEsquecer(){}

    public boolean executar() throws Exception{
        // When the order type does not count as an order, this returns false before the
        // PedidoEmEdicao flag is touched.
        if (isTipoPedidoNaoConsideraPedido()) {
            return false;
        }

        final List<Produto> produtosNaoEsquecerAdicionados = obterListaDeProdutosNaoEsquecer();

        // The flag is set to true only on this path, where no product qualified.
        if ((produtosNaoEsquecerAdicionados == null) || (produtosNaoEsquecerAdicionados.isEmpty()))
        {
            PedidoEmEdicao.getInstance().setAdicionarProdutosNaoEsquecer(true);
            return false;
        }

        final StringBuilder descricoesProdutos = new StringBuilder();
        descricoesProdutos.append("\n");

        for (Produto produto : produtosNaoEsquecerAdicionados)
        {
            descricoesProdutos.append(produto.getDescricao()).append("\n");
            inicializarItemPedido(produto);
        }

        // The flag is cleared only after at least one item has been added to the order.
        PedidoEmEdicao.getInstance().setAdicionarProdutosNaoEsquecer(false);
        exibirDialog(descricoesProdutos);

        return true;

    }

    /**
     * A missing order or type configuration counts as an order, so execution continues.
     */
    private boolean isTipoPedidoNaoConsideraPedido() {
        if ((pedido != null) && (pedido.getConfigTipoPedido() != null))
        {
            return !(pedido.getConfigTipoPedido().isConsideraPedido());
        }

        return false;
    }

//    region private

    private void inicializarItemPedido(Produto produto) throws ETryedException {
        // The price entry is never null here, because obterListaDeProdutosNaoEsquecer drops
        // products without one.
        final ListaPrecoProduto listaPrecoProduto = produto.getListaPrecoProduto();

        ItemPedido novoItemPedidoProdutoNaoEsquecer = new ItemPedido();
        novoItemPedidoProdutoNaoEsquecer.setCodProduto(produto.getCodigo());
        // Quantity starts at zero, which is why the alert asks the user to fill it in.
        novoItemPedidoProdutoNaoEsquecer.setQuantidade(0);

        // A locked price wins over a promotion, and a promotion wins over the table price. Table
        // and sale values always get the same number: for example, a locked 10 with a promotion of
        // 8 sets both to 10.
        if (listaPrecoProduto.temPrecoTravado())
        {
            novoItemPedidoProdutoNaoEsquecer.setValorUnitarioDeTabela(listaPrecoProduto.getPrecoTravado());
            novoItemPedidoProdutoNaoEsquecer.setValorUnitarioDeVenda(listaPrecoProduto.getPrecoTravado());
        }
        else if (produto.getListaPrecoProduto().temPromocao())
        {
            novoItemPedidoProdutoNaoEsquecer.setValorUnitarioDeVenda(listaPrecoProduto.getPromocaoValor());
            novoItemPedidoProdutoNaoEsquecer.setValorUnitarioDeTabela(listaPrecoProduto.getPromocaoValor());
        }
        else
        {
            novoItemPedidoProdutoNaoEsquecer.setValorUnitarioDeVenda(listaPrecoProduto.getValorUnitarioDeTabela());
            novoItemPedidoProdutoNaoEsquecer.setValorUnitarioDeTabela(listaPrecoProduto.getValorUnitarioDeTabela());
        }

        // The item goes into the singleton and into the caller's list, so itensDoPedido must not
        // be null.
        PedidoEmEdicao.getInstance().adicionarItemPedido(novoItemPedidoProdutoNaoEsquecer);
        itensDoPedido.add(novoItemPedidoProdutoNaoEsquecer);
    }

    private void exibirDialog(StringBuilder nomesProdutos)
    {
        Messages.ExibeAlertDialog(activity, activity.getString(R.string.atencao),
                activity.getString(R.string.Os_seguintes_produtos_foram_adicionados_automaticamente_ao_pedido_) + "\n\n" +
                nomesProdutos.toString() + "\n\n" +
                activity.getString(R.string.Informe_uma_quantidade_para_esses_itens_ou_remova_os_do_pedido));
    }

    private List<Produto> obterListaDeProdutosNaoEsquecer() throws ETryedException {
        List<ProdutoNaoEsquecer> produtosNaoEsquecer = ProdutoNaoEsquecerDAO.getInstance().listarProdutosNaoEsquecerAtivos();

        // No active registrations give an empty list, which executar treats as nothing added.
        if (produtosNaoEsquecer.size() == 0)
            return new ArrayList<>();

        // The segment is read from the original order in PedidoEmEdicao, not from the pedido field
        // set by the caller.
        final Pedido pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();

        // An order without a segment passes a null segment code to the query.
        final String codSegmentoPedido = pedido.getSegmento() != null
                ? pedido.getSegmento().getCodSegmento()
                : null;

        List<Produto> produtos = ProdutoDAO.getInstance().listarTodosAtivosNaoEsquecer(
                PedidoEmEdicao.getInstance().getCodListaPreco(),
                codSegmentoPedido,
                produtosNaoEsquecer);

        List<Produto> produtosValidos = new ArrayList<>();
        final boolean validarEstoque = ComportamentoEstoque.validar();
        for (Produto produtoNaoEsquecer : produtos) {
            final ListaPrecoProduto listaPrecoProduto = produtoNaoEsquecer.getListaPrecoProduto();

            // Skips products with no price entry. When stock validation is on, it also skips
            // products whose available stock is at most zero, for example exactly 0.
            if ((listaPrecoProduto == null)
                || (validarEstoque && CtrlSaldoEstoque.getInstance().obterEstoqueDisponivel(produtoNaoEsquecer) <= 0))
            {
                continue;
            }

            produtosValidos.add(produtoNaoEsquecer);
        }

        return produtosValidos;
    }
//    endregion
}
