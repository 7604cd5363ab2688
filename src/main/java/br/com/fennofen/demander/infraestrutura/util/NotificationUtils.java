/*
 * Every call posts under the same notification id, so each update replaces the previous
 * notification instead of stacking up. The constructor registers the channel once, and each
 * notificar overload builds from criarBuilder, adding auto-cancel for plain messages or a progress
 * bar for running work.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.fennofen.demander.R;

/**
 * The single notification a background job updates while it runs: progress, summary or error.
 * The channel is the job's tag.
 */
public class NotificationUtils {
    private final Context context;
    private final int idNotificacao;
    private final String idCanal;
    private final NotificationManager notificationManager;

    public NotificationUtils(Context context, int idNotificacao, String idCanal, int importancia) {
        this.context = context;
        this.idNotificacao = idNotificacao;
        this.idCanal = idCanal;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8 on. There a notification posted to a
        // channel that was never created is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel canal = new NotificationChannel(idCanal, context.getString(R.string.app_name), importancia);
            notificationManager.createNotificationChannel(canal);
        }
    }

    public void notificar(String titulo, String mensagem) {
        // Auto-cancel removes a final message once the user taps it.
        notificationManager.notify(idNotificacao, criarBuilder(titulo, mensagem).setAutoCancel(true).build());
    }

    /**
     * Shows progresso of total as a progress bar under the message.
     */
    public void notificar(String titulo, String mensagem, int total, int progresso) {
        // The notification stays ongoing, so it can't be swiped away, while progress is below
        // total, e.g. 3 of 10 is ongoing and 10 of 10 is not.
        notificationManager.notify(idNotificacao, criarBuilder(titulo, mensagem)
                .setOngoing(progresso < total)
                .setProgress(total, progresso, false)
                .build());
    }

    public void notificarException(String titulo, Exception e) {
        // Falls back to the exception's class name when it has no message, so the text is never
        // null.
        notificar(titulo, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
    }

    private NotificationCompat.Builder criarBuilder(String titulo, String mensagem) {
        // BigTextStyle lets long messages expand past one line, and setOnlyAlertOnce keeps
        // repeated progress updates from sounding or vibrating again.
        return new NotificationCompat.Builder(context, idCanal)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(titulo)
                .setContentText(mensagem)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
                .setOnlyAlertOnce(true);
    }
}
