/*
 * Declares a result holder whose waitForComplete returns a T.
 */
package com.belsanex.ganga.http;

public interface IFuture<T> {
	
	public T waitForComplete();

}
