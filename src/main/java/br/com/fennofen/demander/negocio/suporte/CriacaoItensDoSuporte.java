/*
 * Builds, in a fixed order, the list of actions shown on the support screen. Each entry gets a
 * numeric code from the class constants, a title and subtitle from string resources, and an icon.
 * The WhatsApp support entry is added first, and only when the support number configured for the
 * client passes ValidarTelefoneIsWhatsapp. The installation-identifier entry is built last and
 * shows the device's Android ID in its subtitle. Each call returns a new list, so the ID and the
 * WhatsApp check are evaluated again every time.
 */
package br.com.fennofen.demander.negocio.suporte;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.models_utilitarios.ItemSuporte;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidarTelefoneIsWhatsapp;

import java.util.ArrayList;
import java.util.List;

public class CriacaoItensDoSuporte {
    //constantes para os itens da lista de suporte
    public static final int BACKUP_PEDIDOS = 1;
    /**
     * These values are what setCodigo stores on each item. Because the WhatsApp entry is optional,
     * an item's position in the list moves by one depending on it, so the code is the stable way
     * to tell items apart.
     */
    public static final int LIMPAR_BASE_E_SINC = 2;
    public static final int OTIMIZAR_DESEMPENHO = 5;
    public static final int ENVIAR_BACKUP = 6;
    public static final int COMPACTAR_REALM = 7;
    public static final int BAIXAR_FOTOS = 9;
    public static final int SINCRONIZAR_ARQUIVO_TXT = 10;
    public static final int COPIAR_ANDROID_ID = 11;
    public static final int BACKUP_PEDIDOS_TXT = 12;
    public static final int FALAR_COM_SUPORTE_WHATSAPP = 13;

    /**
     * Returns nine items when the WhatsApp check fails and ten when it passes. The order here is
     * the order the list holds.
     */
    public List<ItemSuporte> montarListaItensSuporte() {
        /**montando listagem dos itens da tela*/
        List<ItemSuporte> itens = new ArrayList<>();

        // The check runs on the current client's support number each time the list is built. If it
        // fails, the screen offers no WhatsApp entry and starts with the order backup item.
        if (ValidarTelefoneIsWhatsapp.executar(Util.getClienteFennofen().getNumeroWhatsappSuporte())) {
            /**enviar whatsapp*/
            ItemSuporte falarComSuporte = new ItemSuporte();
            // Placed before every other item, so when present it is always at index 0.
            falarComSuporte.setCodigo(FALAR_COM_SUPORTE_WHATSAPP);
            falarComSuporte.setTitulo(RString.obter(R.string.suporte_falar_com_suporte));
            falarComSuporte.setSubTitulo(RString.obter(R.string.suporte_falar_com_suporte_descricao));
            falarComSuporte.setDrawable(R.drawable.ic_whatsapp);
            itens.add(falarComSuporte);
        }

        /**gerar backup de pedidos*/
        ItemSuporte backupPedidos = new ItemSuporte();
        // The order backup item appears in both list sizes, at index 0 without the WhatsApp entry
        // and at index 1 with it.
        backupPedidos.setCodigo(BACKUP_PEDIDOS);
        backupPedidos.setTitulo(RString.obter(R.string.suporte_backup_pedidos));
        backupPedidos.setSubTitulo(RString.obter(R.string.suporte_backup_pedidos_descricao));
        backupPedidos.setDrawable(R.drawable.listagem_pedidos);
        itens.add(backupPedidos);

        /**limpar base e sincronizar*/
        ItemSuporte limparBase = new ItemSuporte();
        limparBase.setCodigo(LIMPAR_BASE_E_SINC);
        limparBase.setTitulo(RString.obter(R.string.suporte_limpar_base_sincronizar));
        limparBase.setSubTitulo(RString.obter(R.string.suporte_limpar_base_sincronizar_descricao));
        limparBase.setDrawable(R.drawable.sincronizar);
        itens.add(limparBase);

        /**otimizar desempenho*/
        ItemSuporte otimizar = new ItemSuporte();
        otimizar.setCodigo(OTIMIZAR_DESEMPENHO);
        otimizar.setTitulo(RString.obter(R.string.suporte_otimizar_desempenho));
        otimizar.setSubTitulo(RString.obter(R.string.suporte_otimizar_desempenho_descricao));
        otimizar.setDrawable(R.drawable.limpar_memoria);
        itens.add(otimizar);

        /**enviar backup*/
        ItemSuporte enviarBackup = new ItemSuporte();
        enviarBackup.setCodigo(ENVIAR_BACKUP);
        enviarBackup.setTitulo(RString.obter(R.string.suporte_gerar_backup));
        enviarBackup.setSubTitulo(RString.obter(R.string.suporte_gerar_backup_descricao));
        enviarBackup.setDrawable(R.drawable.compartilhar);
        itens.add(enviarBackup);

        /**gerar backup de pedidos em txt*/
        ItemSuporte backupPedidosTxt = new ItemSuporte();
        // A separate code from BACKUP_PEDIDOS even though both use the listagem_pedidos icon, so
        // handlers must switch on the code and not on the icon.
        backupPedidosTxt.setCodigo(BACKUP_PEDIDOS_TXT);
        backupPedidosTxt.setTitulo(RString.obter(R.string.suporte_gerar_backup_pedidos));
        backupPedidosTxt.setSubTitulo(RString.obter(R.string.suporte_gerar_backup_pedidos_descricao));
        backupPedidosTxt.setDrawable(R.drawable.listagem_pedidos);
        itens.add(backupPedidosTxt);

        /**compactar realm*/
        ItemSuporte compactar = new ItemSuporte();
        // The code names compaction, but the title and subtitle come from the temporary-memory
        // strings. The user sees that text while handlers receive COMPACTAR_REALM.
        compactar.setCodigo(COMPACTAR_REALM);
        compactar.setTitulo(RString.obter(R.string.suporte_limpar_memoria_temporaria));
        compactar.setSubTitulo(RString.obter(R.string.suporte_limpar_memoria_temporaria_descricao));
        compactar.setDrawable(R.drawable.limpar_memoria);
        itens.add(compactar);

        /**baixar fotos*/
        ItemSuporte baixarFotos = new ItemSuporte();
        baixarFotos.setCodigo(BAIXAR_FOTOS);
        baixarFotos.setTitulo(RString.obter(R.string.suporte_baixar_fotos_produtos));
        baixarFotos.setSubTitulo(RString.obter(R.string.suporte_baixar_fotos_produtos_descricao));
        baixarFotos.setDrawable(R.drawable.imagem_indisponivel_azul);
        itens.add(baixarFotos);

        /**sincronizar arquivo txt*/
        ItemSuporte sincronizarArquivo = new ItemSuporte();
        sincronizarArquivo.setCodigo(SINCRONIZAR_ARQUIVO_TXT);
        sincronizarArquivo.setTitulo(RString.obter(R.string.suporte_sincronizar_arquivo));
        sincronizarArquivo.setSubTitulo(RString.obter(R.string.suporte_sincronizar_arquivo_descricao));
        sincronizarArquivo.setDrawable(R.drawable.sincronizar);
        itens.add(sincronizarArquivo);

        /**informar identificador da instalação*/
        ItemSuporte pegarAndroidID = new ItemSuporte();
        pegarAndroidID.setCodigo(COPIAR_ANDROID_ID);
        pegarAndroidID.setTitulo(RString.obter(R.string.suporte_identificador_instalacao));
        // The subtitle joins the Android ID and the copy hint with ". ". For example, an ID
        // "abc123" gives "abc123. " followed by the suporte_copiar_clipboard text. It is read
        // through the application context, so building the list does not need an activity.
        pegarAndroidID.setSubTitulo(String.format("%s. %s", Util.getAndroidID(MyApplication.getContext()), RString.obter(R.string.suporte_copiar_clipboard)));
        pegarAndroidID.setDrawable(R.drawable.listagem_pedidos);
        itens.add(pegarAndroidID);

        // The list is newly allocated on each call, so callers may modify it without affecting
        // later calls.
        return itens;
    }
}
