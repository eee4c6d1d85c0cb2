/*
 * Makes 32-character hex ids from random UUIDs by dropping their four dashes.
 */
package com.bc.cache;

import java.util.UUID;

public class MethodUtil {
	/**
	 * 生成新的唯一id
	 */
	public String getUid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
