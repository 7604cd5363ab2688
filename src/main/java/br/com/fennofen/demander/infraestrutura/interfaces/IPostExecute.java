package br.com.fennofen.demander.infraestrutura.interfaces;

/**
 * The stages of a background task that produces a T: before it starts, its result, and the error
 * raised while it ran.
 */
public interface IPostExecute<T> {
    void onPreExecute();

    void onPostExecute(T resultado);

    void doInBackgroundError(Exception e);
}
