package br.com.fennofen.demander.aplicacao.adapter;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Activity Result API launcher whose callback is given at each launch instead of at registration.
 * Register it while the activity or fragment is being created (a field initializer), as the API
 * requires.
 */
public class MyStartActivityResult<Input, Result> {

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    private final ActivityResultLauncher<Input> launcher;
    private OnActivityResult<Result> onActivityResult;

    public static MyStartActivityResult<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        return new MyStartActivityResult<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    private MyStartActivityResult(ActivityResultCaller caller, ActivityResultContract<Input, Result> contract) {
        this.launcher = caller.registerForActivityResult(contract, this::aoReceberResultado);
    }

    /**
     * The callback replaces the one of any earlier launch; only the last one hears the result.
     */
    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
        launcher.launch(input);
    }

    private void aoReceberResultado(Result result) {
        OnActivityResult<Result> callback = this.onActivityResult;
        this.onActivityResult = null;
        if (callback != null)
            callback.onActivityResult(result);
    }
}
