package com.bc.service;

import java.util.List;
import java.util.Map;

public interface RepairService {
	public List<Map> getBySomes(String table, String columns, String where);

	public void insertListByAttribute(String tableAndColumns, String values);

	public void updateListByAttributes(String table, String sets, String where);

	public void deleteListByAttribute(String table, String column, String value);
}
