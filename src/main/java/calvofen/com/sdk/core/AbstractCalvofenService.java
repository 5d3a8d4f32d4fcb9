/*
 * Base of every SDK service. It keeps the SDK and, when the holder names an API interface, a
 * Retrofit proxy for that interface. Its call method wraps a Retrofit Call in a Promise of Boolean
 * that subclasses chain on.
 */
package calvofen.com.sdk.core;

import android.support.annotation.NonNull;

import eu.codlab.simplepromise.Promise;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import calvofen.com.sdk.core.services.holder.ServiceProviderHolder;

public abstract class AbstractCalvofenService<T> {
    protected final CalvofenSdkTemplate _sdk;
    // The holder's Retrofit API, or null when it names none.
    protected final T _service;

    public AbstractCalvofenService(@NonNull CalvofenSdkTemplate sdk, @NonNull ServiceProviderHolder<T> holder) {
        _sdk = sdk;
        // The SDK's Retrofit is read at construction, so it has to exist by then. DEFAULT holders
        // leave _service null.
        _service = null != holder.getApi() ? sdk.getRetrofit().create(holder.getApi()) : null;
    }

    /**
     * Does nothing unless overridden; ConferenceService clears its conference id here.
     */
    public void resetService() {
    }

    // Resolves true on a 2xx answer, false on another; an IO failure rejects.
    protected <R> Promise<Boolean> call(@NonNull final Call<R> call) {
        return new Promise<>(new PromiseSolver<Boolean>() {
            @Override
            public void onCall(@NonNull final Solver<Boolean> solver) {
                // enqueue does not block; the solver settles later from Retrofit's callback.
                call.enqueue(new Callback<R>() {
                    @Override
                    public void onResponse(Call<R> call, Response<R> response) {
                        solver.resolve(response.isSuccessful());
                    }

                    @Override
                    public void onFailure(Call<R> call, Throwable error) {
                        solver.reject(error);
                    }
                });
            }
        });
    }
}
