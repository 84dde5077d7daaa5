-- 每次启动在 Hibernate（ddl-auto: update）建完实体表之后执行（spring.jpa.defer-datasource-initialization），
-- 可重复执行。补充实体映射给不出的表和列，并加宽存放长内容的列。MariaDB / MySQL 语法。

-- 系统参数（无实体）：collect_visit_permission、using_reminders 等，见 data.sql
CREATE TABLE IF NOT EXISTS sys_param (
  id varchar(100) NOT NULL PRIMARY KEY,
  name varchar(255) DEFAULT NULL,
  code varchar(255) DEFAULT NULL,
  remarks varchar(255) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

-- NoticeUsers.updateTime 与 BaseEntity.updateTime 同名，Hibernate 只映射 update_time；原生 SQL 使用 is_delete_time
ALTER TABLE sys_notice_users ADD COLUMN IF NOT EXISTS is_delete_time datetime DEFAULT NULL;

-- AIServiceImpl 的原生 insert 与 AssistEnterTempRepository.findAllByAnId 使用，实体未映射
ALTER TABLE assist_enter_temp ADD COLUMN IF NOT EXISTS an_id varchar(255) DEFAULT NULL;
-- AIServiceImpl 的 insert 不填 create_time，著录时它被写进门类表的 datetime 列
ALTER TABLE assist_enter_temp MODIFY create_time datetime DEFAULT CURRENT_TIMESTAMP;

-- RSA-2048 密钥（Base64）：公钥约 392 字符，私钥约 1624 字符
ALTER TABLE archives_summary_file MODIFY public_key varchar(1024) DEFAULT NULL;
ALTER TABLE archives_summary_file MODIFY private_key text DEFAULT NULL;
ALTER TABLE assist_enter_temp MODIFY public_key varchar(1024) DEFAULT NULL;
ALTER TABLE assist_enter_temp MODIFY private_key text DEFAULT NULL;

-- 富文本 / 长文本
ALTER TABLE archives_research_online MODIFY context longtext DEFAULT NULL;
ALTER TABLE archives_research_ai MODIFY research_context longtext DEFAULT NULL;
ALTER TABLE sys_notice MODIFY notice_context longtext DEFAULT NULL;
ALTER TABLE four_tests_report_details MODIFY check_details longtext DEFAULT NULL;

-- UReport 报表内容（XML）
ALTER TABLE sys_ureport MODIFY content longtext DEFAULT NULL;
