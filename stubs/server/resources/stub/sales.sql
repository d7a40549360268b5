-- Sales area: stores to open and their opening stages, operating-support stages of the stores,
-- the reports written on a store's stage with their comments and photos, the store owner's
-- signature on the operating report, and production management (items, their source items and
-- the daily production records).

-- stage names, in order: kind 'open' (8 stages of a store to open), 'operating' (6 stages of an
-- operating store; the last one is the owner's signature)
CREATE TABLE sales_stage_type (kind VARCHAR(10), stage_no INT, stage_name VARCHAR(50),
    PRIMARY KEY (kind, stage_no));
INSERT INTO sales_stage_type VALUES ('open', 1, '가맹상담');
INSERT INTO sales_stage_type VALUES ('open', 2, '가맹계약');
INSERT INTO sales_stage_type VALUES ('open', 3, '점포선정');
INSERT INTO sales_stage_type VALUES ('open', 4, '인테리어');
INSERT INTO sales_stage_type VALUES ('open', 5, '점주교육');
INSERT INTO sales_stage_type VALUES ('open', 6, '오픈준비');
INSERT INTO sales_stage_type VALUES ('open', 7, '그랜드오픈');
INSERT INTO sales_stage_type VALUES ('open', 8, '오픈후관리');
INSERT INTO sales_stage_type VALUES ('operating', 1, '운영점검');
INSERT INTO sales_stage_type VALUES ('operating', 2, '위생점검');
INSERT INTO sales_stage_type VALUES ('operating', 3, '매출분석');
INSERT INTO sales_stage_type VALUES ('operating', 4, '교육지원');
INSERT INTO sales_stage_type VALUES ('operating', 5, '개선활동');
INSERT INTO sales_stage_type VALUES ('operating', 6, '점주확인');

-- stores to open (not yet in sp); formal_sp '0' until the store opens; dates 'YYYY.MM.DD' or NULL
CREATE TABLE sales_open_sp (sp_code VARCHAR(20) PRIMARY KEY, cp_code VARCHAR(20), sp_name VARCHAR(100),
    reg_date VARCHAR(20), sp_address VARCHAR(200), sp_manager VARCHAR(50), manager_id VARCHAR(50),
    formal_sp VARCHAR(1), cur_stage INT,
    stage1_date VARCHAR(20), stage2_date VARCHAR(20), stage3_date VARCHAR(20), stage4_date VARCHAR(20),
    stage5_date VARCHAR(20), stage6_date VARCHAR(20), stage7_date VARCHAR(20), stage8_date VARCHAR(20));
INSERT INTO sales_open_sp VALUES ('SO001', 'CP001', '판교점', '2026.11.02', '경기 성남시 분당구 판교로 10',
    '최판교', 'pangyo1', '0', 3, '2026.11.02', '2026.11.16', '2026.12.01', NULL, NULL, NULL, NULL, NULL);
INSERT INTO sales_open_sp VALUES ('SO002', 'CP001', '수원점', '2026.12.05', '경기 수원시 팔달구 정조로 20',
    '윤수원', 'suwon1', '0', 1, '2026.12.05', NULL, NULL, NULL, NULL, NULL, NULL, NULL);

-- operating-support stage of a store of sp (a store without a row is at stage 1 with no dates)
CREATE TABLE sales_operating_sp (sp_code VARCHAR(20) PRIMARY KEY, cur_stage INT,
    stage1_date VARCHAR(20), stage2_date VARCHAR(20), stage3_date VARCHAR(20), stage4_date VARCHAR(20),
    stage5_date VARCHAR(20), stage6_date VARCHAR(20));
INSERT INTO sales_operating_sp VALUES ('SP001', 2, '2026.10.05', '2026.11.10', NULL, NULL, NULL, NULL);

-- reports on a store's stage (docu_type 1) and their entries: the report's own text (the first
-- entry) and the comments after it; send_id is the writer's serial (users.my_serial)
CREATE TABLE sales_report (q_idx INT AUTO_INCREMENT PRIMARY KEY, cp_code VARCHAR(20), sp_code VARCHAR(20),
    docu_type VARCHAR(5), docu_stage VARCHAR(5), title VARCHAR(200), send_id VARCHAR(20),
    receive_id VARCHAR(500), write_datetime VARCHAR(20));
CREATE TABLE sales_report_entry (a_idx INT AUTO_INCREMENT PRIMARY KEY, q_idx INT, content_text VARCHAR(2000),
    img_url VARCHAR(300), send_id VARCHAR(20), write_datetime VARCHAR(20));
INSERT INTO sales_report (cp_code, sp_code, docu_type, docu_stage, title, send_id, receive_id, write_datetime)
    VALUES ('CP001', 'SO001', '1', '1', '판교점 가맹상담 결과', 'U001', '', '2026-11-02 15:00');
INSERT INTO sales_report_entry (q_idx, content_text, img_url, send_id, write_datetime)
    VALUES (1, '점주 희망 오픈일은 2월 초입니다.', NULL, 'U001', '2026-11-02 15:00');
INSERT INTO sales_report (cp_code, sp_code, docu_type, docu_stage, title, send_id, receive_id, write_datetime)
    VALUES ('CP001', 'SP001', '1', '1', '강남점 12월 운영점검', 'U005', '', '2026-12-03 11:00');
INSERT INTO sales_report_entry (q_idx, content_text, img_url, send_id, write_datetime)
    VALUES (2, '주방 동선 개선이 필요합니다.', NULL, 'U005', '2026-12-03 11:00');

-- the store owner's signature on the operating report of a store
CREATE TABLE sales_report_sign (cp_code VARCHAR(20), sp_code VARCHAR(20), sign_url VARCHAR(300),
    sign_datetime VARCHAR(20), PRIMARY KEY (cp_code, sp_code));

-- production: items made at headquarters (recipe_type: the division the list shows), the source
-- items one unit takes, and the daily plan (target) and result (real) of an item, dates 'YYYY.MM.DD'
CREATE TABLE sales_prod_item (item_code VARCHAR(20) PRIMARY KEY, cp_code VARCHAR(20), recipe_type VARCHAR(50),
    item_name VARCHAR(100));
INSERT INTO sales_prod_item VALUES ('PR001', 'CP001', '소스', '양념갈비 소스');
INSERT INTO sales_prod_item VALUES ('PR002', 'CP001', '육가공', '양념 삼겹살');
CREATE TABLE sales_prod_src (item_code VARCHAR(20), src_no INT, src_item_name VARCHAR(100), src_unit VARCHAR(20),
    base_qnty DECIMAL(10,3), PRIMARY KEY (item_code, src_no));
INSERT INTO sales_prod_src VALUES ('PR001', 1, '간장', 'L', 0.5);
INSERT INTO sales_prod_src VALUES ('PR001', 2, '설탕', 'kg', 0.2);
INSERT INTO sales_prod_src VALUES ('PR002', 1, '삼겹살', 'kg', 1.0);
INSERT INTO sales_prod_src VALUES ('PR002', 2, '양파', 'kg', 0.1);
CREATE TABLE sales_prod_record (item_code VARCHAR(20), prod_date VARCHAR(20), target_qnty INT, real_qnty INT,
    memo VARCHAR(500), writer VARCHAR(20), PRIMARY KEY (item_code, prod_date));
INSERT INTO sales_prod_record VALUES ('PR001', '2026.12.01', 200, 180, '간장 입고 지연', 'U001');
INSERT INTO sales_prod_record VALUES ('PR001', '2026.12.02', 200, 200, '정상 생산', 'U001');
