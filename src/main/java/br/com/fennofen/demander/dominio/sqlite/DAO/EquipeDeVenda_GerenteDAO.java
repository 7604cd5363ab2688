/*
 * Maps rows of the EquipeDeVenda_Gerente table, which links team codes to manager codes, using the
 * same singleton CustomDAO pattern keyed by idRetaguarda. Both query methods append the shared
 * FROM/WHERE fragment from montarSqlFromWhereEquipeGerenciada. One selects the matching team
 * codes. The other selects a constant with LIMIT 1 to test whether any team qualifies.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.fennofen.demander.dominio.sqlite.model.EquipeDeVenda_Gerente;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;

public class EquipeDeVenda_GerenteDAO extends CustomDAO<EquipeDeVenda_Gerente> {
    
    /**
     * Reopens the writable database only when the shared handle is missing or closed; synchronized
     * so that concurrent callers cannot race on it.
     */
    public static synchronized EquipeDeVenda_GerenteDAO getInstance()
    {
        if(instance.db == null || !instance.db.isOpen()){
            DBHelper dbHelper 	= DBHelper.getInstance(MyBaseApplication.getContext());
            instance.db = dbHelper.getWritableDatabase();
        }
        
        return instance;
    }
    protected static EquipeDeVenda_GerenteDAO instance = new EquipeDeVenda_GerenteDAO();
    
    @Override
    protected String Tabela() 
    {
        return "EquipeDeVenda_Gerente";
    }

    @Override
    protected EquipeDeVenda_Gerente fillObject(Cursor c)
    {
        EquipeDeVenda_Gerente obj = new EquipeDeVenda_Gerente();
        
        // The local id is read, but getContentValues does not write it back.
        obj.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        obj.setIdRetaguarda(c.getInt(c.getColumnIndexOrThrow("idRetaguarda")));
        obj.setCodEquipeVenda(c.getString(c.getColumnIndexOrThrow("codEquipeVenda")));
        obj.setCodGerente(c.getInt(c.getColumnIndexOrThrow("codGerente")));
        obj.setAtivo(c.getInt(c.getColumnIndexOrThrow("ativo")));

        return obj;
    }

    @Override
    protected ContentValues getContentValues(EquipeDeVenda_Gerente obj)
    {
        ContentValues cv = new ContentValues();
        
        cv.put("idRetaguarda", obj.getIdRetaguarda());
        cv.put("codEquipeVenda", obj.getCodEquipeVenda());
        cv.put("codGerente", obj.getCodGerente());
        cv.put("ativo", obj.getAtivo());

        return cv;
    }
    
    @Override
    protected String colunaDeleteUpdate()
    {
        // Update and delete match rows by idRetaguarda.
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(EquipeDeVenda_Gerente obj)
    {
        return String.valueOf(obj.getIdRetaguarda());
    }

    @Override
    public EquipeDeVenda_Gerente criarByTokenizer(StringTokenizer strTokenizer)
    {
        // Token order is idRetaguarda, codEquipeVenda, codGerente, ativo, with no optional
        // trailing field.
        int idRetaguarda        = MStringTokenizer.converterParaInt(strTokenizer);
        
        EquipeDeVenda_Gerente EquipeDeVenda_Gerente = new EquipeDeVenda_Gerente();
        
        EquipeDeVenda_Gerente.setIdRetaguarda(idRetaguarda);
        EquipeDeVenda_Gerente.setCodEquipeVenda(MStringTokenizer.converterParaString(strTokenizer));
        EquipeDeVenda_Gerente.setCodGerente(MStringTokenizer.converterParaInt(strTokenizer));
        EquipeDeVenda_Gerente.setAtivo(MStringTokenizer.converterParaInt(strTokenizer));

        return EquipeDeVenda_Gerente;
    }

    public List<String> obterCodEquipeDeVendasGerenciadas(String codGerenteLogado)
    {
    	// The alias lets cursorToColumnStringList find the column by the name "codEquipeVenda".
    	String campoEx = "equipe.codigo AS codEquipeVenda";
        String sql = " SELECT " + campoEx
        		   + montarSqlFromWhereEquipeGerenciada(codGerenteLogado);

		// No bind arguments are passed because the manager code is already escaped into the shared
		// fragment.
		Cursor cursor = db.rawQuery(sql, null);
		
		List<String> lstRel = cursorToColumnStringList(cursor, "codEquipeVenda");
		
		return lstRel;
    }
    
    public boolean GerenciaAlgumaEquipe(String codGerenteLogado)
    {
		// seleciona apenas UM campo (apenas para verificar por referência se esse vendedor gerencia alguma Equipe)
    	String campo = "1";
		
		String sql = " SELECT " + campo
				   + montarSqlFromWhereEquipeGerenciada(codGerenteLogado)
				   + " LIMIT 1";
		
		// try-with-resources closes the cursor once moveToFirst has reported whether a row exists.
		try (Cursor cursor = db.rawQuery(sql, null)) {
			return cursor.moveToFirst();
		}
	}

	/**
	 * Sql From e Where que verifica se o gerente informado gerencia alguma equipe. As exigências são:
	 * 1. Equipe ativa
	 * 2. Gerente referenciado ativo
	 * 3. pelo menos 1 vendedor (ativo) vinculado a equipe selecionada
	 */
    private String montarSqlFromWhereEquipeGerenciada(String codGerenteLogado) {
		// Using EXISTS instead of joins keeps one row per team, even when a team has several
		// manager or seller links. sqlEscapeString wraps the manager code in single quotes and
		// doubles any quote inside it.
		String sql = " FROM EquipeDeVenda equipe " +
				" WHERE " +
				" equipe.ativo = 1 " +
				" AND EXISTS " +
				" ( " +
				"    SELECT 1 " +
				"    FROM " + Tabela() + " gerente " +
				"    WHERE gerente.codEquipeVenda = equipe.codigo " +
				"   AND gerente.codGerente = " + DatabaseUtils.sqlEscapeString(codGerenteLogado) +
				"   AND gerente.ativo = 1 " +
				" ) " +
				" AND EXISTS " +
				" ( " +
				"    SELECT 1 " +
				"    FROM EquipeDeVenda_Vendedor equipeVendedor " +
				"    WHERE equipeVendedor.codEquipeVenda = equipe.codigo " +
				"   AND equipeVendedor.ativo = 1 " +
				" )";

		return sql;
	}
}
