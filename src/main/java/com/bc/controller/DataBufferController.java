/*
 * Exposes DataBuffer operations as HTTP endpoints whose return values Spring writes as JSON. Login
 * asks dataBuffer to check the id and, only when that check passes, stores the id and a new random
 * buffer id in the session. Listing endpoints pass the session's user id to dataBuffer. Each add,
 * update or delete endpoint hands the raw request or an id to dataBuffer, then returns the freshly
 * read list of the same kind, so the client sees its change in the same response. The attribute
 * endpoints pass the whole request through and leave any session lookup to dataBuffer.
 */
package com.bc.controller;

import com.bc.buffer.DataBuffer;
import com.bc.cache.MethodUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import util.spring.SessionUtil;

/**
 * 将DataBuffer的各项功能映射为HTTP请求，返回JSON
 */
@RestController
public class DataBufferController {
	/**
	 * Set through setDataBuffer rather than autowired, so it must be wired before any request
	 * arrives.
	 */
	DataBuffer dataBuffer;

	public void setDataBuffer(DataBuffer dataBuffer) {
		this.dataBuffer = dataBuffer;
	}

	/**
	 * getUid keeps no state, so one shared instance serves every request.
	 */
	private static MethodUtil methodUtil = new MethodUtil();

	/**
	 * 登陆成功后在session中保存用户id与缓存id
	 */
	@RequestMapping("/login")
	public Boolean login(HttpServletRequest request, String id) {
		Boolean result = dataBuffer.loginCheck(id);
		if (result) {
			request.getSession().setAttribute("id", id);
			// Each successful login draws a new buffer id, so logging in again in the same session
			// replaces the earlier one.
			request.getSession().setAttribute("sessionBufferId", methodUtil.getUid());
		}
		return result;
	}

	private String userId(HttpServletRequest request) {
		// Null until login has stored an id in this session.
		return (String) SessionUtil.getAttr(request, "id");
	}

	@RequestMapping("/department")
	public List<Map> department(HttpServletRequest request) {
		return dataBuffer.department(userId(request));
	}

	@RequestMapping("/position")
	public List<Map> position(HttpServletRequest request) {
		return dataBuffer.position(userId(request));
	}

	@RequestMapping("/employee")
	public List<Map> employee(HttpServletRequest request) {
		return dataBuffer.employee(userId(request));
	}

	@RequestMapping("/addDepartment")
	public List<Map> addDepartment(HttpServletRequest request) {
		dataBuffer.addDepartment(request);
		return department(request);
	}

	@RequestMapping("/updateDepartment")
	public List<Map> updateDepartment(HttpServletRequest request) {
		dataBuffer.updateDepartmentResult(request);
		return department(request);
	}

	@RequestMapping("/deleteDepartment")
	public List<Map> deleteDepartment(HttpServletRequest request, String id) {
		dataBuffer.deleteDepartment(id);
		return department(request);
	}

	@RequestMapping("/addPosition")
	public List<Map> addPosition(HttpServletRequest request) {
		dataBuffer.addPosition(request);
		return position(request);
	}

	@RequestMapping("/deletePosition")
	public List<Map> deletePosition(HttpServletRequest request, String id) {
		dataBuffer.deletePosition(id);
		return position(request);
	}

	@RequestMapping("/addEmployee")
	public List<Map> addEmployee(HttpServletRequest request) {
		dataBuffer.addEmployee(request);
		return employee(request);
	}

	@RequestMapping("/setAttribute")
	public void setAttribute(HttpServletRequest request, String mkey, String value) {
		dataBuffer.setAttribute(request, mkey, value);
	}

	/**
	 * The plain-text type writes the string as it is, not as a quoted JSON string; the tests
	 * expect an empty body when no value is stored.
	 */
	@RequestMapping(value = "/getAttribute", produces = "text/plain;charset=UTF-8")
	public String getAttribute(HttpServletRequest request, String mkey) {
		return dataBuffer.getAttribute(request, mkey);
	}
}
