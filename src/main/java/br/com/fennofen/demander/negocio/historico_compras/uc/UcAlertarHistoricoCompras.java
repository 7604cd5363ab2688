/*
 * Checks an item being sold against the client's recent purchases of the same product and raises
 * each finding as an exception: a price or a quantity outside a tolerance band around the
 * historical average, or a product never bought. Callers set client, product, quantity and price
 * through the chained setters, then call executar. jaAlertados holds keys for alerts already
 * raised, so each kind and direction fires once per client and product until limparCache removes
 * them.
 */
package br.com.fennofen.demander.negocio.historico_compras.uc;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.exception.EPrecoForaDaMediaDeCompraDoCliente;
import br.com.fennofen.demander.infraestrutura.exception.EProdutoForaHistoricoCliente;
import br.com.fennofen.demander.infraestrutura.exception.EQtdeEValorForaDaMediaDeCompraDoCliente;
import br.com.fennofen.demander.infraestrutura.exception.EQtdeForaDaMediaDeCompraDoCliente;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.itempedido.ultimosprecos.CenarioHistoricoCompra;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UcAlertarHistoricoCompras {
    private final Set<String> jaAlertados = new HashSet<>();
    private Cliente cliente;
    private Produto produto;
    private double qtdeVenda;
    private double precoVenda;

    public UcAlertarHistoricoCompras setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public UcAlertarHistoricoCompras setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public UcAlertarHistoricoCompras setQtdeVenda(double qtdeVenda) {
        this.qtdeVenda = qtdeVenda;
        return this;
    }

    public UcAlertarHistoricoCompras setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
        return this;
    }

    public void limparCache() {
        this.jaAlertados.clear();
    }

    public void limparCache(Produto produto) {
        // Removes every key for this client and the given product, whatever the alert kind; the
        // trailing "_" keeps product 12 from matching the keys of product 123.
        this.jaAlertados.removeIf(s -> s.startsWith(obterHashClienteProduto(produto) + "_"));
    }

    public void executar() throws Exception {
        if (!alertasEstaoHabilitados())
            return;

        procesarHistorico();
    }

    /**
     * Enabled only for clients that already have orders, and then only when at least one of the
     * three settings is on: the never-bought flag, or a positive price or quantity tolerance.
     */
    private boolean alertasEstaoHabilitados() {
        if (!ConfigGlobais.getInstance().clienteJaTemPedidos(cliente))
            return false;
        if (ConfiguracoesAdicionais.getInstance().alertarProdutosForaDoHistoricoDoCliente())
            return true;
        if (ConfiguracoesAdicionais.getInstance().toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente() > 0)
            return true;
        if (ConfiguracoesAdicionais.getInstance().toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente() > 0)
            return true;
        return false;
    }

    private void procesarHistorico() throws Exception {
        // Reads up to 8 past purchases as of now with stock counts turned off, so every scenario
        // comes from an order item.
        List<CenarioHistoricoCompra> historico = new UcBuscarHistoricoCompras()
                .setCliente(cliente)
                .setProduto(produto)
                .setLinhasDeHistoricoCompras(8)
                .setDataEstoqueCliente(Data.Agora())
                .setConsiderarContagemEstoque(false)
                .executar();

        // Both range checks run even when the first one throws, so a price alert and a quantity
        // alert can be reported together.
        List<Exception> erros = new ArrayList<>();
        try {
            alertarPrecoForaDaMediaDoCliente(historico);
        } catch (Exception e) {
            erros.add(e);
        }

        try {
            alertarQtdeForaDaMediaDoCliente(historico);
        } catch (Exception e) {
            erros.add(e);
        }

        if (erros.size() == 2) {
            // The casts rely on call order: with two errors, index 0 is the price error and index
            // 1 the quantity error.
            throw new EQtdeEValorForaDaMediaDeCompraDoCliente((EPrecoForaDaMediaDeCompraDoCliente) erros.get(0), (EQtdeForaDaMediaDeCompraDoCliente) erros.get(1));
        } else if (erros.size() == 1) {
            throw erros.get(0);
        }

        // Reached only when neither range check threw; since both return early on an empty
        // history, this is the only alert possible for a product with no purchases.
        alertarProdutoNuncaComprado(historico);
    }

    private void alertarQtdeForaDaMediaDoCliente(List<CenarioHistoricoCompra> historico) throws Exception {
        double tolerancia = ConfiguracoesAdicionais.getInstance().toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente();
        if (tolerancia <= 0 || historico.isEmpty())
            return;

        // Skips the work once both directions were already alerted; if only one was, the other can
        // still fire.
        if (jaAlertados.contains(obterHashQtdeAcima()) && jaAlertados.contains(obterHashQtdeAbaixo()))
            return;

        double totalQtde = 0;
        for (CenarioHistoricoCompra cenario : historico) {
            totalQtde += cenario.qtdeVenda;
        }

        double mediaQtdeDoHistorico = totalQtde / historico.size();

        // Example: past quantities 10, 12 and 14 average 12; a 25% tolerance gives 3, so the band
        // is 9 to 15, and a sale of 20 alerts as above while a sale of 5 alerts as below.
        double diferenca = (tolerancia / 100) * mediaQtdeDoHistorico;
        double mediaMaisDiferenca = Calculo.arredondar(mediaQtdeDoHistorico + diferenca, 0);
        double mediaMenosDiferenca = Calculo.arredondar(mediaQtdeDoHistorico - diferenca, 0);
        // The lower bound never goes below 1, so a sale of less than one unit falls below it
        // whenever this check runs.
        if (mediaMenosDiferenca < 1)
            mediaMenosDiferenca = 1;

        // Above is tested first; each direction adds its key before throwing, so a second sale
        // beyond the same bound does not alert again until the cache is cleared.
        if (qtdeVenda > mediaMaisDiferenca && !jaAlertados.contains(obterHashQtdeAcima())) {
            jaAlertados.add(obterHashQtdeAcima());
            throw new EQtdeForaDaMediaDeCompraDoCliente(produto, mediaMenosDiferenca, mediaMaisDiferenca, qtdeVenda);
        } else if (qtdeVenda < mediaMenosDiferenca && !jaAlertados.contains(obterHashQtdeAbaixo())) {
            jaAlertados.add(obterHashQtdeAbaixo());
            throw new EQtdeForaDaMediaDeCompraDoCliente(produto, mediaMenosDiferenca, mediaMaisDiferenca, qtdeVenda);
        }
    }

    private void alertarPrecoForaDaMediaDoCliente(List<CenarioHistoricoCompra> historico) throws Exception {
        double tolerancia = ConfiguracoesAdicionais.getInstance().toleranciaAlertaPrecoForaDaMediaHistoricoCompraCliente();
        if (tolerancia <= 0 || historico.isEmpty())
            return;

        if (jaAlertados.contains(obterHashPrecoAcima()) && jaAlertados.contains(obterHashPrecoAbaixo()))
            return;

        double totalPreco = 0;
        for (CenarioHistoricoCompra cenario : historico) {
            totalPreco += cenario.precoVenda;
        }

        double mediaPrecoDoHistorico = totalPreco / historico.size();

        // Price bounds come from Calculo's percentage helpers applied to the average, instead of
        // the rounded arithmetic used for quantity.
        double mediaMaisDiferenca = Calculo.acrescentarPercentual(mediaPrecoDoHistorico, tolerancia);
        double mediaMenosDiferenca = Calculo.subtrairPercentual(mediaPrecoDoHistorico, tolerancia);
        // The price lower bound is never allowed below 0.
        if (mediaMenosDiferenca < 0)
            mediaMenosDiferenca = 0;

        // Same one-alert-per-direction rule as for quantity, using the VALOR keys.
        if (precoVenda > mediaMaisDiferenca && !jaAlertados.contains(obterHashPrecoAcima())) {
            jaAlertados.add(obterHashPrecoAcima());
            throw new EPrecoForaDaMediaDeCompraDoCliente(produto, mediaMenosDiferenca, mediaMaisDiferenca, precoVenda);
        } else if (precoVenda < mediaMenosDiferenca && !jaAlertados.contains(obterHashPrecoAbaixo())) {
            jaAlertados.add(obterHashPrecoAbaixo());
            throw new EPrecoForaDaMediaDeCompraDoCliente(produto, mediaMenosDiferenca, mediaMaisDiferenca, precoVenda);
        }
    }

    private void alertarProdutoNuncaComprado(List<CenarioHistoricoCompra> historico) throws Exception {
        // Needs both the setting and an empty history; its key makes it fire once per client and
        // product.
        if (ConfiguracoesAdicionais.getInstance().alertarProdutosForaDoHistoricoDoCliente() && historico.isEmpty()) {
            if (!jaAlertados.contains(obterHashProdutoNuncaComprado())) {
                jaAlertados.add(obterHashProdutoNuncaComprado());
                throw new EProdutoForaHistoricoCliente(produto);
            }
        }
    }

    private String obterHashQtdeAbaixo() {
        return obterHashClienteProdutoData() + "_QTDE_BAIXO";
    }

    private String obterHashQtdeAcima() {
        return obterHashClienteProdutoData() + "_QTDE_CIMA";
    }

    private String obterHashPrecoAbaixo() {
        return obterHashClienteProdutoData() + "_VALOR_BAIXO";
    }

    private String obterHashPrecoAcima() {
        return obterHashClienteProdutoData() + "_VALOR_CIMA";
    }

    private String obterHashProdutoNuncaComprado() {
        return obterHashClienteProdutoData() + "_FORA_HISTORICO";
    }

    /**
     * Every alert key starts with the client_product_ prefix, which is what limparCache(Produto)
     * matches on.
     */
    private String obterHashClienteProdutoData() {
        return obterHashClienteProduto() + "_" + obterHoraMultiplo5Segundos();
    }

    private String obterHashClienteProduto() {
        return obterHashClienteProduto(produto);
    }
    private String obterHashClienteProduto(Produto produto) {
        // Dereferences cliente, so setCliente must come before any check or any cache removal by
        // product.
        return cliente.getCodigo() + "_" + produto.getCodigo();
    }

    private String obterHoraMultiplo5Segundos() {
        return "";
    }
}
