-- 每次启动在 schema.sql 之后执行（spring.sql.init.mode=always）；INSERT IGNORE 按主键跳过已有行，可重复执行。
-- 只放代码读取的基础数据。

-- 系统参数：collect_visit_permission（1 = 所有用户可见全部档案，2 = 除 admin 外只见自己创建的），
-- using_reminders（利用到期前多少小时提示“即将到期”）
INSERT IGNORE INTO sys_param (id, name, code, remarks) VALUES
('collect_visit_permission','档案收集可见范围','1','1 全部可见，2 仅本人创建'),
('using_reminders','利用到期提醒（小时）','24','到期前多少小时提示即将到期');

-- 全宗、部门
INSERT IGNORE INTO sys_fonds (fonds_id, fonds_no, fonds_name, fonds_name_py, fonds_name_abbr, fonds_name_abbr_py, fonds_status, fonds_remarks, fonds_orders, create_by, create_time, update_time) VALUES
(1,'J001','本单位全宗','bdwqz','本单位','bdw',1,NULL,1,'admin',now(),now());
INSERT IGNORE INTO sys_depts (depts_id, fonds_id, depts_parents_id, depts_code, depts_name, depts_name_py, depts_abbr, depts_abbr_py, depts_status, depts_peo_num, depts_total_peo_num, depts_remarks, depts_orders, create_by, create_time, update_time) VALUES
(1,1,NULL,'D001','档案室','das','档案室','das',1,1,1,NULL,1,'admin',now(),now());

-- 管理员：用户名 admin，密码 admin123（BCrypt）
INSERT IGNORE INTO sys_user (user_id, username, password, nick_name, gender, enabled, is_admin, dept_id, fonds_id, pwd_reset_time, create_by, create_time, update_time) VALUES
(1,'admin','$2a$10$6i/uZCmQ2E/f7GMulniNSO.93tkUi/nPKn3FJLKIXB/bI0aG4wzR6','管理员','男',1,1,1,1,NULL,'admin',now(),now());
INSERT IGNORE INTO sys_role (role_id, name, data_scope, level, description, create_by, create_time, update_time) VALUES
(1,'超级管理员','本级',1,'系统管理员','admin',now(),now());
INSERT IGNORE INTO sys_users_roles (user_id, role_id) VALUES (1,1);
INSERT IGNORE INTO sys_roles_fonds (role_id, fonds_id) VALUES (1,1);

-- 档案门类根节点（getFondMenuTree 只展示 pid 为此 id 的门类），挂到全宗上
INSERT IGNORE INTO sys_category (id, cn_name, en_name, code, pid, is_type, is_case, is_filing, category_seq, create_by, create_time, update_time) VALUES
('934F43EED6B86A5A28F162','档案门类',NULL,'root','0',1,0,0,1,'admin',now(),now());
INSERT IGNORE INTO sys_fonds_category (fonds_id, category_id) VALUES (1,'934F43EED6B86A5A28F162');

-- 门类建表模板：is_type 1 系统字段，2 著录字段，3 电子原文表字段
-- 档案门类（category_field）：project/archives/single 表取 is_type 1+2，file 表取 is_type 3
INSERT IGNORE INTO category_field (id, field_name, field_cn_name, is_data_type, is_data_type_details, is_column_length, is_system, is_type, is_sequence, create_by, create_time, update_time) VALUES
('cf_1_parent_id','parent_id','父级ID',1,'varchar',100,1,1,1,'admin',now(),now()),
('cf_1_child','child','子件数',2,'int',11,1,1,2,'admin',now(),now()),
('cf_1_category_id','category_id','门类ID',1,'varchar',100,1,1,3,'admin',now(),now()),
('cf_1_category_name','category_name','门类名称',1,'varchar',255,1,1,4,'admin',now(),now()),
('cf_1_collect_formal','collect_formal','归档状态',2,'int',11,1,1,5,'admin',now(),now()),
('cf_1_is_fourcheck','is_fourcheck','四性检测',2,'int',11,1,1,6,'admin',now(),now()),
('cf_1_is_entity','is_entity','是否实体',2,'int',11,1,1,7,'admin',now(),now()),
('cf_1_process_status','process_status','流程状态',2,'int',11,1,1,8,'admin',now(),now()),
('cf_1_open_state','open_state','开放状态',2,'int',11,1,1,9,'admin',now(),now()),
('cf_1_fonds_affiliation','fonds_affiliation','所属全宗',2,'int',11,1,1,10,'admin',now(),now()),
('cf_1_create_by','create_by','创建人',1,'varchar',100,1,1,11,'admin',now(),now()),
('cf_1_create_time','create_time','创建时间',1,'datetime',0,1,1,12,'admin',now(),now()),
('cf_1_is_delete_time','is_delete_time','删除时间',1,'datetime',0,1,1,13,'admin',now(),now()),
('cf_1_is_delete_man','is_delete_man','删除人',1,'varchar',100,1,1,14,'admin',now(),now()),
('cf_1_become_document_time','become_document_time','归档时间',1,'datetime',0,1,1,15,'admin',now(),now()),
('cf_1_tid','tid','标签ID',1,'varchar',100,1,1,16,'admin',now(),now()),
('cf_1_case_no','case_no','盒号',1,'varchar',255,1,1,17,'admin',now(),now()),
('cf_1_case_name','case_name','盒名称',1,'varchar',255,1,1,18,'admin',now(),now()),
('cf_1_folder_location','folder_location','存放位置',1,'varchar',255,1,1,19,'admin',now(),now()),
('cf_1_archival_category_code','archival_category_code','档案门类代码',1,'varchar',100,1,1,20,'admin',now(),now()),
('cf_2_archive_no','archive_no','档号',1,'varchar',255,1,2,1,'admin',now(),now()),
('cf_2_maintitle','maintitle','题名',1,'varchar',1000,1,2,2,'admin',now(),now()),
('cf_2_archive_year','archive_year','年度',1,'varchar',10,1,2,3,'admin',now(),now()),
('cf_2_created_date','created_date','形成时间',1,'varchar',50,1,2,4,'admin',now(),now()),
('cf_2_retention','retention','保管期限',1,'varchar',50,1,2,5,'admin',now(),now()),
('cf_2_security_class','security_class','密级',1,'varchar',50,1,2,6,'admin',now(),now()),
('cf_2_doc_type','doc_type','文种',1,'varchar',50,1,2,7,'admin',now(),now()),
('cf_2_medium_type','medium_type','载体类型',1,'varchar',50,1,2,8,'admin',now(),now()),
('cf_2_project_no','project_no','项目号',1,'varchar',100,1,2,9,'admin',now(),now()),
('cf_2_project_class','project_class','项目分类',1,'varchar',100,1,2,10,'admin',now(),now()),
('cf_2_archive_ctg_no','archive_ctg_no','分类号',1,'varchar',100,1,2,11,'admin',now(),now()),
('cf_2_doc_no','doc_no','文号',1,'varchar',255,1,2,12,'admin',now(),now()),
('cf_2_keyword','keyword','主题词',1,'varchar',1000,1,2,13,'admin',now(),now()),
('cf_2_item_no','item_no','件号',1,'varchar',20,1,2,14,'admin',now(),now()),
('cf_2_fonds_no','fonds_no','全宗号',1,'varchar',50,1,2,15,'admin',now(),now()),
('cf_3_archive_id','archive_id','档案ID',1,'varchar',100,1,3,1,'admin',now(),now()),
('cf_3_file_type','file_type','文件类型',1,'varchar',50,1,3,2,'admin',now(),now()),
('cf_3_file_dpi','file_dpi','分辨率',1,'varchar',50,1,3,3,'admin',now(),now()),
('cf_3_file_path','file_path','文件路径',1,'varchar',1000,1,3,4,'admin',now(),now()),
('cf_3_file_thumbnail','file_thumbnail','缩略图',1,'varchar',1000,1,3,5,'admin',now(),now()),
('cf_3_file_name','file_name','文件名称',1,'varchar',500,1,3,6,'admin',now(),now()),
('cf_3_file_size','file_size','文件大小',2,'int',11,1,3,7,'admin',now(),now()),
('cf_3_create_time','create_time','创建时间',1,'datetime',0,1,3,8,'admin',now(),now()),
('cf_3_last_modified','last_modified','最后修改时间',1,'varchar',50,1,3,9,'admin',now(),now()),
('cf_3_digital_summary','digital_summary','数字摘要',1,'varchar',255,1,3,10,'admin',now(),now()),
('cf_3_public_key','public_key','公钥',1,'varchar',1024,1,3,11,'admin',now(),now()),
('cf_3_private_key','private_key','私钥',1,'varchar',4096,1,3,12,'admin',now(),now()),
('cf_3_is_analysis','is_analysis','是否解析',2,'int',11,1,3,13,'admin',now(),now()),
('cf_3_is_mark','is_mark','是否标注',2,'int',11,1,3,14,'admin',now(),now()),
('cf_3_document_id','document_id','预归档库ID',1,'varchar',100,1,3,15,'admin',now(),now()),
('cf_3_document_file_id','document_file_id','预归档文件ID',1,'varchar',100,1,3,16,'admin',now(),now()),
('cf_3_sequence','sequence','排序',2,'int',11,1,3,17,'admin',now(),now()),
('cf_3_create_by','create_by','创建人',1,'varchar',100,1,3,18,'admin',now(),now());

-- 预归档库（document_field）：document_single / document_file 表
INSERT IGNORE INTO document_field (id, field_name, field_cn_name, is_data_type, is_data_type_details, is_column_length, is_system, is_type, is_sequence, create_by, create_time, update_time) VALUES
('df_1_category_id','category_id','库ID',1,'varchar',100,1,1,1,'admin',now(),now()),
('df_1_category_name','category_name','库名称',1,'varchar',255,1,1,2,'admin',now(),now()),
('df_1_is_quote','is_quote','引用状态',2,'int',11,1,1,3,'admin',now(),now()),
('df_1_create_by','create_by','创建人',1,'varchar',100,1,1,4,'admin',now(),now()),
('df_1_create_time','create_time','创建时间',1,'datetime',0,1,1,5,'admin',now(),now()),
('df_1_fonds_affiliation','fonds_affiliation','所属全宗',2,'int',11,1,1,6,'admin',now(),now()),
('df_1_is_delete_time','is_delete_time','删除时间',1,'datetime',0,1,1,7,'admin',now(),now()),
('df_1_is_delete_man','is_delete_man','删除人',1,'varchar',100,1,1,8,'admin',now(),now()),
('df_2_maintitle','maintitle','题名',1,'varchar',1000,1,2,1,'admin',now(),now()),
('df_2_doc_no','doc_no','文号',1,'varchar',255,1,2,2,'admin',now(),now()),
('df_2_archive_year','archive_year','年度',1,'varchar',10,1,2,3,'admin',now(),now()),
('df_2_created_date','created_date','形成时间',1,'varchar',50,1,2,4,'admin',now(),now()),
('df_2_retention','retention','保管期限',1,'varchar',50,1,2,5,'admin',now(),now()),
('df_2_security_class','security_class','密级',1,'varchar',50,1,2,6,'admin',now(),now()),
('df_2_keyword','keyword','主题词',1,'varchar',1000,1,2,7,'admin',now(),now()),
('df_3_archive_id','archive_id','档案ID',1,'varchar',100,1,3,1,'admin',now(),now()),
('df_3_file_type','file_type','文件类型',1,'varchar',50,1,3,2,'admin',now(),now()),
('df_3_file_dpi','file_dpi','分辨率',1,'varchar',50,1,3,3,'admin',now(),now()),
('df_3_file_path','file_path','文件路径',1,'varchar',1000,1,3,4,'admin',now(),now()),
('df_3_file_thumbnail','file_thumbnail','缩略图',1,'varchar',1000,1,3,5,'admin',now(),now()),
('df_3_file_name','file_name','文件名称',1,'varchar',500,1,3,6,'admin',now(),now()),
('df_3_file_size','file_size','文件大小',2,'int',11,1,3,7,'admin',now(),now()),
('df_3_create_time','create_time','创建时间',1,'datetime',0,1,3,8,'admin',now(),now()),
('df_3_last_modified','last_modified','最后修改时间',1,'varchar',50,1,3,9,'admin',now(),now()),
('df_3_digital_summary','digital_summary','数字摘要',1,'varchar',255,1,3,10,'admin',now(),now()),
('df_3_public_key','public_key','公钥',1,'varchar',1024,1,3,11,'admin',now(),now()),
('df_3_private_key','private_key','私钥',1,'varchar',4096,1,3,12,'admin',now(),now()),
('df_3_is_quote','is_quote','引用状态',2,'int',11,1,3,13,'admin',now(),now()),
('df_3_sequence','sequence','排序',2,'int',11,1,3,14,'admin',now(),now());

-- 专题库（special_field）
INSERT IGNORE INTO special_field (id, field_name, field_cn_name, is_data_type, is_data_type_details, is_column_length, is_system, is_type, is_sequence, create_by, create_time, update_time) VALUES
('sf_1_category_id','category_id','库ID',1,'varchar',100,1,1,1,'admin',now(),now()),
('sf_1_category_name','category_name','库名称',1,'varchar',255,1,1,2,'admin',now(),now()),
('sf_1_is_quote','is_quote','引用状态',2,'int',11,1,1,3,'admin',now(),now()),
('sf_1_create_by','create_by','创建人',1,'varchar',100,1,1,4,'admin',now(),now()),
('sf_1_create_time','create_time','创建时间',1,'datetime',0,1,1,5,'admin',now(),now()),
('sf_1_fonds_affiliation','fonds_affiliation','所属全宗',2,'int',11,1,1,6,'admin',now(),now()),
('sf_1_is_delete_time','is_delete_time','删除时间',1,'datetime',0,1,1,7,'admin',now(),now()),
('sf_1_is_delete_man','is_delete_man','删除人',1,'varchar',100,1,1,8,'admin',now(),now()),
('sf_2_maintitle','maintitle','题名',1,'varchar',1000,1,2,1,'admin',now(),now()),
('sf_2_doc_no','doc_no','文号',1,'varchar',255,1,2,2,'admin',now(),now()),
('sf_2_archive_year','archive_year','年度',1,'varchar',10,1,2,3,'admin',now(),now()),
('sf_2_created_date','created_date','形成时间',1,'varchar',50,1,2,4,'admin',now(),now()),
('sf_2_retention','retention','保管期限',1,'varchar',50,1,2,5,'admin',now(),now()),
('sf_2_security_class','security_class','密级',1,'varchar',50,1,2,6,'admin',now(),now()),
('sf_2_keyword','keyword','主题词',1,'varchar',1000,1,2,7,'admin',now(),now()),
('sf_3_archive_id','archive_id','档案ID',1,'varchar',100,1,3,1,'admin',now(),now()),
('sf_3_file_type','file_type','文件类型',1,'varchar',50,1,3,2,'admin',now(),now()),
('sf_3_file_dpi','file_dpi','分辨率',1,'varchar',50,1,3,3,'admin',now(),now()),
('sf_3_file_path','file_path','文件路径',1,'varchar',1000,1,3,4,'admin',now(),now()),
('sf_3_file_thumbnail','file_thumbnail','缩略图',1,'varchar',1000,1,3,5,'admin',now(),now()),
('sf_3_file_name','file_name','文件名称',1,'varchar',500,1,3,6,'admin',now(),now()),
('sf_3_file_size','file_size','文件大小',2,'int',11,1,3,7,'admin',now(),now()),
('sf_3_create_time','create_time','创建时间',1,'datetime',0,1,3,8,'admin',now(),now()),
('sf_3_last_modified','last_modified','最后修改时间',1,'varchar',50,1,3,9,'admin',now(),now()),
('sf_3_digital_summary','digital_summary','数字摘要',1,'varchar',255,1,3,10,'admin',now(),now()),
('sf_3_public_key','public_key','公钥',1,'varchar',1024,1,3,11,'admin',now(),now()),
('sf_3_private_key','private_key','私钥',1,'varchar',4096,1,3,12,'admin',now(),now()),
('sf_3_is_quote','is_quote','引用状态',2,'int',11,1,3,13,'admin',now(),now()),
('sf_3_sequence','sequence','排序',2,'int',11,1,3,14,'admin',now(),now());

-- 业务流程类型（category_flow.flow_manage_id = 业务类型 businessType）
INSERT IGNORE INTO category_flow_manage (id, name, seqencing) VALUES
('1','归档',1),('2','档案退回',2),('3','开放审核',3),('4','销毁鉴定',4),('5','档案利用',5),('6','在线移交',6),('7','离线移交',7);

-- 数据字典根节点（知识图谱导出按 dictionary_code 查其子项）
INSERT IGNORE INTO sys_dictionary (dictionary_id, dictionary_name, dictionary_code, dictionary_parents, dictionary_order, dictionary_remarks, create_by, create_time, update_time) VALUES
('security_class','密级','security_class',NULL,1,NULL,'admin',now(),now()),
('secrecy_period','保密期限','secrecy_period',NULL,2,NULL,'admin',now(),now()),
('retention','保管期限','retention',NULL,3,NULL,'admin',now(),now());

-- 四性检测项（FourPerformCheckServceImpl 按 detection_method 选择检测方法）
INSERT IGNORE INTO four_tests (id, primary_class_id, detection_code, detection_project, detection_objective, detection_according, detection_method, is_open, create_by, create_time, update_time) VALUES
('GD_1_1','真实性检测','GD-1-1','电子文件元数据准确性检测','电子文件元数据准确性检测','DA/T 70-2018','GD_1_1',1,'admin',now(),now()),
('GD_1_2','真实性检测','GD-1-2','元数据项数据长度检测','元数据项数据长度检测','DA/T 70-2018','GD_1_2',1,'admin',now(),now()),
('GD_1_3','真实性检测','GD-1-3','元数据项数据类型、格式检测','元数据项数据类型、格式检测','DA/T 70-2018','GD_1_3',1,'admin',now(),now()),
('GD_1_4','真实性检测','GD-1-4','设定值域的元数据项检测','设定值域的元数据项检测','DA/T 70-2018','GD_1_4',1,'admin',now(),now()),
('GD_1_5','真实性检测','GD-1-5','元数据项数据值合理性检测','元数据项数据值合理性检测','DA/T 70-2018','GD_1_5',1,'admin',now(),now()),
('GD_1_6','真实性检测','GD-1-6','元数据项数据包含特殊字符检测','元数据项数据包含特殊字符检测','DA/T 70-2018','GD_1_6',1,'admin',now(),now()),
('GD_1_7','真实性检测','GD-1-7','档号规范性检测','档号规范性检测','DA/T 70-2018','GD_1_7',1,'admin',now(),now()),
('GD_1_8','真实性检测','GD-1-8','元数据项数据重复性检测','元数据项数据重复性检测','DA/T 70-2018','GD_1_8',1,'admin',now(),now()),
('GD_1_10','真实性检测','GD-1-10','电子文件内容数据的真实性检测','电子文件内容数据的真实性检测','DA/T 70-2018','GD_1_10',1,'admin',now(),now()),
('GD_1_11','真实性检测','GD-1-11','元数据与内容关联一致性检测','元数据与内容关联一致性检测','DA/T 70-2018','GD_1_11',1,'admin',now(),now()),
('GD_1_12','真实性检测','GD-1-12','归档信息包真实性检测','归档信息包真实性检测','DA/T 70-2018','GD_1_12',1,'admin',now(),now()),
('GD_1_13','真实性检测','GD-1-13','归档信息包文件夹结构检测','归档信息包文件夹结构检测','DA/T 70-2018','GD_1_13',1,'admin',now(),now()),
('GD_1_14','真实性检测','GD-1-14','归档信息包一致性检测','归档信息包一致性检测','DA/T 70-2018','GD_1_14',1,'admin',now(),now()),
('GD_2_1','完整性检测','GD-2-1','电子文件总件数相符性检测','电子文件总件数相符性检测','DA/T 70-2018','GD_2_1',1,'admin',now(),now()),
('GD_2_2','完整性检测','GD-2-2','电子文件总字节数相符性检测','电子文件总字节数相符性检测','DA/T 70-2018','GD_2_2',1,'admin',now(),now()),
('GD_2_3','完整性检测','GD-2-3','元数据项完整性检测','元数据项完整性检测','DA/T 70-2018','GD_2_3',1,'admin',now(),now()),
('GD_2_4','完整性检测','GD-2-4','元数据必填著录项目检测','元数据必填著录项目检测','DA/T 70-2018','GD_2_4',1,'admin',now(),now()),
('GD_2_5','完整性检测','GD-2-5','过程信息完整性检测','过程信息完整性检测','DA/T 70-2018','GD_2_5',1,'admin',now(),now()),
('GD_2_6','完整性检测','GD-2-6','连续性元数据项检测','连续性元数据项检测','DA/T 70-2018','GD_2_6',1,'admin',now(),now()),
('GD_2_9','完整性检测','GD-2-9','归档范围检测','归档范围检测','DA/T 70-2018','GD_2_9',1,'admin',now(),now()),
('GD_2_11','完整性检测','GD-2-11','内容数据完整性检测','内容数据完整性检测','DA/T 70-2018','GD_2_11',1,'admin',now(),now()),
('GD_3_1','可用性检测','GD-3-1','元数据可读性检测','元数据可读性检测','DA/T 70-2018','GD_3_1',1,'admin',now(),now()),
('GD_3_2','可用性检测','GD-3-2','目标数据库中的元数据可访问性检测','目标数据库中的元数据可访问性检测','DA/T 70-2018','GD_3_2',1,'admin',now(),now()),
('GD_3_3','可用性检测','GD-3-3','内容数据格式检测','内容数据格式检测','DA/T 70-2018','GD_3_3',1,'admin',now(),now()),
('GD_3_6','可用性检测','GD-3-6','电子文件内容数据可读性检测','电子文件内容数据可读性检测','DA/T 70-2018','GD_3_6',1,'admin',now(),now()),
('GD_3_8','可用性检测','GD-3-8','归档信息包可读性检测','归档信息包可读性检测','DA/T 70-2018','GD_3_8',1,'admin',now(),now());

-- 归档章格式（门类的归档章设置从中选择）：一种两行三列的格式
INSERT IGNORE INTO filingseal_format (id, name) VALUES ('1','归档章（两行三列）');
INSERT IGNORE INTO filingseal_format_details (id, filing_id, `row`, line, field_name, field_cn_name) VALUES
('1_1_1','1',1,1,'fonds_no','全宗号'),
('1_1_2','1',1,2,'archive_year','年度'),
('1_1_3','1',1,3,'item_no','件号'),
('1_2_1','1',2,1,'security_class','密级'),
('1_2_2','1',2,2,'retention','保管期限'),
('1_2_3','1',2,3,'archive_no','档号');
