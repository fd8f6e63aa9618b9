/*
 * Declares an empty service interface with no members.
 */
package com.belsanex.ganga.http;

public interface IDownloadService {
	
}
