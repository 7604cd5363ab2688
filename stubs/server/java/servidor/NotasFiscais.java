package servidor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * NF-e emission (POST .../integracao/common/emissao_nfe.php, field uniqueIDPedido): the back office
 * issues the NF-e of an order the app exported, from the order, its items, customer and company in
 * the store, and keeps it (table NotaFiscal) so a second request gets the same note. The answer is
 * JSON: "nfe" (the nfeProc XML) and, when the order is paid by boleto, "boleto" (one boleto of the
 * note's value, due after the payment condition's average term); or "erro".
 */
final class NotasFiscais {
    private final ServidorDemander servidor;

    NotasFiscais(ServidorDemander servidor) {
        this.servidor = servidor;
    }

    void emitir(Requisicao r) throws Exception {
        Map<String, Object> resposta = new LinkedHashMap<>();
        Map<String, String> vendedor = servidor.vendedor(r);
        Map<String, String> pedido = servidor.loja.tabela("Pedido").obter(Servicos.texto(r.ultimo("uniqueIDPedido")));
        if (vendedor == null) {
            resposta.put("erro", "Vendedor não identificado. Faça o login novamente.");
        } else if (pedido == null) {
            resposta.put("erro", "O pedido não foi recebido pelo servidor. Sincronize antes de emitir a NF-e.");
        } else {
            Map<String, String> empresa = servidor.loja.tabela("ClienteFennofen").obter(vendedor.get("idClienteFennofen"));
            Map<String, String> nota = nota(pedido, empresa);
            resposta.put("nfe", nfe(pedido, nota, empresa));
            Map<String, String> forma = servidor.loja.tabela("FormaPagamento").obter(pedido.get("codFormaPagamento"));
            if (forma != null && forma.get("descricao").toLowerCase(Locale.ROOT).contains("boleto")) {
                resposta.put("boleto", boleto(pedido, nota, empresa));
            }
        }
        ServidorDemander.responderJson(r.troca, resposta);
    }

    /** The order's note: the one already issued, else the next number of the company's series 1. */
    private Map<String, String> nota(Map<String, String> pedido, Map<String, String> empresa) throws Exception {
        Tabela notas = servidor.loja.tabela("NotaFiscal");
        Map<String, String> nota = notas.obter(pedido.get("uniqueID"));
        if (nota != null) {
            return nota;
        }
        nota = new LinkedHashMap<>();
        String numero = String.valueOf(servidor.loja.proximoId(notas, "nNF"));
        String emissao = Servicos.agora();
        String cnpj = digitos(empresa.get("cNPJ"), 14);
        // access key: cUF (35, SP), AAMM, CNPJ, model 55, series, number, emission type 1, code, check digit
        String chave = "35" + emissao.substring(2, 4) + emissao.substring(5, 7) + cnpj + "55" + "001"
                + digitos(numero, 9) + "1" + digitos(String.valueOf(Math.abs(pedido.get("uniqueID").hashCode()) % 100000000), 8);
        nota.put("uniqueIDPedido", pedido.get("uniqueID"));
        nota.put("nNF", numero);
        // The access key's state code is always 35 here, even when the company's city ends in
        // another UF, and its eight-digit code comes from the order id's hash; in an NF-e key the
        // first two digits are the issuing company's state code.
        nota.put("chNFe", chave + digitoModulo11(chave));
        // nProt is composed here from the emission time and the note number, while an NF-e's
        // protocol number is assigned by the state tax authority when it authorizes the note.
        nota.put("nProt", "135" + emissao.replaceAll("\\D", "").substring(2, 8) + digitos(numero, 6));
        nota.put("dataEmissao", emissao);
        notas.salvar(nota);
        return nota;
    }

    private String nfe(Map<String, String> pedido, Map<String, String> nota, Map<String, String> empresa) {
        Map<String, String> cliente = servidor.loja.tabela("Cliente").buscar("codigo", pedido.get("codCliente"));
        Map<String, String> cidade = cliente == null ? null : servidor.loja.tabela("Cidade").obter(cliente.get("codCidade"));
        String data = nota.get("dataEmissao").replace(' ', 'T') + "-03:00";
        StringBuilder itens = new StringBuilder();
        String total = valorNfe(pedido);
        int n = 0;
        for (Map<String, String> item : servidor.loja.tabela("ItemPedido").linhas()) {
            if (!pedido.get("uniqueID").equals(item.get("uniqueIDPedido"))) {
                continue;
            }
            Map<String, String> produto = servidor.loja.tabela("Produto").obter(item.get("codProduto"));
            double quantidade = Servicos.numero(item.get("quantidade"));
            double unitario = Servicos.numero(item.get("valorUnitarioDeVenda"));
            double valor = Math.round(quantidade * unitario * 100) / 100.0;
            String unidade = produto == null ? "UN" : Servicos.texto(produto.get("unidadeVenda"));
            itens.append("<det nItem=\"").append(++n).append("\"><prod>")
                .append(tag("cProd", item.get("codProduto")))
                .append(tag("xProd", produto == null ? item.get("codProduto") : produto.get("descricao")))
                .append(tag("uCom", unidade)).append(tag("qCom", valor(quantidade)))
                .append(tag("vUnCom", valor(unitario))).append(tag("vProd", valor(valor)))
                .append(tag("uTrib", unidade)).append(tag("qTrib", valor(quantidade)))
                .append(tag("vUnTrib", valor(unitario))).append("</prod></det>");
        }
        // the company's city is kept as "Campinas - SP"
        String[] cidadeEmpresa = Servicos.texto(empresa.get("cidade")).split(" - ");
        String documento = cliente == null ? "" : Servicos.texto(cliente.get("cpfCNPJ")).replaceAll("\\D", "");
        // This nfeProc has no Signature element and no imposto group in any det, and its ICMS and
        // IPI totals are fixed at zero. Its protNFe is written locally with cStat 100 on every
        // request. A genuine NF-e must be signed, each item carries its taxes, and the protocol
        // comes back from the state tax authority only after it validates the note.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nfeProc versao=\"4.00\"><NFe><infNFe Id=\"NFe" + nota.get("chNFe") + "\">"
            + "<ide>" + tag("natOp", "VENDA DE MERCADORIA") + tag("serie", "1") + tag("nNF", nota.get("nNF"))
            + tag("dhEmi", data) + tag("dhSaiEnt", data) + "</ide>"
            + "<emit>" + tag("CNPJ", Servicos.texto(empresa.get("cNPJ")).replaceAll("\\D", "")) + tag("xNome", empresa.get("razaoSocial"))
            + "<enderEmit>" + tag("xLgr", empresa.get("endereco")) + tag("nro", "S/N") + tag("xBairro", "")
            + tag("xMun", cidadeEmpresa[0]) + tag("UF", cidadeEmpresa.length > 1 ? cidadeEmpresa[1] : "") + tag("CEP", "") + tag("fone", empresa.get("telefones")) + "</enderEmit>"
            + tag("IE", empresa.get("iE")) + "</emit>"
            + "<dest>" + tag(documento.length() > 11 ? "CNPJ" : "CPF", documento) + tag("xNome", cliente == null ? "" : cliente.get("nomeRazao"))
            + "<enderDest>" + tag("xLgr", cliente == null ? "" : cliente.get("endereco")) + tag("nro", cliente == null ? "" : cliente.get("numero"))
            + tag("xBairro", cliente == null ? "" : cliente.get("bairro")) + tag("xMun", cidade == null ? "" : cidade.get("descricao"))
            + tag("UF", cliente == null ? "" : cliente.get("uf")) + tag("CEP", cliente == null ? "" : cliente.get("cep"))
            + tag("fone", cliente == null ? "" : cliente.get("telefone1")) + "</enderDest>"
            + tag("IE", cliente == null ? "" : cliente.get("rgIE")) + "</dest>"
            + itens
            + "<total><ICMSTot>" + tag("vBC", "0.00") + tag("vICMS", "0.00") + tag("vST", "0.00") + tag("vProd", total)
            + tag("vIPI", "0.00") + tag("vNF", total) + "</ICMSTot></total>"
            + "<infAdic>" + tag("infCpl", "Pedido " + Servicos.texto(pedido.get("numPedido"))) + "</infAdic>"
            + "</infNFe></NFe><protNFe versao=\"4.00\"><infProt>" + tag("chNFe", nota.get("chNFe")) + tag("dhRecbto", data)
            + tag("nProt", nota.get("nProt")) + tag("cStat", "100") + tag("xMotivo", "Autorizado o uso da NF-e") + "</infProt></protNFe></nfeProc>";
    }

    /** Bank 001, wallet 17: bar code (44 digits, FEBRABAN layout) and the typed line with their check digits. */
    private String boleto(Map<String, String> pedido, Map<String, String> nota, Map<String, String> empresa) throws Exception {
        Map<String, String> cliente = servidor.loja.tabela("Cliente").buscar("codigo", pedido.get("codCliente"));
        Map<String, String> condicao = servidor.loja.tabela("CondicaoPagamento").obter(pedido.get("codCondicaoPagamento"));
        double valor = Double.parseDouble(valorNfe(pedido));
        Calendar vencimento = Calendar.getInstance();
        vencimento.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(nota.get("dataEmissao")));
        vencimento.add(Calendar.DAY_OF_MONTH, condicao == null ? 0 : Servicos.inteiro(condicao.get("prazoMedioPagamento")));
        // due date factor: days since 07/10/1997, restarted at 1000 on 22/02/2025 (day 10000)
        Calendar base = Calendar.getInstance();
        base.clear();
        base.set(1997, Calendar.OCTOBER, 7);
        long dias = Math.round((vencimento.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
        long fator = dias <= 9999 ? dias : (dias - 10000) % 9000 + 1000;
        // The first seven digits of the nosso número are fixed at 0000001 here; on a wallet 17
        // boleto of bank 001 with a seven-digit agreement, those digits are the beneficiary's
        // agreement number with the bank.
        String nossoNumero = "0000001" + digitos(nota.get("nNF"), 10);
        String livre = "000000" + nossoNumero + "17";
        String semDv = "0019" + fator + digitos(String.valueOf(Math.round(valor * 100)), 10) + livre;
        int dv = 11 - soma(semDv, 9) % 11;
        String barras = semDv.substring(0, 4) + (dv == 0 || dv > 9 ? 1 : dv) + semDv.substring(4);
        String campo1 = barras.substring(0, 4) + barras.substring(19, 24);
        String campo2 = barras.substring(24, 34);
        String campo3 = barras.substring(34, 44);
        String linha = campo1 + modulo10(campo1) + campo2 + modulo10(campo2) + campo3 + modulo10(campo3) + barras.charAt(4) + barras.substring(5, 19);
        String vence = new SimpleDateFormat("dd/MM/yyyy").format(vencimento.getTime());
        return "<boleto>" + tag("cedente_nome", empresa.get("razaoSocial"))
            + tag("cedente_cnpj", empresa.get("cNPJ"))
            + tag("pagador_nome", cliente == null ? "" : cliente.get("nomeRazao"))
            + tag("doc_numero", nota.get("nNF") + "/1") + tag("doc_valor", valor(valor)) + tag("valor", valor(valor))
            + tag("vencimento", vence) + tag("nosso_numero", nossoNumero) + tag("linha_digitavel", linha)
            + tag("codigo_barras", barras) + tag("mora_multa", "0.00") + tag("desconto_destacado", "0.00") + "</boleto>";
    }

    private String valorNfe(Map<String, String> pedido) {
        double total = 0;
        for (Map<String, String> item : servidor.loja.tabela("ItemPedido").linhas()) {
            if (pedido.get("uniqueID").equals(item.get("uniqueIDPedido"))) {
                total += Math.round(Servicos.numero(item.get("quantidade")) * Servicos.numero(item.get("valorUnitarioDeVenda")) * 100) / 100.0;
            }
        }
        return valor(total);
    }

    private static String tag(String nome, String valor) {
        String texto = Servicos.texto(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + nome + ">" + texto + "</" + nome + ">";
    }

    private static String valor(double valor) {
        return String.format(Locale.ROOT, "%.2f", valor);
    }

    private static String digitos(String valor, int tamanho) {
        String numeros = Servicos.texto(valor).replaceAll("\\D", "");
        numeros = numeros.length() > tamanho ? numeros.substring(numeros.length() - tamanho) : numeros;
        return "0".repeat(tamanho - numeros.length()) + numeros;
    }

    /** Weights 2..limite from the right, repeating. */
    private static int soma(String numero, int limite) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            soma += (numero.charAt(i) - '0') * peso;
            peso = peso == limite ? 2 : peso + 1;
        }
        return soma;
    }

    private static int digitoModulo11(String chave) {
        int resto = soma(chave, 9) % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    private static int modulo10(String campo) {
        int soma = 0;
        for (int i = campo.length() - 1, peso = 2; i >= 0; i--, peso = peso == 2 ? 1 : 2) {
            int produto = (campo.charAt(i) - '0') * peso;
            soma += produto / 10 + produto % 10;
        }
        return (10 - soma % 10) % 10;
    }
}
