/*
 * Backs the unit-management screens with lookups and writes over department, position, staff and
 * user tables. Read methods start from the logged-in user's staff row to find their unit. They
 * then load that unit's departments, positions or staff and replace each row's id codes with
 * display names through further single-row queries. Add methods insert a row with a fresh id from
 * MethodUtil, then issue a second update that fills unit, state and timestamp fields taken from
 * the session user. Session-scoped attributes are held by sdrBufferService under the request's
 * sessionBufferId, and each successful access extends their expiry.
 */
package com.bc.buffer;

import com.bc.cache.MethodUtil;
import com.bc.service.ArithmeticService;
import com.bc.service.BufferService;
import com.bc.service.DataService;
import com.bc.service.PeiService;
import com.bc.service.RepairService;
import com.bc.service.SdrBufferService;
import com.bc.service.TransferService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import util.spring.SessionUtil;

public class DataBuffer implements DataService,ArithmeticService , TransferService {
	/**
	 * Used here only for the bc_user table: the login check and the login account created with
	 * each new employee.
	 */
	PeiService peiService;

	public void setPeiService(PeiService peiService) {
		this.peiService = peiService;
	}

	/**
	 * Reads and writes the department, position, staff and unit tables.
	 */
	RepairService repairService;

	public void setRepairService(RepairService repairService) {
		this.repairService = repairService;
	}

	/**
	 * Keyed store holding per-session attributes under the id kept in the HTTP session as
	 * sessionBufferId.
	 */
	SdrBufferService sdrBufferService;

	public void setSdrBufferService(SdrBufferService sdrBufferService) {
		this.sdrBufferService = sdrBufferService;
	}
	
	BufferService bufferService;
	public void setBufferService(BufferService bufferService) {
		this.bufferService = bufferService;
	}
	
	/**
	 * Shared by all instances; supplies the generated ids for new departments, positions and
	 * staff.
	 */
	private static MethodUtil methodUtil = new MethodUtil();
	/**
	 * Shared encoder that hashes employee passwords before they are written to bc_user; each
	 * BCrypt hash carries its own random salt.
	 */
	private static BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
	
	/**
	 * 根据部门名称获取部门id或创建新部门并返回id
	 * @param departmentName
	 * @return
	 */
	public String getDepartmentId(String departmentName) {
		String departmentId = "";
		// Looks up by exact name and takes the first match. When none exists it inserts a
		// department with only id and name, so unit and car fields stay unset, and returns the new
		// id.
		List<Map> sList = repairService.getBySomes(
				"bc_traffic_management_department", "id", "departmentName=?",
				departmentName);
		// 根据部门名称创建或查询id
		if (sList.size() > 0) {
			departmentId = (String) sList.get(0).get("id");
		} else {
			// 新增部门，自动生成部门id
			String id = methodUtil.getUid();
			String sql1 = "bc_traffic_management_department(id,departmentName)";
			String sql = "?,?";
			repairService.insertListByAttribute(sql1, sql, id, departmentName);
			departmentId = id;
		}
		return departmentId;
	}

	/**
	 * Returns the unit of the first staff row whose userId matches, or an empty string when the
	 * user has no staff row; the add methods use it to tag new rows with the session user's unit.
	 */
	public String getUnitId(String userId) {
		String unitId = "";
		// 通过登陆用户的id获得登陆用户的单位信息
		List<Map> sList = repairService.getBySomes(
				"bc_traffic_information_staff", "unit", "userId='" + userId
						+ "'");
		if (sList.size() > 0) {
			unitId = (String) sList.get(0).get("unit");
		}
		return unitId;
	}

	/**
	 * Stores a value under mkey in the buffer tied to this session and restarts its expiry at
	 * 3600. When the session has no sessionBufferId nothing is stored.
	 */
	public void setAttribute(HttpServletRequest request, String mkey,String value) {
		String sessionBufferId = (String) SessionUtil.getAttr(request,"sessionBufferId");
		if (sessionBufferId != null && !"".equals(sessionBufferId)) {
			sdrBufferService.setAttribute(sessionBufferId, mkey, value);
			sdrBufferService.setExpire(sessionBufferId, 60 * 60L);
		}
	}

	/**
	 * Returns an empty string when there is no sessionBufferId or the key is missing or empty.
	 * Only a non-empty hit extends the expiry, so reading absent keys does not keep the buffer
	 * alive.
	 */
	public String getAttribute(HttpServletRequest request, String mkey) {
		String sessionBufferId = (String) SessionUtil.getAttr(request,"sessionBufferId");
		String result = "";
		if (sessionBufferId != null && !"".equals(sessionBufferId)) {
			result = sdrBufferService.getAttribute(sessionBufferId, mkey);
			if (result != null && !"".equals(result)) {
				sdrBufferService.setExpire(sessionBufferId, 60 * 60L);
			} else {
				// Turns a null result into an empty string so callers never receive null.
				result = "";
			}
		}
		return result;
	}
	
	/**
	 * 24-hour pattern used to format the createTime values of new position and staff rows.
	 */
	public static final String YMD = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 判断登陆是否成功
	 * @param id
	 * @return
	 */
	public Boolean loginCheck(String id) {
		// True when a bc_user row with this id exists; no password is compared here.
		List<Map> list = peiService.getBySomes("bc_user", "id",
				"id=?", id);
		if (list.size()>0&&list!=null) {
			return true;
		}
		return false;
	}

	/**
	 * 获取登陆用户所在单位的部门信息
	 * @return
	 */
	public List<Map> department(String userId) {
		// 获取用户的单位信息
		List<Map> list = new ArrayList<Map>();
		List<Map> listTmp = new ArrayList<Map>();
		List<Map> interimList = new ArrayList<Map>();
		String unitId = "";
		// Resolves the user's unit first. A user with no staff row gets an empty list, because the
		// loop below then runs over the initial empty list.
		List<Map> sList = repairService.getBySomes(
				"bc_traffic_information_staff", "unit", "userId='" + userId
						+ "'");
		if (sList.size() > 0) {
			unitId = (String) sList.get(0).get("unit");
			// 通过登陆用户的单位信息获得登陆用户所在单位的所有部门信息
			list = repairService.getBySomes("bc_traffic_management_department",
					"*", "unit='" + unitId + "'");
		}
		Iterator<Map> its = list.iterator();
		String unit = "";//单位id
		String unitName = "";//单位名称
		String carLevel = "";//用车权限等级
		String carLevelName = "";//用车权限等级name
		String superiorDepartment = "";//上级部门
		Map itMap = new HashMap();
		// Each row map from the query is changed in place and added to the result, so stored codes
		// are replaced by display labels.
		while (its.hasNext()) {
			// Reset for each row so a name from the previous row cannot carry over when this row's
			// lookup finds nothing.
			unitName = "";
			carLevelName = "";
			// 遍历从数据库中获取的list
			itMap = its.next();
			unit = (String) itMap.get("unit");
			carLevel = (String) itMap.get("carLevel");
			superiorDepartment = (String) itMap.get("superiorDepartment");
			// A missing or empty superior department is shown as the company-direct label.
			if(superiorDepartment == null || superiorDepartment.equals("")){
				superiorDepartment = "公司直属";
			}
			itMap.put("superiorDepartment", superiorDepartment);
			// Codes 1 to 4 map to the four vehicle grades. Any other non-null code becomes the
			// no-car-permission label, and a null code leaves the field empty; for example "3"
			// becomes 高档车.
			if(carLevel != null){
				if(carLevel.equals("1")){
					carLevelName="普通车";
				}else if(carLevel.equals("2")){
					carLevelName="中档车";
				}else if(carLevel.equals("3")){
					carLevelName="高档车";
				}else if(carLevel.equals("4")){
					carLevelName="豪华车";
				}else{
					carLevelName="无用车权限";
				}
			}
			itMap.put("carLevel", carLevelName);
			// Replaces the unit id with its name; an unknown or blank id leaves an empty name.
			if (unit != null && !unit.equals("")) {// 根据unit获取相应的单位名称
				interimList = repairService.getBySomes(
						"bc_traffic_management_unit", "unitName", "id='" + unit
								+ "'");
				if (interimList.size() > 0) {
					unitName = (String) interimList.get(0).get("unitName");
				}
			}
			// 将新的MapList重新组装好
			itMap.put("unit", unitName);
			listTmp.add(itMap);
		}
		list = listTmp;
		return list;
	}

	/**
	 * 获取登陆用户所在单位的职位信息
	 * @return
	 */
	public List<Map> position(String userId) {
		// 获取用户的单位信息
		List<Map> list = new ArrayList<Map>();
		List<Map> listTmp = new ArrayList<Map>();
		List<Map> interimList = new ArrayList<Map>();
		String unitId = "";
		List<Map> sList = repairService.getBySomes(
				"bc_traffic_information_staff", "unit", "userId='" + userId
						+ "'");
		if (sList.size() > 0) {
			unitId = (String) sList.get(0).get("unit");
			// 通过登陆用户的单位信息获得登陆用户所在单位的所有职位信息
			list = repairService.getBySomes("bc_traffic_management_position", "*",
					"unit='" + unitId + "'");
		}
		Iterator<Map> its = list.iterator();
		String department = "";//部门id
		String departmentName = "";//部门名称
		String unit = "";//单位id
		String unitName = "";//单位名称
		String isManager = "";
		String carLevel = "";//用车权限等级
		String carLevelName = "";//用车权限等级name
		Map itMap = new HashMap();
		while (its.hasNext()) {
			departmentName = "";
			unitName = "";
			carLevelName = "";
			// 遍历从数据库中获取的list
			itMap = its.next();
			department = (String) itMap.get("department");
			unit = (String) itMap.get("unit");
			isManager = (String) itMap.get("isManager");
			// Rows whose isManager is null or "yes" are left out of the result. Only rows with
			// another flag value, such as "no", are converted and returned.
			if(isManager == null || isManager.equals("yes")){
				//是部门经理之后就不应该再显示在职位界面
			}else{
				carLevel = (String) itMap.get("carLevel");
				if(carLevel != null){
					if(carLevel.equals("1")){
						carLevelName="普通车";
					}else if(carLevel.equals("2")){
						carLevelName="中档车";
					}else if(carLevel.equals("3")){
						carLevelName="高档车";
					}else if(carLevel.equals("4")){
						carLevelName="豪华车";
					}else{
						carLevelName="无用车权限";
					}
				}
				itMap.put("carLevel", carLevelName);
				// Replaces the department id with its name; an unknown or blank id gives an empty
				// name.
				if (department != null && !department.equals("")) {// 根据department获取相应的部门名称
					interimList = repairService.getBySomes(
							"bc_traffic_management_department", "departmentName", "id='" + department
									+ "'");
					if (interimList.size() > 0) {
						departmentName = (String) interimList.get(0).get("departmentName");
					}
				}
				itMap.put("department", departmentName);
				if (unit != null && !unit.equals("")) {// 根据unit获取相应的单位名称
					interimList = repairService.getBySomes(
							"bc_traffic_management_unit", "unitName", "id='" + unit
									+ "'");
					if (interimList.size() > 0) {
						unitName = (String) interimList.get(0).get("unitName");
					}
				}
				// 将新的MapList重新组装好
				itMap.put("unit", unitName);
				listTmp.add(itMap);
			}
		}
		list = listTmp;
		return list;
	}

	/**
	 * 获取登陆用户所在单位的员工界面信息
	 * @return
	 */
	public List<Map> employee(String userId) {
		// 获取用户的单位信息
		List<Map> list = new ArrayList<Map>();
		List<Map> listTmp = new ArrayList<Map>();
		List<Map> interimList = new ArrayList<Map>();
		String unitId = "";
		// Same shape as position() but over the staff rows of the user's unit; the caller's own
		// staff row is among them and follows the same isManager rule.
		List<Map> sList = repairService.getBySomes(
				"bc_traffic_information_staff", "unit", "userId='" + userId
						+ "'");
		if (sList.size() > 0) {
			unitId = (String) sList.get(0).get("unit");
			// 通过登陆用户的单位信息获得登陆用户所在单位的所有员工信息
			list = repairService.getBySomes("bc_traffic_information_staff", "*",
					"unit='" + unitId + "'");
		}
		Iterator<Map> its = list.iterator();
		String department = "";//部门id
		String departmentName = "";//部门名称
		String unit = "";//单位id
		String unitName = "";//单位名称
		String isManager = "";
		String carLevel = "";//用车权限等级
		String carLevelName = "";//用车权限等级name
		Map itMap = new HashMap();
		while (its.hasNext()) {
			departmentName = "";
			unitName = "";
			carLevelName = "";
			// 遍历从数据库中获取的list
			itMap = its.next();
			department = (String) itMap.get("department");
			unit = (String) itMap.get("unit");
			isManager = (String) itMap.get("isManager");
			// Managers and rows without a manager flag are left out; staff added by addEmployee
			// carry "no" and so appear.
			if(isManager == null || isManager.equals("yes")){
				//是部门经理之后就不应该再显示在员工界面
			}else{
				carLevel = (String) itMap.get("carLevel");
				if(carLevel != null){
					if(carLevel.equals("1")){
						carLevelName="普通车";
					}else if(carLevel.equals("2")){
						carLevelName="中档车";
					}else if(carLevel.equals("3")){
						carLevelName="高档车";
					}else if(carLevel.equals("4")){
						carLevelName="豪华车";
					}else{
						carLevelName="无用车权限";
					}
				}
				itMap.put("carLevel", carLevelName);
				if (department != null && !department.equals("")) {// 根据department获取相应的部门名称
					// The department name is fetched by id through a bound parameter.
					interimList = repairService.getBySomes(
							"bc_traffic_management_department", "departmentName", "id=?",
							department);
					if (interimList.size() > 0) {
						departmentName = (String) interimList.get(0).get("departmentName");
					}
				}
				itMap.put("department", departmentName);
				if (unit != null && !unit.equals("")) {// 根据unit获取相应的单位名称
					interimList = repairService.getBySomes(
							"bc_traffic_management_unit", "unitName", "id='" + unit
									+ "'");
					if (interimList.size() > 0) {
						unitName = (String) interimList.get(0).get("unitName");
					}
				}
				// 将新的MapList重新组装好
				itMap.put("unit", unitName);
				listTmp.add(itMap);
			}
		}
		list = listTmp;
		return list;
	}

	/**
	 * 更新指定ID的部门信息
	 * @param request
	 */
	public void updateDepartmentResult(HttpServletRequest request) {
		// 修改部门信息时，接受此项修改的信息
		String id = request.getParameter("id");
		String departmentName = request.getParameter("departmentName");
		String superiorDepartment = request.getParameter("superiorDepartment");
		String departmentManager = request.getParameter("departmentManager");
		String carLevel = request.getParameter("carLevel");
		String carAmount = request.getParameter("carAmount");
		// Without an id nothing is updated. surplusAmount is reset to the submitted carAmount on
		// every edit; for example carAmount 5 sets both columns to 5.
		if (id == null || id.equals("")) {
		} else {
			// 根据部门id更新部门信息
			repairService.updateListByAttributes(
					"bc_traffic_management_department", "departmentName=?,superiorDepartment=?,"
							+ "departmentManager=?,carLevel=?,carAmount=?,surplusAmount=?",
					"id=?", departmentName, superiorDepartment, departmentManager,
					carLevel, carAmount, carAmount, id);
		}
	}
	/**
	 * 根据部门id删除指定部门信息
	 */
	public void deleteDepartment(String id){
		// Removes only the department row; positions and staff that reference its id are not
		// changed here.
		repairService.deleteListByAttribute("bc_traffic_management_department", "id", id);
	}
	/**
	 * 新增部门信息
	 * @param request
	 */
	public void addDepartment(HttpServletRequest request){
		// 新增部门时，接受新部门的信息
		String departmentName = request.getParameter("departmentName");
		String superiorDepartment = request.getParameter("superiorDepartment");
		String departmentManager = request.getParameter("departmentManager");
		String carLevel = request.getParameter("carLevel");
		String carAmount = request.getParameter("carAmount");
		String id = methodUtil.getUid();
		// Kept because id is reused below for the session user's id.
		String departmentId = id;
		String sql1 = "bc_traffic_management_department(id,departmentName,superiorDepartment,departmentManager,carLevel,carAmount,surplusAmount)";
		String sql = "?,?,?,?,?,?,?";
		// surplusAmount starts equal to carAmount.
		repairService.insertListByAttribute(sql1,sql,id,departmentName,superiorDepartment,departmentManager,carLevel,carAmount,carAmount);
		//更新unit
		String unit = "";
		// Without a logged-in session id the unit stays empty and is written as an empty string.
		if (request.getSession().getAttribute("id") != null) {// 登陆状态下
			id = (String) request.getSession().getAttribute("id");// 登陆用户的id
			// 通过登陆用户的id获得登陆用户的单位信息
			if (id != null && !id.equals("")) {
				unit = this.getUnitId(id);
			}
		}
		// Second write attaches the unit to the row just inserted, matched by the saved
		// departmentId.
		repairService.updateListByAttributes(
				"bc_traffic_management_department", "unit='" + unit + "'", "id='" + departmentId + "'");
	}
	/**
	 * 新增职位
	 * @param request
	 */
	public void addPosition(HttpServletRequest request){
		// 新增职位时，接受新职位的信息
		String positionName = request.getParameter("positionName");
		String positionDescription = request.getParameter("positionDescription");
		//每个职位都会属于某个部门
		// 部门名称
		String positionDepartment = request.getParameter("positionDepartment");
		String carLevel = request.getParameter("carLevel");
		String id = methodUtil.getUid();
		String positionId = id;
		// positionDepartment is stored as the departmentName column; its id is resolved after the
		// insert.
		String sql1 = "bc_traffic_management_position(id,position,description,departmentName,carLevel)";
		String sql = "?,?,?,?,?";
		repairService.insertListByAttribute(sql1,sql,id,positionName,positionDescription,positionDepartment,carLevel);
		//更新department，unit，isManager
		String unit = "";
		if (request.getSession().getAttribute("id") != null) {// 登陆状态下
			id = (String) request.getSession().getAttribute("id");// 登陆用户的id
			// 通过登陆用户的id获得登陆用户的单位信息
			if (id != null && !id.equals("")) {
				unit = this.getUnitId(id);
			}
		}
		// Creates a new department, without a unit, when no department has this name.
		String department = getDepartmentId(positionDepartment);
		String isManager = "no";
		String stateName = "正常职位";
		Date date = new Date();
		// A new formatter per call, since SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat dateFormate = new SimpleDateFormat(YMD);
		String createTime = dateFormate.format(date);
		// Fills the fields the insert left out: department id, unit, manager flag "no", state and
		// createTime.
		repairService.updateListByAttributes(
				"bc_traffic_management_position", "department='" + department + "',unit='"+unit
						+ "',isManager='"+isManager+"',createTime='"+createTime+"',stateName='"+stateName+"'", "id='" + positionId + "'");
	}
	/**
	 * 根据职位id删除指定职位信息
	 */
	public void deletePosition(String id){
		repairService.deleteListByAttribute("bc_traffic_management_position", "id", id);
	}
	/**
	 * 新增员工
	 * @param request
	 */
	public void addEmployee(HttpServletRequest request){
		// 新增员工时，接受新员工的信息
		String userName = request.getParameter("userName");
		String passWord = request.getParameter("passWord");
		String staffNumber = request.getParameter("staffNumber");
		String staffName = request.getParameter("staffName");
		String sex = request.getParameter("sex");
		String department = request.getParameter("department");
		String position = request.getParameter("position");
		String carLevel = request.getParameter("carLevel");
		String id = methodUtil.getUid();
		// staffId keeps the generated id because id is later overwritten with the session user's
		// id.
		String staffId = id;
		String sql1 = "bc_traffic_information_staff(id,staffNumber,staffName,sex,department,position,carLevel,userName,userId)";
		String sql = "?,?,?,?,?,?,?,?,?";
		// userId is set to the staff row's own id, the same id later given to the bc_user row,
		// which links the staff record to its login account.
		repairService.insertListByAttribute(sql1,sql,id,staffNumber,staffName,sex,department,position,carLevel,userName,id);
		//更新isManager、unit等字段信息
		String unit = "";
		if (request.getSession().getAttribute("id") != null) {// 登陆状态下
			id = (String) request.getSession().getAttribute("id");// 登陆用户的id
			// 通过登陆用户的id获得登陆用户的单位信息
			if (id != null && !id.equals("")) {
				unit = this.getUnitId(id);
			}
		}
		// New staff always start as non-managers with the in-service state, so employee() lists
		// them.
		String isManager = "no";
		String stateName = "在职员工";
		Date date = new Date();
		SimpleDateFormat dateFormate = new SimpleDateFormat(YMD);
		String createTime = dateFormate.format(date);
		repairService.updateListByAttributes(
				"bc_traffic_information_staff", "isManager='" + isManager + "',unit='"+unit
						+ "',stateName='"+stateName+"',createTime='"+createTime+"'", "id='" + staffId + "'");
		// Login account sharing the staff id; typeId 4 and its type name are fixed for every
		// employee created here.
		sql1 = "bc_user(id,userName,passWord,typeId,typeName,sex,create_time)";
		sql = "?,?,?,?,?,?,?";
		// The password is stored only as a BCrypt hash; a missing parameter is written as null
		// rather than hashed.
		peiService.insertListByAttribute(sql1,sql,staffId,userName,
				passWord == null ? null : passwordEncoder.encode(passWord),"4","车务管理",sex,createTime);
	}
}
