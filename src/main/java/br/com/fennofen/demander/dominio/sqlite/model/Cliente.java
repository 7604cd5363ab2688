/*
 * Holds one sales client in the local SQLite model, filled either through setters or by reflection
 * from a JSON object. It is turned back into a JSON object or into HTTP form parameters for
 * export. Related records (city, branch, price list, payment condition and form, carriers,
 * order-type configuration) are looked up through their DAOs from the code fields the first time
 * they are asked for, then cached on the instance. The rest is business logic used while taking
 * orders: discount ceilings, overdue-title blocking, active-route checks, check-in interval and
 * radius tests, and related-seller lists. It also builds display and address strings and opens
 * Google Maps for the client.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TransportadoraDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VisitaSemVendaDAO;
import br.com.fennofen.demander.infraestrutura.util.LatLngUtils;
import br.com.fennofen.demander.infraestrutura.util.NameValuePairUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MJSONUtils;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.ui.WebViewDialog;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.InfoAparelho;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Instances travel inside an Intent bundle via putSerializable in ExibirClienteMapa, so the class
 * is Serializable and every non-transient field added here must hold a serializable type.
 */
public class Cliente extends IdObject {
  private static final long serialVersionUID = 1L;

  private String codigo;
  private String codRegiao;
  private Integer codVendedor;
  private String nomeRazao;
  private String nomeFantasia;
  private String tipoPessoa;
  private String cpfCnpj;
  private String rgIE;
  private String inscMunicipal;
  private String telefone1;
  private String telefone2;
  private String fax;
  private String emailFinanceiro;
  private String emailNfe;
  private String emailComprador;
  private String contato;
  private String endereco;
  /**
   * An int, so it cannot be null; the address builders append it only when Util.isNotEmptyOrZero
   * accepts it.
   */
  private int numero;
  private String complemento;
  private String bairro;
  private String cep;
  private String uf;
  private Double limiteCredito;
  private String observacao;
  /**
   * Only the no-argument constructor starts this as true; the JSON constructor leaves it false
   * unless the JSON carries an "ativo" key.
   */
  private boolean ativo;
  private boolean bloqueado;
  private int intervaloVisitas;
  private String campoLivre1;
  private String campoLivre2;
  private String campoLivre3;
  private String codCidade;
  private String codCondPagamento;
  private String codFormaPagamento;
  private String codFilialUnidade;
  private String codListaPreco;
  /**
   * Coordinates are kept as text and go through Util.parseLatitudeLongitude before being used in a
   * map URI or a distance calculation.
   */
  private String latitude;
  private String longitude;
  private String posicao;
  private boolean precisaExportar;
  private boolean bloqueiaFilialUnidade;
  private boolean bloqueiaListaPreco;
  private boolean bloqueiaCondPagamento;
  private boolean bloqueiaFormaPagamento;
  private boolean prospecto;
  private String inscricaoEstadualPessoaFisica;
  private String uniqueId;
  private Date dataInsercao;
  private String idAlteracaoERP;
  private String codTransportadora;
  private String codRedespacho;
  private Date dataNascimento;
  private String cro;
  /**
   * Base of the discount ceiling; getPercDescontoComToleranciaEAcordoComercial adds the configured
   * tolerance and percAcordoComercial to it.
   */
  private double percentualDescontoMaximo;
  private String listaPrecosAdicionais;
  private boolean exigeOrdemDeCompra;
  /**
   * A list of seller codes separated by commas or semicolons, split by
   * obterListaCodVendedoresRelacionados.
   */
  private String vendedoresRelacionados;
  private boolean permiteAlterarDespesasAcessorias;
  private double percAcordoComercial;
  private String codGrupoEconomico;
  private String codFaixaFrete;
  private Integer checkinDias;
  private Integer checkinRaio;
  private String observacaoIntegracao;
  private Double percMargemContribuicao;
  private String codTipoCliente;
  private String codTipoClienteTributario;
  private String segmentosRelacionados;
  /**
   * A comma-separated list, split and trimmed by getListaCondicoesAdicionais.
   */
  private String condicoesAdicionais;
  private String codDivisaoVendas;
  private String jsonCamposAuxiliares;
  private String tipoPedidoAdicionais;

  /**
   * Every other field keeps its Java default (null, 0 or false), so a client built this way is
   * active but has no code yet, which isClienteNovo treats as new.
   */
  public Cliente(){
    ativo = true;
  }

  /** Preenche os campos por reflexão a partir das chaves do JSON de mesmo nome. */
  public Cliente(JSONObject json) throws Exception {
    // getDeclaredFields returns only the fields declared in Cliente, not those of IdObject, so
    // inherited values are not filled here. It does include the private lazy-load flags and the
    // fields declared further down (codTipoPedido, bloqueiaTipoPedido, valorDescarga).
    Field[] campos = this.getClass().getDeclaredFields();
    boolean acessivel;

    for (Field campo : campos) {
      // The original accessibility is saved so the finally block can put it back even when a
      // conversion throws.
      acessivel = campo.isAccessible();
      try {
        campo.setAccessible(true);
        String nomeCampo = campo.getName();
        // Three fields use a different key in the JSON; these renames match the keys written by
        // getJson and obterParametrosExportacao, so a JSON produced there reads back into the same
        // fields.
        if(nomeCampo.equals("codCondPagamento"))
          nomeCampo = "codCondicaoPagamento";
        if(nomeCampo.equals("cpfCnpj"))
          nomeCampo = "cpfCNPJ";
        if(nomeCampo.equals("codFilialUnidade"))
          nomeCampo = "codFilial";
        // Keys absent from the JSON leave the field untouched. Field types not in this chain (the
        // cached entity references, the static long serialVersionUID) are skipped. Any boolean
        // field, including the lazy-load flags, would be set if the JSON held a key with its name.
        if(json.has(nomeCampo))
          if(campo.getType().equals(String.class))
            campo.set(this, MJSONUtils.asString(json, nomeCampo));
          else if(campo.getType().equals(int.class))
            campo.set(this, MJSONUtils.asInt(json, nomeCampo));
          else if(campo.getType().equals(Integer.class))
            campo.set(this, MJSONUtils.asInteger(json, nomeCampo));
          else if(campo.getType().equals(double.class))
            campo.set(this, MJSONUtils.asDouble(json, nomeCampo));
          else if(campo.getType().equals(Double.class))
            campo.set(this, MJSONUtils.asDouble(json, nomeCampo));
          else if(campo.getType().equals(boolean.class)||campo.getType().equals(Boolean.class))
            campo.set(this, MJSONUtils.asBoolean(json, nomeCampo));
          else if(campo.getType().equals(Date.class))
            campo.set(this, MJSONUtils.asDate(json, nomeCampo));
      } finally {
        // Runs for every field, whether the assignment succeeded or a conversion failed, before
        // the exception leaves the constructor.
        campo.setAccessible(acessivel);
      }
    }
  }

  /**
   * Each related record follows the same pattern: the flag is set after the first lookup even when
   * the DAO finds nothing, so a missing record is queried only once. Changing the code field
   * afterwards does not refresh the cached object.
   */
  private boolean cidadeLoaded = false;
  private Cidade cidade;
  public Cidade getCidade(){
    if(!cidadeLoaded){
      cidade = CidadeDAO.getInstance().FindOneByCodigo(getCodCidade());
      cidadeLoaded = true;
    }

    return cidade;
  }
  private boolean tipoPedidoLoaded = false;
  private ConfigTipoPedido configTipoPedido;
  public ConfigTipoPedido getConfigTipoPedido(){
    if(!tipoPedidoLoaded){
      // The order-type configuration is found by the column "codTipoPedido" with the int code, so
      // an unset code queries with 0.
      configTipoPedido = ConfigTipoPedidoDAO.getInstance().FindOneByColunaValor("codTipoPedido", getCodTipoPedido());
      tipoPedidoLoaded = true;
    }

    return configTipoPedido;
  }

  private boolean filialUnidadeLoaded = false;
  private FilialUnidade filialUnidade;
  public FilialUnidade getFilialUnidade(){
    if(!filialUnidadeLoaded){
      filialUnidade = FilialUnidadeDAO.getInstance().FindOneByCodigo(getCodFilialUnidade());
      filialUnidadeLoaded = true;
    }

    return filialUnidade;
  }

  private boolean listaPrecoLoaded = false;
  private ListaPreco listaPreco;
  public ListaPreco getListaPreco(){
    if(!listaPrecoLoaded){
      listaPreco = ListaPrecoDAO.getInstance().FindOneByCodigo(getCodListaPreco());
      listaPrecoLoaded = true;
    }

    return listaPreco;
  }

  private boolean condicaoPagamentoLoaded = false;
  private CondicaoPagamento condicaoPagamento;
  public CondicaoPagamento getCondicaoPagamento(){
    if(!condicaoPagamentoLoaded){
      condicaoPagamento = CondicaoPagamentoDAO.getInstance().FindOneByCodigo(getCodCondPagamento());
      condicaoPagamentoLoaded = true;
    }

    return condicaoPagamento;
  }

  private boolean formaPagamentoLoaded = false;
  private FormaPagamento formaPagamento;
  public FormaPagamento getFormaPagamento(){
    if(!formaPagamentoLoaded){
      formaPagamento = FormaPagamentoDAO.getInstance().FindOneByCodigo(getCodFormaPagamento());
      formaPagamentoLoaded = true;
    }

    return formaPagamento;
  }

  private boolean transportadoraLoaded = false;
  private Transportadora transportadora;
  public Transportadora getTransportadora(){
    if(!transportadoraLoaded){
      transportadora = TransportadoraDAO.getInstance().FindOneByCodigo(getCodTransportadora());
      transportadoraLoaded=true;
    }
    return transportadora;
  }

  /**
   * Prefers the corporate name, then the trade name, and uses a fixed label only when both are
   * empty.
   */
  public String obterNomeParaListagem(){
    if(Util.isNotEmpty(getNomeRazao())){
      return getNomeRazao();
    }
    if(Util.isNotEmpty(getNomeFantasia())){
      return getNomeFantasia();
    }
    return "CLIENTE SEM NOME";
  }

  private boolean redespachoLoaded = false;
  private Transportadora redespacho;
  public Transportadora getRedespacho(){
    if(!redespachoLoaded){
      // Uses the same DAO as getTransportadora but has its own flag and cache, so carrier and
      // redispatch carrier are loaded and held independently.
      redespacho = TransportadoraDAO.getInstance().FindOneByCodigo(getCodRedespacho());
      redespachoLoaded=true;
    }
    return redespacho;
  }

  public String getCodigo() {
    return codigo;
  }

  public void setCodigo(String codigo) {
    this.codigo = codigo;
  }

  public String getCodRegiao() {
    return codRegiao;
  }

  public void setCodRegiao(String codRegiao) {
    this.codRegiao = codRegiao;
  }

  public Integer getCodVendedor() {
    return codVendedor;
  }

  public void setCodVendedor(Integer codVendedor) {
    this.codVendedor = codVendedor;
  }

  public String getNomeRazao() {
    return nomeRazao;
  }

  public void setNomeRazao(String nomeRazao) {
    this.nomeRazao = nomeRazao;
  }

  public String getNomeFantasia() {
    // Falls back on the corporate name, so callers get a non-empty trade name whenever nomeRazao
    // has one.
    if(Util.isEmpty(nomeFantasia))
      return getNomeRazao();
    return nomeFantasia;
  }

  /**@return O código do cliente e o nome fantasia. Ex: 3 - Loja Exemplo  */
  public String getCodigoENomeFantasia(){
    return getCodigo() + " - " + getNomeFantasia();
  }


  public void setNomeFantasia(String nomeFantasia) {
    this.nomeFantasia = nomeFantasia;
  }

  /**
   * Because getNomeFantasia falls back on the corporate name, an empty trade name still gives
   * true. For example, nomeRazao "ABC" with nomeFantasia null compares "ABC" with "ABC". False
   * comes only when the corporate name is empty or both names differ.
   */
  public boolean nomeRazaoEstaIgualAoNomeFantasia() {
    if (Util.isEmpty(getNomeRazao()))
      return false;
    if (Util.isEmpty(getNomeFantasia()))
      return false;

    return getNomeRazao().equals(getNomeFantasia());
  }


  public String getTipoPessoa() {
    return tipoPessoa;
  }
  public boolean isPessoaFisica(){
    // Compares exactly against "F", case-sensitive; a null or any other type gives false.
    return "F".equals(tipoPessoa);
  }

  public void setTipoPessoa(String tipoPessoa) {
    this.tipoPessoa = tipoPessoa;
  }

  public String getCpfCnpj() {
    return cpfCnpj;
  }

  public void setCpfCnpj(String cpfCnpj) {
    this.cpfCnpj = cpfCnpj;
  }

  public String getRgIE() {
    return rgIE;
  }

  public void setRgIE(String rgIE) {
    this.rgIE = rgIE;
  }

  public String getInscMunicipal() {
    return inscMunicipal;
  }

  public void setInscMunicipal(String inscMunicipal) {
    this.inscMunicipal = inscMunicipal;
  }

  public String getTelefone1() {
    return telefone1;
  }

  public void setTelefone1(String telefone1) {
    this.telefone1 = telefone1;
  }

  public String getTelefone2() {
    return telefone2;
  }

  public void setTelefone2(String telefone2) {
    this.telefone2 = telefone2;
  }

  public String getFax() {
    return fax;
  }

  public void setFax(String fax) {
    this.fax = fax;
  }

  public String getEmailNfe() {
    return emailNfe;
  }

  public void setEmailNfe(String emailNfe) {
    this.emailNfe = emailNfe;
  }

  public String getEmailComprador() {
    return emailComprador;
  }

  public void setEmailComprador(String emailComprador) {
    this.emailComprador = emailComprador;
  }

  public String getEmailFinanceiro() {
    return emailFinanceiro;
  }

  public void setEmailFinanceiro(String emailFinanceiro) {
    this.emailFinanceiro = emailFinanceiro;
  }

  public String getEndereco() {
    return endereco;
  }

  public void setEndereco(String endereco) {
    this.endereco = endereco;
  }

  public String getComplemento() {
    return complemento;
  }

  public void setComplemento(String complemento) {
    this.complemento = complemento;
  }

  public String getBairro() {
    return bairro;
  }

  public void setBairro(String bairro) {
    this.bairro = bairro;
  }

  public String getCep() {
    return cep;
  }

  public void setCep(String cep) {
    this.cep = cep;
  }

  public String getCodCidade() {
    return codCidade;
  }

  public void setCodCidade(String codCidade) {
    this.codCidade = codCidade;
  }

  public Double getLimiteCredito() {
    return limiteCredito;
  }

  public void setLimiteCredito(Double limiteCredito) {
    this.limiteCredito = limiteCredito;
  }

  public String getObservacao() {
    return observacao;
  }

  public void setObservacao(String observacao) {
    this.observacao = observacao;
  }

  /**
   * The primitive field is boxed on return, so this never returns null.
   */
  public Boolean getAtivo() {
    return ativo;
  }

  public void setAtivo(Boolean ativo) {
    this.ativo = ativo;
  }

  public int getIntervaloVisitas() {
    return intervaloVisitas;
  }

  public void setIntervaloVisitas(int intervaloVisitas) {
    this.intervaloVisitas = intervaloVisitas;
  }

  public String getCampoLivre1() {
    return campoLivre1;
  }

  public void setCampoLivre1(String campoLivre1) {
    this.campoLivre1 = campoLivre1;
  }

  public String getCampoLivre2() {
    return campoLivre2;
  }

  public void setCampoLivre2(String campoLivre2) {
    this.campoLivre2 = campoLivre2;
  }

  public String getCampoLivre3() {
    return campoLivre3;
  }

  public void setCampoLivre3(String campoLivre3) {
    this.campoLivre3 = campoLivre3;
  }

  public void setContato(String contato) {
    this.contato = contato;
  }

  public String getContato() {
    return contato;
  }

  public void setBloqueado(boolean bloqueado) {
    this.bloqueado = bloqueado;
  }

  public boolean getBloqueado() {
    return bloqueado;
  }

  public void setCodCondPagamento(String codCondPagamento) {
    this.codCondPagamento = codCondPagamento;
  }

  public String getCodCondPagamento() {
    return codCondPagamento;
  }

  public void setCodFormaPagamento(String codFormaPagamento) {
    this.codFormaPagamento = codFormaPagamento;
  }

  public String getCodFormaPagamento() {
    return codFormaPagamento;
  }

  public String getCodListaPreco() {
    return codListaPreco;
  }

  public void setCodListaPreco(String codListaPreco) {
    this.codListaPreco = codListaPreco;
  }

  public String getUf() {
    return uf;
  }

  public void setUf(String uf) {
    this.uf = uf;
  }

  public void setPrecisaExportar(Boolean precisaExportar) {
    this.precisaExportar = precisaExportar;
  }

  public Boolean getPrecisaExportar() {
    return precisaExportar;
  }

  public void setCodFilialUnidade(String codFilialUnidade) {
    this.codFilialUnidade = codFilialUnidade;
  }

  public String getCodFilialUnidade() {
    return codFilialUnidade;
  }

  public String getPosicao() {
    return posicao;
  }

  public void setPosicao(String posicao) {
    this.posicao = posicao;
  }

  public int getNumero() {
    return numero;
  }

  public void setNumero(int numero) {
    this.numero = numero;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public boolean getBloqueiaFilialUnidade() {
    return bloqueiaFilialUnidade;
  }

  public void setBloqueiaFilialUnidade(boolean bloqueiaFilialUnidade) {
    this.bloqueiaFilialUnidade = bloqueiaFilialUnidade;
  }

  public boolean getBloqueiaListaPreco() {
    return bloqueiaListaPreco;
  }

  public void setBloqueiaListaPreco(boolean bloqueiaListaPreco) {
    this.bloqueiaListaPreco = bloqueiaListaPreco;
  }

  public boolean getBloqueiaCondPagamento() {
    return bloqueiaCondPagamento;
  }

  public void setBloqueiaCondPagamento(boolean bloqueiaCondPagamento) {
    this.bloqueiaCondPagamento = bloqueiaCondPagamento;
  }

  public boolean getBloqueiaFormaPagamento() {
    return bloqueiaFormaPagamento;
  }

  public void setBloqueiaFormaPagamento(boolean bloqueiaFormaPagamento) {
    this.bloqueiaFormaPagamento = bloqueiaFormaPagamento;
  }

  public String getInscricaoEstadualPessoaFisica() {
    return inscricaoEstadualPessoaFisica;
  }

  public void setInscricaoEstadualPessoaFisica(String inscricaoEstadualPessoaFisica) {
    this.inscricaoEstadualPessoaFisica = inscricaoEstadualPessoaFisica;
  }

  public boolean isProspecto() {
    return prospecto;
  }

  public void setProspecto(boolean prospecto) {
    this.prospecto = prospecto;
  }

  public String getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  /**
   * Builds an id from the Fennofen client code, the current time in milliseconds and a random
   * number below 1,000,000, and checks it against the ids already stored.
   */
  public static String gerarUniqueId(){
    String codUnicoCliente;
    int maxTentativas = 1;
    int contTentativas = 0;
    // Both counters grow together on every pass, so the condition stays true: a candidate already
    // present in ClienteDAO makes the loop try again with a fresh one until an unused id is found.
    for(;contTentativas < maxTentativas;maxTentativas++,contTentativas++){
      Random rand = new Random();
      codUnicoCliente = Util.getClienteFennofen().getCodigo()+ String.valueOf(System.currentTimeMillis()) + rand.nextInt(1000000);
      // The candidate always contains the millisecond timestamp, so it is never empty here.
      if(!Util.isEmpty(codUnicoCliente)){
        Cliente cliente = ClienteDAO.getInstance().FindOneByUniqueId(codUnicoCliente);
        if(cliente != null)
          continue;
        return codUnicoCliente;
      }
    }
    // Fallback id: a random number below 100,000,000, without the duplicate check.
    return String.valueOf(new Random().nextInt(100000000));
  }

  public Date getDataInsercao() {
    return dataInsercao;
  }

  public void setDataInsercao(Date dataInsercao) {
    this.dataInsercao = dataInsercao;
  }

  /**
   * Returns false at once when the Fennofen client has highlighting switched off. Otherwise, for
   * example, with insertion 3 days before today and a limit of 5 days, 3 <= 5 marks the client as
   * new.
   */
  public boolean isDestacarClienteNovo() {
    ClienteFennofen cliFennofen = MyApplication.getClienteFennofen();
    if(!cliFennofen.isDestacarClientesNovos())
      return false;
    int qtdDias = Data.DiferencaDiasEntreDatas(dataInsercao, Data.Hoje());
    return qtdDias <= cliFennofen.getQtdeDiasClienteNovo();
  }

  public String getIdAlteracaoERP() {
    return idAlteracaoERP;
  }

  public void setIdAlteracaoERP(String idAlteracaoERP) {
    this.idAlteracaoERP = idAlteracaoERP;
  }

  public String getCodTransportadora() {
    return codTransportadora;
  }

  public void setCodTransportadora(String codTransportadora) {
    this.codTransportadora = codTransportadora;
  }

  public String getCodRedespacho() {
    return codRedespacho;
  }

  public void setCodRedespacho(String codRedespacho) {
    this.codRedespacho = codRedespacho;
  }

  public String getJsonCamposAuxiliares() {
    return jsonCamposAuxiliares;
  }

  public void setJsonCamposAuxiliares(String jsonCamposAuxiliares) {
    this.jsonCamposAuxiliares = jsonCamposAuxiliares;
  }


  /**
   * @return Endereço convencional completo.
   */
  public String getEnderecoCompleto() {
    // Example: endereco "Rua A", numero 10, bairro "Centro" gives "Rua A, 10 - Centro". With
    // endereco null and numero zero the result is just "Centro". A null bairro adds nothing.
    String endereco = getEndereco() == null ? "" : getEndereco();
    if (Util.isNotEmptyOrZero(numero)) {
      endereco += ", " + getNumero();
    }
    if (getBairro() != null) {
      if (endereco.isEmpty()) {
        endereco = getBairro();
      } else {
        endereco += " - " + getBairro();
      }
    }
    return endereco;
  }
  /**
   * @return Endereço convencional completo mais cidade e UF.
   */
  public String getEnderecoCompletoComCidade() {
    // When the city cannot be loaded, getCidadeUf is empty and the result ends with " - ".
    String endereco = getEnderecoCompleto() + " - " + getCidadeUf();
    return endereco;
  }

  public String getCidadeUf() {
    String cidadeUf = "";
    // Example: city "Campinas" with UF "SP" gives "Campinas-SP". Without a UF only the city name
    // is returned. Without a city the result is an empty string.
    if (getCidade() != null) {
      cidadeUf = getCidade().getDescricao();
      if (!Util.isEmpty(getCidade().getUf()))
        cidadeUf += "-" + getCidade().getUf();
    }
    return cidadeUf;
  }

  public String getInfoMarker() {
    // Four lines joined with CRLF for a map marker. getInformacoesUltimaVisita runs DAO queries,
    // so building the marker hits the database.
    return getNomeFantasia() + "\r\n"
            + getTelefone1() + "\r\n"
            + getEnderecoMaps() + "\r\n"
            + getInformacoesUltimaVisita();
  }

  /**
   * Builds the text used to search for the client on a map: street, number, city name and CEP
   * separated by commas. Unlike getEnderecoCompleto it uses the city instead of the district.
   */
  public String getEnderecoMaps() {
    String endereco = getEndereco();
    if (Util.isNotEmptyOrZero(numero)) {
      endereco += ", " + getNumero();
    }
    if (getCidade() != null) {
      endereco += ", " + getCidade().getDescricao();
    }
    if (getCep() != null && !getCep().isEmpty()) {
      endereco += ", " + getCep();
    }
    return endereco;
  }

  /**
   * Builds the marker text about visit frequency from the days since the last purchase and the
   * last visit without a sale.
   */
  public String getInformacoesUltimaVisita() {
    String infoUltimoEventoCliente = "";

    Integer intervaloUltimaCompra = null;
    Integer intervaloUltimaVisita = null;

    // The purchase interval is always queried. The visit interval is queried only when a visit
    // without a sale exists for this client's uniqueId, and it uses the client code.
    intervaloUltimaCompra = ClienteDAO.getInstance().ObterIntervaloUltimaCompra(this);
    if(VisitaSemVendaDAO.getInstance().ExisteVisitaSemVenda(getUniqueId()))
      intervaloUltimaVisita = ClienteDAO.getInstance().ObterIntervaloUltimaVisita(getCodigo());

    // usa o menor intervalo entre a última compra e a última visita
    if (intervaloUltimaCompra != null && intervaloUltimaVisita != null) {
      // With both present the smaller one wins. Example: purchase 3 days ago and visit 5 days ago
      // gives 3. With only a purchase, that value is used. With only a visit, it stays as it is.
      if (intervaloUltimaCompra <= intervaloUltimaVisita)
        intervaloUltimaVisita = intervaloUltimaCompra;
    } else if (intervaloUltimaVisita == null) {
      intervaloUltimaVisita = intervaloUltimaCompra;
    }

    // Text appears only when some interval was found and the client has a positive visit interval;
    // otherwise the result is an empty string.
    if (intervaloUltimaVisita != null && getIntervaloVisitas() > 0) {
      String intervalo = RString.obter(R.string.intervalo_visitas_x_dias, getIntervaloVisitas());
      // Zero and one days are shown with the Today and Yesterday resources; any other count is
      // placed after the interval text as a bare number.
      if (intervaloUltimaVisita == 0)
        infoUltimoEventoCliente = String.format("%s - %s", intervalo, RString.obter(R.string.ultima_visita_x, RString.obter(R.string.Hoje)));
      else if (intervaloUltimaVisita == 1)
        infoUltimoEventoCliente = String.format("%s - %s", intervalo, RString.obter(R.string.ultima_visita_x, RString.obter(R.string.Ontem)));
      else
        infoUltimoEventoCliente = String.format("%s - %s", intervalo, intervaloUltimaVisita);
    }
    return infoUltimoEventoCliente;
  }


  /**
   * Any failure, including having no internet connection, is caught and shown through
   * MetodosBaseActivity.ExibeExceptionAlert, so the declared exception does not reach the caller
   * in practice.
   */
  public void ExibirClienteMapa(Context contexto, Cliente clienteGoogleMaps, boolean util) throws Exception {
    try {
      // verifica se o aparelho tem conexão
      if (!InfoAparelho.TemConexaoInternet(contexto))
        throw new ETryedExceptionSemSentry(contexto.getString(R.string.Sem_conexao_com_internet));

      // Missing coordinates are copied from clienteGoogleMaps into this instance's own fields, so
      // the client stays changed after the call.
      if (latitude == null || latitude.trim().isEmpty())
        latitude = clienteGoogleMaps.getLatitude();
      if (longitude == null || longitude.trim().isEmpty())
        longitude = clienteGoogleMaps.getLongitude();

      // The coordinates are normalized in place before being used in the URI.
      if (Util.isNotEmpty(latitude))
        latitude = Util.parseLatitudeLongitude(latitude);
      if (Util.isNotEmpty(longitude))
        longitude = Util.parseLatitudeLongitude(longitude);

      // The URI is built from this instance's coordinates but from clienteGoogleMaps' name and
      // address.
      Intent intent = new Intent(Intent.ACTION_VIEW, obterIntentUriMaps(clienteGoogleMaps, util));

      // Restricting the intent to the Google Maps package makes startActivity fail when that app
      // is missing; the failure ends in the alert below.
      intent.setPackage("com.google.android.apps.maps");
      Bundle bundle = new Bundle();
      // The client is attached as a Serializable extra under the key "objCliente".
      bundle.putSerializable("objCliente", this);
      intent.putExtras(bundle);
      contexto.startActivity(intent);
    } catch (Exception ex) {
      MetodosBaseActivity.ExibeExceptionAlert(contexto, ex);
    }
  }

  private Uri obterIntentUriMaps(Cliente clienteGoogleMaps, boolean util) {
    // The flag picks the scheme: "geo:" shows a place, "google.navigation:q=" starts turn-by-turn
    // directions.
    String params = "geo:";
    if (util)
      params = "google.navigation:q=";

    // Example with coordinates -23.5 and -46.6: navigation gives
    // "google.navigation:q=-23.5,-46.6&mode=d", and display gives
    // "geo:-23.5,-46.6?q=-23.5,-46.6(Name)" with the corporate name as label.
    if (temLatLongCadastrada()) {
      if (util)
        return Uri.parse(params + latitude + "," + longitude + "&mode=d");
      else
        return Uri.parse(params + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + clienteGoogleMaps.getNomeRazao() + ")");
    }else {
      // Without both coordinates the full address with city is used as the search query. The
      // display form uses the "0,0" origin so that the q parameter drives the search.
      if (util)
        return Uri.parse(params + clienteGoogleMaps.getEnderecoCompletoComCidade());
      else
        return Uri.parse(params + "0,0?q=" + clienteGoogleMaps.getEnderecoCompletoComCidade());
    }
  }

  private boolean temLatLongCadastrada() {
    return Util.isNotEmpty(latitude) && Util.isNotEmpty(longitude);
  }

  public boolean existeDescontoConfigurado() {
    // Only a strictly positive maximum counts; zero or a negative value means no discount is
    // configured.
    return getPercentualDescontoMaximo() > 0d;
  }

  public double getPercentualDescontoMaximo() {
    return this.percentualDescontoMaximo;
  }

  /**
   * Returns this so calls can be chained.
   */
  public Cliente setPercentualDescontoMaximo(double percentualDescontoMaximo) {
    this.percentualDescontoMaximo = percentualDescontoMaximo;
    return this;
  }

  /*  Porcentagem de desconto maximo que o cliente pode conceder*/
  public double getPercDescontoComToleranciaEAcordoComercial(){
    // The three percentages are added together. Example: 5% maximum, 2% configured tolerance and
    // 1% commercial agreement give 8%.
    double descontoMaximo = getPercentualDescontoMaximo();
    double percentualTolerancia = ConfiguracoesAdicionais.getInstance().obterPercToleranciaMaximoDeDescontoDoCliente();
    return descontoMaximo + percentualTolerancia + percAcordoComercial;
  }


  /*  Se o cliente podera ter pedido em inadimplência    */
  public boolean podeEmitirPedidoQuandoInadimplente(){
    // When the Fennofen client does not block orders for overdue clients, the remaining checks are
    // skipped.
    if(!Util.getClienteFennofen().isBloquearEmissaoPedido())
      return true;

    // Sub-módulo Cobrança
    if(ConfiguracoesAdicionais.getInstance().isHabilitadoModuloRegistroCobranca()){
      // With the collection module on, a client whose recorded payments cover all open titles may
      // order. Example: 500 received against 450 open passes. Otherwise the overdue check below
      // still runs.
      double valorRecebido = RecebimentoFinanceiro.obterValorPagoNosTitulosEmAbertoDoCliente(this);
      double valorTitulosEmAberto = TituloFinanceiro.obterValorDosTitulosEmAbertoDoCliente(this);
      if(valorTitulosEmAberto <= valorRecebido)
        return true;
    }

    // Only the first overdue title is checked; with none overdue the order is allowed.
    TituloFinanceiro titulo = new TituloFinanceiro().ObterPrimeiroTituloVencido(this);
    if(titulo == null)
      return true;

    // The order is allowed while the day difference Data.DiferencaDias reports for that due date
    // stays within the tolerated period. Example: a difference of 10 against a tolerance of 15
    // passes, and 16 does not.
    int diferenca = Data.DiferencaDias(titulo.getDataVencimento());
    int periodoTolerado = Util.getClienteFennofen().getPeriodoInadimpTolerado();

    return diferenca <= periodoTolerado;
  }

  public boolean podeCadastrarVisitaSemVendaSeInativo(){
    // Active clients always pass; inactive ones depend on the Fennofen client's permission to
    // issue for inactive clients.
    if(getAtivo())
      return true;

    return Util.getClienteFennofen().isPermiteEmitirInativo();
  }



  public boolean isClienteNovo() {
    // A null code or the code "0" marks a client not yet sent to the back office.
    if(getCodigo()==null) return true;
    return getCodigo().equals("0");
  }

  public List<NameValuePair> obterParametrosExportacao(){
    // Starts from the default POST parameters and appends the client fields. The key names
    // (cpfCNPJ, codCondicaoPagamento, codFilial) match the renames in the JSON constructor.
    List<NameValuePair> result = Util.getDefaultPostParameters();
    result.add(new BasicNameValuePair("codigo", getCodigo()));
    // The back-office id is sent twice, as "idRetaguarda" and as "idCliente".
    result.add(new BasicNameValuePair("idRetaguarda", String.valueOf(getIdRetaguarda())));
    result.add(new BasicNameValuePair("nomeRazao", getNomeRazao()));
    result.add(new BasicNameValuePair("nomeFantasia", getNomeFantasia()));
    result.add(new BasicNameValuePair("tipoPessoa", getTipoPessoa()));
    result.add(new BasicNameValuePair("cpfCNPJ", getCpfCnpj()));
    result.add(new BasicNameValuePair("rgIE", getRgIE()));
    result.add(new BasicNameValuePair("inscMunicipal", getInscMunicipal()));
    // Both phones are sent without spaces; telefone1, telefone2 and limiteCredito must be non-null
    // before calling, since they are dereferenced directly.
    result.add(new BasicNameValuePair("telefone1", getTelefone1().replace(" ","")));
    result.add(new BasicNameValuePair("telefone2", getTelefone2().replace(" ","")));
    result.add(new BasicNameValuePair("fax", getFax()));
    result.add(new BasicNameValuePair("emailFinanceiro", getEmailFinanceiro()));
    result.add(new BasicNameValuePair("emailNfe", getEmailNfe()));
    result.add(new BasicNameValuePair("emailComprador", getEmailComprador()));
    result.add(new BasicNameValuePair("contato", getContato()));
    result.add(new BasicNameValuePair("endereco", getEndereco()));
    result.add(new BasicNameValuePair("numero", String.valueOf(getNumero())));
    result.add(new BasicNameValuePair("complemento", getComplemento()));
    result.add(new BasicNameValuePair("bairro", getBairro()));
    result.add(new BasicNameValuePair("cep", getCep()));
    result.add(new BasicNameValuePair("uf", getUf()));
    result.add(new BasicNameValuePair("limiteCredito", getLimiteCredito().toString()));
    result.add(new BasicNameValuePair("observacao", getObservacao()));
    // Booleans are sent as "1" or "0", and the number as its decimal text, where 0 means no
    // number.
    result.add(new BasicNameValuePair("ativo", getAtivo()?"1":"0"));
    result.add(new BasicNameValuePair("bloqueado", getBloqueado()?"1":"0"));
    result.add(new BasicNameValuePair("intervaloVisitas", String.valueOf(getIntervaloVisitas())));
    result.add(new BasicNameValuePair("campoLivre1", getCampoLivre1()));
    result.add(new BasicNameValuePair("campoLivre2", getCampoLivre2()));
    result.add(new BasicNameValuePair("campoLivre3", getCampoLivre3()));
    result.add(new BasicNameValuePair("codRegiao", getCodRegiao()));
    result.add(new BasicNameValuePair("codCidade", getCodCidade()));
    result.add(new BasicNameValuePair("codCondicaoPagamento", getCodCondPagamento()));
    result.add(new BasicNameValuePair("codFormaPagamento", getCodFormaPagamento()));
    result.add(new BasicNameValuePair("codFilial", getCodFilialUnidade()));
    result.add(new BasicNameValuePair("codVendedor", getCodVendedor() == null ? null : String.valueOf(getCodVendedor())));
    result.add(new BasicNameValuePair("codListaPreco", getCodListaPreco()));
    result.add(new BasicNameValuePair("latitude", getLatitude()));
    result.add(new BasicNameValuePair("longitude", getLongitude()));
    result.add(new BasicNameValuePair("inscricaoEstadualPessoaFisica", getInscricaoEstadualPessoaFisica()));
    result.add(new BasicNameValuePair("idCliente", String.valueOf(getIdRetaguarda())));
    result.add(new BasicNameValuePair("codTipoClienteTributario", NameValuePairUtils.obterValorNullEmVazio(String.valueOf(getCodTipoClienteTributario()))));
    result.add(new BasicNameValuePair("prospecto", !isProspecto()?"0":"1"));
    result.add(new BasicNameValuePair("uniqueId", getUniqueId()));
    result.add(new BasicNameValuePair("idAlteracaoERP", NameValuePairUtils.obterValorNullEmVazio(getIdAlteracaoERP())));
    result.add(new BasicNameValuePair("codTransportadora", getCodTransportadora()));
    result.add(new BasicNameValuePair("codRedespacho", getCodRedespacho()));
    // The birth date goes out in the format produced by Data.DateToSqlLite.
    result.add(new BasicNameValuePair("dataNascimento", Data.DateToSqlLite(getDataNascimento())));
    result.add(new BasicNameValuePair("jsonCamposAuxiliares", getJsonCamposAuxiliares()));
    result.add(new BasicNameValuePair("cro", getCro()));
    result.add(new BasicNameValuePair("codGrupoEconomico", getCodGrupoEconomico()));
    result.add(new BasicNameValuePair("listaPrecosAdicionais", getListaPrecosAdicionais()));
    // This list sends segmentosRelacionados but not observacaoIntegracao; getJson does the
    // opposite, so the two outputs are not interchangeable.
    result.add(new BasicNameValuePair("segmentosRelacionados", getSegmentosRelacionados()));
    result.add(new BasicNameValuePair("codTipoCliente", getCodTipoCliente()));
    result.add(new BasicNameValuePair("codDivisaoVendas", getCodDivisaoVendas()));
    return result;
  }

  public Date getDataNascimento() {
    return dataNascimento;
  }

  public void setDataNascimento(Date dataNascimento) {
    this.dataNascimento = dataNascimento;
  }

  public String getCro() {
    return cro;
  }

  public void setCro(String cro) {
    this.cro = cro;
  }

  public String getListaPrecosAdicionais() {
    return listaPrecosAdicionais;
  }

  public void setListaPrecosAdicionais(String listaPrecosAdicionais) {
    this.listaPrecosAdicionais = listaPrecosAdicionais;
  }

  public String getCondicoesAdicionais() {
    return condicoesAdicionais;
  }

  public List<String> getListaCondicoesAdicionais(){
    List<String> lista = new ArrayList<>();
    // An empty or null text gives an empty list, never null.
    if(  !Util.isEmpty(getCondicoesAdicionais())  ){
      String [] condicoes = getCondicoesAdicionais().split(",");
      for (String condicao : condicoes) {
        // Items are trimmed but kept even when blank. Example: "A, B ,C" gives [A, B, C], while
        // "A,,B" gives [A, , B].
        condicao = condicao.trim();
        lista.add(condicao);
      }
    }
    return lista;
  }

  public void setCondicoesAdicionais(String condicoesAdicionais) {
    this.condicoesAdicionais = condicoesAdicionais;
  }

  public boolean temCondicoesAdicionais() {
    return Util.isEmpty(getCondicoesAdicionais()) == false;
  }

  public boolean temListasDePrecoAdicionais() {
    return Util.isEmpty(getListaPrecosAdicionais()) == false;
  }

  /**
   * Mirrors obterParametrosExportacao with the same key names, minus the default POST parameters
   * and segmentosRelacionados, plus observacaoIntegracao. It has the same non-null requirements
   * for the phones and limiteCredito.
   */
  public JSONObject getJson() throws Exception{
    JSONObject result = new JSONObject();
    result.put("codigo", this.getCodigo());
    result.put("idRetaguarda", String.valueOf(this.getIdRetaguarda()));
    result.put("nomeRazao", this.getNomeRazao());
    result.put("nomeFantasia", this.getNomeFantasia());
    result.put("tipoPessoa", this.getTipoPessoa());
    result.put("cpfCNPJ", this.getCpfCnpj());
    result.put("rgIE", this.getRgIE());
    result.put("inscMunicipal", this.getInscMunicipal());
    result.put("telefone1", this.getTelefone1().replace(" ",""));
    result.put("telefone2", this.getTelefone2().replace(" ",""));
    result.put("fax", this.getFax());
    result.put("emailFinanceiro", this.getEmailFinanceiro());
    result.put("emailNfe", this.getEmailNfe());
    result.put("emailComprador", this.getEmailComprador());
    result.put("contato", this.getContato());
    result.put("endereco", this.getEndereco());
    result.put("numero", String.valueOf(this.getNumero()));
    result.put("complemento", this.getComplemento());
    result.put("bairro", this.getBairro());
    result.put("cep", this.getCep());
    result.put("uf", this.getUf());
    result.put("limiteCredito", this.getLimiteCredito().toString());
    result.put("observacao", this.getObservacao());
    result.put("ativo", this.getAtivo()?"1":"0");
    result.put("bloqueado", this.getBloqueado()?"1":"0");
    result.put("intervaloVisitas", String.valueOf(this.getIntervaloVisitas()));
    result.put("campoLivre1", this.getCampoLivre1());
    result.put("campoLivre2", this.getCampoLivre2());
    result.put("campoLivre3", this.getCampoLivre3());
    result.put("codRegiao", this.getCodRegiao());
    result.put("codCidade", this.getCodCidade());
    result.put("codCondicaoPagamento", this.getCodCondPagamento());
    result.put("codFormaPagamento", this.getCodFormaPagamento());
    result.put("codFilial", this.getCodFilialUnidade());
    // A null seller code is put as null, which JSONObject.put treats as removing the key, so
    // "codVendedor" is absent instead of holding null.
    result.put("codVendedor", this.getCodVendedor() == null ? null : String.valueOf(this.getCodVendedor()));
    result.put("codListaPreco", this.getCodListaPreco());
    result.put("latitude", this.getLatitude());
    result.put("longitude", this.getLongitude());
    result.put("inscricaoEstadualPessoaFisica", this.getInscricaoEstadualPessoaFisica());
    result.put("idCliente", String.valueOf(this.getIdRetaguarda()));
    result.put("codTipoClienteTributario", NameValuePairUtils.obterValorNullEmVazio(String.valueOf(this.getCodTipoClienteTributario())));
    result.put("prospecto", !this.isProspecto()?"0":"1");
    result.put("uniqueId", this.getUniqueId());
    result.put("idAlteracaoERP", NameValuePairUtils.obterValorNullEmVazio(this.getIdAlteracaoERP()));
    result.put("codTransportadora", this.getCodTransportadora());
    result.put("codRedespacho", this.getCodRedespacho());
    result.put("dataNascimento", Data.DateToSqlLite(this.getDataNascimento()));
    result.put("jsonCamposAuxiliares", this.getJsonCamposAuxiliares());
    result.put("cro", this.getCro());
    result.put("codGrupoEconomico", getCodGrupoEconomico());
    result.put("listaPrecosAdicionais", this.getListaPrecosAdicionais());
    result.put("observacaoIntegracao", getObservacaoIntegracao());
    result.put("codTipoCliente", getCodTipoCliente());
    result.put("codDivisaoVendas", getCodDivisaoVendas());

    return result;
  }

  public void abreObservacaoIntegracaoClienteSeNecessario(Context ctx){
    // The note opens only when the additional setting enables it, the client is not new and the
    // note has text.
    if(!ConfiguracoesAdicionais.getInstance().isExibirObservacaoIntegracaoClienteNoPedido())
      return;
    // New clients, with a null code or code "0", never open the integration note.
    if(isClienteNovo())
      return;
    if(temObservacaoIntegracao()) {


      // The note is rendered as HTML in a WebView dialog whose links may open in the external
      // browser.
      new WebViewDialog(ctx)
              .setPermiteAbrirLinkNoNavegador()
              .abrirHtml(getObservacaoIntegracao());
    }
  }

  public boolean isDisponivelParaVendedor(Vendedor vendedor) {
    // The decision is left to ClienteDAO, using the client code and the given seller.
    return ClienteDAO.getInstance().isClienteDisponivelParaVendedor(getCodigo(), vendedor);

  }

  /**Lança uma exception caso o cliente não esteja em uma rota ativa.**/
  public void validarSeClienteEstaNumaRotaAtiva() throws ETryedExceptionSemSentry {
    // Does nothing unless the setting that blocks orders for clients without a route is on.
    if(ConfiguracoesAdicionais.bloquearEmissaoPedidoParaClienteSemRota()){
      // Asks RotaDAO for this client's routes with the second argument true; a null or empty
      // result throws an exception with the localized message.
      List<Rota> rotas = RotaDAO.getInstance().obterRotasQueClienteEsta(this, true);
      if(rotas == null || rotas.isEmpty()){
        throw new ETryedExceptionSemSentry(RString.obter(R.string.nao_e_permitido_emissao_pedido_cliente_sem_rota));
      }
    }
  }

  public boolean estaForaDoIntervaloCheckin(Realm realmLocal, Vendedor vendedorSelecionado) {
    // A client that was never checked in is never outside the interval.
    final Evento ultimoCheckin = Evento.obterUltimoEventoCheckinDoCliente(realmLocal, getUniqueId());
    if(ultimoCheckin == null)
      return false;

    // A new client with no day limit of its own is not held to the seller's limit either.
    if( isClienteNovo() && Util.isEmptyOuZero(getCheckinDias()) ){
      return false;
    }

    // Days counted from the last check-in's inclusion date up to now.
    int qtdeDiasDesdeCheckin = Data.DiferencaDiasEntreDatas(ultimoCheckin.getDataInclusao(), Data.Agora());

    // The client's own limit takes priority over the seller's. The test is strict: with a limit of
    // 7 days, 8 days since check-in is outside and 7 is not.
    if(Util.isNotEmptyOrZero(getCheckinDias())){
      boolean foraDoIntervalo = getCheckinDias() < qtdeDiasDesdeCheckin;
      return foraDoIntervalo;
    }

    // Reached only when the client has no limit of its own, so vendedorSelecionado must be
    // non-null here. With no limit on either side the result is false.
    if(Util.isNotEmptyOrZero(vendedorSelecionado.getCheckinDias())){
      boolean foraDoIntervalo = vendedorSelecionado.getCheckinDias() < qtdeDiasDesdeCheckin;
      return foraDoIntervalo;
    }

    return false;
  }

  public boolean estaForaDoRaioCheckin(double latitudeAtual, double longitudeAtual) {
    // The radius here comes from Util.getVendedorSelecionado(), not from a parameter, so a seller
    // must be selected when the client has no radius of its own.
    int checkinRaio=0;
    // The client's radius, in metres, overrides the selected seller's. With no radius on either,
    // the client is never outside it.
    if(getCheckinRaio()!=null && getCheckinRaio()>0)
      checkinRaio=getCheckinRaio();
    else if( Util.getVendedorSelecionado().getCheckinRaio()>0  )
      checkinRaio = Util.getVendedorSelecionado().getCheckinRaio();
    else{
      // sem garantia de distância, qualquer distância serve
      return false;
    }

    // Example: a radius of 200 m and a distance of 250 m gives true. Exactly 200 m is still
    // inside.
    double distanciaParaClienteEmMetros = distanciaDe(latitudeAtual, longitudeAtual);

    return distanciaParaClienteEmMetros > checkinRaio;
  }

  /**
   * Returns distance in metres from the client's stored position to the given point. Missing,
   * unparsable or out-of-range client coordinates give 9.999999999999E10, which exceeds any
   * positive radius, so such a client counts as outside it.
   */
  private double distanciaDe(double latDestino, double lonDestino) {
    if(Util.isEmpty(getLatitude()))
      return 9.999999999999E10;
    if(Util.isEmpty(getLongitude()))
      return 9.999999999999E10;

    double clienteLatitude;
    double clienteLongitude;
    try {
      // Range checks run on the normalized value: latitude must lie within -90..90 and longitude
      // within -180..180.
      clienteLatitude = Double.parseDouble(Util.parseLatitudeLongitude(getLatitude()));
      if(clienteLatitude < -90 || clienteLatitude > 90)
        return 9.999999999999E10;

      clienteLongitude = Double.parseDouble(Util.parseLatitudeLongitude(getLongitude()));
      if(clienteLongitude < -180 || clienteLongitude > 180)
        return 9.999999999999E10;
    } catch (Exception ex) {
      return 9.999999999999E10;
    }

    // The distance itself comes from LatLngUtils.
    return LatLngUtils.distanciaEntrePontosEmMetros(clienteLatitude, clienteLongitude, latDestino, lonDestino);
  }

  public String getCodGrupoEconomico() {
    return codGrupoEconomico;
  }

  public void setCodGrupoEconomico(String codGrupoEconomico) {
    this.codGrupoEconomico = codGrupoEconomico;
  }

  public String getCodFaixaFrete() {
    return codFaixaFrete;
  }

  public void setCodFaixaFrete(String codFaixaFrete) {
    this.codFaixaFrete = codFaixaFrete;
  }

  public Integer getCheckinDias() {
    return checkinDias;
  }

  public void setCheckinDias(Integer checkinDias) {
    this.checkinDias = checkinDias;
  }

  public Integer getCheckinRaio() {
    return checkinRaio;
  }

  public void setCheckinRaio(Integer checkinRaio) {
    this.checkinRaio = checkinRaio;
  }

  public String getObservacaoIntegracao() {
    return observacaoIntegracao;
  }

  /**
   * Empty and null both count as no note.
   */
  public boolean temObservacaoIntegracao() {
    boolean vazia = Util.isEmpty(observacaoIntegracao);
    return !vazia;
  }

  public void setObservacaoIntegracao(String observacaoIntegracao) {
    this.observacaoIntegracao = observacaoIntegracao;
  }

  public Double getPercMargemContribuicao() {
    // A missing margin reads as 0.0, and the setter stores 0.0 for null, so callers never see
    // null.
    if(percMargemContribuicao == null)
      return 0.0;
    return percMargemContribuicao;
  }

  public void setPercMargemContribuicao(Double percMargemContribuicao) {
    if(percMargemContribuicao == null)
      this.percMargemContribuicao = 0.0;
    else
      this.percMargemContribuicao = percMargemContribuicao;
  }

  public String getCodTipoCliente() {
    return codTipoCliente;
  }

  public void setCodTipoCliente(String codTipoCliente) {
    this.codTipoCliente = codTipoCliente;
  }

  public String getCodDivisaoVendas() {
    return codDivisaoVendas;
  }

  public void setCodDivisaoVendas(String codDivisaoVendas) {
    this.codDivisaoVendas = codDivisaoVendas;
  }

  public String getCodTipoClienteTributario() {
    return codTipoClienteTributario;
  }

  public void setCodTipoClienteTributario(String codTipoClienteTributario) {
    this.codTipoClienteTributario = codTipoClienteTributario;
  }

  public boolean IsNomeFantasiaIgualRazaoSocial() {
    // Unlike nomeRazaoEstaIgualAoNomeFantasia there are no empty checks: nomeRazao must be
    // non-null. An empty trade name compares equal, because getNomeFantasia falls back on the
    // corporate name.
    return getNomeRazao().equals(getNomeFantasia());
  }

  public String getCodigoERazaoSocial() {
    return getCodigo() + " - " + getNomeRazao();
  }

  public String getSegmentosRelacionados() {
    return segmentosRelacionados;
  }

  public void setSegmentosRelacionados(String segmentosRelacionados) {
    this.segmentosRelacionados = segmentosRelacionados;
  }

  public String getDescricaoParaExibirNosBotoes(){
    // The Fennofen client setting picks the name. Because getNomeFantasia already falls back, the
    // empty branch matters only when both names are empty.
    if(Util.getClienteFennofen().isExibirNomeFantasiaBotoes()){
      if(Util.isEmpty(getNomeFantasia()))
        return getNomeRazao();
      return getNomeFantasia();
    }
    return getNomeRazao();
  }

  public String getDescricaoComCodigoParaExibirNosBotoes(){
    return getCodigo() + " - " + getDescricaoParaExibirNosBotoes();
  }

  public String getTipoPedidoAdicionais() {
    return tipoPedidoAdicionais;
  }

  public void setTipoPedidoAdicionais(String tipoPedidoAdicionais) {
    this.tipoPedidoAdicionais = tipoPedidoAdicionais;
  }

  /**
   * The order-type code is an int declared further down. getConfigTipoPedido looks it up, so 0 is
   * what an unset code sends.
   */
  public int getCodTipoPedido() {
    return codTipoPedido;
  }

  public void setCodTipoPedido(int codTipoPedido) {
    this.codTipoPedido = codTipoPedido;
  }

  private int codTipoPedido;

  public boolean isBloqueiaTipoPedido() {
    return bloqueiaTipoPedido;
  }

  public void setBloqueiaTipoPedido(boolean bloqueiaTipoPedido) {
    this.bloqueiaTipoPedido = bloqueiaTipoPedido;
  }

  private boolean bloqueiaTipoPedido;

  public double getValorDescarga() {
    return this.valorDescarga;
  }

  public void setValorDescarga(double valorDescarga) {
    this.valorDescarga = valorDescarga;
  }

  private double valorDescarga;

  public boolean isPermiteAlterarDespesasAcessorias() {
    return permiteAlterarDespesasAcessorias;
  }

  public void setPermiteAlterarDespesasAcessorias(boolean permiteAlterarDespesasAcessorias) {
    this.permiteAlterarDespesasAcessorias = permiteAlterarDespesasAcessorias;
  }

  public double getPercAcordoComercial() {
    return percAcordoComercial;
  }

  public void setPercAcordoComercial(double percAcordoComercial) {
    this.percAcordoComercial = percAcordoComercial;
  }

  public String getVendedoresRelacionados() {
    // Null reads as an empty string, so the list helper below can split without a null check.
    if(vendedoresRelacionados==null)
      return "";
    return vendedoresRelacionados;
  }
  public boolean getExigeOrdemDeCompra(){
    return exigeOrdemDeCompra;
  }

  public void setExigeOrdemDeCompra(boolean exigeOrdemDeCompra){
    this.exigeOrdemDeCompra = exigeOrdemDeCompra;
  }

  public boolean isVendedorRelacionado(String codVendedor) {
    // An empty relation list yields null, and this treats it as no match.
    List<String> list = obterListaCodVendedoresRelacionados();
    return list != null && list.contains(codVendedor);
  }

  public List<String> obterListaCodVendedoresRelacionados(){
    if(Util.isEmpty(getVendedoresRelacionados()))
      return null;
    // padronizando para vírgula, pois pode haver ponto e vírgula
    String padronizado = getVendedoresRelacionados().replaceAll(";", ",");
    // Entries are not trimmed, so "1, 2" yields " 2", which does not match "2". Example: "1;2,3"
    // becomes [1, 2, 3].
    String[] itens = padronizado.split(",");
    // Arrays.asList gives a fixed-size list backed by the array; callers cannot add or remove
    // entries.
    return Arrays.asList(itens);
  }

  public void setVendedoresRelacionados(String vendedoresRelacionados) {
    this.vendedoresRelacionados = vendedoresRelacionados;
  }

}
