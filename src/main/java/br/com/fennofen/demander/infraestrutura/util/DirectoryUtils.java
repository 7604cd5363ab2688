/*
 * Builds and creates the app's file locations under a "Demander" folder in the first external
 * app-files directory, and helps move content over from an older "Demander" root on shared
 * external storage. Image, order-document and backup paths go under a per-client folder named by
 * the client's codigo, found through Util.getClienteFennofen() or the IdClienteFennofen
 * preference, and fall back to the root when there is no client. The product and event image
 * folders are cached in static fields after the first call. The migration helpers copy old content
 * with copyFileOrDirectory, while the removal helpers delete with deleteDirectory, so copying has
 * to run before removal.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteFennofenDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.framework.util.Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public class DirectoryUtils
{
	/**
	 * Type codes read by getArquivoBackup and obterAntigoArquivoBackup; any other int makes both
	 * return null.
	 */
	public static int BACKUP_SQL_LITE = 1;
	public static int BACKUP_REALM = 2;
	/**
	 * Indexed by getCaminhoFotoProduto, so valid indexes are 0 to 3; a larger index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] extencoesImagens = {"png", "jpg", "jpeg", "bmp"};

	public static File DiretorioRaizDemander()
	{
		return new File( DiretorioRaizDemanderPath() );
	}

	public static String DiretorioRaizDemanderPath()
	{
		// Entry 0 of getExternalFilesDirs is the primary external storage. The returned string
		// ends in "/", so callers append names with no separator, e.g. root + "temp/" or root +
		// "CIELO/...".
		File[] listaDiretorios = ContextCompat.getExternalFilesDirs( MyApplication.getContext(), null );
		File diretorio = new File( listaDiretorios[0], "Demander" );

		return diretorio.getAbsolutePath() + "/";
	}

	/**
	 * Old root on shared external storage, read only by the migration and cleanup methods below.
	 */
	public static File OldDiretorioRaizDemander()
	{
		return new File( Environment.getExternalStorageDirectory(), "Demander" );
	}

	public static File getArquivoLogoTelaInicial()
	{
		return new File( getCaminhoImagens() + "/logo.png" );
	}

	public static File getArquivoBannerPromocional()
	{
		return new File( getCaminhoImagens() + "/banner_promocional.png" );
	}

	public static File ArquivoLogoCabecalhoPDFPedido()
	{
		return new File( getCaminhoImagens() + "/logo_pedido.png" );
	}

	public static File ArquivoLogoCabecalhoPDFPedidoFilial(String codigoFilial)
	{
		// codigoFilial is appended as is, e.g. "01" gives <images>/logo_filial01.png.
		return new File( getCaminhoImagens() + "/logo_filial" + codigoFilial + ".png" );
	}

	public static File criarArquivoCampoAdicionalFoto(String codCampoAdic)
			throws IOException
	{
		// java.io.File collapses the doubled "/" separators, so this resolves to
		// <images>/campo_adic_foto/<cod>/<cod>.jpeg, the same path read by
		// arquivoCampoAdicionalFotoExiste and the one-argument
		// fileArquivoCampoAdicionalFotoExiste.
		String caminhoFoto = getCaminhoImagens() + "//campo_adic_foto//" + codCampoAdic + "//" + codCampoAdic + ".jpeg";
		String caminhoPasta = getCaminhoImagens() + "//campo_adic_foto//" + codCampoAdic;

		File fileArquivo;
		File diretorioArquivo;
		diretorioArquivo = new File( caminhoPasta );
		fileArquivo = new File( caminhoFoto );

		if ( !diretorioArquivo.exists() )
		{
			diretorioArquivo.mkdirs();
		}
		// An existing file is returned as it is and is not truncated; callers that write to it
		// overwrite its content.
		if ( fileArquivo.exists() )
		{
			if ( !fileArquivo.isFile() )
			{
				fileArquivo.createNewFile();
			}
		}
		else
		{
			fileArquivo.createNewFile();
		}

		return fileArquivo;
	}

	/**
	 * extensao is concatenated with no dot, so the caller passes the separator itself, e.g.
	 * ".png". Nothing is checked on disk; the File is only built.
	 */
	public static File fileArquivoCampoAdicionalFotoExiste(String codCampoAdic, String extensao)
	{
		String caminhoFoto = getCaminhoImagens() + "//campo_adic_foto//" + codCampoAdic + "//" + codCampoAdic + "" + extensao;
		File teste = new File( caminhoFoto );

		return teste;
	}

	public static boolean arquivoCampoAdicionalFotoExiste(String codCampoAdic)
	{
		String caminhoFoto = getCaminhoImagens() + "//campo_adic_foto//" + codCampoAdic + "//" + codCampoAdic + ".jpeg";

		File teste = new File( caminhoFoto );

		return teste.exists();
	}

	public static File fileArquivoCampoAdicionalFotoExiste(String codCampoAdic)
	{
		String caminhoFoto = getCaminhoImagens() + "//campo_adic_foto//" + codCampoAdic + "//" + codCampoAdic + ".jpeg";

		return new File( caminhoFoto );
	}

	/**
	 * Returns the shared campo_adic_foto folder itself, creating only its last level with mkdir.
	 * ajustarPathFotoCamposAux560 lists the files stored directly in it.
	 */
	public static File fileArquivoCampoAdicionalFotoExistePathIncorreto()
	{
		String caminhoPasta = getCaminhoImagens() + "//campo_adic_foto";

		File diretorioArquivo = new File( caminhoPasta );

		if ( !diretorioArquivo.exists() )
		{
			diretorioArquivo.mkdir();
		}

		return diretorioArquivo;
	}

	public static File obterArquivoAnexoCampoAuxiliar(String nome)
	{
		// The root path already ends in "/", so "%s%s" joins it straight to nome.
		String caminho = String.format( "%s%s", DiretorioRaizDemanderPath(), nome );
		File file = new File( caminho );

		return file;
	}

	/**
	 * The file name carries Util.getAndroidID, so each device writes its own backup file, placed
	 * in the client folder or in the root.
	 */
	public static File getArquivoBackup(int typeExport)
	{
		File diretorioEmpresa = obterPastaAtualEmpresaOuPadrao();
		if ( typeExport == BACKUP_SQL_LITE )
			return new File( diretorioEmpresa, "BackupAutomatico_" + Util.getAndroidID( MyApplication.getContext() ) + ".sqllite" );
		else if ( typeExport == BACKUP_REALM )
			return new File( diretorioEmpresa, "BackupAutomatico_" + Util.getAndroidID( MyApplication.getContext() ) + ".realm" );

		return null;
	}

	public static File getArquivoBackupCompactado()
	{
		File diretorioEmpresa = obterPastaAtualEmpresaOuPadrao();
		return new File( diretorioEmpresa, "BackupAutomatico_" + Util.getAndroidID( MyApplication.getContext() ) + ".zip" );
	}

	public static File getArquivoBackupPedidosCompactado()
	{
		File diretorioEmpresa = obterPastaAtualEmpresaOuPadrao();

		return new File( diretorioEmpresa, "BackupPedidos_" + Util.getAndroidID( MyApplication.getContext() ) + ".zip" );
	}

	public static String getCaminhoRetornoCielo(int codPedido)
	{
		// Only the string is built; the subfolder is not created here.
		String caminho = DiretorioRaizDemanderPath() + "CIELO/" + "Retorno Pedido " + codPedido + ".txt";
		return caminho;
	}

	public static String getCaminhoPdfPedido()
	{
		File fullPathPdf = new File( DiretorioRaizDemanderPath() + "temp/" );
		if ( !fullPathPdf.exists() )
		{
			fullPathPdf.mkdirs();
		}

		return fullPathPdf.getAbsolutePath() + "/";
	}

	/**
	 * The result ends in "/" in both branches, so CriarCaminhoNfe and
	 * CriarCaminhoDocumentoAuxiliar append the file name directly. With no client, subpasta is
	 * dropped and the bare root is returned.
	 */
	public static String getCaminhoNfe(boolean isPedido, String subpasta)
	{
		ClienteFennofen clienteFennofen = Util.getClienteFennofen();
		if ( isPedido )
			clienteFennofen = ClienteFennofenDAO.getInstance().FindOneByCodigo( Preferences.getPreference( Preferences.Config.IdClienteFennofen ) );
		if ( clienteFennofen != null )
			return DiretorioRaizDemanderPath() + clienteFennofen.getCodigo() + "/pedido/" + subpasta + "/";
		return DiretorioRaizDemanderPath();
	}

	public static String getCaminhoImagens()
	{
		return getCaminhoImagens( false );
	}

	/**
	 * With pedido=true the client comes from the IdClienteFennofen preference instead of
	 * Util.getClienteFennofen(). The company path has no trailing "/", while the fallback root has
	 * one.
	 */
	public static String getCaminhoImagens(boolean pedido)
	{
		ClienteFennofen clienteFennofen = Util.getClienteFennofen();
		if ( pedido )
			clienteFennofen = ClienteFennofenDAO.getInstance().FindOneByCodigo( Preferences.getPreference( Preferences.Config.IdClienteFennofen ) );
		if ( clienteFennofen != null )
		{
			File folder = new File( DiretorioRaizDemanderPath() + clienteFennofen.getCodigo() + "/imagens" );

			if ( !folder.exists() )
			{
				folder.mkdirs();
			}

			try
			{
				// By Android's media convention, a ".nomedia" file keeps the gallery from indexing
				// this folder. If creating it fails, the error goes to
				// MyApplication.tratarException and the folder path is still returned.
				File file = new File( folder.getAbsolutePath() + "/.nomedia" );
				if ( !file.exists() )
				{
					file.createNewFile();
				}
			}
			catch ( Exception e )
			{
				MyApplication.tratarException( e );
			}

			return folder.getAbsolutePath();
		}
		else
			return DiretorioRaizDemanderPath();
	}

	/**
	 * Cached product folder; it is recomputed only when empty or when
	 * getCaminhoPastaImagensProduto(true) is called, so after a client change it keeps the first
	 * client's path until it is refreshed.
	 */
	private static String caminhoPastaProdutos;

	public static String getCaminhoPastaImagensProduto(boolean atualizar)
	{
		if ( Util.isEmpty( caminhoPastaProdutos ) || atualizar )
		{
			// The client path has no trailing "/" and the fallback root does, giving
			// "...//Produtos/", which File collapses. The trailing "/" lets getCaminhoFotoProduto
			// append the name directly.
			caminhoPastaProdutos = getCaminhoImagens( true ) + "/Produtos/";
		}
		return caminhoPastaProdutos;
	}

	/**
	 * Matches files whose name minus the last extension equals codProduto, e.g. "123.jpg" and
	 * "123.png" for "123". Names without a "." never match.
	 */
	public static File getFotoMaisRecenteDoProduto(final String codProduto, String caminhoProduto)
	{
		File dir = new File( caminhoProduto );

		// The name must equal codProduto once its last extension is removed. listFiles returns
		// null when the path is not a listable directory, and that case is handled below.
		File[] fotos = dir.listFiles( new FilenameFilter()
		{
			@Override
			public boolean accept(File pasta, String nome)
			{
				int ponto = nome.lastIndexOf( "." );
				if ( ponto >= 0 && nome.substring( 0, ponto ).equals( codProduto ) )
					return true;
				return false;
			}
		} );

		if ( fotos == null )
		{
			return null;
		}

		if ( fotos.length == 0 )
		{
			return null;
		}

		File fotoMaisRecente = null;

		// Keeps the entry with the greatest lastModified; on a tie the earlier array entry wins,
		// and listFiles gives no fixed order.
		for ( int i = 0; i < fotos.length; i++ )
		{

			if ( i == 0 )
			{
				fotoMaisRecente = fotos[i];
			}
			if ( fotoMaisRecente.lastModified() < fotos[i].lastModified() )
			{
				fotoMaisRecente = fotos[i];
			}
		}

		return fotoMaisRecente;
	}

	/**
	 * Cached event folder; unlike the product cache it has no refresh flag, so it keeps the first
	 * client's path.
	 */
	private static String caminhoPastaEventos;

	public static String getCaminhoPastaImagensEvento()
	{
		if ( Util.isEmpty( caminhoPastaEventos ) )
		{
			caminhoPastaEventos = getCaminhoImagens() + "/Eventos/";

			File dir = new File( caminhoPastaEventos );

			if ( !dir.exists() )
			{
				dir.mkdirs();
			}
		}

		return caminhoPastaEventos;
	}

	public static String getCaminhoPastaImagensProduto()
	{
		return getCaminhoPastaImagensProduto( false );
	}

	public static String getCaminhoImagemProduto(String nomeProduto)
	{
		String caminho = getCaminhoPastaImagensProduto() + "/" + nomeProduto;
		return caminho;
	}

	public static String getCaminhoFotoProduto(Produto produto, int index)
	{
		// Example: code "123" with index 1 gives <produtos>/123.jpg.
		return getCaminhoPastaImagensProduto() + produto.obterCodProdutoParaUrl() + "." + extencoesImagens[index];
	}

	public static String getCaminhoImagemProdutoThumb(String nomeProduto)
	{
		String caminho = getCaminhoPastaImagensProduto() + "/Thumbs/" + nomeProduto;
		return caminho;
	}

	public static void CriarCaminhoPdfPedido()
	{
		File fullPathPdf = new File( getCaminhoPdfPedido() );
		if ( !fullPathPdf.exists() )
		{
			fullPathPdf.mkdirs();
		}
	}

	public static String CriarCaminhoNfe(boolean isPedido, String subpasta, String arquivo)
	{
		// The folder is created if it is missing; the return value is the folder path plus
		// arquivo.
		String caminho = getCaminhoNfe( isPedido, subpasta );
		File fullPathNfe = new File( caminho );
		if ( !fullPathNfe.exists() )
		{
			fullPathNfe.mkdirs();
		}
		return caminho + arquivo;
	}

	public static String CriarCaminhoDocumentoAuxiliar(boolean isPedido, String subpasta, String arquivo)
	{
		String caminho = getCaminhoNfe( isPedido, subpasta );
		File fullPathNfe = new File( caminho );
		if ( !fullPathNfe.exists() )
			fullPathNfe.mkdirs();

		return caminho + arquivo;
	}

	public static void CriarEstruturaPastasDemander()
	{
		// The root is created with a single-level mkdir. mkdirs on the product folder also creates
		// any missing client or imagens levels.
		File dirApp = DiretorioRaizDemander();

		if ( !dirApp.exists() )
		{
			dirApp.mkdir();
		}

		File dirProduto = new File( getCaminhoPastaImagensProduto() );
		if ( !dirProduto.exists() )
		{
			dirProduto.mkdirs();
		}
	}

	public static File getDirInternalStorageDB()
	{
		// A path in the app's internal database directory; nothing is created here.
		return MyApplication.getContext().getDatabasePath( "forcadevenda.db" );
	}

	public static File getFotoEventoCheckinTemp() throws IOException
	{
		// Fixed name, so each call returns the same file. It is created empty only when it is
		// absent, and earlier content stays until it is overwritten.
		File fotoEvento = new File( DiretorioRaizDemander() + "//tempFotoCheckin.jpeg" );
		if ( !fotoEvento.exists() )
		{
			fotoEvento.createNewFile();
		}
		return fotoEvento;
	}

	public static File getFotoEventoTemp() throws IOException
	{
		File fotoEvento = new File( DiretorioRaizDemander() + "//tempFotoEvento.jpeg" );
		if ( !fotoEvento.exists() )
		{
			fotoEvento.createNewFile();
		}
		return fotoEvento;
	}

	public static File getFotoEventoMaisRecentePorNome(final String nomeArquivo)
	{

		File dir = new File( getCaminhoPastaImagensEvento() );

		// A prefix match, so "evt1" also matches "evt10.jpg".
		File[] fotos = dir.listFiles( ( pasta, nome ) -> nome.startsWith( nomeArquivo ) );

		if ( fotos.length < 1 )
		{
			return null;
		}

		File fotoMaisRecente = null;

		for ( int i = 0; i < fotos.length; i++ )
		{

			if ( i == 0 )
			{
				fotoMaisRecente = fotos[i];
			}
			if ( fotoMaisRecente.lastModified() < fotos[i].lastModified() )
			{
				fotoMaisRecente = fotos[i];
			}
		}

		return fotoMaisRecente;
	}

	/**
	 * An entry is kept when its modification time is within quantidadeDiasMaximo days of now, as
	 * computed by Data.DiferencaDiasEntreDatas. For a subfolder, its newest file found recursively
	 * is used, so an empty subfolder yields null and is excluded.
	 */
	public static File[] obterArquivosAte(String diretorio, final int quantidadeDiasMaximo)
	{
		return new File( diretorio ).listFiles( ( pasta, nome ) ->
		{
			File arquivo = new File( pasta + "/" + nome );

			if ( !arquivo.isFile() )
				arquivo = obterArquivoMaisRecente( arquivo.getAbsolutePath() );

			return arquivo != null && arquivo.exists() && Data.DiferencaDiasEntreDatas( new Date( arquivo.lastModified() ), Data.Agora() ) <= quantidadeDiasMaximo;
		} );
	}

	/**
	 * Depth-first search that returns only files, never folders. The result is null when every
	 * subfolder is empty or the folder has no entries; on a tie the first file found wins.
	 */
	public static File obterArquivoMaisRecente(String diretorio)
	{
		File[] arquivos = new File( diretorio ).listFiles();
		File arquivoMaisRecente = null;

		for ( File arquivo : arquivos )
		{
			if ( arquivo.isDirectory() )
				arquivo = obterArquivoMaisRecente( arquivo.getAbsolutePath() );

			// subpasta vazia
			if ( arquivo == null )
				continue;

			if ( arquivoMaisRecente == null )
				arquivoMaisRecente = arquivo;

			if ( arquivo.lastModified() > arquivoMaisRecente.lastModified() )
				arquivoMaisRecente = arquivo;
		}

		return arquivoMaisRecente;
	}

	public static File[] getFotosEventoByName(String string)
	{
		File dir = new File( getCaminhoPastaImagensEvento() );

		return dir.listFiles( ( pasta, nome ) -> nome.startsWith( string ) );
	}

	public static void deleteFotosEventoByName(String string)
	{
		File dir = new File( getCaminhoPastaImagensEvento() );

		File[] files = dir.listFiles( ( pasta, nome ) -> nome.startsWith( string ) );

		if ( files.length < 1 )
		{
			return;
		}

		for ( int i = 0; i < files.length; i++ )
		{
			// The result of each delete is ignored. A matching folder that is not empty is not
			// removed, because File.delete fails on it.
			files[i].delete();
		}
	}

	public static File obterPastaAtualEmpresa()
	{
		ClienteFennofen clienteFennofen = Util.getClienteFennofen();
		File diretorioAtualEmpresa = null;

		if ( clienteFennofen != null )
		{
			// Creates <root>/<codigo> with a single-level mkdir. The result is null with no
			// client; obterPastaAtualEmpresaOuPadrao falls back to the root in that case.
			diretorioAtualEmpresa = new File( DiretorioRaizDemanderPath(), clienteFennofen.getCodigo() );

			if ( !diretorioAtualEmpresa.exists() )
				diretorioAtualEmpresa.mkdir();
		}

		return diretorioAtualEmpresa;
	}

	private static File obterPastaAtualEmpresaOuPadrao()
	{
		File diretorioEmpresa = obterPastaAtualEmpresa();

		if ( diretorioEmpresa != null )
			return diretorioEmpresa;
		else
		{
			File file = DiretorioRaizDemander();
			if ( !file.exists() )
				file.mkdirs();

			return file;
		}
	}

	public static File obterAntigaPastaEmpresa()
	{
		ClienteFennofen clienteFennofen = Util.getClienteFennofen();

		if ( clienteFennofen == null )
			return null;

		return new File( OldDiretorioRaizDemander(), clienteFennofen.getCodigo() );
	}

	public static File diretorioBackupsPedido()
	{
		File pastaBackup = new File( obterPastaAtualEmpresa(), "PedidoBackup" );

		if ( !pastaBackup.exists() )
			pastaBackup.mkdirs();

		return pastaBackup;
	}

	public static void copiarAntigaPastaBackupPedidosParaNovoLocal()
	{
		File pastaBackupAntiga = new File( OldDiretorioRaizDemander(), "PedidoBackup" );
		File pastaEmpresaAtual = obterPastaAtualEmpresa();

		if ( pastaBackupAntiga.exists() )
		{
			// copyFileOrDirectory appends the source name, so the old folder arrives whole as
			// <client>/PedidoBackup/..., the same path diretorioBackupsPedido uses.
			copyFileOrDirectory( pastaBackupAntiga.getAbsolutePath(), pastaEmpresaAtual.getAbsolutePath() );
		}
	}

	public static void removerAntigaPastaEmpresa()
	{
		File pastaEmpresa = obterAntigaPastaEmpresa();

		if ( pastaEmpresa.exists() )
		{
			deleteDirectory( pastaEmpresa );
		}

	}

	public static void removerAntigaPastaDemander()
	{
		File pastaDemander = OldDiretorioRaizDemander();

		if ( pastaDemander.exists() )
		{
			deleteDirectory( pastaDemander );
		}
	}

	public static boolean podeRemoverAntigaPastaDemander()
	{
		// Counts only entries whose names parse as integers from 100 to 6000, the form of the
		// per-client folders built from codigo. The result is true when at most one such folder
		// remains or the old root cannot be listed.
		File[] arquivos = OldDiretorioRaizDemander().listFiles( ( pasta, nome ) ->
		{
			int codCliente;
			boolean pasta_codigo_empresa;
			try
			{
				codCliente = Integer.parseInt( nome );
				pasta_codigo_empresa = codCliente >= 100 && codCliente <= 6000;
			}
			catch ( Exception exx )
			{
				pasta_codigo_empresa = false;
			}

			return pasta_codigo_empresa;
		} );

		return arquivos == null || arquivos.length <= 1;
	}

	/**
	 * Old backups sat at the old root itself rather than in a client folder.
	 */
	public static File obterAntigoArquivoBackup(int typeExport)
	{
		if ( typeExport == BACKUP_SQL_LITE )
			return new File( OldDiretorioRaizDemander() + "/" + "BackupAutomatico_" + Util.getAndroidID( MyApplication.getContext() ) + ".sqllite" );
		else if ( typeExport == BACKUP_REALM )
			return new File( OldDiretorioRaizDemander() + "/" + "BackupAutomatico_" + Util.getAndroidID( MyApplication.getContext() ) + ".realm" );

		return null;
	}

	public static void removerAntigosBackupsDosBancos()
	{
		File antigoBackupSQLite = obterAntigoArquivoBackup(BACKUP_SQL_LITE);

		if ( antigoBackupSQLite.exists() )
		{
			// deleteDirectory also handles a plain file: listFiles returns null for it, so only
			// the final delete runs.
			deleteDirectory( antigoBackupSQLite );
		}

		File antigoBackupRealm = obterAntigoArquivoBackup(BACKUP_REALM);

		if ( antigoBackupRealm.exists() )
		{
			deleteDirectory( antigoBackupRealm );
		}
	}

	public static void copiarAntigaPastaEmpresaParaNovoLocal()
	{
		File pastaEmpresaAntiga = obterAntigaPastaEmpresa();

		if ( pastaEmpresaAntiga.exists() )
		{
			File[] conteudo = pastaEmpresaAntiga.listFiles();

			if ( conteudo != null )
			{
				File pastaEmpresaAtual = obterPastaAtualEmpresa();

				for ( File file : conteudo )
				{
					// Each child is copied separately into the current client folder, so the
					// contents merge there instead of nesting under a second <codigo> folder.
					copyFileOrDirectory( file.getAbsolutePath(), pastaEmpresaAtual.getAbsolutePath() );
				}
			}
		}
	}

	/**
	 * Children are deleted first, so the final delete of the emptied folder can succeed. Only the
	 * result of the top-level delete is returned; failures on children are ignored. A missing path
	 * returns false.
	 */
	public static boolean deleteDirectory(File diretorio)
	{
		if ( diretorio.exists() )
		{
			File[] files = diretorio.listFiles();
			if ( files != null )
			{
				for ( int i = 0; i < files.length; i++ )
				{
					if ( files[i].isDirectory() )
					{
						deleteDirectory( files[i] );
					}
					else
					{
						files[i].delete();
					}
				}
			}
		}
		return ( diretorio.delete() );
	}

	/**
	 * The destination is destino/<source name>; folders recurse with that path as the new
	 * destination, mirroring the tree. copyFile creates parent folders on demand, so empty
	 * subfolders are not recreated. Each recursive call catches its own errors, shows them in a
	 * toast and goes on, so one failing file does not stop its siblings.
	 */
	public static void copyFileOrDirectory(String origem, String destino)
	{
		try
		{
			File src = new File( origem );
			File dest = new File( destino, src.getName() );
			if ( src.isDirectory() )
			{
				String files[] = src.list();
				int filesLength = files.length;
				for ( int i = 0; i < filesLength; i++ )
				{
					String src1 = ( new File( src, files[i] ) ).getPath();
					String dst1 = dest.getPath();
					copyFileOrDirectory( src1, dst1 );
				}
			}
			else
			{
				copyFile( src, dest );
			}
		}
		catch ( Exception e )
		{
			MyToast.longoComFundoPreto( e.getMessage(), 80 );
		}
	}

	/**
	 * If destino already exists it is truncated by FileOutputStream and overwritten from offset 0.
	 * Copy errors are shown as a toast and then rethrown; an IOException from createNewFile also
	 * propagates.
	 */
	public static void copyFile(File origem, File destino)
			throws IOException
	{
		//cria as pastas pai do arquivo de destino
		if ( !destino.getParentFile().exists() )
		{
			destino.getParentFile().mkdirs();
		}

		//cria o arquivo de destino vazio
		if ( !destino.exists() )
		{
			destino.createNewFile();
		}

		// transferFrom copies starting at offset 0 of the destination, and FileOutputStream has
		// already truncated it.
		try ( // try with resources (os channels são fechados automaticamente)
				FileChannel in = new FileInputStream( origem ).getChannel();
				FileChannel out = new FileOutputStream( destino ).getChannel()
		)
		{
			// cópia dos bytes da origem, de 0 até o tamanho total do arquivo
			out.transferFrom( in, 0, in.size() );
		}
		catch ( Exception ex )
		{
			MyToast.longoComFundoPreto( ex.getMessage(), 80 );
			throw ex;
		}
	}

	/**
	 * Moves each file stored directly in campo_adic_foto to campo_adic_foto/<cod>/<cod>.jpeg,
	 * where cod is the name without its last extension, e.g. "45.png" goes to 45/45.jpeg with its
	 * bytes unchanged. The source is deleted only after copyFile returns, since copyFile rethrows
	 * on failure. A name with no "." makes substring throw, and only that file is skipped.
	 */
	public static void ajustarPathFotoCamposAux560()
	{
		try
		{
			File[] arquivos = fileArquivoCampoAdicionalFotoExistePathIncorreto().listFiles();
			for ( File file : arquivos )
			{
				try
				{
					if ( file.exists() && !file.isDirectory() )
					{
						String nomeArquivo = file.getName();
						copyFile( file, criarArquivoCampoAdicionalFoto( nomeArquivo.substring( 0, nomeArquivo.lastIndexOf( '.' ) ) ) );
						file.delete();
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
}
