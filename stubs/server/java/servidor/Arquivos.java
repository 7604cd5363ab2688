/*
 * Stores uploaded photos and attachments as files under per-company folders of the store, and
 * serves them back by URL path. Each upload handler checks its required fields, and for
 * auxiliary-field photos and attachments also an MD5 of the payload, before gravar writes the
 * file, creating parent folders. servir maps any path containing one of the PASTAS segments to a
 * stored file; a missing event photo falls back to the newest file with the same base name and
 * extension. Extensions are lowercased, with "jpeg" becoming "jpg".
 */
package servidor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Photos and logos: the uploads (requests f, g, h, i), the product photo list (j) and the files
 * themselves (n, and the links of j), kept under arquivos/ of the store in the folders the app's
 * URLs name (logotipos-vendas/, fotos-evento/, fotos-campos-auxiliares/, fotos-produto/,
 * anexos-campos-auxiliares/), one subfolder per company code.
 */
final class Arquivos {
    private static final String[] PASTAS = {"logotipos-vendas", "fotos-evento", "fotos-campos-auxiliares", "fotos-produto", "anexos-campos-auxiliares"};
    private final ServidorDemander servidor;

    Arquivos(ServidorDemander servidor) {
        this.servidor = servidor;
    }

    static boolean ehArquivoPublico(String caminho) {
        return caminhoRelativo(caminho) != null;
    }

    /** "/logotipos-vendas/1/logo_pedido.png" (under any prefix) -> "logotipos-vendas/1/logo_pedido.png". */
    private static String caminhoRelativo(String caminho) {
        for (String pasta : PASTAS) {
            int i = caminho.indexOf("/" + pasta + "/");
            if (i >= 0) {
                return caminho.substring(i + 1);
            }
        }
        return null;
    }

    /** GET of a stored file. An event photo is asked for by the event's uniqueId: the newest file named after it answers. */
    void servir(Requisicao r) throws IOException {
        String relativo = java.net.URLDecoder.decode(caminhoRelativo(r.caminho), StandardCharsets.UTF_8);
        Path arquivo = servidor.loja.arquivo(relativo);
        if (!Files.isRegularFile(arquivo) && relativo.startsWith("fotos-evento/")) {
            arquivo = fotoMaisRecente(arquivo);
        }
        if (arquivo == null || !Files.isRegularFile(arquivo)) {
            ServidorDemander.responder(r.troca, 404, "Arquivo não encontrado: " + relativo);
            return;
        }
        ServidorDemander.responder(r.troca, 200, tipo(arquivo.getFileName().toString()), Files.readAllBytes(arquivo));
    }

    private static Path fotoMaisRecente(Path pedido) throws IOException {
        String nome = pedido.getFileName().toString();
        int ponto = nome.lastIndexOf('.');
        String base = ponto < 0 ? nome : nome.substring(0, ponto);
        String extensao = ponto < 0 ? "" : normalizarExtensao(nome.substring(ponto + 1));
        if (!Files.isDirectory(pedido.getParent())) {
            return null;
        }
        Path escolhido = null;
        try (Stream<Path> arquivos = Files.list(pedido.getParent())) {
            for (Path arquivo : (Iterable<Path>) arquivos::iterator) {
                String n = arquivo.getFileName().toString();
                int p = n.lastIndexOf('.');
                if (n.startsWith(base) && p >= 0 && normalizarExtensao(n.substring(p + 1)).equals(extensao)
                        && (escolhido == null || Files.getLastModifiedTime(arquivo).compareTo(Files.getLastModifiedTime(escolhido)) > 0)) {
                    escolhido = arquivo;
                }
            }
        }
        return escolhido;
    }

    /** POST .../restapi/api.php/FotosCamposAuxiliares: a photo of an auxiliary field, Base64 with the MD5 of that text. */
    void receberFotoCampoAuxiliar(Requisicao r) throws IOException {
        String empresa = Servicos.texto(r.ultimo("idClienteFennofen"));
        String nomeFoto = Servicos.texto(r.ultimo("nomeFoto"));
        String fotoB64 = Servicos.texto(r.ultimo("fotoB64"));
        Map<String, Object> resposta = new LinkedHashMap<>();
        if (empresa.isEmpty() || nomeFoto.isEmpty() || fotoB64.isEmpty()) {
            resposta.put("status", "error");
            resposta.put("mensagem", "idClienteFennofen, nomeFoto e fotoB64 são obrigatórios.");
        } else if (!Loja.md5(fotoB64).equalsIgnoreCase(Servicos.texto(r.ultimo("hashMD5")))) {
            resposta.put("status", "error");
            resposta.put("mensagem", "O hashMD5 não confere com a foto recebida.");
        } else {
            String extensao = normalizarExtensao(Servicos.texto(r.ultimo("extensao")).isEmpty() ? "jpg" : r.ultimo("extensao"));
            gravar("fotos-campos-auxiliares/" + empresa + "/" + semExtensao(nomeFoto) + "." + extensao, Base64.getMimeDecoder().decode(fotoB64));
            resposta.put("status", "success");
        }
        ServidorDemander.responderJson(r.troca, resposta);
    }

    /**
     * POST .../integracao/upload_foto_evento.php, JSON {idClienteFennofen, fotoBase64, nomeFoto, extensao, jsonFotos}:
     * keeps the photo; answers the event's photo data (jsonFotos) marked as sent, with its link: the app keeps
     * the answer as the event's jsonFotos (and takes only an answer that names jsonFotos: the message does).
     */
    @SuppressWarnings("unchecked")
    void receberFotoEvento(Requisicao r) throws IOException {
        Map<String, Object> json;
        try {
            json = Json.objeto(r.corpoTexto());
        } catch (IllegalArgumentException e) {
            ServidorDemander.responder(r.troca, 400, "Corpo não é JSON: " + e.getMessage());
            return;
        }
        String empresa = Loja.valorRecebido(json.get("idClienteFennofen"));
        String nomeFoto = Loja.valorRecebido(json.get("nomeFoto"));
        String foto = Loja.valorRecebido(json.get("fotoBase64"));
        if (empresa.isEmpty() || nomeFoto.isEmpty() || foto.isEmpty()) {
            ServidorDemander.responder(r.troca, 400, "idClienteFennofen, nomeFoto e fotoBase64 são obrigatórios.");
            return;
        }
        String extensao = normalizarExtensao(Loja.valorRecebido(json.get("extensao")).isEmpty() ? "jpg" : Loja.valorRecebido(json.get("extensao")));
        String caminho = "fotos-evento/" + empresa + "/" + semExtensao(nomeFoto) + "." + extensao;
        gravar(caminho, Base64.getMimeDecoder().decode(foto));

        Map<String, Object> jsonFotos = json.get("jsonFotos") instanceof Map ? new LinkedHashMap<>((Map<String, Object>) json.get("jsonFotos")) : new LinkedHashMap<>();
        jsonFotos.put("enviado", "1");
        jsonFotos.put("link", servidor.getEndereco() + "/" + caminho);
        jsonFotos.put("mensagem", "Foto recebida; jsonFotos do evento atualizado.");
        ServidorDemander.responderJson(r.troca, jsonFotos);
    }

    /** POST multipart .../integracao/empresa/upload_foto_produto.php (foto, token, codProduto): answers OK. */
    void receberFotoProduto(Requisicao r) throws IOException {
        String token = Servicos.texto(r.ultimo("token"));
        String codProduto = Servicos.texto(r.ultimo("codProduto"));
        Map<String, String> empresa = token.isEmpty() ? null : servidor.loja.tabela("ClienteFennofen").buscar("tokenEmpresa", token);
        Tabela produtos = servidor.loja.tabela("Produto");
        String erro = null;
        if (empresa == null) {
            erro = "Token da empresa inválido.";
        } else if (produtos.obter(codProduto) == null) {
            erro = "Produto " + codProduto + " não cadastrado.";
        } else if (!r.arquivos.containsKey("foto") || r.arquivos.get("foto").length == 0) {
            erro = "Foto não recebida.";
        }
        if (erro != null) {
            ServidorDemander.responder(r.troca, 200, erro);
            return;
        }
        String nomeArquivo = r.nomesArquivos.get("foto");
        String extensao = nomeArquivo.contains(".") ? normalizarExtensao(nomeArquivo.substring(nomeArquivo.lastIndexOf('.') + 1)) : "jpg";
        Path pasta = servidor.loja.arquivo("fotos-produto/" + empresa.get("codigo"));
        if (Files.isDirectory(pasta)) {
            try (Stream<Path> antigas = Files.list(pasta)) {
                for (Path antiga : (Iterable<Path>) antigas::iterator) {
                    if (semExtensao(antiga.getFileName().toString()).equals(codProduto)) {
                        Files.delete(antiga);
                    }
                }
            }
        }
        gravar("fotos-produto/" + empresa.get("codigo") + "/" + codProduto + "." + extensao, r.arquivos.get("foto"));
        produtos.alterar(codProduto, "temFoto", "1");
        ServidorDemander.responder(r.troca, 200, "OK");
    }

    /** POST .../ws/app-vendor/mobile/upload-anexo-campo-auxiliar?idEmpresa=: an attachment, with the MD5 of its bytes. */
    void receberAnexoCampoAuxiliar(Requisicao r) throws IOException {
        String empresa = Servicos.texto(r.ultimo("idEmpresa"));
        String arquivoBase64 = Servicos.texto(r.ultimo("arquivoBase64"));
        String uuid = Servicos.texto(r.ultimo("uuid"));
        Map<String, Object> resposta = new LinkedHashMap<>();
        byte[] dados = arquivoBase64.isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(arquivoBase64);
        if (empresa.isEmpty() || uuid.isEmpty() || dados.length == 0) {
            resposta.put("erro", "idEmpresa, uuid e arquivoBase64 são obrigatórios.");
        } else if (!Loja.md5(dados).equalsIgnoreCase(Servicos.texto(r.ultimo("hashMD5")))) {
            resposta.put("erro", "O hashMD5 não confere com o anexo recebido.");
        } else {
            String nomeArquivo = Servicos.texto(r.ultimo("nomeArquivo"));
            String caminho = "anexos-campos-auxiliares/" + empresa + "/" + uuid + (nomeArquivo.contains(".") ? nomeArquivo.substring(nomeArquivo.lastIndexOf('.')) : "");
            gravar(caminho, dados);
            resposta.put("status", "sucesso");
            resposta.put("uuid", uuid);
            resposta.put("idAuxiliar", Servicos.texto(r.ultimo("idAuxiliar")));
            resposta.put("identificadorCampoAuxiliar", Servicos.texto(r.ultimo("identificadorCampoAuxiliar")));
            resposta.put("link", servidor.getEndereco() + "/" + caminho);
        }
        ServidorDemander.responderJson(r.troca, resposta);
    }

    /** POST .../mobile/fotos_produto.php?idClienteFennofen=&dataUltimaBusca=: the company's product photos changed since then. */
    void listarFotosProduto(Requisicao r) throws IOException {
        String empresa = Servicos.texto(r.ultimo("idClienteFennofen"));
        String desde = Servicos.texto(r.ultimo("dataUltimaBusca"));
        Map<String, Object> resposta = new LinkedHashMap<>();
        if (servidor.loja.tabela("ClienteFennofen").obter(empresa) == null) {
            resposta.put("sucesso", false);
            resposta.put("mensagem", "Empresa " + empresa + " não encontrada.");
            ServidorDemander.responderJson(r.troca, resposta);
            return;
        }
        long limite;
        try {
            limite = new SimpleDateFormat(desde.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(desde).getTime();
        } catch (Exception e) {
            limite = 0;
        }
        List<Object> fotos = new ArrayList<>();
        Path pasta = servidor.loja.arquivo("fotos-produto/" + empresa);
        if (Files.isDirectory(pasta)) {
            try (Stream<Path> arquivos = Files.list(pasta).sorted()) {
                for (Path arquivo : (Iterable<Path>) arquivos::iterator) {
                    if (Files.getLastModifiedTime(arquivo).toMillis() <= limite) {
                        continue;
                    }
                    String nome = arquivo.getFileName().toString();
                    Map<String, Object> foto = new LinkedHashMap<>();
                    foto.put("nome", nome);
                    foto.put("codProduto", semExtensao(nome));
                    foto.put("link", servidor.getEndereco() + "/fotos-produto/" + empresa + "/" + nome);
                    foto.put("hash", Loja.md5(Files.readAllBytes(arquivo)));
                    fotos.add(foto);
                }
            }
        }
        resposta.put("sucesso", true);
        resposta.put("mensagem", fotos.size() + " foto(s) desde " + (desde.isEmpty() ? "o início" : desde));
        resposta.put("fotos", fotos);
        ServidorDemander.responderJson(r.troca, resposta);
    }

    private void gravar(String caminhoRelativo, byte[] dados) throws IOException {
        Path arquivo = servidor.loja.arquivo(caminhoRelativo);
        Files.createDirectories(arquivo.getParent());
        Files.write(arquivo, dados);
    }

    private static String semExtensao(String nome) {
        int ponto = nome.lastIndexOf('.');
        return ponto < 0 ? nome : nome.substring(0, ponto);
    }

    /** "JPEG", "jpeg", ".jpg" (the app's auxiliary fields send it with its dot) -> "jpg". */
    private static String normalizarExtensao(String extensao) {
        String e = extensao.trim().toLowerCase(Locale.ROOT).replaceFirst("^\\.+", "");
        return e.equals("jpeg") ? "jpg" : e;
    }

    private static String tipo(String nome) {
        String n = nome.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }
}
