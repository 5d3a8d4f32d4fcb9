// Stand-in for the simplepromise library: settles a Promise.
package eu.codlab.simplepromise.solve;

public interface Solver<T> {
    void resolve(T value);

    void reject(Throwable error);
}
