/*
 * Maps rows of the EquipeDeVenda table (sales teams) to EquipeDeVenda objects through the
 * CustomDAO hooks. fillObject reads cursor rows, getContentValues builds the values to write,
 * criarByTokenizer parses tokenized text fields in a fixed order, and rows are matched for update
 * and delete by idRetaguarda. One shared instance holds the database handle, and getInstance opens
 * or reopens that handle, so callers should go through getInstance before querying. The query
 * methods return branch codes of active teams, "branch-seller" pairs for teams the logged-in
 * seller manages, and whether any active team exists.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.EquipeDeVenda;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;

public class EquipeDeVendaDAO extends CustomDAO<EquipeDeVenda> {
    
    /**
     * Synchronized so that concurrent callers cannot both reopen the handle. It reopens the
     * writable database from DBHelper only when the handle is missing or closed.
     */
    public static synchronized EquipeDeVendaDAO getInstance()
    {
        if(instance.db == null || !instance.db.isOpen()){
            DBHelper dbHelper 	= DBHelper.getInstance(MyBaseApplication.getContext());
            instance.db = dbHelper.getWritableDatabase();
        }
        
        return instance;
    }
    /**
     * Created when the class loads with no database handle; db is only usable after getInstance
     * has run.
     */
    protected static EquipeDeVendaDAO instance = new EquipeDeVendaDAO();
    
    @Override
    protected String Tabela() 
    {
        return "EquipeDeVenda";
    }

    @Override
    protected EquipeDeVenda fillObject(Cursor c)
    {
        EquipeDeVenda obj = new EquipeDeVenda();
        
        // The local "id" is read here, but getContentValues never writes it.
        obj.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        obj.setIdRetaguarda(c.getInt(c.getColumnIndexOrThrow("idRetaguarda")));
        obj.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        obj.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
        obj.setAtivo(c.getInt(c.getColumnIndexOrThrow("ativo")));
        obj.setCodFilial(c.getString(c.getColumnIndexOrThrow("codFilial")));
        
        return obj;
    }

    @Override
    protected ContentValues getContentValues(EquipeDeVenda obj)
    {
        ContentValues cv = new ContentValues();
        
        cv.put("idRetaguarda", obj.getIdRetaguarda());
        cv.put("codigo", obj.getCodigo());
        cv.put("descricao", obj.getDescricao());
        cv.put("ativo", obj.getAtivo());
        cv.put("codFilial", obj.getCodFilial());
        
        return cv;
    }
    
    @Override
    protected String colunaDeleteUpdate()
    {
        // Update and delete match rows by idRetaguarda rather than the local id.
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(EquipeDeVenda obj)
    {
        return String.valueOf(obj.getIdRetaguarda());
    }

    @Override
    public EquipeDeVenda criarByTokenizer(StringTokenizer strTokenizer)
    {
        // Token order is idRetaguarda, codigo, descricao, ativo, then an optional codFilial. For
        // example, the tokens "7", "A1", "Norte", "1" build a team with no codFilial set.
        int idRetaguarda        = MStringTokenizer.converterParaInt(strTokenizer);
        
        EquipeDeVenda EquipeDeVenda = new EquipeDeVenda();
        
        EquipeDeVenda.setIdRetaguarda(idRetaguarda);
        EquipeDeVenda.setCodigo(MStringTokenizer.converterParaString(strTokenizer));
        EquipeDeVenda.setDescricao(MStringTokenizer.converterParaString(strTokenizer));
        EquipeDeVenda.setAtivo(MStringTokenizer.converterParaInt(strTokenizer));

        // codFilial is a trailing optional token, so a record with only four fields still parses.
        if(strTokenizer.hasMoreElements())
        	EquipeDeVenda.setCodFilial(MStringTokenizer.converterParaString(strTokenizer));
        
        return EquipeDeVenda;
    }

    public List<String> obterCodFilialDasEquipes(List<String> codEquipes)
    {
        // The codes are joined into an SQL list. Only active teams are matched, and there is no
        // DISTINCT, so teams sharing a branch return that branch code more than once.
        String equipesIn   = ListUtils.converterListStringParaStringSql(codEquipes);

    	String where = " codigo IN ( " + equipesIn + " ) AND ativo = 1 ";
        
        String sql = " SELECT codFilial FROM " + Tabela()
        	   	+ " WHERE " + where;
        
		Cursor cursor = db.rawQuery(sql, null);
		
		List<String> LstRel = cursorToColumnStringList(cursor, "codFilial");

		return LstRel;
    }

	/**
	 * Builds "codFilial-codVendedor" strings; for example, branch "01" and seller 15 give "01-15".
	 * The team, the seller link and the manager link must all be active. The manager must be the
	 * logged-in seller.
	 */
	public List<String> obterRelacaoEquipeCodFilialXVendedor()
    {
		// ignora equipes inativas
		// ignora equipes sem filial

        String sql = " SELECT (equipe.codFilial || '-' || equipeVendedor.codVendedor) as filialVendedor " +
                     "                FROM EquipeDeVenda equipe " +
                     "                         INNER JOIN EquipeDeVenda_Vendedor equipeVendedor " +
                     "                                    ON equipe.codigo = equipeVendedor.codEquipeVenda " +
                     "                         INNER JOIN EquipeDeVenda_Gerente equipeGerente " +
                     "                                    ON equipe.codigo = equipeGerente.codEquipeVenda " +
                     "                WHERE " +
                     "                  equipe.ativo = 1 " +
                     "                  AND equipeVendedor.ativo = 1 " +
                     "                  AND equipeGerente.ativo = 1 " +
                     "                  AND equipeGerente.codGerente = ?" +
                     "                  AND codFilial IS NOT NULL";

		// The logged-in seller's code is bound to the single ? placeholder as a string.
		Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(Util.getVendedorLogado().getCodigo()) });
		
		List<String> LstRel = cursorToColumnStringList(cursor, "filialVendedor");

		return LstRel;
    }

	/**
	 * Método que informa se a empresa configurou pelo menos uma equipe de venda ativa
	 */
	public boolean empresaTrabalhaComEquipeDeVenda()  {
		// Starts as null so that the finally block can tell whether rawQuery returned a cursor
		// before it closes it.
		Cursor cursor = null;

		try {
			String col = " 1 ";

			// LIMIT 1 is enough because only the existence of an active row matters.
			String sql = " SELECT " + col 	+
					" FROM " + Tabela() +
					" WHERE ativo = 1" +
					" LIMIT 1";

			cursor = db.rawQuery(sql, null);

			// moveToFirst returns true exactly when at least one active row came back.
			return cursor.moveToFirst();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
