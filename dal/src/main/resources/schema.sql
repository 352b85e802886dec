-- MariaDB schema of the activity platform; Spring Boot runs it at each start of 001 and 003 (tables are kept).

CREATE TABLE IF NOT EXISTS activity (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    activity_name VARCHAR(128),
    activity_type VARCHAR(64),
    activity_state INT NOT NULL DEFAULT 0 COMMENT '0 未发布, 1 发布',
    activity_url VARCHAR(512),
    award_times INT,
    start_time DATETIME,
    end_time DATETIME,
    launch_weekday VARCHAR(32) COMMENT '投放的星期, 0-6 逗号分隔',
    launch_control INT NOT NULL DEFAULT 0 COMMENT '0 全部广告位投放',
    is_default INT NOT NULL DEFAULT 0 COMMENT '1 兜底活动'
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS activity_style (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    activity_id BIGINT NOT NULL UNIQUE,
    activity_style TEXT,
    activity_remark VARCHAR(1024),
    other_remark VARCHAR(1024)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS activity_award (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    award_name VARCHAR(128),
    award_img VARCHAR(512)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS activity_award_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    activity_id BIGINT NOT NULL,
    award_id BIGINT NOT NULL,
    award_name VARCHAR(128),
    award_img VARCHAR(512),
    award_amount INT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS activity_position_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    activity_id BIGINT NOT NULL,
    position_id VARCHAR(128) NOT NULL,
    weight INT NOT NULL DEFAULT 100 COMMENT '干预因子',
    is_expired INT NOT NULL DEFAULT 1 COMMENT '1 有效, 0 失效',
    launch_control INT NOT NULL DEFAULT 0,
    create_time DATETIME,
    modified_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS position_config (
    position_id VARCHAR(128) PRIMARY KEY,
    activity_matched INT NOT NULL DEFAULT 0,
    create_time DATETIME,
    modified_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS activity_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    prop_key VARCHAR(128) UNIQUE,
    prop_value VARCHAR(1024),
    prop_desc VARCHAR(256)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ad_popup (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    popup_id VARCHAR(64),
    popup_type INT NOT NULL COMMENT '0 集卡, 1 推送, 2 留守',
    popup_status INT NOT NULL DEFAULT 1 COMMENT '1 上线, 0 下线',
    js_url VARCHAR(512),
    popup_params VARCHAR(1024),
    activity_types VARCHAR(256),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ad_popup_position (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    popup_id BIGINT NOT NULL,
    position_id VARCHAR(128) NOT NULL
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ad_popup_clickrate (
    id BIGINT PRIMARY KEY COMMENT '弹窗id',
    lastday_click_pv BIGINT,
    lastday_open_pv BIGINT,
    last_day VARCHAR(10),
    clickrate_updatetime DATETIME,
    clickrate DOUBLE
) DEFAULT CHARSET = utf8mb4;

-- the old system's tables, read by the one-off migration of 001

CREATE TABLE IF NOT EXISTS info_activity (
    activityid BIGINT PRIMARY KEY,
    activityname VARCHAR(128),
    activitytype VARCHAR(64),
    activitystate INT,
    activityurl VARCHAR(512),
    starttime DATETIME,
    endtime DATETIME,
    activityremark VARCHAR(1024),
    otherremark VARCHAR(1024),
    activityattr VARCHAR(1024) COMMENT 'key~value, 逗号分隔',
    indexbanner VARCHAR(512)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS info_award (
    id BIGINT PRIMARY KEY,
    awardname VARCHAR(128),
    awardimg VARCHAR(512)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS info_activity_award (
    id BIGINT PRIMARY KEY,
    activityid BIGINT,
    awardid BIGINT,
    amount INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS info_activity_position (
    id BIGINT PRIMARY KEY,
    activityid BIGINT,
    positionid VARCHAR(128),
    weight INT,
    is_repeat INT NOT NULL DEFAULT 0 COMMENT '1 重复记录'
) DEFAULT CHARSET = utf8mb4;
