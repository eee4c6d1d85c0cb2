/*
 * Runs the generic table operations on a JdbcTemplate by joining the given fragments into one SQL
 * statement and binding the trailing args to its ? placeholders. One class serves both PeiService
 * and RepairService because their shared methods have identical signatures.
 */
package com.bc.service.impl;

import com.bc.service.PeiService;
import com.bc.service.RepairService;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * PeiService与RepairService在MariaDB上的实现
 */
public class JdbcServiceImpl extends JdbcDaoSupport implements PeiService, RepairService {
	public List<Map> getBySomes(String table, String columns, String where, Object... args) {
		// For example, getBySomes("bc_user", "passWord", "id=?", id) runs select passWord from
		// bc_user where id=? and returns one column-to-value map per row.
		return (List) getJdbcTemplate().queryForList("select " + columns + " from " + table + " where " + where, args);
	}

	public void insertListByAttribute(String tableAndColumns, String values, Object... args) {
		getJdbcTemplate().update("insert into " + tableAndColumns + " values(" + values + ")", args);
	}

	public void updateListByAttributes(String table, String sets, String where, Object... args) {
		getJdbcTemplate().update("update " + table + " set " + sets + " where " + where, args);
	}

	public void deleteListByAttribute(String table, String column, String value) {
		getJdbcTemplate().update("delete from " + table + " where " + column + "=?", value);
	}
}
