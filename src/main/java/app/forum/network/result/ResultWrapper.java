/*
 * Gson fills it from each forum reply; a new, unfilled one stands for failure.
 */
package app.forum.network.result;

/**
 * A reply of the forum: whether it succeeded, its message and its data.
 */
public class ResultWrapper<T> {
	public boolean success;
	public String message;
	public T data;
}
