/*
 * Read and insert by table name, with the same signatures as RepairService's first two methods.
 */
package com.bc.service;

import java.util.List;
import java.util.Map;

public interface PeiService {
	public List<Map> getBySomes(String table, String columns, String where, Object... args);

	public void insertListByAttribute(String tableAndColumns, String values, Object... args);
}
