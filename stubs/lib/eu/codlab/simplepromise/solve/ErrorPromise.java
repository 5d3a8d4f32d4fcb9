// Stand-in for the simplepromise library: receives a rejection.
package eu.codlab.simplepromise.solve;

public interface ErrorPromise {
    void onError(Throwable error);
}
