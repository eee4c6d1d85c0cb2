create table if not exists bc_user (
	id varchar(64) primary key, userName varchar(255), passWord varchar(255), typeId varchar(255),
	typeName varchar(255), sex varchar(255), create_time varchar(255)
) default charset=utf8mb4;
create table if not exists bc_traffic_management_unit (
	id varchar(64) primary key, unitName varchar(255)
) default charset=utf8mb4;
create table if not exists bc_traffic_management_department (
	id varchar(64) primary key, departmentName varchar(255), superiorDepartment varchar(255), departmentManager varchar(255),
	carLevel varchar(255), carAmount varchar(255), surplusAmount varchar(255), unit varchar(255)
) default charset=utf8mb4;
create table if not exists bc_traffic_management_position (
	id varchar(64) primary key, position varchar(255), description varchar(255), departmentName varchar(255), carLevel varchar(255),
	department varchar(255), unit varchar(255), isManager varchar(255), createTime varchar(255), stateName varchar(255)
) default charset=utf8mb4;
create table if not exists bc_traffic_information_staff (
	id varchar(64) primary key, staffNumber varchar(255), staffName varchar(255), sex varchar(255), department varchar(255),
	position varchar(255), carLevel varchar(255), userName varchar(255), userId varchar(255), unit varchar(255),
	isManager varchar(255), stateName varchar(255), createTime varchar(255)
) default charset=utf8mb4;
insert ignore into bc_traffic_management_unit(id,unitName) values('unit1','总公司');
insert ignore into bc_user(id,userName,passWord,typeId,typeName) values('admin','admin','admin','1','管理员');
insert ignore into bc_traffic_information_staff(id,staffName,userName,userId,unit,isManager,stateName)
	values('admin','管理员','admin','admin','unit1','yes','在职员工');
