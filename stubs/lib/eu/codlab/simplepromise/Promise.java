// Stand-in for the simplepromise library, which no registry serves: a small working promise.
package eu.codlab.simplepromise;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import eu.codlab.simplepromise.solve.ErrorPromise;
import eu.codlab.simplepromise.solve.PromiseExec;
import eu.codlab.simplepromise.solve.PromiseSolver;
import eu.codlab.simplepromise.solve.Solver;

public class Promise<T> {
    private static Handler _handler;

    private final List<Runnable> _callbacks = new ArrayList<>();
    private boolean _settled;
    private T _value;
    private Throwable _error;

    // Runs the solver at once; the first resolve or reject settles the promise.
    public Promise(@NonNull PromiseSolver<T> promise_solver) {
        promise_solver.onCall(new Solver<T>() {
            @Override
            public void resolve(T value) {
                settle(value, null);
            }

            @Override
            public void reject(Throwable error) {
                settle(null, error);
            }
        });
    }

    // Callbacks run through this handler when one is set, else on the settling thread.
    public static void setHandler(Handler handler) {
        _handler = handler;
    }

    private synchronized void settle(T value, Throwable error) {
        if (_settled) return;
        _settled = true;
        _value = value;
        _error = error;
        for (Runnable callback : _callbacks) run(callback);
        _callbacks.clear();
    }

    private synchronized void whenSettled(Runnable callback) {
        if (_settled) run(callback);
        else _callbacks.add(callback);
    }

    private static void run(Runnable callback) {
        if (null != _handler) _handler.post(callback);
        else callback.run();
    }

    // The exec settles the returned promise; a rejection passes down the chain.
    public <R> Promise<R> then(@NonNull final PromiseExec<T, R> exec) {
        return new Promise<>(new PromiseSolver<R>() {
            @Override
            public void onCall(@NonNull final Solver<R> solver) {
                whenSettled(new Runnable() {
                    @Override
                    public void run() {
                        if (null != _error) {
                            solver.reject(_error);
                            return;
                        }
                        exec.onCall(_value, solver);
                    }
                });
            }
        });
    }

    public void error(@NonNull final ErrorPromise error_promise) {
        whenSettled(new Runnable() {
            @Override
            public void run() {
                if (null != _error) error_promise.onError(_error);
            }
        });
    }
}
