// Stand-in for the simplepromise library: the step that Promise.then runs.
package eu.codlab.simplepromise.solve;

public interface PromiseExec<T, R> {
    void onCall(T result, Solver<R> solver);
}
