/*
 * Integration tests that drive DataBufferController through MockMvc against the full application
 * context, so they read and write the real database and Redis. Before each test a shared
 * MockHttpSession logs in as admin. text posts parameters in that session and returns the body,
 * list parses it as a JSON array, and find picks a row by column value. Every name carries the
 * random run suffix, so rows left by earlier runs never match, and many names contain an
 * apostrophe that must come back unchanged.
 */
package com.bc.controller;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.bc.service.RepairService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public class DataBufferControllerTest {
	@Autowired
	WebApplicationContext context;
	@Autowired
	RepairService repairService;
	@Autowired
	JedisPool jedisPool;

	MockMvc mvc;
	/**
	 * Tests replace this with a fresh session to act as a client that has not logged in; text
	 * reads the field on every call, so later requests use the new session.
	 */
	MockHttpSession session = new MockHttpSession();
	/**
	 * JUnit 4 creates a new instance for each test, so each test gets its own eight-character
	 * suffix.
	 */
	String run = UUID.randomUUID().toString().substring(0, 8);

	@Before
	public void login() throws Exception {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		// The Boolean result is written as JSON, so success reads as the text true; if login
		// fails, every test stops here.
		assertEquals("true", text("/login", "id", "admin"));
	}

	/**
	 * params are name/value pairs: text("/login", "id", "admin") sends id=admin, and an odd count
	 * throws on params[i + 1]. Any status other than 200 fails the test, and the body is decoded
	 * as UTF-8 so Chinese names compare correctly.
	 */
	String text(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(url).session(session);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	List<Map> list(String url, String... params) throws Exception {
		return new ObjectMapper().readValue(text(url, params), List.class);
	}

	/**
	 * Returns the first row whose key column equals value, or null; calling equals on value lets
	 * rows missing that column pass by, but value itself must not be null.
	 */
	static Map find(List<Map> list, String key, String value) {
		for (Map row : list) {
			if (value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	Map addDepartment(String name, String carLevel, String superior) throws Exception {
		// Looks up the new row by name in the list that /addDepartment returns.
		return find(list("/addDepartment", "departmentName", name, "carLevel", carLevel, "superiorDepartment", superior), "departmentName", name);
	}

	@Test
	public void loginKeepsIdAndBufferIdOnlyForKnownUser() throws Exception {
		assertEquals("admin", session.getAttribute("id"));
		assertNotNull(session.getAttribute("sessionBufferId"));
		// A fresh session checks that a failed login stores nothing.
		session = new MockHttpSession();
		assertEquals("false", text("/login", "id", "o'nobody" + run));
		assertNull(session.getAttribute("id"));
	}

	@Test
	public void addedDepartmentIsListedWithNames() throws Exception {
		// An empty superior department and car level 2 must come back as the fixed names asserted
		// below.
		text("/addDepartment", "departmentName", "O'车队" + run, "carLevel", "2", "superiorDepartment", "");
		Map row = find(list("/department"), "departmentName", "O'车队" + run);
		assertEquals("中档车", row.get("carLevel"));
		assertEquals("总公司", row.get("unit"));
		assertEquals("公司直属", row.get("superiorDepartment"));
	}

	@Test
	public void carLevelNamesAndGivenSuperiorDepartment() throws Exception {
		// Parallel arrays: each code in levels must be shown as the name at the same index.
		String[] names = { "普通车", "中档车", "高档车", "豪华车", "无用车权限" };
		String[] levels = { "1", "2", "3", "4", "9" };
		for (int i = 0; i < levels.length; i++) {
			Map row = addDepartment(run + levels[i], levels[i], "总部");
			assertEquals(names[i], row.get("carLevel"));
			assertEquals("总部", row.get("superiorDepartment"));
		}
	}

	@Test
	public void updateDepartmentChangesOnlyWithId() throws Exception {
		String id = (String) addDepartment("旧" + run, "1", "").get("id");
		// Without an id the update changes nothing, so the department is still listed under its
		// old name.
		assertNotNull(find(list("/updateDepartment", "departmentName", "无id" + run, "carLevel", "3"), "departmentName", "旧" + run));
		Map row = find(list("/updateDepartment", "id", id, "departmentName", "新'" + run, "carLevel", "3", "superiorDepartment", ""), "id", id);
		assertEquals("新'" + run, row.get("departmentName"));
		assertEquals("高档车", row.get("carLevel"));
	}

	@Test
	public void deleteDepartment() throws Exception {
		String id = (String) addDepartment("删" + run, "1", "").get("id");
		assertNull(find(list("/deleteDepartment", "id", id), "id", id));
	}

	@Test
	public void addPositionCreatesOrReusesItsDepartmentByName() throws Exception {
		Map row = find(list("/addPosition", "positionName", "O'司机" + run, "positionDepartment", "O'部" + run, "carLevel", "1"), "position", "O'司机" + run);
		assertEquals("O'部" + run, row.get("department"));
		assertEquals("总公司", row.get("unit"));
		assertEquals("普通车", row.get("carLevel"));
		assertEquals("no", row.get("isManager"));
		assertEquals("正常职位", row.get("stateName"));
		assertNotNull(row.get("createTime"));
		// A second position naming the same department reuses it: the count below must show
		// exactly one department row with that name.
		row = find(list("/addPosition", "positionName", "助理" + run, "positionDepartment", "O'部" + run, "carLevel", "1"), "position", "助理" + run);
		assertEquals("O'部" + run, row.get("department"));
		assertEquals(1, repairService.getBySomes("bc_traffic_management_department", "id", "departmentName=?", "O'部" + run).size());
	}

	@Test
	public void positionLeavesOutManagers() throws Exception {
		// Rows are written straight to the table with literal values and no bound args; one is a
		// manager and the other has no isManager value, and /position must list neither.
		repairService.insertListByAttribute("bc_traffic_management_position(id,position,unit,isManager)", "'y" + run + "','经理" + run + "','unit1','yes'");
		repairService.insertListByAttribute("bc_traffic_management_position(id,position,unit)", "'n" + run + "','未知" + run + "','unit1'");
		List<Map> positions = list("/position");
		assertNull(find(positions, "id", "y" + run));
		assertNull(find(positions, "id", "n" + run));
	}

	@Test
	public void deletePosition() throws Exception {
		String id = (String) find(list("/addPosition", "positionName", "删" + run, "positionDepartment", "部" + run), "position", "删" + run).get("id");
		assertNull(find(list("/deletePosition", "id", id), "id", id));
	}

	@Test
	public void addedEmployeeIsListedAndCanLogIn() throws Exception {
		String department = (String) addDepartment("车队" + run, "2", "").get("id");
		// department is sent as an id, yet the listing shows the department's name.
		List<Map> employees = list("/addEmployee", "staffName", "D'张三" + run, "userName", "zs" + run, "passWord", "pw" + run, "department", department, "carLevel", "4");
		Map row = find(employees, "staffName", "D'张三" + run);
		assertEquals("车队" + run, row.get("department"));
		assertEquals("豪华车", row.get("carLevel"));
		assertEquals("在职员工", row.get("stateName"));
		assertNull(find(employees, "id", "admin"));
		// The stored password must be a BCrypt hash that matches the plain text that was sent.
		String passWord = (String) repairService.getBySomes("bc_user", "passWord", "id=?", row.get("id")).get(0).get("passWord");
		assertTrue(new BCryptPasswordEncoder().matches("pw" + run, passWord));
		// A department given by name, with no user name or password, still yields a listed
		// employee.
		assertNotNull(find(list("/addEmployee", "staffName", "李四" + run, "department", "O'部" + run), "staffName", "李四" + run));
		session = new MockHttpSession();
		// The new employee's id must pass the same login check as admin.
		assertEquals("true", text("/login", "id", (String) row.get("id")));
	}

	@Test
	public void sessionBufferKeepsValuesOnlyWithBufferId() throws Exception {
		text("/setAttribute", "mkey", "k", "value", "值" + run);
		assertEquals("值" + run, text("/getAttribute", "mkey", "k"));
		try (Jedis jedis = jedisPool.getResource()) {
			// Setting a value leaves the Redis key named by the session's buffer id with more than
			// 3500 seconds to live.
			assertTrue(jedis.ttl((String) session.getAttribute("sessionBufferId")) > 3500);
		}
		session = new MockHttpSession();
		text("/setAttribute", "mkey", "k", "value", "值" + run);
		// A session that never logged in has no buffer id, so it reads back an empty body even
		// after setting a value.
		assertEquals("", text("/getAttribute", "mkey", "k"));
	}
}
