// Stand-in for the simplepromise library: the work that a new Promise runs.
package eu.codlab.simplepromise.solve;

public interface PromiseSolver<T> {
    void onCall(Solver<T> solver);
}
