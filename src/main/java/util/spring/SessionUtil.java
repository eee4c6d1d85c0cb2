/*
 * Static helper that reads one named attribute from a request's HTTP session.
 */
package util.spring;

import javax.servlet.http.HttpServletRequest;

public class SessionUtil {
	/**
	 * 获取请求所在session的属性
	 */
	public static Object getAttr(HttpServletRequest request, String name) {
		// getSession() creates a session if none exists, so missing attributes yield null.
		return request.getSession().getAttribute(name);
	}
}
