/*
 * Enqueues and cancels the app's photo and attachment transfer jobs through WorkManager. Each
 * start method builds a one-time request for a worker class, tags it with a constant, and enqueues
 * it as unique work under that same constant with REPLACE; each cancel method cancels by that tag.
 * iniciarJobs and cancelarJobs act on the same six upload jobs. The two download jobs are started
 * through iniciarDownloadFotos and cancelled only through their own methods. Workers read the
 * notification ids, as JobUploadFotosProdutos does with notificationIdUploadFotoProduto.
 */
package br.com.fennofen.demander.infraestrutura.services;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.com.fennofen.demander.aplicacao.base.MyApplication;

public class MyBackgroundWorkers {
    /**
     * Each job gets a distinct id, spaced by ten, which is passed to that job's notification
     * helper; the fields are not final, so a reassignment anywhere changes the id the worker picks
     * up.
     */
    public static int notificationIdDownloadFotosProduto = 10;
    public static int notificationIdDownloadFotosEvento = 20;
    public static int notificationIdUploadFotoEvento = 30;
    public static int notificationIdUploadFotoCliente = 40;
    public static int notificationIdUploadFotoPedido = 50;
    public static int notificationIdUploadFotoProduto = 60;
    public static int notificationIdUploadAnexosItemPedido = 70;

    /**
     * Each string is both the unique work name and the tag. WorkManager keeps enqueued work across
     * app restarts, so changing a value leaves work already queued under the old string out of
     * reach of these start and cancel methods; the spellings must stay as they are.
     */
    public static final String TAG_JOB_UPLOAD_FOTOS_EVENTO = "tag_job_uplad_fotos_evento";
    public static final String TAG_JOB_UPLOAD_FOTOS_CAMPOS_AUX_EVENTO = "tag_job_uplad_fotos_evento_2";
    public static final String TAG_JOB_DOWNLOAD_FOTOS_PRODUTOS = "tag_job_download_fotos_produto";
    public static final String TAG_JOB_DOWNLOAD_FOTOS_EVENTO = "tag_job_download_fotos_evento";
    public static final String TAG_JOB_UPLOAD_FOTOS_PRODUTOS = "tag_job_uplad_fotos_produto";
    public static final String TAG_JOB_UPLOAD_FOTOS_CLIENTE = "tag_job_uplad_fotos_cliente";
    public static final String TAG_JOB_UPLOAD_FOTOS_PEDIDO = "tag_job_uplad_fotos_pedido";
    public static final String TAG_JOB_UPLOAD_ANEXOS_ITEM_PEDIDO = "tag_job_uplad_anexos_item_pedido";

    /**
     * Because each of the six uses REPLACE, calling this again cancels any pending or running
     * instance of each job and queues a fresh one.
     */
    public void iniciarJobs(){
        iniciarUploadFotosEvento();
        iniciarUploadFotosCamposAuxEvento();
        iniciarUploadFotosProdutos();
        iniciarUploadFotosClientes();
        iniciarUploadFotosPedidos();
        iniciarUploadAnexosCamposAuxiliaresItemPedido();
    }

    /**
     * Cancels the same six jobs that iniciarJobs starts; the download jobs are left running.
     */
    public void cancelarJobs(){
        cancelarUploadFotosEvento();
        cancelarUploadFotosCamposAuxEvento();
        cancelarUploadFotosProduto();
        cancelarUploadFotosClientes();
        cancelarUploadFotosPedidos();
        cancelarUploadAnexosCamposAuxiliaresItemPedido();
    }

    /**
     * Event photos are enqueued before product photos, but each is separate unique work, so
     * neither waits for the other to finish.
     */
    public void iniciarDownloadFotos(){
        iniciarDownloadFotosEvento();
        iniciarDownloadFotosProduto();
    }

    /**
     * No constraints are set on the request, so WorkManager can run it as soon as it is enqueued.
     */
    public void iniciarDownloadFotosProduto(){

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(JobDownloadFotosProduto.class)
                        .addTag(TAG_JOB_DOWNLOAD_FOTOS_PRODUTOS)
                        .build();

        // With REPLACE, a second call while this download is pending or running cancels that work
        // and enqueues this request in its place.
        WorkManager.getInstance(MyApplication.getContext())
                .enqueueUniqueWork(TAG_JOB_DOWNLOAD_FOTOS_PRODUTOS, ExistingWorkPolicy.REPLACE,
                        uploadWorkRequest);
    }

    public void iniciarDownloadFotosEvento(){

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(JobDownloadFotosEvento.class)
                        .addTag(TAG_JOB_DOWNLOAD_FOTOS_EVENTO)
                        .build();

        WorkManager.getInstance(MyApplication.getContext())
                .enqueueUniqueWork(TAG_JOB_DOWNLOAD_FOTOS_EVENTO, ExistingWorkPolicy.REPLACE,
                        uploadWorkRequest);
    }

    public void iniciarUploadFotosEvento(){

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(JobUploadFotosEventos.class)
                        .addTag(TAG_JOB_UPLOAD_FOTOS_EVENTO)
                        .build();

        WorkManager.getInstance(MyApplication.getContext())
                .enqueueUniqueWork(TAG_JOB_UPLOAD_FOTOS_EVENTO, ExistingWorkPolicy.REPLACE,
                        uploadWorkRequest);
    }

    /**
     * The tag with the _2 suffix keeps this job's unique name apart from the event photo upload
     * above, so replacing one never cancels the other.
     */
    public void iniciarUploadFotosCamposAuxEvento(){

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(JobUploadFotosCampoAuxEvento.class)
                        .addTag(TAG_JOB_UPLOAD_FOTOS_CAMPOS_AUX_EVENTO)
                        .build();

        WorkManager.getInstance(MyApplication.getContext())
                .enqueueUniqueWork(TAG_JOB_UPLOAD_FOTOS_CAMPOS_AUX_EVENTO, ExistingWorkPolicy.REPLACE,
                        uploadWorkRequest);
    }

    public void iniciarUploadFotosPedidos(){

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(JobUploadFotosPedidos.class)
                        .addTag(TAG_JOB_UPLOAD_FOTOS_PEDIDO)
                        .build();

        WorkManager.getInstance(MyApplication.getContext())
                .enqueueUniqueWork(TAG_JOB_UPLOAD_FOTOS_PEDIDO, ExistingWorkPolicy.REPLACE,
                        uploadWorkRequest);
    }

    public void iniciarUploadAnexosCamposAuxiliaresItemPedido(){

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(JobUploadAnexosCamposAuxiliares.class)
                        .addTag(TAG_JOB_UPLOAD_ANEXOS_ITEM_PEDIDO)
                        .build();

        WorkManager.getInstance(MyApplication.getContext())
                .enqueueUniqueWork(TAG_JOB_UPLOAD_ANEXOS_ITEM_PEDIDO, ExistingWorkPolicy.REPLACE,
                        uploadWorkRequest);
    }

    /**
     * One constant both names the unique work and marks it for cancelarUploadFotosClientes.
     */
    public void iniciarUploadFotosClientes(){
        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(JobUploadFotosClientes.class)
                        .addTag(TAG_JOB_UPLOAD_FOTOS_CLIENTE)
                        .build();

        WorkManager.getInstance(MyApplication.getContext())
                .enqueueUniqueWork(TAG_JOB_UPLOAD_FOTOS_CLIENTE, ExistingWorkPolicy.REPLACE,
                        uploadWorkRequest);
    }

    public void iniciarUploadFotosProdutos(){
        // Each call builds a new request with its own id; only the unique name ties it to earlier
        // runs.
        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(JobUploadFotosProdutos.class)
                        .addTag(TAG_JOB_UPLOAD_FOTOS_PRODUTOS)
                        .build();

        // REPLACE applies here too. A running upload is cancelled, but doWork does not check
        // isStopped, so it still runs to its end.
        WorkManager.getInstance(MyApplication.getContext())
                .enqueueUniqueWork(TAG_JOB_UPLOAD_FOTOS_PRODUTOS, ExistingWorkPolicy.REPLACE,
                        uploadWorkRequest);
    }

    //cancelamento
    public void cancelarUploadFotosProduto(){
        // Cancelling does not undo flags that JobUploadFotosProduto has already saved; only
        // products still marked pending are picked up by the next start.
        WorkManager.getInstance(MyApplication.getContext()).cancelAllWorkByTag(TAG_JOB_UPLOAD_FOTOS_PRODUTOS);
    }

    public void cancelarUploadFotosPedidos(){
        WorkManager.getInstance(MyApplication.getContext()).cancelAllWorkByTag(TAG_JOB_UPLOAD_FOTOS_PEDIDO);
    }

    public void cancelarUploadAnexosCamposAuxiliaresItemPedido(){
        WorkManager.getInstance(MyApplication.getContext()).cancelAllWorkByTag(TAG_JOB_UPLOAD_ANEXOS_ITEM_PEDIDO);
    }

    public void cancelarUploadFotosClientes() {
        WorkManager.getInstance(MyApplication.getContext()).cancelAllWorkByTag(TAG_JOB_UPLOAD_FOTOS_CLIENTE);
    }

    public void cancelarUploadFotosEvento() {
        WorkManager.getInstance(MyApplication.getContext()).cancelAllWorkByTag(TAG_JOB_UPLOAD_FOTOS_EVENTO);
    }

    public void cancelarUploadFotosCamposAuxEvento() {
        WorkManager.getInstance(MyApplication.getContext()).cancelAllWorkByTag(TAG_JOB_UPLOAD_FOTOS_CAMPOS_AUX_EVENTO);
    }

    /**
     * Reaches any work enqueued by iniciarDownloadFotosProduto, whether it was started directly or
     * through iniciarDownloadFotos.
     */
    public void cancelarDownloadFotosProduto(){
        WorkManager.getInstance(MyApplication.getContext()).cancelAllWorkByTag(TAG_JOB_DOWNLOAD_FOTOS_PRODUTOS);
    }

    public void cancelarDownloadFotosEvento(){
        WorkManager.getInstance(MyApplication.getContext()).cancelAllWorkByTag(TAG_JOB_DOWNLOAD_FOTOS_EVENTO);
    }
}
