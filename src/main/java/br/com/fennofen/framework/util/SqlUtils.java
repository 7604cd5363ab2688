package br.com.fennofen.framework.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqlUtils {

	/**
	 * CREATE TABLE para o modelo: a tabela tem o nome simples da classe e uma coluna por campo
	 * (não estático, não transient) da classe e das suas superclasses, com o nome do campo. Com
	 * comId, a primeira coluna é "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT", a chave local que
	 * os DAOs usam, e os campos chamados id ou SQLLiteId não viram outra coluna.
	 */
	public static String getComandoSQLCriacaoTabela(Class<?> classe, boolean comId) {
		List<String> colunas = new ArrayList<>();
		if (comId)
			colunas.add("id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT");
		List<String> nomes = new ArrayList<>();
		for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field campo : c.getDeclaredFields()) {
				int mod = campo.getModifiers();
				String nome = campo.getName();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || campo.isSynthetic() || nomes.contains(nome))
					continue;
				if (comId && (nome.equalsIgnoreCase("id") || nome.equalsIgnoreCase("SQLLiteId")))
					continue;
				nomes.add(nome);
				colunas.add(nome + " " + tipoSql(campo.getType()));
			}
		}
		return "CREATE TABLE " + classe.getSimpleName() + " (" + android.text.TextUtils.join(", ", colunas) + ")";
	}

	private static String tipoSql(Class<?> tipo) {
		if (tipo == int.class || tipo == Integer.class || tipo == long.class || tipo == Long.class
				|| tipo == short.class || tipo == Short.class || tipo == boolean.class || tipo == Boolean.class)
			return "INTEGER";
		if (tipo == double.class || tipo == Double.class || tipo == float.class || tipo == Float.class || tipo == BigDecimal.class)
			return "DOUBLE";
		if (Date.class.isAssignableFrom(tipo))
			return "DATE";
		return "TEXT";
	}
}
