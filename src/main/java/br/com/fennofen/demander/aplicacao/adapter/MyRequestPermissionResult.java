package br.com.fennofen.demander.aplicacao.adapter;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Asks for one Android permission through the Activity Result API; the callback given at each
 * launch hears whether it was granted. Register it while the activity or fragment is being
 * created (a field initializer), as the API requires.
 */
public class MyRequestPermissionResult<Input, Result> {

    public interface OnPermissionResult<O> {
        void onPermissionResult(O result);
    }

    private final ActivityResultLauncher<Input> launcher;
    private OnPermissionResult<Result> onPermissionResult;

    public static MyRequestPermissionResult<String, Boolean> registerActivityForResult(ActivityResultCaller caller) {
        return new MyRequestPermissionResult<>(caller, new ActivityResultContracts.RequestPermission());
    }

    private MyRequestPermissionResult(ActivityResultCaller caller, ActivityResultContract<Input, Result> contract) {
        this.launcher = caller.registerForActivityResult(contract, this::aoReceberResultado);
    }

    /**
     * The callback replaces the one of any earlier launch; only the last one hears the answer.
     */
    public void launch(Input permissao, OnPermissionResult<Result> onPermissionResult) {
        this.onPermissionResult = onPermissionResult;
        launcher.launch(permissao);
    }

    private void aoReceberResultado(Result result) {
        OnPermissionResult<Result> callback = this.onPermissionResult;
        this.onPermissionResult = null;
        if (callback != null)
            callback.onPermissionResult(result);
    }
}
