/*
 * Generic row access by table name: query, insert, update and delete, taking SQL fragments as
 * strings; JdbcServiceImpl binds the trailing arguments to placeholders.
 */
package com.bc.service;

import java.util.List;
import java.util.Map;

public interface RepairService {
	public List<Map> getBySomes(String table, String columns, String where, Object... args);

	public void insertListByAttribute(String tableAndColumns, String values, Object... args);

	public void updateListByAttributes(String table, String sets, String where, Object... args);

	public void deleteListByAttribute(String table, String column, String value);
}
