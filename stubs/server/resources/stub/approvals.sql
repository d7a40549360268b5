-- Approvals area: electronic approval documents and their sign steps, expense slips (지출결의)
-- that go into approval, and each user's schedule alarms. Users are the seed users of core.sql,
-- named by their serial (users.my_serial): U001 headq (홍길동), U005 sv (장슈퍼).

-- an approval document: the record it approves (table_name / table_idx), the step waiting for a
-- signature (sign_state 1..4; 5 once every step approved) and the last sign given
-- (latest_state: 0 none yet, 1 approved, 2 rejected)
CREATE TABLE appr_doc (idx INT AUTO_INCREMENT PRIMARY KEY, cp_code VARCHAR(20), table_page VARCHAR(100),
    table_name VARCHAR(50), table_idx VARCHAR(30), table_idx_fieldname VARCHAR(50),
    sign_req_datetime VARCHAR(20), pp_name VARCHAR(200), sign_state INT, latest_state VARCHAR(1));
-- the approval line of a document: step 1 is the drafter; sign 1 approved, 2 rejected, NULL not yet
CREATE TABLE appr_step (doc_idx INT, step INT, userid VARCHAR(20), sign VARCHAR(1), sign_datetime VARCHAR(20),
    PRIMARY KEY (doc_idx, step));
-- who approves a kind of record after its drafter
CREATE TABLE appr_line (cp_code VARCHAR(20), table_name VARCHAR(50), step INT, userid VARCHAR(20),
    PRIMARY KEY (cp_code, table_name, step));
INSERT INTO appr_line VALUES ('CP001', 'cost_slip', 2, 'U001');

-- expense slips and their rows; a slip's state comes from its approval document (none: 작성중)
CREATE TABLE cost_slip (slip_no VARCHAR(30) PRIMARY KEY, cp_code VARCHAR(20), writer VARCHAR(20),
    req_date VARCHAR(10));
CREATE TABLE cost_item (item_id INT AUTO_INCREMENT PRIMARY KEY, slip_no VARCHAR(30), incurred_date VARCHAR(10),
    cost_type VARCHAR(50), amount BIGINT, description VARCHAR(200), vender VARCHAR(100), pay_type VARCHAR(50));
CREATE TABLE cost_type (cp_code VARCHAR(20), sort INT, name VARCHAR(50));
CREATE TABLE pay_type (cp_code VARCHAR(20), sort INT, name VARCHAR(50));
INSERT INTO cost_type VALUES ('CP001', 1, '식대'), ('CP001', 2, '교통비'), ('CP001', 3, '소모품비'), ('CP001', 4, '접대비');
INSERT INTO pay_type VALUES ('CP001', 1, '법인카드'), ('CP001', 2, '현금'), ('CP001', 3, '계좌이체');

INSERT INTO cost_slip VALUES ('CS20261120-001', 'CP001', 'U005', '2026.11.20');
INSERT INTO cost_item (slip_no, incurred_date, cost_type, amount, description, vender, pay_type)
    VALUES ('CS20261120-001', '2026.11.19', '식대', 45000, '점주 간담회 식사', '한우마을', '법인카드');
INSERT INTO cost_slip VALUES ('CS20261205-001', 'CP001', 'U005', '2026.12.05');
INSERT INTO cost_item (slip_no, incurred_date, cost_type, amount, description, vender, pay_type)
    VALUES ('CS20261205-001', '2026.12.04', '교통비', 32000, '부산점 방문 KTX', '코레일', '법인카드');
INSERT INTO cost_slip VALUES ('CS20261210-001', 'CP001', 'U005', '2026.12.10');
INSERT INTO cost_item (slip_no, incurred_date, cost_type, amount, description, vender, pay_type)
    VALUES ('CS20261210-001', '2026.12.09', '소모품비', 12000, '매장 점검용 소모품', '다이소', '현금');

-- 1: sv's slip of 12/05 waits for headq; 2: headq's report waits for sv; 3: sv's slip of 11/20 approved
INSERT INTO appr_doc (cp_code, table_page, table_name, table_idx, table_idx_fieldname, sign_req_datetime, pp_name, sign_state, latest_state)
    VALUES ('CP001', 'pages/cost_slip_view.php', 'cost_slip', 'CS20261205-001', 'slip_no', '2026-12-05 10:00', '지출결의 CS20261205-001', 2, '1');
INSERT INTO appr_step VALUES (1, 1, 'U005', '1', '2026-12-05 10:00'), (1, 2, 'U001', NULL, NULL);
INSERT INTO appr_doc (cp_code, table_page, table_name, table_idx, table_idx_fieldname, sign_req_datetime, pp_name, sign_state, latest_state)
    VALUES ('CP001', 'pages/sv_report_view.php', 'sv_report', 'R20261208-001', 'report_no', '2026-12-08 09:00', '12월 운영매장 점검 보고', 2, '1');
INSERT INTO appr_step VALUES (2, 1, 'U001', '1', '2026-12-08 09:00'), (2, 2, 'U005', NULL, NULL);
INSERT INTO appr_doc (cp_code, table_page, table_name, table_idx, table_idx_fieldname, sign_req_datetime, pp_name, sign_state, latest_state)
    VALUES ('CP001', 'pages/cost_slip_view.php', 'cost_slip', 'CS20261120-001', 'slip_no', '2026-11-20 17:00', '지출결의 CS20261120-001', 5, '1');
INSERT INTO appr_step VALUES (3, 1, 'U005', '1', '2026-11-20 17:00'), (3, 2, 'U001', '1', '2026-11-21 09:10');

-- a user's schedule alarms; request_code is the id of the alarm set on the phone
CREATE TABLE my_schedule (alarm_list_code INT AUTO_INCREMENT PRIMARY KEY, cp_code VARCHAR(20),
    my_serial VARCHAR(20), alarm_at TIMESTAMP, content VARCHAR(500), request_code BIGINT);
INSERT INTO my_schedule (cp_code, my_serial, alarm_at, content, request_code)
    VALUES ('CP001', 'U005', TIMESTAMP '2026-12-20 10:00:00', '강남점 정기 점검', 1765000000001);
INSERT INTO my_schedule (cp_code, my_serial, alarm_at, content, request_code)
    VALUES ('CP001', 'U005', TIMESTAMP '2026-12-22 14:30:00', '홍대점 매출 회의', 1765000000002);
