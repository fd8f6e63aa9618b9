package com.belsanex.ganga.utils;

public interface IHttpListener {
	/**
	 * @param result true when the server answered with the expected response
	 * @param r the response, null when result is false
	 * @param notes "networkerror" when the server could not be reached
	 */
	void response(boolean result, IPR r, String notes);
}
