/*
 * Stores, reads and searches customer rows in the SQLite table "Cliente" through one shared DAO
 * instance whose connection is reopened on demand by getInstance. fillObject maps a cursor row to
 * a Cliente, getContentValues maps a Cliente back to column values, and criarByTokenizer builds a
 * Cliente from a token stream in a fixed field order. The listing methods build SQL by joining
 * WHERE fragments: addWherePorFiltroDigitado always opens with "WHERE 1 = 1", and every later
 * fragment starts with AND or is empty. Each fragment that takes effect records a readable
 * description through addDescFiltroAplicado. The public listings clear those descriptions first
 * and return them with the rows, the SQL and, where computed, a total count.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.dominio.realm.model.ClienteFilialVendedor;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Every query here uses the connection held in the inherited db field, which getInstance keeps
 * open; the table name and key column come from the overrides below.
 */
public class ClienteDAO extends CustomDAO<Cliente> {
  /**
   * Created eagerly without a connection; db stays null until the first getInstance call assigns
   * it.
   */
  protected static ClienteDAO instance = new ClienteDAO();

  /**
   * Row cap used by addLimitQtdeRegistros and getSelectWhereProspectos; with 500, no page from
   * those queries holds more than 500 customers.
   */
  private Integer BUSCAR_QTDE_REGISTROS = 500;

  /**
   * Synchronized so two threads cannot both see a closed connection and open it twice. The FindOne
   * and excluir calls in this class also go through here, so they reopen the database if it was
   * closed in the meantime.
   */
  public static synchronized ClienteDAO getInstance() {
    // reabre a conexão caso ainda não exista ou tenha sido fechada
    if (instance.db == null || !instance.db.isOpen()) {
      DBHelper dbHelper = DBHelper.getInstance(MyBaseApplication.getContext());
      instance.db = dbHelper.getWritableDatabase();
    }
    return instance;
  }

  @Override
  protected String Tabela() {
    return "Cliente";
  }

  /**
   * Quotes a value for direct inclusion in SQL: sqlEscapeString wraps it in single quotes and
   * doubles inner quotes, so O'Brien becomes 'O''Brien'. String.valueOf turns null into the text
   * "null" first, so a null argument yields the literal 'null', not SQL NULL.
   */
  private static String literal(String valor) {
    return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
  }

  @Override
  protected String colunaDeleteUpdate() {
    return "idRetaguarda";
  }

  @Override
  protected String valorDeleteUpdate(Cliente cliente) {
    return cliente.getIdRetaguarda().toString();
  }

  @Override
  protected Cliente fillObject(Cursor cursor) {
    Cliente cliente = new Cliente();
    cliente.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
    cliente.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
    cliente.setCodCidade(cursor.getString(cursor.getColumnIndexOrThrow("codCidade")));
    cliente.setCodRegiao(cursor.getString(cursor.getColumnIndexOrThrow("codRegiao")));
    // Cursor.getInt returns 0 for SQL NULL, so both NULL and 0 in codVendedor end up as a null
    // seller code on the object.
    Integer codVendedor = cursor.getInt(cursor.getColumnIndexOrThrow("codVendedor"));
    cliente.setCodVendedor(codVendedor == 0 ? null : codVendedor);
    cliente.setCodCondPagamento(cursor.getString(cursor.getColumnIndexOrThrow("codCondicaoPagamento")));
    cliente.setCodFormaPagamento(cursor.getString(cursor.getColumnIndexOrThrow("codFormaPagamento")));
    cliente.setCodListaPreco(cursor.getString(cursor.getColumnIndexOrThrow("codListaPreco")));
    cliente.setCodFilialUnidade(cursor.getString(cursor.getColumnIndexOrThrow("codFilial")));
    cliente.setNomeRazao(cursor.getString(cursor.getColumnIndexOrThrow("nomeRazao")));
    cliente.setNomeFantasia(cursor.getString(cursor.getColumnIndexOrThrow("nomeFantasia")));
    cliente.setTipoPessoa(cursor.getString(cursor.getColumnIndexOrThrow("tipoPessoa")));
    cliente.setCpfCnpj(cursor.getString(cursor.getColumnIndexOrThrow("cpfCNPJ")));
    cliente.setRgIE(cursor.getString(cursor.getColumnIndexOrThrow("rgIE")));
    cliente.setInscMunicipal(cursor.getString(cursor.getColumnIndexOrThrow("inscMunicipal")));
      cliente.setTelefone1(cursor.getString(cursor.getColumnIndexOrThrow("telefone1")));
    cliente.setTelefone2(cursor.getString(cursor.getColumnIndexOrThrow("telefone2")));
    cliente.setFax(cursor.getString(cursor.getColumnIndexOrThrow("fax")));
    cliente.setEmailComprador(cursor.getString(cursor.getColumnIndexOrThrow("emailComprador")));
    cliente.setEmailNfe(cursor.getString(cursor.getColumnIndexOrThrow("emailNfe")));
    cliente.setEmailFinanceiro(cursor.getString(cursor.getColumnIndexOrThrow("emailFinanceiro")));
    cliente.setContato(cursor.getString(cursor.getColumnIndexOrThrow("contato")));
    cliente.setEndereco(cursor.getString(cursor.getColumnIndexOrThrow("endereco")));
    // numero, intervaloVisitas, checkin values and the double columns read as 0 when the column
    // holds NULL, because getInt and getDouble do not distinguish NULL.
    cliente.setNumero(cursor.getInt(cursor.getColumnIndexOrThrow("numero")));
    cliente.setComplemento(cursor.getString(cursor.getColumnIndexOrThrow("complemento")));
    cliente.setBairro(cursor.getString(cursor.getColumnIndexOrThrow("bairro")));
    cliente.setCep(cursor.getString(cursor.getColumnIndexOrThrow("cep")));
    cliente.setUf(cursor.getString(cursor.getColumnIndexOrThrow("uf")));
    cliente.setLimiteCredito(cursor.getDouble(cursor.getColumnIndexOrThrow("limiteCredito")));
    cliente.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao")));
    cliente.setIntervaloVisitas(cursor.getInt(cursor.getColumnIndexOrThrow("intervaloVisitas")));
    cliente.setCampoLivre1(cursor.getString(cursor.getColumnIndexOrThrow("campoLivre1")));
    cliente.setCampoLivre2(cursor.getString(cursor.getColumnIndexOrThrow("campoLivre2")));
    cliente.setCampoLivre3(cursor.getString(cursor.getColumnIndexOrThrow("campoLivre3")));
    cliente.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
    cliente.setBloqueado(cursor.getInt(cursor.getColumnIndexOrThrow("bloqueado")) == 1);
    cliente.setPrecisaExportar(cursor.getInt(cursor.getColumnIndexOrThrow("precisaExportar")) == 1);
    cliente.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow("longitude")));
    cliente.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow("latitude")));
    // getColumnIndex returns -1 for an absent column, so a cursor without posicao leaves that
    // field unset instead of throwing.
    if (cursor.getColumnIndex("posicao") != -1)
      cliente.setPosicao(cursor.getString(cursor.getColumnIndexOrThrow("posicao")));
    cliente.setBloqueiaCondPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("bloqueiaCondPagamento")) == 1);
    cliente.setBloqueiaFilialUnidade(cursor.getInt(cursor.getColumnIndexOrThrow("bloqueiaFilialUnidade")) == 1);
    cliente.setBloqueiaFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("bloqueiaFormaPagamento")) == 1);
    cliente.setBloqueiaListaPreco(cursor.getInt(cursor.getColumnIndexOrThrow("bloqueiaListaPreco")) == 1);
    cliente.setInscricaoEstadualPessoaFisica(cursor.getString(cursor.getColumnIndexOrThrow("inscricaoEstadualPessoaFisica")));
    cliente.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
    cliente.setCodTipoClienteTributario(cursor.getString(cursor.getColumnIndexOrThrow("codTipoClienteTributario")));
    cliente.setVendedoresRelacionados(cursor.getString(cursor.getColumnIndexOrThrow("vendedoresRelacionados")));
    cliente.setProspecto(cursor.getInt(cursor.getColumnIndexOrThrow("prospecto")) == 1);
    cliente.setUniqueId(cursor.getString(cursor.getColumnIndexOrThrow("uniqueId")));
    // Dates are kept as text and parsed with Data.StrSqlLiteToDateTime; they must be written in
    // the format produced by Data.DateTimeToSqlLite in getContentValues.
    cliente.setDataInsercao(Data.StrSqlLiteToDateTime(cursor.getString(cursor.getColumnIndexOrThrow("dataInsercao"))));
    cliente.setIdAlteracaoERP(cursor.getString(cursor.getColumnIndexOrThrow("idAlteracaoERP")));
    cliente.setPercAcordoComercial(cursor.getDouble(cursor.getColumnIndexOrThrow("percAcordoComercial")));
    cliente.setCodTransportadora(cursor.getString(cursor.getColumnIndexOrThrow("codTransportadora")));
    cliente.setCodRedespacho(cursor.getString(cursor.getColumnIndexOrThrow("codRedespacho")));
    cliente.setDataNascimento(Data.StrSqlLiteToDateTime(cursor.getString(cursor.getColumnIndexOrThrow("dataNascimento"))));
    cliente.setSegmentosRelacionados(cursor.getString(cursor.getColumnIndexOrThrow("segmentosRelacionados")));
    cliente.setJsonCamposAuxiliares(cursor.getString(cursor.getColumnIndexOrThrow("jsonCamposAuxiliares")));
    cliente.setCro(cursor.getString(cursor.getColumnIndexOrThrow("cro")));
    cliente.setPercentualDescontoMaximo(cursor.getDouble(cursor.getColumnIndexOrThrow("percentualDescontoMaximo")));
    cliente.setCodFaixaFrete(cursor.getString(cursor.getColumnIndexOrThrow("codFaixaFrete")));
    cliente.setCodGrupoEconomico(cursor.getString(cursor.getColumnIndexOrThrow("codGrupoEconomico")));
    cliente.setListaPrecosAdicionais(cursor.getString(cursor.getColumnIndexOrThrow("listaPrecosAdicionais")));
    cliente.setCheckinDias(cursor.getInt(cursor.getColumnIndexOrThrow("checkinDias")));
    cliente.setCheckinRaio(cursor.getInt(cursor.getColumnIndexOrThrow("checkinRaio")));
    cliente.setCondicoesAdicionais(cursor.getString(cursor.getColumnIndexOrThrow("condicoesAdicionais")));
    cliente.setObservacaoIntegracao(cursor.getString(cursor.getColumnIndexOrThrow("observacaoIntegracao")));
    cliente.setPercMargemContribuicao(cursor.getDouble(cursor.getColumnIndexOrThrow("percMargemContribuicao")));
    cliente.setCodTipoCliente(cursor.getString(cursor.getColumnIndexOrThrow("codTipoCliente")));
    cliente.setCodDivisaoVendas(cursor.getString(cursor.getColumnIndexOrThrow("codDivisaoVendas")));
    cliente.setCodTipoPedido(cursor.getInt(cursor.getColumnIndexOrThrow("codTipoPedido")));
    cliente.setBloqueiaTipoPedido(cursor.getInt(cursor.getColumnIndexOrThrow("bloqueiaTipoPedido")) == 1);
    cliente.setTipoPedidoAdicionais(cursor.getString(cursor.getColumnIndexOrThrow("tipoPedidoAdicionais")));
    cliente.setValorDescarga(cursor.getDouble(cursor.getColumnIndexOrThrow("valorDescarga")));
    // The column name is singular (permiteAlterarDespesaAcessoria) while the property is plural;
    // getContentValues uses the same column name, and both must change together.
    cliente.setPermiteAlterarDespesasAcessorias(cursor.getInt(cursor.getColumnIndexOrThrow("permiteAlterarDespesaAcessoria")) == 1);
    cliente.setExigeOrdemDeCompra(cursor.getInt(cursor.getColumnIndexOrThrow("exigeOrdemDeCompra")) == 1);

    return cliente;
  }

  @Override
  protected ContentValues getContentValues(Cliente cliente) {
    ContentValues values = new ContentValues();
    values.put("codigo", cliente.getCodigo());
    values.put("codRegiao", cliente.getCodRegiao());
    values.put("codCidade", cliente.getCodCidade());
    values.put("codCondicaoPagamento", cliente.getCodCondPagamento());
    values.put("codFormaPagamento", cliente.getCodFormaPagamento());
    values.put("codListaPreco", cliente.getCodListaPreco());
    values.put("codFilial", cliente.getCodFilialUnidade());
    // A null seller code is stored as SQL NULL, which fillObject maps back to null.
    values.put("codVendedor", cliente.getCodVendedor());
    values.put("nomeRazao", cliente.getNomeRazao());
    // When nomeFantasia is empty, nomeRazao is stored in its place, so rows written here have a
    // value for the nomeFantasia ordering and search used by the listings.
    if (Util.isEmpty(cliente.getNomeFantasia()))
      values.put("nomeFantasia", cliente.getNomeRazao());
    else
      values.put("nomeFantasia", cliente.getNomeFantasia());
    values.put("tipoPessoa", cliente.getTipoPessoa());
    values.put("cpfCNPJ", cliente.getCpfCnpj());
    values.put("rgIE", cliente.getRgIE());
    values.put("inscMunicipal", cliente.getInscMunicipal());
    values.put("telefone1", cliente.getTelefone1());
    values.put("telefone2", cliente.getTelefone2());
    values.put("fax", cliente.getFax());
    values.put("emailComprador", cliente.getEmailComprador());
    values.put("emailNfe", cliente.getEmailNfe());
    values.put("emailFinanceiro", cliente.getEmailFinanceiro());
    values.put("contato", cliente.getContato());
    values.put("endereco", cliente.getEndereco());
    values.put("numero", cliente.getNumero());
    values.put("complemento", cliente.getComplemento());
    values.put("bairro", cliente.getBairro());
    values.put("cep", cliente.getCep());
    values.put("uf", cliente.getUf());
    values.put("limiteCredito", cliente.getLimiteCredito());
    values.put("intervaloVisitas", cliente.getIntervaloVisitas());
    values.put("observacao", cliente.getObservacao());
    values.put("campoLivre1", cliente.getCampoLivre1());
    values.put("campoLivre2", cliente.getCampoLivre2());
    values.put("campoLivre3", cliente.getCampoLivre3());
    // Flags are written as 1 or 0 because fillObject treats only 1 as true.
    values.put("ativo", cliente.getAtivo() ? 1 : 0);
    values.put("bloqueado", cliente.getBloqueado() ? 1 : 0);
    values.put("precisaExportar", cliente.getPrecisaExportar() ? 1 : 0);
    values.put("latitude", cliente.getLatitude());
    values.put("longitude", cliente.getLongitude());
    values.put("bloqueiaFilialUnidade", cliente.getBloqueiaFilialUnidade() ? 1 : 0);
    values.put("bloqueiaListaPreco", cliente.getBloqueiaListaPreco() ? 1 : 0);
    values.put("bloqueiaCondPagamento", cliente.getBloqueiaCondPagamento() ? 1 : 0);
    values.put("bloqueiaFormaPagamento", cliente.getBloqueiaFormaPagamento() ? 1 : 0);
    values.put("inscricaoEstadualPessoaFisica", cliente.getInscricaoEstadualPessoaFisica());
    values.put("idRetaguarda", cliente.getIdRetaguarda());
    values.put("codTipoClienteTributario", cliente.getCodTipoClienteTributario());
    values.put("vendedoresRelacionados", cliente.getVendedoresRelacionados());
    values.put("prospecto", cliente.isProspecto() ? 1 : 0);
    values.put("uniqueId", cliente.getUniqueId());
    // Dates pass through Data.DateTimeToSqlLite so that fillObject and the text comparisons in
    // addWhereClientesNovos and the birthday queries see one format.
    values.put("dataInsercao", Data.DateTimeToSqlLite(cliente.getDataInsercao()));
    values.put("idAlteracaoERP", cliente.getIdAlteracaoERP());
    values.put("percAcordoComercial", cliente.getPercAcordoComercial());
    values.put("codTransportadora", cliente.getCodTransportadora());
    values.put("codRedespacho", cliente.getCodRedespacho());
    values.put("dataNascimento", Data.DateTimeToSqlLite(cliente.getDataNascimento()));
    values.put("segmentosRelacionados", cliente.getSegmentosRelacionados());
    values.put("jsonCamposAuxiliares", cliente.getJsonCamposAuxiliares());
    values.put("cro", cliente.getCro());
    values.put("percentualDescontoMaximo", cliente.getPercentualDescontoMaximo());
    values.put("codFaixaFrete", cliente.getCodFaixaFrete());
    values.put("codGrupoEconomico", cliente.getCodGrupoEconomico());
    values.put("listaPrecosAdicionais", cliente.getListaPrecosAdicionais());
    values.put("checkinDias", cliente.getCheckinDias());
    values.put("checkinRaio", cliente.getCheckinRaio());
    values.put("condicoesAdicionais", cliente.getCondicoesAdicionais());
    values.put("observacaoIntegracao", cliente.getObservacaoIntegracao());
    values.put("percMargemContribuicao", cliente.getPercMargemContribuicao());
    values.put("codTipoCliente", cliente.getCodTipoCliente());
    values.put("codDivisaoVendas", cliente.getCodDivisaoVendas());
    values.put("codTipoPedido", cliente.getCodTipoPedido());
    // These three flags are passed as the getter's value rather than the explicit 1/0 used above;
    // fillObject still reads them back by comparing with 1.
    values.put("bloqueiaTipoPedido", cliente.isBloqueiaTipoPedido());
    values.put("tipoPedidoAdicionais", cliente.getTipoPedidoAdicionais());
    values.put("valorDescarga", cliente.getValorDescarga());
    values.put("permiteAlterarDespesaAcessoria", cliente.isPermiteAlterarDespesasAcessorias());
    values.put("exigeOrdemDeCompra", cliente.getExigeOrdemDeCompra());

    return values;
  }

  @Override
  public Cliente criarByTokenizer(StringTokenizer tokenizer) {
    String codigo = MStringTokenizer.converterParaString(tokenizer);
    String cpfCNPJ = MStringTokenizer.converterParaString(tokenizer);
    // Single quotes in the document number are turned into dots, so a value such as 12'345 is
    // stored as 12.345.
    if (cpfCNPJ.contains("'"))
      cpfCNPJ = cpfCNPJ.replace("'", ".");

    Cliente cli = new Cliente();
    cli.setCodigo(codigo);
    cli.setCpfCnpj(cpfCNPJ);
    cli.setCodCondPagamento(MStringTokenizer.converterParaString(tokenizer));
    cli.setCodFormaPagamento(MStringTokenizer.converterParaString(tokenizer));
    cli.setCodRegiao(MStringTokenizer.converterParaString(tokenizer));
    cli.setCodVendedor(MStringTokenizer.converterParaInteger(tokenizer));
    cli.setCodListaPreco(MStringTokenizer.converterParaString(tokenizer));
    cli.setCodCidade(MStringTokenizer.converterParaString(tokenizer));
    cli.setCodFilialUnidade(MStringTokenizer.converterParaString(tokenizer));
    cli.setNomeRazao(MStringTokenizer.converterParaString(tokenizer));
    cli.setNomeFantasia(MStringTokenizer.converterParaString(tokenizer));
    cli.setTipoPessoa(MStringTokenizer.converterParaString(tokenizer));
    cli.setIntervaloVisitas(MStringTokenizer.converterParaInt(tokenizer));
    cli.setRgIE(MStringTokenizer.converterParaString(tokenizer));
    cli.setTelefone1(MStringTokenizer.converterParaString(tokenizer));
    cli.setTelefone2(MStringTokenizer.converterParaString(tokenizer));
    cli.setEmailComprador(MStringTokenizer.converterParaString(tokenizer));
    cli.setEmailNfe(MStringTokenizer.converterParaString(tokenizer));
    cli.setEmailFinanceiro(MStringTokenizer.converterParaString(tokenizer));
    cli.setContato(MStringTokenizer.converterParaString(tokenizer));
    cli.setEndereco(MStringTokenizer.converterParaString(tokenizer));
    cli.setBairro(MStringTokenizer.converterParaString(tokenizer));
    cli.setCep(MStringTokenizer.converterParaString(tokenizer));
    cli.setUf(MStringTokenizer.converterParaString(tokenizer));
    cli.setObservacao(MStringTokenizer.converterParaString(tokenizer));
    cli.setAtivo(MStringTokenizer.converterParaBoolean(tokenizer));
    cli.setBloqueado(MStringTokenizer.converterParaBoolean(tokenizer));
    cli.setNumero(MStringTokenizer.converterParaInt(tokenizer));
    cli.setComplemento(MStringTokenizer.converterParaString(tokenizer));
    cli.setLatitude(MStringTokenizer.converterParaString(tokenizer));
    cli.setLongitude(MStringTokenizer.converterParaString(tokenizer));
    cli.setBloqueiaFilialUnidade(MStringTokenizer.converterParaBoolean(tokenizer));
    cli.setBloqueiaListaPreco(MStringTokenizer.converterParaBoolean(tokenizer));
    cli.setBloqueiaCondPagamento(MStringTokenizer.converterParaBoolean(tokenizer));
    cli.setBloqueiaFormaPagamento(MStringTokenizer.converterParaBoolean(tokenizer));
    cli.setInscricaoEstadualPessoaFisica(MStringTokenizer.converterParaString(tokenizer));
    cli.setIdRetaguarda(MStringTokenizer.converterParaInt(tokenizer));
    cli.setCodTipoClienteTributario(MStringTokenizer.converterParaString(tokenizer));
    // Leading and trailing blanks are stripped here; the SQL filters that test
    // vendedoresRelacionados for emptiness also remove spaces.
    cli.setVendedoresRelacionados(MStringTokenizer.converterParaString(tokenizer).trim());
    cli.setProspecto(MStringTokenizer.converterParaBoolean(tokenizer));
    cli.setUniqueId(MStringTokenizer.converterParaString(tokenizer));
    // dataInsercao comes from the tokenizer's own date conversion, while dataNascimento below is
    // read as text and parsed with Data.StrSqlLiteToDate.
    cli.setDataInsercao((MStringTokenizer.converterParaData(tokenizer)));
    cli.setIdAlteracaoERP(MStringTokenizer.converterParaString(tokenizer));
    cli.setPercAcordoComercial(MStringTokenizer.converterParaDouble(tokenizer));
    cli.setCodTransportadora(MStringTokenizer.converterParaString(tokenizer));
    cli.setCodRedespacho(MStringTokenizer.converterParaString(tokenizer));
    cli.setDataNascimento(Data.StrSqlLiteToDate(MStringTokenizer.converterParaString(tokenizer)));
    cli.setSegmentosRelacionados(MStringTokenizer.converterParaString(tokenizer));
    // If reading this field throws, the message is passed to MyException.capturarMessagem and
    // parsing continues with the next field, leaving jsonCamposAuxiliares unset.
    try {
      cli.setJsonCamposAuxiliares(MStringTokenizer.converterParaString(tokenizer));
    }catch (Exception e){
      MyException.capturarMessagem(e.getMessage());
    }
    cli.setCro(MStringTokenizer.converterParaString(tokenizer));
    cli.setPercentualDescontoMaximo(MStringTokenizer.converterParaDouble(tokenizer));
    cli.setCodFaixaFrete(MStringTokenizer.converterParaString(tokenizer));
    cli.setCodGrupoEconomico(MStringTokenizer.converterParaString(tokenizer));
    cli.setListaPrecosAdicionais(MStringTokenizer.converterParaString(tokenizer));
    // In the stream checkinRaio comes before checkinDias, the reverse of the column order used in
    // fillObject.
    cli.setCheckinRaio(MStringTokenizer.converterParaInt(tokenizer));
    cli.setCheckinDias(MStringTokenizer.converterParaInt(tokenizer));

    // These six trailing fields are read only while tokens remain; otherwise strings default to ""
    // and doubles to 0.
    cli.setCondicoesAdicionais(tokenizer.hasMoreElements() ? MStringTokenizer.converterParaString(tokenizer) : "");
    cli.setObservacaoIntegracao(tokenizer.hasMoreElements() ? MStringTokenizer.converterParaString(tokenizer) : "");
    cli.setLimiteCredito(tokenizer.hasMoreElements() ? MStringTokenizer.converterParaDouble(tokenizer) : 0);
    cli.setPercMargemContribuicao(tokenizer.hasMoreElements() ? MStringTokenizer.converterParaDouble(tokenizer) : 0);
    cli.setCodTipoCliente(tokenizer.hasMoreElements() ? MStringTokenizer.converterParaString(tokenizer) : "");
    cli.setCodDivisaoVendas(tokenizer.hasMoreElements() ? MStringTokenizer.converterParaString(tokenizer) : "");
    // From here on, fields are read without checking hasMoreElements.
    cli.setCodTipoPedido(MStringTokenizer.converterParaInt(tokenizer));
    cli.setBloqueiaTipoPedido(MStringTokenizer.converterParaBoolean(tokenizer));
    cli.setTipoPedidoAdicionais(MStringTokenizer.converterParaString(tokenizer));
    cli.setValorDescarga(MStringTokenizer.converterParaDouble(tokenizer));
    cli.setPermiteAlterarDespesasAcessorias(MStringTokenizer.converterParaBoolean(tokenizer));
    cli.setExigeOrdemDeCompra(MStringTokenizer.converterParaBoolean(tokenizer));

    // A customer whose code is "0" is skipped here; any other code is passed to
    // PedidoDAO.AtualizaCodigoClienteDosPedidos, so parsing a record also writes to the orders.
    if (!cli.getCodigo().equals("0"))
      PedidoDAO.getInstance().AtualizaCodigoClienteDosPedidos(cli);

    return cli;
  }

  @Override
  protected String addSelectPadrao() {
    return String.format("SELECT * FROM %s C ", Tabela());
  }

  /**
   * Lists active customers and prospects for the selected seller that are not yet linked to the
   * given route, ordered by nomeFantasia and capped at BUSCAR_QTDE_REGISTROS rows.
   */
  public RetornoListagem<Cliente> listarParaCadastrarRota(String filtro, String uniqueIdRota, String codCidade, String bairro, String segmentos, String filialUnidade) {
    // Cleared first so that the descriptions returned belong only to this query's filters.
    limparDescFiltroAplicado();
    String clausulaWhere = getClausulaWhereClientesParaCadastrarRota(filtro, uniqueIdRota, codCidade, bairro, segmentos, filialUnidade);

    String sql = "";
    sql += addSelectPadrao();
    sql += clausulaWhere;
    sql += addOrderByNomeFantasia();
    sql += addLimitQtdeRegistros();
    List<Cliente> list = cursorToList(db.rawQuery(sql, null));

    int count = list.size();
    // A page of 100 or more rows may be cut by the LIMIT, so the total is recounted with the same
    // WHERE clause and no ORDER BY or LIMIT. For example, with 600 matching rows the list holds
    // 500 and the count returned is 600; with 40 the list size is used as is.
    if (count >= 100) {
      String q = "" +
          "SELECT COUNT(1) " +
          "FROM CLiente C " +
          clausulaWhere + "";
      count = cursorToCount(db.rawQuery(q, null));
    }
    return new RetornoListagem<>(list, sql, obterFiltrosAplicado(), count);
  }

  /**
   * Lists only active, non-prospect customers visible to the selected seller that share the given
   * codGrupoEconomico. No segment filter, no LIMIT and no count query apply.
   */
  public RetornoListagem<Cliente> listarClienteRecebedorPagador(String codGrupoEconomico, String filtro, String codCidade, String bairro, String filial) {
    limparDescFiltroAplicado();
    String sql = addSelectPadrao();
    sql += getClausulaWherePesquisaCliente(Util.getVendedorSelecionado(), filtro, codCidade, bairro, true, false, false, null, filial);
    // Appended after the main clause, which already starts with WHERE; this fragment records no
    // filter description.
    sql += addWhereGrupoEconomico(codGrupoEconomico);
    sql += addOrderByNomeFantasia();

    Cursor c = db.rawQuery(sql, null);
    return new RetornoListagem<>(cursorToList(c), sql, obterFiltrosAplicado());
  }

  /**
   * General customer search. When listarLimitado is set, at most 100 rows are fetched; otherwise
   * all matches are returned.
   */
  public RetornoListagem<Cliente> listar(Vendedor vendedorSelecionado, String filtro,
                                         String codCidade, String bairro,
                                         boolean listarAtivos, boolean listarInativos,
                                         boolean listarProspectos, String segmentosFiltro,
                                         boolean listarLimitado, String filial) {

    limparDescFiltroAplicado();
    String sql = addSelectPadrao();
    String clausulaWhere = getClausulaWherePesquisaCliente(vendedorSelecionado, filtro, codCidade, bairro, listarAtivos, listarInativos, listarProspectos, segmentosFiltro, filial);
    // Added to clausulaWhere rather than to sql alone, so the count query below applies the
    // active-route restriction too.
    clausulaWhere += addWhereClientesEmRotasAtivas();
    sql += clausulaWhere;
    String sqlComOrderBy = sql + addOrderByNomeFantasia();
    String sqlComLimit = sqlComOrderBy;
    // With the 100-row limit, reaching 100 rows means more may match, which the COUNT below
    // resolves.
    if(listarLimitado) {
      sqlComLimit = sqlComOrderBy + " LIMIT 100 ";
    }

    List<Cliente> list = cursorToList(db.rawQuery(sqlComLimit, null));

    int count = list.size();
    if (count >= 100) {
      String q = "" +
          "SELECT COUNT(1) " +
          "FROM CLiente C " +
          clausulaWhere;
      count = cursorToCount(db.rawQuery(q, null));
    }

    return new RetornoListagem<>(list, sqlComLimit, obterFiltrosAplicado(), count);
  }

  /**
   * When the additional setting asks for it, keeps only customers whose code appears in
   * RotaClientes for a Rota with ativo = 1. It returns "" otherwise, without recording a
   * description.
   */
  private String addWhereClientesEmRotasAtivas(){
    if(!ConfiguracoesAdicionais.precisaExibirSomenteClientesDeRotasAtivas())
      return "";

    // Formats to "SELECT RotaClientes.codCliente FROM RotaClientes INNER JOIN Rota ON
    // RotaClientes.codRota = Rota.codigo WHERE Rota.ativo = 1 ". ListarCodigos builds the same
    // subquery inline, so both must change together.
    String subQuery = String.format("SELECT %s.%s FROM %s " +
            "INNER JOIN %s ON %s.%s = %s.%s " +
            "WHERE %s.%s = 1 ",
        "RotaClientes", "codCliente", "RotaClientes",
        "Rota", "RotaClientes", "codRota", "Rota",
        "codigo", "Rota", "ativo");

    String addWhere = String.format(" AND C.%s IN ( %s ) ",
        "codigo", subQuery);

    addDescFiltroAplicado(RString.obter(R.string.clientes_em_rotas_ativas), addWhere);

    return addWhere;
  }

  /**
   * Exact match on the group code; through literal, a null code compares against the text 'null'.
   */
  private String addWhereGrupoEconomico(String codGrupoEconomico) {

    return String.format(" AND C.%s = %s ", "codGrupoEconomico", literal(codGrupoEconomico));
  }

  private String addOrderByNomeFantasia() {
    return String.format(" ORDER BY %s", "nomeFantasia");
  }

  private String addLimitQtdeRegistros() {
    return String.format(" LIMIT %s", BUSCAR_QTDE_REGISTROS);
  }

  /**
   * getSelectWhereProspectos already ends with ORDER BY and LIMIT, so only the SELECT is prefixed
   * here.
   */
  public List<Cliente> ListarProspectos(Vendedor vendedor, String filtro, String codCidade, String bairro) {
    String sql = getSelectWhereProspectos(vendedor, filtro, codCidade, bairro);
    return cursorToList(db.rawQuery("SELECT * FROM Cliente C " + sql, null));
  }

  /**
   * The COUNT query returns a single row, so the trailing ORDER BY and LIMIT from
   * getSelectWhereProspectos do not cap the number counted. The cursor is closed in finally even
   * when reading fails.
   */
  public Integer ListarProspectosCount(Vendedor vendedor, String filtro, String codCidade, String bairro) {
    String sql = getSelectWhereProspectos(vendedor, filtro, codCidade, bairro);
    Cursor cursor = db.rawQuery("SELECT COUNT(1) FROM Cliente C " + sql, null);
    try {
      return (cursor.moveToFirst() ? cursor.getInt(0) : 0);
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns the distinct customer codes matching the same filters as listar, with no ORDER BY or
   * LIMIT. The filter descriptions are not cleared here.
   */
  public List<Integer> ListarCodigos(Vendedor vendedorSelecionado,
                                     String filtro,
                                     String codCidade, String bairro,
                                     boolean listarAtivos, boolean listarInativos,
                                     boolean listarProspectos, String segmentosFiltro, int visaoGerente,
                                     String filial) {


    StringBuilder sql = new StringBuilder("SELECT DISTINCT C.codigo FROM Cliente C ");

    // In manager view, when the seller passed in is a manager and is the currently selected
    // seller, the seller restriction is dropped. addWhereClientesDoVendedor then returns "" for
    // the null seller.
    if(visaoGerente == 1) {
      if(vendedorSelecionado != null
      && vendedorSelecionado.isGerente()
      && vendedorSelecionado.getCodigo().equals(Util.getVendedorSelecionado().getCodigo()))
        vendedorSelecionado = null;
    }

    sql.append(getClausulaWherePesquisaCliente(vendedorSelecionado, filtro, codCidade, bairro, listarAtivos, listarInativos, listarProspectos, segmentosFiltro, filial));

    // Same restriction as addWhereClientesEmRotasAtivas, written inline and without recording a
    // filter description.
    if(ConfiguracoesAdicionais.precisaExibirSomenteClientesDeRotasAtivas())
      sql.append(" AND C.codigo " +
          "IN  ( " +
          " SELECT RotaClientes.codCliente FROM RotaClientes" +
          " INNER JOIN Rota ON RotaClientes.codRota = Rota.codigo" +
          " WHERE Rota.ativo = 1 " +
          " ) ");

    return cursorToColumnIntegerList(db.rawQuery(sql.toString(), null), "codigo");
  }

  /**
   * Prospect-only conditions. Unlike getClausulaWherePesquisaCliente, a null seller adds no seller
   * clause at all here, and ORDER BY and LIMIT are appended, so nothing may be added after this
   * text.
   */
  private String getSelectWhereProspectos(Vendedor vendedor, String filtro, String codCidade, String bairro) {
    StringBuilder sql = new StringBuilder();
    sql.append(addWherePorFiltroDigitado(filtro));
    sql.append(" AND C.prospecto = 1");
    if (vendedor != null)
      sql.append(addWhereClienteXVendedor(vendedor));

    if (!Util.isEmpty(codCidade))
      sql.append(" AND C.codCidade = " + literal(codCidade));

    // LIKE is used with the value as given, without wildcards, so it matches the whole
    // neighbourhood text; SQLite's LIKE ignores case only for ASCII letters.
    if (!Util.isEmpty(bairro))
      sql.append(" AND C.bairro like " + literal(bairro));

    sql.append(" ORDER BY nomeFantasia");

    sql.append(" LIMIT " + BUSCAR_QTDE_REGISTROS);

    return sql.toString();
  }

  /**
   * Must be the first fragment of a clause, because it is the one that supplies WHERE; "1 = 1"
   * lets every later fragment begin with AND. A typed filter is tested against codigo,
   * nomeFantasia, nomeRazao (the names after Util.FiltroMagico) and the document number without
   * its mask. It is recorded as a filter only when non-empty.
   */
  public String addWherePorFiltroDigitado(String filtro) {
    if (!Util.isEmpty(filtro)) {
      String clausulaWhere = " WHERE 1 = 1 " + String.format(" AND ( C.%s%s OR C.%s%s OR C.%s%s OR %s )",
          "codigo", Util.ajustarFiltroBuscaInicioDesc(filtro),
          "nomeFantasia", Util.ajustarFiltroBuscaInicioDesc(Util.FiltroMagico(filtro)),
          "nomeRazao", Util.ajustarFiltroBuscaInicioDesc(Util.FiltroMagico(filtro)),
          Util.FiltroCpfCnpjSemMascara("cpfCNPJ", filtro));
      addDescFiltroAplicado(RString.obter(R.string.filtro_digitado), clausulaWhere);
      return clausulaWhere;
    }
    return " WHERE 1 = 1 ";
  }

  /**
   * The order matters only in that addWherePorFiltroDigitado comes first. Each later helper
   * returns "" when its filter does not apply, so the result is at least " WHERE 1 = 1 ".
   */
  public String getClausulaWherePesquisaCliente(Vendedor vendedor,
                                                String filtro,
                                                String codCidade,
                                                String bairro,
                                                boolean listarAtivos,
                                                boolean listarInativos,
                                                boolean listarProspectos,
                                                String segmentosFiltro, String filial) {
    StringBuilder sql = new StringBuilder();

    sql.append(addWherePorFiltroDigitado(filtro));
    sql.append(addWhereAtivosInativos(listarAtivos, listarInativos));
    sql.append(addWhereCodigoDaCidade(codCidade));
    sql.append(addWhereDescricaoDoBairro(bairro));
    sql.append(addWhereClientesDoVendedor(vendedor, filial));
    sql.append(addWhereClientesNovos());
    sql.append(addWhereProspectos(listarProspectos));
    sql.append(addWherePorEquipeDeVendaFilial());
    sql.append(addWhereSegmentos(segmentosFiltro));

    return sql.toString();
  }

  /**
   * Maps the two flags to one condition: both true gives no filter, only active gives ativo = 1,
   * and only inactive gives ativo <> 1.
   */
  private String addWhereAtivosInativos(boolean listarAtivos, boolean listarInativos) {
    if (listarAtivos && listarInativos)
      return "";

    boolean somenteAtivos = listarAtivos && !listarInativos;
    boolean somenteInativos = !listarAtivos && listarInativos;

    if (somenteAtivos) {
      String addWhere = String.format(" AND C.%s = 1 ", "ativo");
      addDescFiltroAplicado(RString.obter(R.string.somente_ativos), addWhere);
      return addWhere;
    }

    if (somenteInativos) {
      // A NULL ativo makes "<> 1" unknown in SQL, so such rows are excluded here, while a stored 0
      // is included.
      String addWhere = String.format(" AND C.%s <> 1 ", "ativo");
      addDescFiltroAplicado(RString.obter(R.string.somente_inativos), addWhere);
      return addWhere;
    }

    // Neither flag set yields a condition that is always false, so the query returns no rows.
    return " AND 1 = 0 ";
  }

  private String addWhereCodigoDaCidade(String codCidade) {
    if (Util.isEmpty(codCidade))
      return "";

    // Exact match on the city code; an empty code adds no condition.
    String addWhere = String.format(" AND C.%s = %s", "codCidade", literal(codCidade));
    addDescFiltroAplicado(String.format(RString.obter(R.string.codigo_da_cidade_x), codCidade), addWhere);
    return addWhere;
  }

  private String addWhereDescricaoDoBairro(String bairro) {
    if (Util.isEmpty(bairro))
      return "";

    // Like getSelectWhereProspectos, LIKE without wildcards matches the whole neighbourhood text,
    // ignoring ASCII case.
    String addWhere = String.format(" AND C.%s like %s", "bairro", literal(bairro));
    addDescFiltroAplicado(String.format(RString.obter(R.string.descricao_do_bairro_x), bairro), addWhere);
    return addWhere;
  }

  private String addWhereClientesDoVendedor(Vendedor vendedor, String filial) {
      if (vendedor == null)
        return "";

      if (vendedor.isVendedorTODOS())
        return "";

      String clausulaWhereVendedor = addWhereClienteXVendedor(vendedor);
      String clausulaWhereFilialVendedor = addWhereClienteFilialVendedor(filial);
      return clausulaWhereVendedor + clausulaWhereFilialVendedor;
  }

  /**
   * Active only when the FiltroClientesNovos preference is on. Keeps rows whose dataInsercao text
   * lies between now minus the configured number of days and now. For example, with 30 days the
   * lower bound is the formatted timestamp of 30 days ago.
   */
  private String addWhereClientesNovos() {
      if (!Preferences.getPreferenceAsBoolean(Preferences.Config.FiltroClientesNovos, false))
          return "";

      Calendar c = Calendar.getInstance();
      // The day count is negated so that Calendar moves back from today.
      c.add(Calendar.DAY_OF_MONTH, -MyApplication.getClienteFennofen().getQtdeDiasClienteNovo());
      // The comparison is textual; getContentValues writes dataInsercao with the same
      // Data.DateTimeToSqlLite formatter used for these bounds.
      String sql = String.format(" AND C.%s between '%s' AND '%s'", "dataInsercao", Data.DateTimeToSqlLite(c.getTime()), Data.DateTimeToSqlLite(Data.Agora()));
      addDescFiltroAplicado(RString.obter(R.string.somente_clientes_novos), sql);

      return sql;
  }

  /**
   * Prospects are hidden unless requested, and only rows with prospecto exactly 0 remain.
   */
  private String addWhereProspectos(boolean listarProspectos) {
    if (listarProspectos)
      return "";

    String addWhere = String.format(" AND C.%s = 0", "prospecto");
    addDescFiltroAplicado(RString.obter(R.string.nao_listar_prospectos), addWhere);
    return addWhere;
  }

  private String addWherePorEquipeDeVendaFilial() {

    // SE NÃO CONFIGURADO, NÃO CONSIDERA
    if (!ConfiguracoesAdicionais.getInstance().isConsiderarEquipeDeVendaFilial())
      return "";

    // SOMENTE O GERENTE PODE SELECIONAR A EQUIPE
    if (!Util.getVendedorLogado().isGerente())
      return "";

    // Integer.parseInt below requires the selected seller's code to be numeric.
    List<Integer> integerCodVendedores = new ArrayList<>();

    // CASO O FILTRO DE VENDEDORES ESTEJA NA OPÇÃO TODOS
    if (Util.getVendedorSelecionado().isVendedorTodosSelecionados())
      // ADICIONA TODA A EQUIPE DO GERENTE
      integerCodVendedores = VendedorDAO.getInstance().obterListaIntegerCodVendedoresGerenciados();
    else
      // ADICIONA SOMENTE O VENDEDOR SELECIONADO
      integerCodVendedores.add(Integer.parseInt(Util.getVendedorSelecionado().getCodigo()));

    // The codes of the chosen sellers and the branches of the teams the logged-in manager oversees
    // for them are turned into a subquery of customer codes by ClienteFilialVendedor.
    String subQueryClientes = ClienteFilialVendedor.obterFiltroCodClientes(Util.getVendedorLogado().obterCodFiliaisDasEquipesQueGerenteGerenciaVendedorSelecionado(integerCodVendedores), integerCodVendedores);

    String clausulaWhere = String.format(" AND C.%s IN ( %s ) ",
        "codigo", subQueryClientes);

    addDescFiltroAplicado(RString.obter(R.string.equipe_de_vendas_x_filial), clausulaWhere);

    return clausulaWhere;

  }

  /**
   * For a given seller X, the clause has the shape AND ((codVendedor matches X OR the customer has
   * neither codVendedor nor vendedoresRelacionados) OR codigo is linked to X in ClienteVendedor).
   * A null seller replaces "= X" with an IN list of the managed sellers followed by the logged-in
   * seller's code.
   */
  public String addWhereClienteXVendedor(Vendedor vendedor) {
    String filtro = "";
    if (vendedor != null) {
      filtro = "= " + literal(vendedor.getCodigo()) + " ";
    } else {
      String vendedoresGerenciados = VendedorDAO.getInstance().ListarVendedoresGerenciadosSeparadosPorVirgula();
      // The logged-in seller's own code is appended after " , ", so the manager's own customers
      // match as well.
      vendedoresGerenciados += " , " + Util.getVendedorLogado().getCodigo();
      filtro = " IN ( " + vendedoresGerenciados + ")";
    }
    // verdade se o vendedor do cliente for igual ao selecionado
    String clausulaCodVendedor = " AND ((C.codVendedor" + filtro;
    // ou verdade se o vendedor do cliente e os vendedores relacionados estiverem vazios
    clausulaCodVendedor += " OR ((C.codVendedor IS NULL  OR  C.codVendedor ='' ) ";
    clausulaCodVendedor += " AND (C.vendedoresRelacionados IS NULL  OR REPLACE(C.vendedoresRelacionados, ' ', '') = '')))";

    // Adicionar verdade se o codigo do cliente esteja vinculado ao vendedor selecionado no ClienteVendedor //
    clausulaCodVendedor += " OR C.codigo IN (SELECT CV.codCliente";
    clausulaCodVendedor += " FROM ClienteVendedor CV ";
    clausulaCodVendedor += " WHERE CV.codVendedor" + filtro + ")  )";

    addDescFiltroAplicado(RString.obter(R.string.cliente_x_vendedor), clausulaCodVendedor);
    return clausulaCodVendedor;
  }

  /**
   * Restricts customers to those ClienteFilialVendedor allows for the relevant sellers, only when
   * the setting isConsiderarClienteFilialVendedor is on. Every step that finds nothing to filter
   * on returns "" and so applies no restriction. The filial argument is not used.
   */
  private String addWhereClienteFilialVendedor(String filial) {
    if (!ConfiguracoesAdicionais.getInstance().isConsiderarClienteFilialVendedor())
      return "";

    // Managers filter by their team, or by the selected seller, plus themselves; other users
    // filter by their own seller from Util.obterVendedorParaFiltros.
    if (Util.getVendedorLogado().isGerente()) {
      List<Integer> integerCodVendedores = new ArrayList<>();

      if (Util.getVendedorSelecionado().isVendedorTodosSelecionados()) {
        integerCodVendedores = VendedorDAO.getInstance().obterListaIntegerCodVendedoresGerenciados();
      } else {
        String codVendedor = Util.getVendedorSelecionado().getCodigo();
        if (Util.isNotEmpty(codVendedor))
          integerCodVendedores.add(Integer.parseInt(codVendedor));
      }

      // The manager's own code is added once; the contains check keeps it from appearing twice
      // when the manager is also the selected seller.
      String codVendedor = Util.getVendedorLogado().getCodigo();

      if(Util.isNotEmpty(codVendedor)) {
        int codVendedorLogado = Integer.parseInt(codVendedor);
        if (!integerCodVendedores.contains(codVendedorLogado))
          integerCodVendedores.add(Integer.parseInt(codVendedor));
      }


      if(integerCodVendedores.isEmpty())
        return "";

      List<String> codFiliais = Util.getVendedorLogado().obterCodFiliaisDasEquipesQueGerenteGerenciaVendedorSelecionado(integerCodVendedores);
      if(Util.isEmpty(codFiliais))
        return "";

      String subQueryClientes = ClienteFilialVendedor.obterFiltroCodClientes(codFiliais, integerCodVendedores);
      if(Util.isEmpty(subQueryClientes))
        return "";

      String addWhere = String.format(" AND C.%s IN ( %s ) ", "codigo", subQueryClientes);
      addDescFiltroAplicado(RString.obter(R.string.cliente_x_filial_x_vendedor), addWhere);
      return addWhere;
    }else{
      // Non-managers are filtered by a single seller code, which must be numeric for
      // Integer.parseInt.
      Vendedor vendedor = Util.obterVendedorParaFiltros();

      if(vendedor ==null || Util.isEmpty(vendedor.getCodigo()))
         return "";

      String subQueryClientes = ClienteFilialVendedor.obterFiltroCodClientesPorVendedor(Integer.parseInt(vendedor.getCodigo()));
      if(Util.isEmpty(subQueryClientes))
        return "";

      String addWhere = String.format(" AND C.%s IN ( %s ) ", "codigo", subQueryClientes);
      addDescFiltroAplicado(RString.obter(R.string.cliente_x_filial_x_vendedor), addWhere);
      return addWhere;
    }
  }

  /**
   * Tests whether the given customer code passes the same seller clause used by the listings; a
   * null seller uses the managed-seller list. As a side effect the seller clause is also recorded
   * as a filter description. The cursor is closed in finally.
   */
  public boolean isClienteDisponivelParaVendedor(String codCliente, Vendedor vendedor) {
    Cursor c = null;

    try {
      String q = "" +
          "SELECT * FROM %s C " +
          "WHERE C.codigo = %s " +
          "%s " +
          " LIMIT 1";
      q = String.format(q, Tabela(), literal(codCliente), addWhereClienteXVendedor(vendedor));
      c = db.rawQuery(q, null);
      int count = cursorToCount(c);
      return count > 0;
    } finally {
      if (c != null)
        c.close();
    }
  }

  /**
   * Route candidates are active customers and prospects; inactive ones are excluded. The NOT IN
   * subquery drops customers whose uniqueId is already linked in RotaClientes to the route with
   * this uniqueIdRota.
   */
  private String getClausulaWhereClientesParaCadastrarRota(String filtro, String uniqueIdRota, String codCidade, String bairro, String segmentosFiltro, String filial) {
    String clausulaMain = getClausulaWherePesquisaCliente(Util.getVendedorSelecionado(), filtro, codCidade, bairro, true, false, true, segmentosFiltro, filial);
    String clausulaRota = " WHERE RotaClientes.uniqueIdRota =" + literal(uniqueIdRota) + " )";

    // clausulaRota carries the closing parenthesis of the NOT IN subquery opened here.
    return clausulaMain + " AND  C.uniqueId NOT IN  ( SELECT RotaClientes.uniqueIdCliente  FROM RotaClientes" + clausulaRota;
  }

  /**
   * Customers with no segments always pass. Otherwise a customer passes if any filter code appears
   * in its comma-separated segment list with spaces removed.
   */
  private String addWhereSegmentos(String segmentosFiltro) {

    if (segmentosFiltro == null)
      return "";

    if (segmentosFiltro.isEmpty())
      return "";

    String[] cods = segmentosFiltro.split(",");

    String clausulaWhereSegmento = " AND ((REPLACE(C.segmentosRelacionados, ' ', '') = '') OR ";

    for (String codigo : cods) {
      if (codigo == null || codigo.isEmpty())
        continue;

      // Wrapping both the stored list and the code in commas makes the match exact per item: with
      // stored "1,12", the pattern for code 2 is "%,2,%" against ",1,12,", which fails, while code
      // 12 matches.
      clausulaWhereSegmento += "(','||REPLACE(C.segmentosRelacionados, ' ', '')||',' like " + literal("%," + codigo + ",%") + ") OR";
    }

    // remove o último "OR"
    clausulaWhereSegmento = clausulaWhereSegmento.substring(0, clausulaWhereSegmento.length() - 2);
    clausulaWhereSegmento += ") ";

    addDescFiltroAplicado(RString.obter(R.string.segmentos_do_cliente), clausulaWhereSegmento);

    return clausulaWhereSegmento;
  }

  /**
   * Rows flagged precisaExportar = 1 are the ones still waiting to be sent.
   */
  public List<Cliente> ListarParaExpotacao() {
    Cursor c = db.query(Tabela(), null, "precisaExportar = 1", null, null, null, null);
    return cursorToList(c);
  }

  /**
   * Selects already exported rows whose auxiliary JSON still contains the marker from
   * obterFiltroFotoNaoEnviadaJson, found by a substring LIKE.
   */
  public List<Cliente> ListarFotosParaExpotacao() {
    Cursor c = db.query(Tabela(), null, "precisaExportar = 0 and jsonCamposAuxiliares LIKE '%" + obterFiltroFotoNaoEnviadaJson() + "%' ", null, null, null, null);
    return cursorToList(c);
  }

  /**
   * The Java literal yields the text \"enviado\":\"0\" with the backslashes included. SQLite LIKE
   * has no default escape character, so the pattern only matches JSON stored with
   * backslash-escaped quotes.
   */
  private String obterFiltroFotoNaoEnviadaJson() {
    return "\\\"enviado\\\":\\\"0\\\"";
  }

  public boolean ExisteClienteComCpfCnpj(String pCpfCNPJ) {
    // Exact text comparison, so a masked and an unmasked form of the same document number do not
    // match each other.
    return Lookup("COUNT(cpfCNPJ) ", "Cliente", "cpfCNPJ = " + literal(pCpfCNPJ)) > 0;
  }

  /**
   * Code "0" searches by document number only. Any other code is tried first, and the document
   * number is used only when no row has that code.
   */
  public Cliente FindOneByCodigoOrCpfCnpj(String pCodigo, String pCpfCNPJ) {
    if (pCodigo.equals("0"))
      return getInstance().FindOne("cpfCNPJ", pCpfCNPJ);

    Cliente cliente = getInstance().FindOneByCodigo(pCodigo);

    return cliente == null ? getInstance().FindOne("cpfCNPJ", pCpfCNPJ) : cliente;
  }

  @Override
  public Cliente FindOneByUniqueId(String uniqueId) {
    return getInstance().FindOne("uniqueId", uniqueId);
  }

  /**
   * Looks up by uniqueId first; the numeric code is used only when that fails and is non-zero, so
   * a code of 0 returns null.
   */
  public Cliente FindOneByUniqueIdOrCodigo(String uniqueId, int codigo){
    Cliente cliente = getInstance().FindOne("uniqueId", uniqueId);
    if(cliente != null)
      return cliente;

    if(codigo == 0)
      return null;

    return getInstance().FindOneByCodigo(codigo);
  }

  public Integer ObterIntervaloUltimaCompra(Cliente cliente) {
    return PedidoDAO.getInstance().obterQtdeDeDiasDaUltimaCompra(cliente);
  }

  /**
   * Returns the tipoPessoa value, 'F' or 'J', held by the most rows; for example, 30 F rows and 12
   * J rows give "F". It returns null when neither value occurs or when the query throws.
   */
  public String ObterPadraoTipoPessoa() {
    Cursor c = null;
    try {
      String sql = " SELECT tipoPessoa, COUNT( 1 ) as qtde FROM Cliente WHERE (tipoPessoa = 'F' OR tipoPessoa =  'J') GROUP BY tipoPessoa ORDER BY qtde DESC LIMIT 1";
      c = db.rawQuery(sql, null);
      if (c.moveToFirst())
        return c.getString(0);
    } catch (Exception e) {
      return null;
    } finally {
      c.close();
    }
    return null;
  }

  /**
   * Prefers the row with this idRetaguarda; when there is none, it falls back to deletion by code
   * or document number.
   */
  public boolean excluirPorIdRettaguardaOuCodigoeCpfCnpj(int pIdRetaguarda, String pCodigo, String pCpfCNPJ) {
    Cliente cliente = getInstance().FindOneByIdRetaguarda(pIdRetaguarda);
    if (cliente != null)
      return getInstance().excluir(cliente);

    return excluirPorCodigoOuCpfCNPJ(pCodigo, pCpfCNPJ);
  }

  /**
   * Returns false without touching the table when the code is "0" and no document number is given.
   * Integer.valueOf requires a numeric code, so "00" also counts as zero and deletes by document
   * number together with codigo = "00".
   */
  public boolean excluirPorCodigoOuCpfCNPJ(String pCodigo, String pCpfCNPJ) {
    if (pCodigo.equals("0")
        && Util.isEmpty(pCpfCNPJ))
      return false;

    // setTransactionSuccessful is reached only after the delete succeeds; endTransaction in
    // finally then commits, or rolls back if the delete threw.
    db.beginTransaction();
    try {
      String whereClause = "";
      String[] whereArgs;

      if (Integer.valueOf(pCodigo) == 0) {
        whereClause += "cpfCNPJ = ? AND codigo = ?";
        whereArgs = new String[]{String.valueOf(pCpfCNPJ), pCodigo};
      } else {
        whereClause += "codigo = ?";
        whereArgs = new String[]{pCodigo};
      }

      int nRet = db.delete(Tabela(), whereClause, whereArgs);
      db.setTransactionSuccessful();
      return nRet > 0;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns how many whole days lie between today and the latest VisitaSemVenda for this customer,
   * restricted to the selected seller when that seller has a code. It returns null when there is
   * no visit, because MAX then yields NULL.
   */
  public Integer ObterIntervaloUltimaVisita(String codCliente) {
    Cursor c = null;

    try {
      String codVendedor = Util.getVendedorSelecionado().getCodigo();
      String wherePadrao = "";
      // An empty seller code drops the seller condition, so visits by any seller count.
      wherePadrao += codVendedor.isEmpty() ? "" : " AND codVendedor = " + literal(codVendedor);
      wherePadrao += " AND codCliente = " + codCliente;
      wherePadrao += " LIMIT 1";

      // The string is not passed through String.format, so %s, %Y, %m and %d reach SQLite as
      // strftime codes. Both dates are truncated to the day and turned into seconds, and the
      // difference is divided by 86400: a visit three days ago gives 3.
      String sql = "" +
          "SELECT MAX(dataHora) ultimaVisitaSemVenda, ((strftime('%s', (strftime('%Y-%m-%d', 'now'))) - strftime('%s', (strftime('%Y-%m-%d', MAX(dataHora)))))/60/60/24) as data " +
          " FROM VisitaSemVenda WHERE 1=1 " + wherePadrao;

      c = db.rawQuery(sql, null);

      if (!c.moveToFirst() || c.getString(0) == null)
        return null;

      int qtdeDias = c.getInt(1);
      c.close();
      return qtdeDias;
    } finally {
      if (c != null)
        c.close();
    }
  }

  /**
   * Finds customers whose birthday month and day fall between today and seven days ahead, compared
   * as MM-dd text. When the typed filter is non-empty it is matched against codigo or nomeRazao.
   */
  public List<Cliente> ListarAniversariantesProximos7Dias(String filtro) {
    // in the year's last week the 7 days run into January: a birthday on either side of the turn
    String ligacao = Data.FormatDate("MM-dd", Data.somarDias(Data.Agora(), 7)).compareTo(Data.FormatDate("MM-dd", Data.Agora())) < 0 ? " OR " : " AND ";
    // A NULL or unparseable dataNascimento makes strftime return NULL, so such rows never match.
    String sqlSelect = "SELECT * FROM Cliente WHERE (strftime('%m-%d',dataNascimento) >= '" + Data.FormatDate("MM-dd", Data.Agora()) + "' " +
        ligacao + "strftime('%m-%d',dataNascimento) <= '" + Data.FormatDate("MM-dd", Data.somarDias(Data.Agora(), 7)) + "') ";

    if(!filtro.isEmpty())
      sqlSelect += " AND ( codigo" + Util.ajustarFiltroBuscaInicioDesc(filtro) +
          " OR nomeRazao" + Util.ajustarFiltroBuscaInicioDesc(filtro) + ")";

    // Sorted by month and day of birth, not by year.
    sqlSelect += " ORDER BY strftime('%m-%d',dataNascimento ) ";

    return cursorToList(db.rawQuery(sqlSelect, null));
  }

  /**
   * True when at least one customer's stored birth month and day equal today's; every matching row
   * is loaded just to test the list size.
   */
  public boolean PossuiAviversariantesHoje() {
    String sqlSelect = "SELECT * FROM Cliente WHERE strftime('%m-%d',dataNascimento) = '" + Data.FormatDate("MM-dd", Data.Agora()) + "' ";
    return cursorToList(db.rawQuery(sqlSelect, null)).size() > 0;
  }
}
