package servidor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The little JSON the stand-in server reads and writes (it runs on the plain JDK, without
 * org.json). Objects are LinkedHashMaps, arrays Lists, numbers are kept as their literal text
 * (String), true/false as Boolean, null as null.
 */
final class Json {
    private final String texto;
    private int pos;

    private Json(String texto) {
        this.texto = texto;
    }

    static Object ler(String texto) {
        Json json = new Json(texto.trim());
        Object valor = json.valor();
        json.espacos();
        if (json.pos != json.texto.length()) {
            throw json.erro("texto depois do fim");
        }
        return valor;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> objeto(String texto) {
        Object valor = ler(texto);
        if (!(valor instanceof Map)) {
            throw new IllegalArgumentException("JSON não é um objeto: " + texto);
        }
        return (Map<String, Object>) valor;
    }

    private Object valor() {
        espacos();
        if (pos >= texto.length()) {
            throw erro("fim inesperado");
        }
        char c = texto.charAt(pos);
        if (c == '{') {
            Map<String, Object> mapa = new LinkedHashMap<>();
            pos++;
            espacos();
            if (texto.charAt(pos) == '}') {
                pos++;
                return mapa;
            }
            while (true) {
                espacos();
                String nome = texto();
                espacos();
                esperar(':');
                mapa.put(nome, valor());
                espacos();
                if (texto.charAt(pos) == ',') {
                    pos++;
                } else {
                    esperar('}');
                    return mapa;
                }
            }
        }
        if (c == '[') {
            List<Object> lista = new ArrayList<>();
            pos++;
            espacos();
            if (texto.charAt(pos) == ']') {
                pos++;
                return lista;
            }
            while (true) {
                lista.add(valor());
                espacos();
                if (texto.charAt(pos) == ',') {
                    pos++;
                } else {
                    esperar(']');
                    return lista;
                }
            }
        }
        if (c == '"') {
            return texto();
        }
        if (texto.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        }
        if (texto.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        }
        if (texto.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        int inicio = pos;
        // Any run of these characters is taken as a number, so text such as +1, 1-2 or 1.2.3 is
        // accepted and returned as it stands, while a standard JSON parser rejects it.
        while (pos < texto.length() && "+-0123456789.eE".indexOf(texto.charAt(pos)) >= 0) {
            pos++;
        }
        if (inicio == pos) {
            throw erro("valor inválido");
        }
        return texto.substring(inicio, pos);
    }

    private String texto() {
        esperar('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = texto.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            // Raw control characters such as a newline inside a string are kept as they are, while
            // standard JSON requires them to be escaped.
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char escape = texto.charAt(pos++);
            switch (escape) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(texto.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default: sb.append(escape);
            }
        }
    }

    private void espacos() {
        while (pos < texto.length() && Character.isWhitespace(texto.charAt(pos))) {
            pos++;
        }
    }

    private void esperar(char c) {
        if (pos >= texto.length() || texto.charAt(pos) != c) {
            throw erro("esperava '" + c + "'");
        }
        pos++;
    }

    private IllegalArgumentException erro(String mensagem) {
        return new IllegalArgumentException("JSON inválido (" + mensagem + " na posição " + pos + ")");
    }

    /** Writes maps, lists, strings, numbers, booleans and null. */
    static String escrever(Object valor) {
        StringBuilder sb = new StringBuilder();
        escrever(sb, valor);
        return sb.toString();
    }

    private static void escrever(StringBuilder sb, Object valor) {
        if (valor == null) {
            sb.append("null");
        } else if (valor instanceof Map) {
            sb.append('{');
            boolean primeiro = true;
            for (Map.Entry<?, ?> entrada : ((Map<?, ?>) valor).entrySet()) {
                if (!primeiro) {
                    sb.append(',');
                }
                primeiro = false;
                escreverTexto(sb, String.valueOf(entrada.getKey()));
                sb.append(':');
                escrever(sb, entrada.getValue());
            }
            sb.append('}');
        } else if (valor instanceof List) {
            sb.append('[');
            boolean primeiro = true;
            for (Object item : (List<?>) valor) {
                if (!primeiro) {
                    sb.append(',');
                }
                primeiro = false;
                escrever(sb, item);
            }
            sb.append(']');
        } else if (valor instanceof Number || valor instanceof Boolean) {
            sb.append(valor);
        } else {
            escreverTexto(sb, valor.toString());
        }
    }

    private static void escreverTexto(StringBuilder sb, String texto) {
        sb.append('"');
        for (char c : texto.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '=') {
                        // '=' too: some replies travel after "SUCESSO=" and the app splits them on it
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
