/*
 * Adapts a Retrofit Callback so subclasses get non-2xx responses in onApiError and 2xx responses
 * in onApiSuccess, while ErrorUtils handles the first failure. onFailure is left for concrete
 * subclasses to implement.
 */
package app.data;

import android.app.Activity;

import com.zendalix.enjoin.api.ErrorUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {
    /**
     * Set on the first failed response. Later failures on the same instance still reach onApiError
     * but skip errorUtils.handleError.
     */
    private boolean errorShown = false;

    private ErrorUtils errorUtils;

    public ApiCallback() {
        errorUtils = new ErrorUtils();
    }

    public ApiCallback(final Activity activity) {

        WeakReference<Activity> weakReference = new WeakReference<>(activity);

        errorUtils = new ErrorUtils(weakReference.get());
    }

    public abstract void onApiError(final Response<T> response);

    public abstract void onApiSuccess(final Response<T> response);

    public void onDialogClosed() {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            onApiError(response);
            errorUtils.setListener(this::onDialogClosed);
            if (!errorShown) {
                errorShown = true;
                errorUtils.handleError(response);
            }
        } else {
            onApiSuccess(response);
        }
    }
}
