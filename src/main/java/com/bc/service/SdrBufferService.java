/*
 * Stores string fields under a key, reads them back by field, and sets key expiry in seconds.
 */
package com.bc.service;

public interface SdrBufferService {
	public void setAttribute(String key, String mkey, String value);

	public String getAttribute(String key, String mkey);

	/**
	 * Hands a field value and a key expiry in seconds to the implementation.
	 */
	public void setExpire(String key, long seconds);
}
