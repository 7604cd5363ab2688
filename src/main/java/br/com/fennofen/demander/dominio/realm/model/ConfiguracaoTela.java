/*
 * Stores and edits the rows that make up a screen's settings list in Realm, each row keyed by uid,
 * grouped by descricaoTela and ordered by posicaoListagem. The static helpers each open their own
 * Realm through RealmUtils inside try-with-resources, so reads return copyFromRealm copies that
 * stay usable after that Realm closes. A screen is seeded with criarConfiguracaoPadrao when
 * naoExisteConfigNaTabela reports no rows. It is later read with obterConfiguracoesDaTela, merged
 * with inserirOuAtualizarConfiguracoes, or has its chosen values saved with
 * atualizarConfiguracoes. The instance methods decide visibility from global singletons such as
 * ConfiguracoesAdicionais and PedidoEmEdicao.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.estoque.enums.ComportamentoEstoque;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.List;

public class ConfiguracaoTela extends RealmObject implements Serializable {
  public static final  int    MODO_VISUALIZACAO_PADRAO        = 1;
  public static final  int    MODO_VISUALIZACAO_SIMPLIFICADA  = 2;
  public static final  int    MODO_VISUALIZACAO_CATALOGO      = 3;
  @Ignore
  public static final  String DESC_TELA_PEDIDO_RAPIDO         = "br.com.fennofen.demander.aplicacao.activities.actPedidoRapido";
  /**
   * Keys stored in descricaoConfiguracao and matched by their string value, which sometimes
   * differs from the constant name; for example CONFIG_HISTORICO_COMPRAS stores
   * "CONFIG_TAMANHO_HISTORICO_VENDAS", so changing a string leaves existing rows unmatched.
   */
  public static final  String CONFIG_TAMANHO_FONTE            = "CONFIG_TAMANHO_FONTE";
  public static final  String CONFIG_EXIBICAO_DOS_PRODUTOS    = "CONFIG_EXIBICAO_DOS_PRODUTOS";
  public static final  String CONFIG_GERAR_BACKUP_DB          = "CONFIG_GERAR_BACKUP_DB";
  public static final  String CONFIG_HISTORICO_COMPRAS        = "CONFIG_TAMANHO_HISTORICO_VENDAS";
  public static final  String CONFIG_PAGINACAO_PRODUTOS       = "CONFIG_PAGINACAO_PRODUTOS";
  public static final  String CONFIG_TIPO_ROW_MODO_VISUALIZACAO        = "CONFIG_TIPO_ROW_LISTAGEM";
  public static final  String CONFIG_LEGENDA_PRODUTOS         = "CONFIG_LEGENDA_PRODUTOS";
  public static final  String CONFIG_COD_GRUPO_RODUTO         = "CONFIG_COD_GRUPO_RODUTO";
  public static final  String CONFIG_EXIBIR_CODIGO_DO_PRODUTO = "CONFIG_EXIBIR_CODIGO_DO_PRODUTO";
  public static final  String CONFIG_EXIBIR_PRECOS_PRODUTO    = "CONFIG_EXIBIR_PRECOS_PRODUTO";
  public static final  String CONFIG_EXIBIR_QTDE_ESTOQUE      = "CONFIG_EXIBIR_QTDE_ESTOQUE";
  public static final  String CONFIG_EXIBIR_CAMPO_LIVRE_1     = "CONFIG_EXIBIR_CAMPO_LIVRE_1";
  public static final  String CONFIG_EXIBIR_CAMPO_LIVRE_2     = "CONFIG_EXIBIR_CAMPO_LIVRE_2";
  public static final  String CONFIG_EXIBIR_FOTO_PRODUTO      = "CONFIG_EXIBIR_FOTO_PRODUTO";
  public static final  String CONFIG_EXIBIR_MARCA             = "CONFIG_EXIBIR_MARCA";
  public static final  String CONFIG_EXIBIR_BOTAO_POLITICA_PRECO = "CONFIG_EXIBIR_BOTAO_POLITICA_PRECO";
  public static final  String CONFIG_EXIBIR_CONTAGEM_ESTOQUE  = "CONFIG_EXIBIR_CONTAGEM_ESTOQUE";
  public static final  String CONFIG_EXIBIR_MARGEM_CONTRIBUICAO = "CONFIG_EXIBIR_MARGRM_CONTRIBUICAO";
  public static final  String CONFIG_EXIBIR_REFERENCIA_PRODUTO = "CONFIG_EXIBIR_REFERENCIA_PRODUTO";
  public static final String CONFIG_EXIBIR_REDESPACHO = "CONFIG_EXIBIR_REDESPACHO";
  public static final String CONFIG_EXIBIR_LEGENDA = "CONFIG_EXIBIR_LEGENDA";
  public static final String CONFIG_ORDENACAO_DA_LISTAGEM = "CONFIG_ORDENACAO_DA_LISTAGEM";
  public static final String CONFIG_ORDENACAO_ITENS_PEDIDO_CAMPO = "CONFIG_ORDENACAO_ITENS_PEDIDO_CAMPO";
  public static final String CONFIG_ORDENACAO_ITENS_PEDIDO_MODO = "CONFIG_ORDENACAO_ITENS_PEDIDO_MODO";

  /**
   * Row kinds stored in tipoRowListagem and compared only by equality here;
   * inserirOuAtualizarConfiguracoes treats TIPO_ROW_TITULO and TIPO_ROW_SEPARADOR apart, deleting
   * and recreating them instead of matching them by key.
   */
  public static final int TIPO_ROW_TITULO                  = 0;
  public static final int TIPO_ROW_SEPARADOR               = 1;
  public static final int TIPO_ROW_CHECKBOX                = 10;
  public static final int TIPO_ROW_LISTA_OPCOES_FIXA       = 11;
  public static final int TIPO_ROW_RADIO_BUTTON            = 20;
  public static final int TIPO_ROW_TAMANHO_FONTE           = 15;
  public static final int TIPO_ROW_BOTAO_PESQUISA          = 25;
  public static final int TIPO_ROW_LAYOUT_PREDEFINIDO      = 30;
  public static final int TIPO_ROW_BOTAO_ACAO              = 35;
  public static final int TIPO_ROW_CONFIG_HISTORICO_VENDAS = 50;
  /**
   * Realm requires the primary key when createObject is called, so every insert in this class
   * passes a new Util.gerarUId value.
   */
  @PrimaryKey

  private String uid;
  /**
   * Groups rows by screen; DESC_TELA_PEDIDO_RAPIDO is one such value, and every query here filters
   * on it.
   */
  private String descricaoTela;
  private int tipoRowListagem;
  /**
   * One-based display order assigned by the seed and merge methods; reads sort on it ascending.
   */
  private int posicaoListagem;
  /**
   * The value the user chose, kept as a string; it is the only field atualizarConfiguracoes
   * changes on a row that already exists.
   */
  private String valorConfigurado;
  private String descricaoExibicao;
  private String descricaoConfiguracao;
  private String adicional;

  public ConfiguracaoTela() {
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getDescricaoTela() {
    return descricaoTela;
  }

  public void setDescricaoTela(String descricaoTela) {
    this.descricaoTela = descricaoTela;
  }

  public int getTipoRowListagem() {
    return tipoRowListagem;
  }

  public void setTipoRowListagem(int tipoRowListagem) {
    this.tipoRowListagem = tipoRowListagem;
  }

  public String getValorConfigurado() {
    return valorConfigurado;
  }

  public void setValorConfigurado(String valorConfigurado) {
    this.valorConfigurado = valorConfigurado;
  }

  public String getDescricaoExibicao() {
    return descricaoExibicao;
  }

  public void setDescricaoExibicao(String descricaoExibicao) {
    this.descricaoExibicao = descricaoExibicao;
  }

  public String getDescricaoConfiguracao() {
    return descricaoConfiguracao;
  }

  public void setDescricaoConfiguracao(String descricaoConfiguracao) {
    this.descricaoConfiguracao = descricaoConfiguracao;
  }

  public String getAdicional() {
    return adicional;
  }

  public void setAdicional(String adicional) {
    this.adicional = adicional;
  }

  public int getPosicaoListagem() {
    return posicaoListagem;
  }

  public void setPosicaoListagem(int posicaoListagem) {
    this.posicaoListagem = posicaoListagem;
  }

  /**
   * Five feature-dependent keys are shown only when their feature is on; for example
   * CONFIG_EXIBIR_CONTAGEM_ESTOQUE is hidden when isOcultarBotaoEstoqueCliente returns true. Any
   * other key, and a null key, yields true.
   */
  public boolean podeExibir(){
    // The null guard is needed because a switch on a null String throws NullPointerException.
    if (this.getDescricaoConfiguracao() != null) {
      switch (this.getDescricaoConfiguracao()) {
        case (CONFIG_EXIBIR_REDESPACHO) :
          return ConfiguracoesAdicionais.getInstance().utilizarRedespacho();
        case (CONFIG_EXIBIR_QTDE_ESTOQUE) :
          return ComportamentoEstoque.controla();
        case (CONFIG_EXIBIR_BOTAO_POLITICA_PRECO) :
          return ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoItemPedido();
        case (CONFIG_EXIBIR_CONTAGEM_ESTOQUE) :
          return !ConfiguracoesAdicionais.getInstance().isOcultarBotaoEstoqueCliente();
        case (CONFIG_EXIBIR_MARGEM_CONTRIBUICAO) :
          return PedidoEmEdicao.getInstance().podeExibirMargemContribuicao();
      }
    }
    return true;
  }

  /**
   * Only the CONFIG_EXIBICAO_DOS_PRODUTOS row hides radio options. The label is compared with
   * localized resource text via RString, and the matching client flag decides; labels that match
   * none of the three stay visible.
   */
  public boolean ocultarItemRadioButton(String descricaoRadioButton){
    if(this.getDescricaoConfiguracao() == null || !this.getDescricaoConfiguracao().equals(CONFIG_EXIBICAO_DOS_PRODUTOS)){
      return false;
    }
    if(descricaoRadioButton.equals(RString.obter(R.string.Exibir_promocoes))){
      return Util.getClienteFennofen().isOcultarFiltroPromocoes();
    }else if(descricaoRadioButton.equals(RString.obter(R.string.Exibir_lotes_vencendo))){
      return Util.getClienteFennofen().isOcultarFiltroLotesVencendo();
    }else if(descricaoRadioButton.equals(RString.obter(R.string.Exibir_lancamentos))){
      return Util.getClienteFennofen().isOcultarFiltroLancamentos();
    }else return false;
  }

  /**
   * Shortcut for reading the rows of the quick-order screen.
   */
  public static List<ConfiguracaoTela> obterConfiguracoesDaTelaPedidoRapido() {
   return obterConfiguracoesDaTela(DESC_TELA_PEDIDO_RAPIDO);
  }

  /**
   * Returns the screen's rows sorted by posicaoListagem as detached copies, or an empty list when
   * the screen has none; edits to the copies persist only through the update methods.
   */
  public static List<ConfiguracaoTela> obterConfiguracoesDaTela(String descricaoDaTela) {
    try (Realm realm = RealmUtils.getRealm()) {
      return realm.copyFromRealm(realm.where(ConfiguracaoTela.class).equalTo("descricaoTela", descricaoDaTela).sort("posicaoListagem", Sort.ASCENDING).findAll());
    }
  }

  /**
   * Replaces all rows of the screen inside one transaction: existing rows are deleted, then each
   * template becomes a new row with a fresh uid. The template's uid, position and screen are
   * ignored; positions follow list order, so three templates get 1, 2 and 3.
   */
  public static void criarConfiguracaoPadrao(String descricaoTela, List<ConfiguracaoTela> configuracoesPadrao) {
    try (Realm realm = RealmUtils.getRealm()) {
      realm.executeTransaction(transacaoRealm -> {
        transacaoRealm.where(ConfiguracaoTela.class).equalTo("descricaoTela", descricaoTela).findAll().deleteAllFromRealm();
        int contadorPadrao = 1;

        for (ConfiguracaoTela configText : configuracoesPadrao) {
          ConfiguracaoTela configConfigurado = transacaoRealm.createObject(ConfiguracaoTela.class, Util.gerarUId());
          configConfigurado.setPosicaoListagem(contadorPadrao);
          configConfigurado.setDescricaoTela(descricaoTela);
          configConfigurado.setDescricaoConfiguracao(configText.getDescricaoConfiguracao());
          configConfigurado.setTipoRowListagem(configText.getTipoRowListagem());
          configConfigurado.setDescricaoExibicao(configText.getDescricaoExibicao());
          configConfigurado.setAdicional(configText.getAdicional());
          configConfigurado.setValorConfigurado(configText.getValorConfigurado());
          contadorPadrao++;
        }
      });
    }
  }

  /**
   * True when the screen has no rows at all, the usual cue for seeding defaults.
   */
  public static boolean naoExisteConfigNaTabela(String descricaoTela){
    return qtdeConfigsNaTabela(descricaoTela) == 0;
  }

  /**
   * Realm's count returns a long, narrowed here to int.
   */
  public static int qtdeConfigsNaTabela(String descricaoTela) {
    try (Realm realm = RealmUtils.getRealm()) {
      return (int) realm.where(ConfiguracaoTela.class).equalTo("descricaoTela", descricaoTela).count();
    }
  }

  /**
   * Returns a detached copy of the first row matching both screen and key, or null when there is
   * none.
   */
  public static ConfiguracaoTela obterConfiguracoesDaTela(String descricaoTela, String descricaoConfiguracao) {
    try (Realm realm = RealmUtils.getRealm()) {
      ConfiguracaoTela configuracaoTela = realm.where(ConfiguracaoTela.class).equalTo("descricaoTela", descricaoTela).equalTo("descricaoConfiguracao", descricaoConfiguracao).findFirst();
      return configuracaoTela == null ? null : (ConfiguracaoTela) realm.copyFromRealm(configuracaoTela);
    }
  }

  /**
   * Merges an edited list into the stored rows, numbering positions from 1 in list order. A stored
   * row with the same key has its position, display text and adicional updated, keeping its
   * tipoRowListagem and valorConfigurado so user choices survive. For example, the list [title, A,
   * separator, B] gives a new title at 1, A updated to 2, a new separator at 3 and B at 4. Stored
   * rows absent from the list keep their old position.
   */
  public static void inserirOuAtualizarConfiguracoes(String descricaoTela, List<ConfiguracaoTela> configsAtualizadas) {
    try (Realm realm = RealmUtils.getRealm()) {
      realm.executeTransaction(transacaoRealm -> {
        try {
          // Separadores e títulos são sempre recriados; as demais configurações são atualizadas no lugar
          transacaoRealm.where(ConfiguracaoTela.class).equalTo("descricaoTela", descricaoTela).beginGroup().equalTo("tipoRowListagem", TIPO_ROW_SEPARADOR).or().equalTo("tipoRowListagem", TIPO_ROW_TITULO).endGroup().findAll().deleteAllFromRealm();
          int contaConfigs = 1;

          for (ConfiguracaoTela configConfigurado : configsAtualizadas) {
            // Only configurable rows are matched, so a key shared with a title or separator cannot
            // pick one of those.
            ConfiguracaoTela configTela = transacaoRealm.where(ConfiguracaoTela.class).equalTo("descricaoTela", descricaoTela).equalTo("descricaoConfiguracao", configConfigurado.getDescricaoConfiguracao()).notEqualTo("tipoRowListagem", TIPO_ROW_SEPARADOR).notEqualTo("tipoRowListagem", TIPO_ROW_TITULO).findFirst();
            if (configTela != null) {
              configTela.setPosicaoListagem(contaConfigs);
              configTela.setDescricaoTela(descricaoTela);
              configTela.setDescricaoExibicao(configConfigurado.getDescricaoExibicao());
              configTela.setAdicional(configConfigurado.getAdicional());
              transacaoRealm.insertOrUpdate(configTela);
            } else {
              // A key the screen does not yet have is stored in full, including its row type and
              // value.
              configTela = transacaoRealm.createObject(ConfiguracaoTela.class, Util.gerarUId());
              configTela.setPosicaoListagem(contaConfigs);
              configTela.setDescricaoTela(descricaoTela);
              configTela.setDescricaoConfiguracao(configConfigurado.getDescricaoConfiguracao());
              configTela.setTipoRowListagem(configConfigurado.getTipoRowListagem());
              configTela.setDescricaoExibicao(configConfigurado.getDescricaoExibicao());
              configTela.setAdicional(configConfigurado.getAdicional());
              configTela.setValorConfigurado(configConfigurado.getValorConfigurado());
            }

            ++contaConfigs;
          }
        } catch (Exception e) {
          MyException.capturarException(e,"Erro ao inserir ou atualizar as configuraÃ§Ãµes de tela do pedido rÃ¡pido.");
        }
      });
    }

  }

  /**
   * Saves edited values by uid. An existing row gets only its valorConfigurado updated. A uid with
   * no stored row produces a new row under a fresh uid, copying every field from the edited
   * object, including its position.
   */
  public static void atualizarConfiguracoes(List<ConfiguracaoTela> configsAtualizadas) {
    try (Realm realm = RealmUtils.getRealm()) {
      realm.executeTransaction(transacaoRealm -> {
        for (ConfiguracaoTela configConfigurado : configsAtualizadas) {
          ConfiguracaoTela configTela = transacaoRealm.where(ConfiguracaoTela.class).equalTo("uid", configConfigurado.getUid()).findFirst();
          if (configTela != null) {
            configTela.setValorConfigurado(configConfigurado.getValorConfigurado());
            transacaoRealm.insertOrUpdate(configTela);
          } else {
            configTela = transacaoRealm.createObject(ConfiguracaoTela.class, Util.gerarUId());
            configTela.setDescricaoTela(configConfigurado.getDescricaoTela());
            configTela.setDescricaoConfiguracao(configConfigurado.getDescricaoConfiguracao());
            configTela.setTipoRowListagem(configConfigurado.getTipoRowListagem());
            configTela.setDescricaoExibicao(configConfigurado.getDescricaoExibicao());
            configTela.setValorConfigurado(configConfigurado.getValorConfigurado());
            configTela.setPosicaoListagem(configConfigurado.getPosicaoListagem());
            configTela.setAdicional(configConfigurado.getAdicional());
          }
        }
      });
    }

  }

  /**
   * Deletes every row with this screen and key inside a transaction; nothing changes when none
   * match.
   */
  public static void excluirConfiguracoesDeTela(String descricaoTela, String descricaoConfiguracao) {
    try (Realm realm = RealmUtils.getRealm()) {
      realm.executeTransaction(transacaoRealm -> transacaoRealm.where(ConfiguracaoTela.class).equalTo("descricaoTela", descricaoTela).equalTo("descricaoConfiguracao", descricaoConfiguracao).findAll().deleteAllFromRealm());
    }

  }

  /**
   * Linear search over an in-memory list that returns the first entry whose key equals
   * descricaoConfiguracao. Entries with a null key are skipped, and null is returned for an empty
   * list, no match or a null argument.
   */
  public static ConfiguracaoTela obterPrimeiro(List<ConfiguracaoTela> listaConfigs, String descricaoConfiguracao) {
    for (ConfiguracaoTela configuracaoTela : listaConfigs) {
      if (configuracaoTela.getDescricaoConfiguracao() != null && configuracaoTela.getDescricaoConfiguracao().equals(descricaoConfiguracao)) {
        return configuracaoTela;
      }
    }
    return null;
  }
}
