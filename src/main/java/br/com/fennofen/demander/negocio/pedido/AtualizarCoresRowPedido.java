package br.com.fennofen.demander.negocio.pedido;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.holder.RawPedidoDetalhadoViewHolder;
import br.com.fennofen.demander.dominio.sqlite.DAO.StatusDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Status;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.ViewUtils;

public class AtualizarCoresRowPedido {

    private static final String COR_PADRAO = "#00aaff"; // Azul padrão do app.

    /**
     * Obtém a cor do tipo de pedido em formato hexadecimal.
     * Se o pedido ou o tipo de pedido não existir, retorna a cor do vencendo (ou a azul padrão em caso de erro).
     *
     * @param pedido O pedido cuja cor do tipo de pedido deve ser obtida.
     * @param context Context necessário para acessar recursos do Android.
     * @return String no formato hexadecimal (ex: "#ff0000" ou "#00aaff").
     */
    public static String obterCorTipoPedido(Pedido pedido, Context context) {
        // A missing pedido or type falls back to the "vencendo" color. A type whose color is blank
        // gets COR_PADRAO from normalisation instead.
        if (pedido == null) {
            return obterCorPadraoVencendo(context);
        }

        if (pedido.getConfigTipoPedido() != null) {
            String cor = pedido.getConfigTipoPedido().getCorHexadecimal();

            return normalizarCorHexadecimal(cor);
        }

        return obterCorPadraoVencendo(context);
    }

    /**
     * Obtém a cor do status do pedido em formato hexadecimal.
     * Se o status não existir, retorna a cor azul padrão.
     *
     * @param status O status do pedido cuja cor deve ser obtida.
     * @return String no formato hexadecimal (ex: "#ff0000" ou "#00aaff").
     */
    public static String obterCorStatusPedido(Status status) {
        if (status == null) {
            return COR_PADRAO;
        }

        String cor = status.getCorHexadecimal();

        return normalizarCorHexadecimal(cor);
    }

    /**
     * Obtém a cor do recurso "vencendo".
     * Retorna como hexadecimal.
     *
     * @param context Context necessário para acessar recursos do Android.
     * @return String no formato hexadecimal (#RRGGBB).
     */
    private static String obterCorPadraoVencendo(Context context) {
        try {
            // The mask drops the alpha byte. Example: 0xFF00AAFF becomes "#00AAFF".
            int color = context.getResources().getColor(R.color.vencendo, null);
            // Converte int para hexadecimal no formato #RRGGBB.
            String hexColor = String.format("#%06X", (0xFFFFFF & color));

            return normalizarCorHexadecimal(hexColor);
        } catch (Exception e) {
            // Em caso de erro, retorna a cor azul padrão.
            return COR_PADRAO;
        }
    }

    /**
     * Normaliza uma string de cor para garantir que está no formato hexadecimal.
     * Se a string for nula, vazia ou, sem "#", não tiver 6 ou 8 caracteres, retorna a cor azul padrão.
     *
     * @param cor A string da cor a ser normalizada.
     * @return String normalizada no formato hexadecimal (ex: "#ff0000").
     */
    private static String normalizarCorHexadecimal(String cor) {
        String resultado;

        // Values already starting with "#" are only trimmed, never validated. Invalid ones later
        // make Color.parseColor throw, which callers catch.
        if (Util.isNotEmpty(cor)) {
            resultado = cor.trim();
        } else {
            resultado = COR_PADRAO;
        }

        // Garante que começa com # se não começar.
        if (!resultado.startsWith("#")) {
            // Verifica se é um formato válido de hexadecimal (6 ou 8 dígitos).
            if (resultado.length() == 6 || resultado.length() == 8) {
                // Example: "ff0000" becomes "#ff0000". "fff" becomes COR_PADRAO. Eight digits are
                // read by Color.parseColor as alpha followed by RGB.
                resultado = "#" + resultado;
            } else {
                // Se não for um formato válido, retorna cor padrão.
                resultado = COR_PADRAO;
            }
        }

        return resultado;
    }

    /**
     * Dado um pedido, aplica a cor de fundo da view indicadora do tipo de pedido.
     * Se o pedido não tiver tipo de pedido, usa a cor do vencendo.
     *
     * @param viewHolder ViewHolder que contém a referência à view indicadora.
     * @param pedido O pedido cuja cor deve ser aplicada.
     * @param context Context necessário para acessar recursos do Android.
     */
    public static void aplicarCorTipoPedido(RawPedidoDetalhadoViewHolder viewHolder,
                                            Pedido pedido, Context context) {
        // The view starts hidden. On any failure it stays hidden and only gets the blue
        // background.
        if (viewHolder == null || viewHolder.viewCorTipoPedido == null) {
            return;
        }

        // Oculta a view inicialmente.
        viewHolder.viewCorTipoPedido.setVisibility(View.GONE);

        try {
            // Obtém a cor do tipo de pedido (ou padrão se não existir).
            String corHexadecimal = obterCorTipoPedido(pedido, context);
            Drawable background = viewHolder.viewCorTipoPedido.getBackground();
            int color = Color.parseColor(corHexadecimal);

            // setColor on a GradientDrawable keeps its shape, such as rounded corners.
            // setBackgroundColor would replace the drawable.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(color);
            } else {
                viewHolder.viewCorTipoPedido.setBackgroundColor(color);
            }

            // Torna a view visível e garante que fica por cima.
            viewHolder.viewCorTipoPedido.setVisibility(View.VISIBLE);
            // Keeps the strip above sibling views that overlap it.
            viewHolder.viewCorTipoPedido.bringToFront();

            // Aguarda um frame para o layout ser calculado e então ajusta a altura.
            viewHolder.viewCorTipoPedido.post(() -> {
                // Obtém o ViewGroup pai.
                ViewGroup parent = (ViewGroup) viewHolder.viewCorTipoPedido.getParent();
                // Posting defers the read until after layout. Read earlier, the parent's height
                // would still be 0.
                if (parent != null) {
                    // Obtém o layout params da view para ajustar a altura.
                    ViewGroup.LayoutParams params = viewHolder.viewCorTipoPedido.getLayoutParams();

                    // Define a altura para a altura completa do ViewGroup pai.
                    params.height = parent.getHeight();
                    viewHolder.viewCorTipoPedido.setLayoutParams(params);
                }
            });
        } catch (IllegalArgumentException e) {
            // Em caso de erro, aplica a cor azul padrão.
            viewHolder.viewCorTipoPedido.setBackgroundColor(context.getResources().getColor(R.color.azulDemander, null));
        } catch (Exception e) {
            // Em caso de erro, aplica a cor azul padrão.
            viewHolder.viewCorTipoPedido.setBackgroundColor(context.getResources().getColor(R.color.azulDemander, null));
        }
    }

    public static void mostrarStatusPedido(RawPedidoDetalhadoViewHolder viewHolder, Status status) {
        // status must be non-null: its description is read before the color lookup, which is the
        // only step that handles null.
        if (viewHolder == null) return;

        if (viewHolder.layoutStatusPedido != null) {
            viewHolder.layoutStatusPedido.setVisibility(View.VISIBLE);
        }

        ViewUtils.preencherTextView(viewHolder.tvStatus, status.getDescricao());

        String corStatus = obterCorStatusPedido(status);

        // A false result means the color did not parse or there is no color view. The indicator is
        // hidden rather than left with a stale color.
        if (!aplicarCorStatus(viewHolder, corStatus)) {
            if (viewHolder.viewCorStatus != null) {
                viewHolder.viewCorStatus.setVisibility(View.GONE);
            }
        }
    }

    public static void ocultarStatusPedido(RawPedidoDetalhadoViewHolder viewHolder) {
        if (viewHolder == null) return;

        if (viewHolder.viewCorStatus != null) {
            viewHolder.viewCorStatus.setVisibility(View.GONE);
        }

        if (viewHolder.layoutStatusPedido != null) {
            viewHolder.layoutStatusPedido.setVisibility(View.GONE);
        }

        ViewUtils.ocultarView(viewHolder.tvStatus);
    }

    /**
     * Método auxiliar para aplicar uma cor ao status do pedido.
     *
     * @param viewHolder ViewHolder que contém a referência à view indicadora.
     * @param corHex Cor no formato hexadecimal (ex: "#ff0000").
     * @return true se a cor foi aplicada com sucesso, false caso contrário.
     */
    public static boolean aplicarCorStatus(RawPedidoDetalhadoViewHolder viewHolder, String corHex) {
        // Returns true only when the view ends up visible with some color applied.
        if (viewHolder == null || viewHolder.viewCorStatus == null) {
            return false;
        }

        try {
            Drawable background = viewHolder.viewCorStatus.getBackground();
            int color = Color.parseColor(corHex);

            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(color);
            } else {
                viewHolder.viewCorStatus.setBackgroundColor(color);
            }

            viewHolder.viewCorStatus.setVisibility(View.VISIBLE);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (Exception e) {
            // Any other error falls back to the default blue and still counts as applied.
            try {
                // Em caso de erro, aplica a cor azul padrão e mantém visível.
                Context context = viewHolder.viewCorStatus.getContext();
                viewHolder.viewCorStatus.setBackgroundColor(context.getResources().getColor(R.color.azulDemander, null));
                viewHolder.viewCorStatus.setVisibility(View.VISIBLE);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    /**
     * Método auxiliar para obter o status pelo código e atualizar a cor.
     *
     * @param viewHolder ViewHolder que contém a referência à view indicadora.
     * @param codigoStatus Código do status.
     * @param temStatus Se o objeto tem status.
     */
    public static void atualizarCorStatusPedido(RawPedidoDetalhadoViewHolder viewHolder,
                                                String codigoStatus, boolean temStatus) {
        if (viewHolder == null) {
            return;
        }

        // The status row is hidden both when the pedido has no status and when the code has no
        // matching status.
        if (temStatus) {
            Status status = StatusDAO.getInstance().FindOneByCodigo(codigoStatus);

            if (status != null) {
                mostrarStatusPedido(viewHolder, status);
                return;
            } else {
                ocultarStatusPedido(viewHolder);
                return;
            }
        }

        ocultarStatusPedido(viewHolder);
    }
}
