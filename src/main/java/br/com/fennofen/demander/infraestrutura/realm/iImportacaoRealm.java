/*
 * Loads parsed import lines into Realm in batches, deleting replaced rows and inserting new ones.
 * Each importarRegistros call turns one tokenized line into an object and buffers it, and
 * optionally buffers its key for deletion. When the batch is full or the input is exhausted, it
 * hands copies of the buffers to a four-thread pool. Each worker opens its own Realm and runs the
 * deletes and then the inserts in one transaction. Interface fields are static, so the buffers,
 * the pool and the latch list are shared by every implementation. At the end of input the caller's
 * thread blocks on the batches' latches before returning.
 */
package br.com.fennofen.demander.infraestrutura.realm;

import br.com.fennofen.demander.negocio.sincronizacao.IImportacaoController;

import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.RealmObject;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public interface iImportacaoRealm<T extends RealmObject> {

    int qtdeRegistrosInsertDelete = 5000;

    /**
     * These lists are not synchronized; in the code here only the caller's thread touches them,
     * and workers receive copies.
     */
    List<RealmObject> listaImportacao = new ArrayList<>();
    List<String> listaExclusao = new ArrayList<>();
    ExecutorService executorServiceRealm = Executors.newFixedThreadPool(4);
    List<CountDownLatch> latchesPendentesRealm = new ArrayList<>();

    /**
     * The comparisons are strict: 120,000 rows give 20,000 per batch, 60,000 give 10,000, and
     * exactly 50,000 give 5,000.
     */
    default int calcularBatchSizeDinamico(IImportacaoController controller) {
        int totalRegistros = controller.obterTotalRegistros();
        if (totalRegistros > 100000) return 20000;
        if (totalRegistros > 50000) return 10000;
        return 5000;
    }

    default void importarRegistros(IImportacaoController importacaoController, ImportacaoRealm importacaoRealm, boolean deleteUpdate) {
        T objeto = criarByTokenizer(importacaoController.obterToken());
        listaImportacao.add(objeto);
        if (deleteUpdate) {
            listaExclusao.add(valorDeleteUpdate(objeto));
        }
        int batchSize = calcularBatchSizeDinamico(importacaoController);
        // The flush needs the size to equal the batch size exactly. For example, with 60,000 total
        // rows the batch size is 10,000, so six flushes occur, and the last one may also be
        // triggered by the end of input.
        if (listaImportacao.size() == batchSize || !importacaoController.aindaTemLinhasParaImportar()) {
            // Cria um novo latch para este batch
            CountDownLatch latch = new CountDownLatch(1);
            latchesPendentesRealm.add(latch);
            // Cria cópias dos dados para evitar problemas de concorrência
            List<RealmObject> insercoes = new ArrayList<>(listaImportacao);
            List<String> exclusoes = new ArrayList<>(listaExclusao);
            iniciarTaskInsertDelete(importacaoRealm, insercoes, exclusoes, importacaoController, latch);

            // Limpa as listas originais imediatamente
            listaImportacao.clear();
            listaExclusao.clear();

            // Se terminou a importação, aguarda todos os latches
            if (!importacaoController.aindaTemLinhasParaImportar()) {
                // Primeiro aguarda tasks anteriores até restarem no máximo 3 pendentes
                while (latchesPendentesRealm.size() > 3) {
                    try {
                        // Finished batches are pruned first, so only unfinished ones count toward
                        // the limit of three.
                        latchesPendentesRealm.removeIf(l -> l.getCount() == 0);
                        if (latchesPendentesRealm.size() > 3) {
                            CountDownLatch primeiro = latchesPendentesRealm.get(0);
                            // The oldest latch is removed only once its batch has finished;
                            // otherwise the loop waits on it again.
                            if (primeiro.await(30, TimeUnit.SECONDS)) {
                                latchesPendentesRealm.remove(primeiro);
                            }
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(e);
                    }
                }

                // Aguarda o restante
                for (CountDownLatch l : new ArrayList<>(latchesPendentesRealm)) {
                    try {
                        // The boolean result of await is ignored, so after 60 seconds the loop
                        // moves on even if the batch is still writing.
                        l.await(60, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(e);
                    }
                }
                // Cleared so the next import starts with no latches left over.
                latchesPendentesRealm.clear();
            }
        }
    }

    /**
     * Buffers a key to delete only. The flush condition compares the controller's imported-row
     * count, not this buffer's size, with the batch size.
     */
    default void addIdParaExclusao(IImportacaoController importacaoController, ImportacaoRealm importacaoRealm, String id) {
        listaExclusao.add(id);
        int batchSize = calcularBatchSizeDinamico(importacaoController);
        if (importacaoController.obterQtdeDeRegistrosImportados() == batchSize || !importacaoController.aindaTemLinhasParaImportar()) {
            CountDownLatch latch = new CountDownLatch(1);
            latchesPendentesRealm.add(latch);
            // The insert list is empty, so this task only deletes.
            iniciarTaskInsertDelete(importacaoRealm, new ArrayList<>(), new ArrayList<>(listaExclusao), importacaoController, latch);
            listaExclusao.clear();
            if (!importacaoController.aindaTemLinhasParaImportar()) {
                for (CountDownLatch l : new ArrayList<>(latchesPendentesRealm)) {
                    try {
                        l.await(60, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(e);
                    }
                }
                latchesPendentesRealm.clear();
            }
        }
    }

    default void iniciarTaskInsertDelete(ImportacaoRealm importacaoRealm,
                                         List<RealmObject> aInserir,
                                         List<String> aDeletar,
                                         IImportacaoController importacaoController,
                                         CountDownLatch latch) {
        executorServiceRealm.submit(() -> {
            // Realm instances are tied to their thread, so each task opens its own, and
            // try-with-resources closes it.
            try (Realm realm = RealmUtils.getRealm()) {
                realm.beginTransaction();
                // Deleting before inserting in the same transaction lets rows with the same key be
                // replaced by the new versions in one commit.
                if (!aDeletar.isEmpty()) {
                    excluirLista(realm, aDeletar, importacaoRealm);
                }
                if (!aInserir.isEmpty()) {
                    realm.insert(aInserir);
                }
                realm.commitTransaction();
            } catch (Exception e) {
                // Libera o latch antes de notificar o erro
                latch.countDown();
                // A failed batch is reported through the controller rather than through the
                // discarded Future, and its transaction is not committed.
                importacaoController.aconteceuErroAoImportar(e);
                return;
            } catch (Throwable t) {
                // Non-Exception throwables also release the latch, then propagate into the Future
                // that submit returned.
                latch.countDown();
                throw t;
            }
            latch.countDown();
        });
    }

    default void excluirLista(Realm realm, List<String> lista, ImportacaoRealm importacaoRealm) {
        RealmSchema realmSchema = realm.getSchema();
        RealmObjectSchema realmObjectSchema = realmSchema.get(importacaoRealm.getNomeTabela());
        // An unknown table name means there is nothing to delete.
        if (realmObjectSchema == null) {
            return;
        }
        RealmFieldType fieldType = realmObjectSchema.getFieldType(colunaDeleteUpdate());
        // Keys are buffered as strings and parsed only for INTEGER columns: ["7","12"] becomes
        // in(column, {7, 12}). A non-numeric key throws NumberFormatException, which the worker
        // reports to the controller.
        if (fieldType == RealmFieldType.INTEGER) {
            List<Integer> lstIntegers = lista.stream().map(Integer::parseInt).collect(Collectors.toList());
            realm.where(importacaoRealm.getRealmClass())
                    .in(colunaDeleteUpdate(), lstIntegers.toArray(new Integer[]{}))
                    .findAll()
                    .deleteAllFromRealm();
        } else {
            String[] matrizChaves = lista.toArray(new String[]{});
            realm.where(importacaoRealm.getRealmClass())
                    .in(colunaDeleteUpdate(), matrizChaves)
                    .findAll()
                    .deleteAllFromRealm();
        }
    }

    /**
     * Builds one unmanaged object from the current line's tokens.
     */
    T criarByTokenizer(StringTokenizer tokenizer);

    /**
     * Returns the object's key as a string, which is queued for deletion before the object is
     * reinserted.
     */
    String valorDeleteUpdate(T object);

    String colunaDeleteUpdate();

}
