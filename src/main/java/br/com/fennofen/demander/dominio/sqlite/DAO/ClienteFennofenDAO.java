/*
 * Converts ClienteFennofen records between a row of the ClienteFennofen table (fillObject reads
 * one, getContentValues writes one) and a positional record of the sync text stream
 * (criarByTokenizer). Lookups such as FindOneByCodigo are inherited, not defined here. Callers go
 * through getInstance, which hands out one shared object and reopens its database whenever it is
 * missing or closed. getClienteFennofen picks the record whose codigo is stored in Preferences.
 * Parsing a sync record also writes three image hashes into static fields of Sincronizacao, so
 * those fields change each time such a record is read.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.infraestrutura.sinc.Sincronizacao;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.StringTokenizer;

/**
 * Supplies CustomDAO with the table name, the key column and the row and stream mappings. A new
 * column has to be added to fillObject, getContentValues and, if it comes from sync,
 * criarByTokenizer. The column name must be spelled identically in the first two.
 */
public class ClienteFennofenDAO extends CustomDAO<ClienteFennofen> {

    /**
     * Created once when the class loads. Its db field is assigned only by getInstance, so code
     * that reads this field directly may find a missing or closed database.
     */
    protected static ClienteFennofenDAO instance = new ClienteFennofenDAO();

    @Override
    protected String Tabela() {
        return "ClienteFennofen";
    }

    @Override
    protected String colunaDeleteUpdate() {
        // Rows are matched for update and delete by this column and the value from
        // valorDeleteUpdate. codigo is already a String, so no conversion is needed, unlike the
        // int keys of the other two DAOs.
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(ClienteFennofen item) {
        return item.getCodigo();
    }

    /**
     * Synchronized so that two threads calling at once cannot both open the database. The check
     * also covers a database that was closed elsewhere: it is replaced by a writable one from
     * DBHelper rather than handed out closed.
     */
    public static synchronized ClienteFennofenDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    /** The company of the logged seller (Preferences IdClienteFennofen). */
    public ClienteFennofen getClienteFennofen() {
        // The code is read from Preferences on every call and nothing is cached here. A changed
        // preference is seen by the next call, and each call runs a fresh lookup.
        return FindOneByCodigo(Preferences.getPreference(Preferences.Config.IdClienteFennofen));
    }

    @Override
    protected ClienteFennofen fillObject(Cursor c) {
        ClienteFennofen o = new ClienteFennofen();
        // id is the local row id. getContentValues never writes it, so here it can only come from
        // the table.
        o.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        o.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        o.setNomeFantasia(c.getString(c.getColumnIndexOrThrow("nomeFantasia")));
        // Column and property names differ here (nomeRazao versus RazaoSocial) and on several
        // lines below. getContentValues uses the same column names, so renaming a column means
        // changing both methods.
        o.setRazaoSocial(c.getString(c.getColumnIndexOrThrow("nomeRazao")));
        o.setCNPJ(c.getString(c.getColumnIndexOrThrow("CNPJ")));
        o.setIE(c.getString(c.getColumnIndexOrThrow("IE")));
        o.setEndereco(c.getString(c.getColumnIndexOrThrow("endereco")));
        o.setCapturarPosGeoNoPedido(c.getInt(c.getColumnIndexOrThrow("capturarPosGeoNoPedido")) == 1);
        o.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
        o.setCidade(c.getString(c.getColumnIndexOrThrow("cidade")));
        o.setTelefones(c.getString(c.getColumnIndexOrThrow("telefones")));
        o.setSite(c.getString(c.getColumnIndexOrThrow("site")));
        o.setPermiteCadastroCliente(c.getInt(c.getColumnIndexOrThrow("permiteCadastroCliente")) == 1);
        o.setCodStatusNaoLiberado(c.getString(c.getColumnIndexOrThrow("codStatusNaoLiberado")));
        o.setCodStatusLiberadoParaERP(c.getString(c.getColumnIndexOrThrow("codStatusLiberadoParaERP")));
        o.setBuscaInicioDesc(c.getInt(c.getColumnIndexOrThrow("buscaInicioDesc")) == 1);
        o.setPermiteEdicaoCliente(c.getInt(c.getColumnIndexOrThrow("permiteEdicaoCliente")) == 1);
        o.setControlaStatusPedido(c.getInt(c.getColumnIndexOrThrow("controlaStatusPedido")) == 1);
        o.setPeriodoExibicao(c.getInt(c.getColumnIndexOrThrow("periodoExibicao")));
        o.setControlaPedidosPorFaixa(c.getInt(c.getColumnIndexOrThrow("controlaPedidosPorFaixa")) == 1);
        o.setComportamentoDescontoEmPromocao(c.getInt(c.getColumnIndexOrThrow("comportamentoDescontoEmPromocao")));
        // Column bloquearPedidoClenteInadimplente feeds the BloquearEmissaoPedido property. This
        // exact spelling is also used in getContentValues, and the two must stay identical.
        o.setBloquearEmissaoPedido(c.getInt(c.getColumnIndexOrThrow("bloquearPedidoClenteInadimplente")) == 1);
        o.setPeriodoInadimpTolerado(c.getInt(c.getColumnIndexOrThrow("periodoInadimpTolerado")));
        // Column PermitePedidoClienteInativo feeds PermiteEmitirInativo. Its leading capital, like
        // that of DiasAlertaValidadeProdutos below, is repeated exactly in getContentValues.
        o.setPermiteEmitirInativo(c.getInt(c.getColumnIndexOrThrow("PermitePedidoClienteInativo")) == 1);
        o.setAssuntoEmailPedido(c.getString(c.getColumnIndexOrThrow("assuntoEmailPedido")));
        o.setCorpoEmailPedidoPDF(c.getString(c.getColumnIndexOrThrow("corpoEmailPedidoPDF")));
        o.setBloquearPdfPedidoNaoSincronizado(c.getInt(c.getColumnIndexOrThrow("bloquearPdfPedidoNaoSincronizado")) == 1);
        o.setControlaFretePedido(c.getInt(c.getColumnIndexOrThrow("controlaFretePedido")) == 1);
        o.setGerentesSeVem(c.getInt(c.getColumnIndexOrThrow("gerentesSeVem")) == 1);
        o.setDiasAlertaValidadeProdutos(c.getInt(c.getColumnIndexOrThrow("DiasAlertaValidadeProdutos")));
        o.setAtivo(c.getInt(c.getColumnIndexOrThrow("ativo")) == 1);
        o.setHabilitarModuloComissionamento(c.getInt(c.getColumnIndexOrThrow("habilitarModuloComissionamento")) == 1);
        o.setDestacarDescontoNaNota(c.getInt(c.getColumnIndexOrThrow("destacarDescontoNaNota")) == 1);
        o.setQtdeCasasDecimaisProduto(c.getInt(c.getColumnIndexOrThrow("qtdeCasasDecimaisProduto")));
        o.setOcultarMarca(c.getInt(c.getColumnIndexOrThrow("ocultarMarca")) == 1);
        o.setSugerirUltimoPreco(c.getInt(c.getColumnIndexOrThrow("sugerirUltimoPreco")) == 1);
        o.setFazerCalculoReversivo(c.getInt(c.getColumnIndexOrThrow("fazerCalculoReversivo")) == 1);
        o.setModuloContagemEstoqueAtivo(c.getInt(c.getColumnIndexOrThrow("moduloContagemEstoqueAtivo")) == 1);
        o.setOcultarFiltroPromocoes(c.getInt(c.getColumnIndexOrThrow("ocultarFiltroPromocoes")) == 1);
        o.setOcultarFiltroLotesVencendo(c.getInt(c.getColumnIndexOrThrow("ocultarFiltroLotesVencendo")) == 1);
        o.setOcultarFiltroLancamentos(c.getInt(c.getColumnIndexOrThrow("ocultarFiltroLancamentos")) == 1);
        o.setComportamentoSaldoEstoque(c.getInt(c.getColumnIndexOrThrow("comportamentoSaldoEstoque")));
        o.setComportamentoQuebraEmbalagem(c.getInt(c.getColumnIndexOrThrow("comportamentoQuebraEmbalagem")));
        o.setHabilitarModoPedidoRapido(c.getInt(c.getColumnIndexOrThrow("habilitarModoPedidoRapido")) == 1);
        o.setSolicitarTipoPedido(c.getInt(c.getColumnIndexOrThrow("solicitarTipoPedido")) == 1);
        o.setExibirNomeFantasiaBotoes(c.getInt(c.getColumnIndexOrThrow("exibirNomeFantasiaBotoes")) == 1);
        o.setHabilitarModuloRotas(c.getInt(c.getColumnIndexOrThrow("habilitarModuloRotas")) == 1);
        o.setCalcularValorUnidadeEmbalagem(c.getInt(c.getColumnIndexOrThrow("calcularValorUnidadeEmbalagem")) == 1);
        o.setModuloMetasHabilitado(c.getInt(c.getColumnIndexOrThrow("moduloMetasHabilitado")) == 1);
        o.setConsiderarValorImpostosNaMeta(c.getInt(c.getColumnIndexOrThrow("considerarValorImpostosNaMeta")) == 1);
        o.setExibirTelaLiberacaoPedidos(c.getInt(c.getColumnIndexOrThrow("exibirTelaLiberacaoPedidos")) == 1);
        // Dates are kept as text. Data.StrSqlLiteToDateTime parses what Data.DateTimeToSqlLite
        // wrote in getContentValues, so the two conversions must change together.
        o.setDataLimiteExibicaoBanner(Data.StrSqlLiteToDateTime(c.getString(c.getColumnIndexOrThrow("dataLimiteExibicaoBanner"))));
        o.setCalcularImpostos(c.getInt(c.getColumnIndexOrThrow("calcularImpostos")) == 1);
        o.setPermitirDescontoGeralPorPedido(c.getInt(c.getColumnIndexOrThrow("permitirDescontoGeralPorPedido")) == 1);
        o.setTipoValidacaoDescontoMaximoPorPedido(c.getInt(c.getColumnIndexOrThrow("tipoValidacaoDescontoMaximoPorPedido")));
        // This is the only floating-point value in the row. It is read with getDouble, so a
        // fraction such as 12.5 percent survives the round trip.
        o.setPercentualDescontoMaximoPorPedido(c.getDouble(c.getColumnIndexOrThrow("percentualDescontoMaximoPorPedido")));
        o.setTipoRateioDescontoPorPedido(c.getInt(c.getColumnIndexOrThrow("tipoRateioDescontoPorPedido")));
        o.setOcultarPrecoDeTabelaTelaPedido(c.getInt(c.getColumnIndexOrThrow("ocultarPrecoDeTabelaTelaPedido")) == 1);
        o.setHabilitarModuloSaldoFlex(c.getInt(c.getColumnIndexOrThrow("habilitarModuloSaldoFlex")) == 1);
        o.setHabilitarModuloAcaoVendas(c.getInt(c.getColumnIndexOrThrow("habilitarModuloAcaoVendas")) == 1);
        o.setSaldoFlexMensal(c.getInt(c.getColumnIndexOrThrow("saldoFlexMensal")) == 1);
        o.setTempoVidaHistoricoEmMeses(c.getInt(c.getColumnIndexOrThrow("tempoVidaHistoricoEmMeses")));
        o.setOcultarMenuDuplicarPedido(c.getInt(c.getColumnIndexOrThrow("ocultarMenuDuplicarPedido")) == 1);
        o.setHabilitarMonitoramentoGPS(c.getInt(c.getColumnIndexOrThrow("habilitarMonitoramentoGPS")) == 1);
        o.setIntervaloMonitoramentoGPS(c.getInt(c.getColumnIndexOrThrow("intervaloMonitoramentoGPS")));
        o.setHabilitarProspeccao(c.getInt(c.getColumnIndexOrThrow("habilitarProspeccao")) == 1);
        o.setDestacarClientesNovos(c.getInt(c.getColumnIndexOrThrow("destacarClientesNovos")) == 1);
        o.setQtdeDiasClienteNovo(c.getInt(c.getColumnIndexOrThrow("qtdeDiasClienteNovo")));
        o.setTipoConfigClienteNovo(c.getInt(c.getColumnIndexOrThrow("tipoConfigClienteNovo")));
        o.setHabilitarEventos(c.getInt(c.getColumnIndexOrThrow("habilitarEventos")) == 1);
        o.setCampoFocoItemPedido(c.getString(c.getColumnIndexOrThrow("campoFocoItemPedido")));
        o.setComportamentoNovaTelaPedido(c.getInt(c.getColumnIndexOrThrow("comportamentoNovaTelaPedido")));
        o.setIncrementarQtdePorEmbalagem(c.getInt(c.getColumnIndexOrThrow("incrementarQtdePorEmbalagem")) == 1);
        o.setNomeModuloMetas(c.getString(c.getColumnIndexOrThrow("nomeModuloMetas")));
        o.setSaldoFlexPrecoTabela(c.getInt(c.getColumnIndexOrThrow("saldoFlexPrecoTabela")) == 1);
        o.setPermitirExcederDescontoMinimo(c.getInt(c.getColumnIndexOrThrow("permitirExcederDescontoMinimo")) == 1);
        o.setWsNfeBoletoLink(c.getString(c.getColumnIndexOrThrow("wsNfeBoletoLink")));
        o.setWsNfeBoletoPorta(c.getString(c.getColumnIndexOrThrow("wsNfeBoletoPorta")));
        o.setWsNfeBoletoUsuario(c.getString(c.getColumnIndexOrThrow("wsNfeBoletoUsuario")));
        o.setWsNfeBoletoSenha(c.getString(c.getColumnIndexOrThrow("wsNfeBoletoSenha")));
        o.setWsNfeBoletoAtivo(c.getInt(c.getColumnIndexOrThrow("wsNfeBoletoAtivo")) == 1);
        o.setModuloWebserviceNfe(c.getInt(c.getColumnIndexOrThrow("moduloWebserviceNfe")) == 1);
        o.setModuloCobrancaCartao(c.getInt(c.getColumnIndexOrThrow("moduloCobrancaCartao")) == 1);
        // Column moduloVisita holds the HabilitarModuloVisita flag. Two lines below,
        // soListarProdutoMaiorZero and token likewise feed SoListaProdutosValorMaiorZero and
        // TokenEmpresa.
        o.setHabilitarModuloVisita(c.getInt(c.getColumnIndexOrThrow("moduloVisita")) == 1);
        o.setSoListaProdutosComFotoDemander(c.getInt(c.getColumnIndexOrThrow("soListaProdutosComFotoDemander")) == 1);
        o.setComportamentoDescMaximo(c.getInt(c.getColumnIndexOrThrow("comportamentoDescMaximo")));
        o.setSoListaProdutosValorMaiorZero(c.getInt(c.getColumnIndexOrThrow("soListarProdutoMaiorZero")) == 1);
        o.setAvisoEstoqueTipoPedidoVendedor(c.getInt(c.getColumnIndexOrThrow("avisoEstoqueTipoPedidoVendedor")) == 1);
        o.setObrigatoriedadeDeSincronizacao(c.getInt(c.getColumnIndexOrThrow("obrigatoriedadeDeSincronizacao")));
        o.setTokenEmpresa(c.getString(c.getColumnIndexOrThrow("token")));
        o.setPossuiIntegracaoErp(c.getInt(c.getColumnIndexOrThrow("possuiIntegracaoErp")) == 1);
        o.setNumeroWhatsappSuporte(c.getString(c.getColumnIndexOrThrow("numeroWhatsappSuporte")));
        return o;
    }

    @Override
    protected ContentValues getContentValues(ClienteFennofen o) {
        // Builds the column map for insert and update. id is not put, so writing this map never
        // changes a row's local id. Boolean values are bound by Android's SQLite layer as 1 or 0.
        // This matches the == 1 test in fillObject, so true is stored as 1 and read back as true.
        ContentValues cv = new ContentValues();
        cv.put("codigo", o.getCodigo());
        cv.put("nomeFantasia", o.getNomeFantasia());
        cv.put("nomeRazao", o.getRazaoSocial());
        cv.put("CNPJ", o.getCNPJ());
        cv.put("IE", o.getIE());
        cv.put("endereco", o.getEndereco());
        cv.put("capturarPosGeoNoPedido", o.isCapturarPosGeoNoPedido());
        cv.put("email", o.getEmail());
        cv.put("cidade", o.getCidade());
        cv.put("telefones", o.getTelefones());
        cv.put("site", o.getSite());
        cv.put("permiteCadastroCliente", o.getPermiteCadastroCliente());
        cv.put("codStatusNaoLiberado", o.getCodStatusNaoLiberado());
        cv.put("codStatusLiberadoParaERP", o.getCodStatusLiberadoParaERP());
        cv.put("buscaInicioDesc", o.isBuscaInicioDesc());
        cv.put("permiteEdicaoCliente", o.isPermiteEdicaoCliente());
        cv.put("controlaStatusPedido", o.getControlaStatusPedido());
        cv.put("periodoExibicao", o.getPeriodoExibicao());
        cv.put("controlaPedidosPorFaixa", o.getControlaPedidosPorFaixa());
        cv.put("comportamentoDescontoEmPromocao", o.getComportamentoDescontoEmPromocao());
        // This is the same column name used in fillObject; the value comes from the
        // BloquearEmissaoPedido property.
        cv.put("bloquearPedidoClenteInadimplente", o.isBloquearEmissaoPedido());
        cv.put("periodoInadimpTolerado", o.getPeriodoInadimpTolerado());
        cv.put("PermitePedidoClienteInativo", o.isPermiteEmitirInativo());
        cv.put("assuntoEmailPedido", o.getAssuntoEmailPedido());
        cv.put("corpoEmailPedidoPDF", o.getCorpoEmailPedidoPDF());
        cv.put("bloquearPdfPedidoNaoSincronizado", o.isBloquearPdfPedidoNaoSincronizado());
        cv.put("controlaFretePedido", o.isControlaFretePedido());
        cv.put("gerentesSeVem", o.isGerentesSeVem());
        // Column name starts with a capital, written exactly as fillObject reads it.
        cv.put("DiasAlertaValidadeProdutos", o.getDiasAlertaValidadeProdutos());
        cv.put("ativo", o.getAtivo());
        cv.put("habilitarModuloComissionamento", o.isHabilitarModuloComissionamento());
        cv.put("destacarDescontoNaNota", o.isDestacarDescontoNaNota());
        cv.put("qtdeCasasDecimaisProduto", o.getQtdeCasasDecimaisProduto());
        cv.put("ocultarMarca", o.isOcultarMarca());
        cv.put("sugerirUltimoPreco", o.isSugerirUltimoPreco());
        cv.put("fazerCalculoReversivo", o.isFazerCalculoReversivo());
        cv.put("moduloContagemEstoqueAtivo", o.isModuloContagemEstoqueAtivo());
        cv.put("ocultarFiltroPromocoes", o.isOcultarFiltroPromocoes());
        cv.put("ocultarFiltroLotesVencendo", o.isOcultarFiltroLotesVencendo());
        cv.put("ocultarFiltroLancamentos", o.isOcultarFiltroLancamentos());
        cv.put("comportamentoSaldoEstoque", o.getComportamentoSaldoEstoque());
        cv.put("comportamentoQuebraEmbalagem", o.getComportamentoQuebraEmbalagem());
        cv.put("habilitarModoPedidoRapido", o.isHabilitarModoPedidoRapido());
        cv.put("solicitarTipoPedido", o.isSolicitarTipoPedido());
        cv.put("exibirNomeFantasiaBotoes", o.isExibirNomeFantasiaBotoes());
        cv.put("habilitarModuloRotas", o.isHabilitarModuloRotas());
        cv.put("calcularValorUnidadeEmbalagem", o.isCalcularValorUnidadeEmbalagem());
        cv.put("moduloMetasHabilitado", o.isModuloMetasHabilitado());
        cv.put("considerarValorImpostosNaMeta", o.isConsiderarValorImpostosNaMeta());
        cv.put("exibirTelaLiberacaoPedidos", o.isExibirTelaLiberacaoPedidos());
        // Converted to the text form that fillObject parses back with Data.StrSqlLiteToDateTime.
        cv.put("dataLimiteExibicaoBanner", Data.DateTimeToSqlLite(o.getDataLimiteExibicaoBanner()));
        cv.put("calcularImpostos", o.isCalcularImpostos());
        cv.put("permitirDescontoGeralPorPedido", o.isPermitirDescontoGeralPorPedido());
        cv.put("tipoValidacaoDescontoMaximoPorPedido", o.getTipoValidacaoDescontoMaximoPorPedido());
        // Stored as a double and read back with getDouble, so a value such as 7.5 stays 7.5.
        cv.put("percentualDescontoMaximoPorPedido", o.getPercentualDescontoMaximoPorPedido());
        cv.put("tipoRateioDescontoPorPedido", o.getTipoRateioDescontoPorPedido());
        cv.put("ocultarPrecoDeTabelaTelaPedido", o.isOcultarPrecoDeTabelaTelaPedido());
        cv.put("habilitarModuloSaldoFlex", o.isHabilitarModuloSaldoFlex());
        cv.put("habilitarModuloAcaoVendas", o.isHabilitarModuloAcaoVendas());
        cv.put("saldoFlexMensal", o.isSaldoFlexMensal());
        cv.put("tempoVidaHistoricoEmMeses", o.getTempoVidaHistoricoEmMeses());
        cv.put("ocultarMenuDuplicarPedido", o.isOcultarMenuDuplicarPedido());
        cv.put("habilitarMonitoramentoGPS", o.isHabilitarMonitoramentoGPS());
        cv.put("intervaloMonitoramentoGPS", o.getIntervaloMonitoramentoGPS());
        cv.put("habilitarProspeccao", o.isHabilitarProspeccao());
        cv.put("destacarClientesNovos", o.isDestacarClientesNovos());
        cv.put("qtdeDiasClienteNovo", o.getQtdeDiasClienteNovo());
        cv.put("tipoConfigClienteNovo", o.getTipoConfigClienteNovo());
        cv.put("habilitarEventos", o.isHabilitarEventos());
        cv.put("campoFocoItemPedido", o.getCampoFocoItemPedido());
        cv.put("comportamentoNovaTelaPedido", o.getComportamentoNovaTelaPedido());
        cv.put("incrementarQtdePorEmbalagem", o.isIncrementarQtdePorEmbalagem());
        cv.put("nomeModuloMetas", o.getNomeModuloMetas());
        cv.put("saldoFlexPrecoTabela", o.isSaldoFlexPrecoTabela());
        cv.put("permitirExcederDescontoMinimo", o.isPermitirExcederDescontoMinimo());
        cv.put("wsNfeBoletoLink", o.getWsNfeBoletoLink());
        cv.put("wsNfeBoletoPorta", o.getWsNfeBoletoPorta());
        cv.put("wsNfeBoletoUsuario", o.getWsNfeBoletoUsuario());
        cv.put("wsNfeBoletoSenha", o.getWsNfeBoletoSenha());
        cv.put("wsNfeBoletoAtivo", o.isWsNfeBoletoAtivo());
        cv.put("moduloWebserviceNfe", o.isModuloWebserviceNfe());
        cv.put("moduloCobrancaCartao", o.isModuloCobrancaCartao());
        // moduloVisita, and the soListarProdutoMaiorZero and token columns below, keep the column
        // names used by fillObject, not the property names.
        cv.put("moduloVisita", o.isHabilitarModuloVisita());
        cv.put("soListaProdutosComFotoDemander", o.isSoListaProdutosComFotoDemander());
        cv.put("comportamentoDescMaximo", o.getComportamentoDescMaximo());
        cv.put("soListarProdutoMaiorZero", o.isSoListaProdutosValorMaiorZero());
        cv.put("avisoEstoqueTipoPedidoVendedor", o.isAvisoEstoqueTipoPedidoVendedor());
        cv.put("obrigatoriedadeDeSincronizacao", o.getObrigatoriedadeDeSincronizacao());
        // The company token is stored in column token.
        cv.put("token", o.getTokenEmpresa());
        cv.put("possuiIntegracaoErp", o.isPossuiIntegracaoErp());
        cv.put("numeroWhatsappSuporte", o.getNumeroWhatsappSuporte());
        return cv;
    }

    /**
     * Sync key 30: the table's columns in order, then the hashes of the logo of the order PDF, the
     * logo of the home screen and the promotional banner (Sincronizacao downloads the images whose
     * hash changed), then numeroWhatsappSuporte, the column added later.
     */
    @Override
    public ClienteFennofen criarByTokenizer(StringTokenizer st) {
        // Builds the object purely by position. Each MStringTokenizer call takes the next field
        // from st, so the order of these calls is the record layout. Inserting, dropping or moving
        // one line shifts every later field onto the wrong setter. SQLLiteId is left unset here.
        ClienteFennofen o = new ClienteFennofen();
        // codigo is the first field of the record and is the value later used as the update and
        // delete key.
        o.setCodigo(MStringTokenizer.converterParaString(st));
        o.setNomeFantasia(MStringTokenizer.converterParaString(st));
        o.setRazaoSocial(MStringTokenizer.converterParaString(st));
        o.setCNPJ(MStringTokenizer.converterParaString(st));
        o.setIE(MStringTokenizer.converterParaString(st));
        o.setEndereco(MStringTokenizer.converterParaString(st));
        // Flags arrive as text and are turned into booleans by converterParaBoolean. Ints, the one
        // double and the one date each have their own converter below.
        o.setCapturarPosGeoNoPedido(MStringTokenizer.converterParaBoolean(st));
        o.setEmail(MStringTokenizer.converterParaString(st));
        o.setCidade(MStringTokenizer.converterParaString(st));
        o.setTelefones(MStringTokenizer.converterParaString(st));
        o.setSite(MStringTokenizer.converterParaString(st));
        o.setPermiteCadastroCliente(MStringTokenizer.converterParaBoolean(st));
        o.setCodStatusNaoLiberado(MStringTokenizer.converterParaString(st));
        o.setCodStatusLiberadoParaERP(MStringTokenizer.converterParaString(st));
        o.setBuscaInicioDesc(MStringTokenizer.converterParaBoolean(st));
        o.setPermiteEdicaoCliente(MStringTokenizer.converterParaBoolean(st));
        o.setControlaStatusPedido(MStringTokenizer.converterParaBoolean(st));
        o.setPeriodoExibicao(MStringTokenizer.converterParaInt(st));
        o.setControlaPedidosPorFaixa(MStringTokenizer.converterParaBoolean(st));
        o.setComportamentoDescontoEmPromocao(MStringTokenizer.converterParaInt(st));
        o.setBloquearEmissaoPedido(MStringTokenizer.converterParaBoolean(st));
        o.setPeriodoInadimpTolerado(MStringTokenizer.converterParaInt(st));
        o.setPermiteEmitirInativo(MStringTokenizer.converterParaBoolean(st));
        o.setAssuntoEmailPedido(MStringTokenizer.converterParaString(st));
        o.setCorpoEmailPedidoPDF(MStringTokenizer.converterParaString(st));
        o.setBloquearPdfPedidoNaoSincronizado(MStringTokenizer.converterParaBoolean(st));
        o.setControlaFretePedido(MStringTokenizer.converterParaBoolean(st));
        o.setGerentesSeVem(MStringTokenizer.converterParaBoolean(st));
        o.setDiasAlertaValidadeProdutos(MStringTokenizer.converterParaInt(st));
        o.setAtivo(MStringTokenizer.converterParaBoolean(st));
        o.setHabilitarModuloComissionamento(MStringTokenizer.converterParaBoolean(st));
        o.setDestacarDescontoNaNota(MStringTokenizer.converterParaBoolean(st));
        o.setQtdeCasasDecimaisProduto(MStringTokenizer.converterParaInt(st));
        o.setOcultarMarca(MStringTokenizer.converterParaBoolean(st));
        o.setSugerirUltimoPreco(MStringTokenizer.converterParaBoolean(st));
        o.setFazerCalculoReversivo(MStringTokenizer.converterParaBoolean(st));
        o.setModuloContagemEstoqueAtivo(MStringTokenizer.converterParaBoolean(st));
        o.setOcultarFiltroPromocoes(MStringTokenizer.converterParaBoolean(st));
        o.setOcultarFiltroLotesVencendo(MStringTokenizer.converterParaBoolean(st));
        o.setOcultarFiltroLancamentos(MStringTokenizer.converterParaBoolean(st));
        o.setComportamentoSaldoEstoque(MStringTokenizer.converterParaInt(st));
        o.setComportamentoQuebraEmbalagem(MStringTokenizer.converterParaInt(st));
        o.setHabilitarModoPedidoRapido(MStringTokenizer.converterParaBoolean(st));
        o.setSolicitarTipoPedido(MStringTokenizer.converterParaBoolean(st));
        o.setExibirNomeFantasiaBotoes(MStringTokenizer.converterParaBoolean(st));
        o.setHabilitarModuloRotas(MStringTokenizer.converterParaBoolean(st));
        o.setCalcularValorUnidadeEmbalagem(MStringTokenizer.converterParaBoolean(st));
        o.setModuloMetasHabilitado(MStringTokenizer.converterParaBoolean(st));
        o.setConsiderarValorImpostosNaMeta(MStringTokenizer.converterParaBoolean(st));
        o.setExibirTelaLiberacaoPedidos(MStringTokenizer.converterParaBoolean(st));
        // The banner end date is the only date in the record and is parsed by converterParaData.
        o.setDataLimiteExibicaoBanner(MStringTokenizer.converterParaData(st));
        o.setCalcularImpostos(MStringTokenizer.converterParaBoolean(st));
        o.setPermitirDescontoGeralPorPedido(MStringTokenizer.converterParaBoolean(st));
        o.setTipoValidacaoDescontoMaximoPorPedido(MStringTokenizer.converterParaInt(st));
        // The maximum discount percentage is the only field read with converterParaDouble.
        o.setPercentualDescontoMaximoPorPedido(MStringTokenizer.converterParaDouble(st));
        o.setTipoRateioDescontoPorPedido(MStringTokenizer.converterParaInt(st));
        o.setOcultarPrecoDeTabelaTelaPedido(MStringTokenizer.converterParaBoolean(st));
        o.setHabilitarModuloSaldoFlex(MStringTokenizer.converterParaBoolean(st));
        o.setHabilitarModuloAcaoVendas(MStringTokenizer.converterParaBoolean(st));
        o.setSaldoFlexMensal(MStringTokenizer.converterParaBoolean(st));
        o.setTempoVidaHistoricoEmMeses(MStringTokenizer.converterParaInt(st));
        o.setOcultarMenuDuplicarPedido(MStringTokenizer.converterParaBoolean(st));
        o.setHabilitarMonitoramentoGPS(MStringTokenizer.converterParaBoolean(st));
        o.setIntervaloMonitoramentoGPS(MStringTokenizer.converterParaInt(st));
        o.setHabilitarProspeccao(MStringTokenizer.converterParaBoolean(st));
        o.setDestacarClientesNovos(MStringTokenizer.converterParaBoolean(st));
        o.setQtdeDiasClienteNovo(MStringTokenizer.converterParaInt(st));
        o.setTipoConfigClienteNovo(MStringTokenizer.converterParaInt(st));
        o.setHabilitarEventos(MStringTokenizer.converterParaBoolean(st));
        o.setCampoFocoItemPedido(MStringTokenizer.converterParaString(st));
        o.setComportamentoNovaTelaPedido(MStringTokenizer.converterParaInt(st));
        o.setIncrementarQtdePorEmbalagem(MStringTokenizer.converterParaBoolean(st));
        o.setNomeModuloMetas(MStringTokenizer.converterParaString(st));
        o.setSaldoFlexPrecoTabela(MStringTokenizer.converterParaBoolean(st));
        o.setPermitirExcederDescontoMinimo(MStringTokenizer.converterParaBoolean(st));
        o.setWsNfeBoletoLink(MStringTokenizer.converterParaString(st));
        o.setWsNfeBoletoPorta(MStringTokenizer.converterParaString(st));
        o.setWsNfeBoletoUsuario(MStringTokenizer.converterParaString(st));
        o.setWsNfeBoletoSenha(MStringTokenizer.converterParaString(st));
        o.setWsNfeBoletoAtivo(MStringTokenizer.converterParaBoolean(st));
        o.setModuloWebserviceNfe(MStringTokenizer.converterParaBoolean(st));
        o.setModuloCobrancaCartao(MStringTokenizer.converterParaBoolean(st));
        o.setHabilitarModuloVisita(MStringTokenizer.converterParaBoolean(st));
        o.setSoListaProdutosComFotoDemander(MStringTokenizer.converterParaBoolean(st));
        o.setComportamentoDescMaximo(MStringTokenizer.converterParaInt(st));
        o.setSoListaProdutosValorMaiorZero(MStringTokenizer.converterParaBoolean(st));
        o.setAvisoEstoqueTipoPedidoVendedor(MStringTokenizer.converterParaBoolean(st));
        o.setObrigatoriedadeDeSincronizacao(MStringTokenizer.converterParaInt(st));
        // The record's token field is stored as TokenEmpresa and later written to column token.
        o.setTokenEmpresa(MStringTokenizer.converterParaString(st));
        o.setPossuiIntegracaoErp(MStringTokenizer.converterParaBoolean(st));
        // These three fields are not part of the object. They are written to static fields of
        // Sincronizacao, so every parsed record overwrites them and the last record read wins.
        // They must stay between possuiIntegracaoErp and numeroWhatsappSuporte to keep the
        // positions right.
        Sincronizacao.hashLogoPDFPedido = MStringTokenizer.converterParaString(st);
        Sincronizacao.hashLogoTelaInicial = MStringTokenizer.converterParaString(st);
        Sincronizacao.hashBannerPromocional = MStringTokenizer.converterParaString(st);
        // Read after the three hashes, so a record must carry the hash fields for this value to
        // land in the right setter.
        o.setNumeroWhatsappSuporte(MStringTokenizer.converterParaString(st));
        return o;
    }
}
