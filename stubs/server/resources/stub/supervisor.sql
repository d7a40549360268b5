-- Supervisor area: the stores a supervisor looks after, the headquarters' check lists, the scores a
-- supervisor gave a store on a day, and the supervisor's store visits with their photo.

-- stores a supervisor (users.my_serial) supports and manages
CREATE TABLE sv_sp (user_serial VARCHAR(20), sp_code VARCHAR(20), PRIMARY KEY (user_serial, sp_code));
INSERT INTO sv_sp VALUES ('U005', 'SP001');
INSERT INTO sv_sp VALUES ('U005', 'SP002');
INSERT INTO sv_sp VALUES ('U005', 'SP003');
INSERT INTO sv_sp VALUES ('U001', 'SP001');

-- check lists of a headquarters and their items; each item is scored 0 to 5
CREATE TABLE sv_chklist (chklist_idx INT PRIMARY KEY, cp_code VARCHAR(20), title VARCHAR(100));
INSERT INTO sv_chklist VALUES (1, 'CP001', '위생 점검');
INSERT INTO sv_chklist VALUES (2, 'CP001', '서비스 점검');

CREATE TABLE sv_chklist_item (item_idx INT PRIMARY KEY, chklist_idx INT, item_name VARCHAR(200));
INSERT INTO sv_chklist_item VALUES (101, 1, '주방 청결');
INSERT INTO sv_chklist_item VALUES (102, 1, '식자재 보관');
INSERT INTO sv_chklist_item VALUES (103, 1, '유니폼 착용');
INSERT INTO sv_chklist_item VALUES (201, 2, '고객 응대');
INSERT INTO sv_chklist_item VALUES (202, 2, '매장 청소');

-- one check list checked at a store on a day: who checked it and the remarks, then the item scores
CREATE TABLE sv_check (sp_code VARCHAR(20), chk_date DATE, chklist_idx INT, user_serial VARCHAR(20),
    description VARCHAR(1000), PRIMARY KEY (sp_code, chk_date, chklist_idx));
CREATE TABLE sv_check_score (sp_code VARCHAR(20), chk_date DATE, chklist_idx INT, item_idx INT, score INT,
    PRIMARY KEY (sp_code, chk_date, item_idx));

INSERT INTO sv_check VALUES ('SP001', '2026-11-20', 1, 'U005', '유니폼 미착용 직원 있음');
INSERT INTO sv_check_score VALUES ('SP001', '2026-11-20', 1, 101, 3);
INSERT INTO sv_check_score VALUES ('SP001', '2026-11-20', 1, 102, 3);
INSERT INTO sv_check_score VALUES ('SP001', '2026-11-20', 1, 103, 3);
INSERT INTO sv_check VALUES ('SP001', '2026-12-01', 1, 'U005', '식자재 라벨 보완');
INSERT INTO sv_check_score VALUES ('SP001', '2026-12-01', 1, 101, 4);
INSERT INTO sv_check_score VALUES ('SP001', '2026-12-01', 1, 102, 4);
INSERT INTO sv_check_score VALUES ('SP001', '2026-12-01', 1, 103, 3);
INSERT INTO sv_check VALUES ('SP001', '2026-12-01', 2, 'U005', '친절함');
INSERT INTO sv_check_score VALUES ('SP001', '2026-12-01', 2, 201, 5);
INSERT INTO sv_check_score VALUES ('SP001', '2026-12-01', 2, 202, 4);
INSERT INTO sv_check VALUES ('SP002', '2026-12-03', 1, 'U005', '우수');
INSERT INTO sv_check_score VALUES ('SP002', '2026-12-03', 1, 101, 5);
INSERT INTO sv_check_score VALUES ('SP002', '2026-12-03', 1, 102, 5);
INSERT INTO sv_check_score VALUES ('SP002', '2026-12-03', 1, 103, 4);
INSERT INTO sv_check VALUES ('SP002', '2026-12-03', 2, 'U005', '우수');
INSERT INTO sv_check_score VALUES ('SP002', '2026-12-03', 2, 201, 5);
INSERT INTO sv_check_score VALUES ('SP002', '2026-12-03', 2, 202, 5);
INSERT INTO sv_check VALUES ('SP003', '2026-12-02', 1, 'U005', '주방 청소 필요');
INSERT INTO sv_check_score VALUES ('SP003', '2026-12-02', 1, 101, 2);
INSERT INTO sv_check_score VALUES ('SP003', '2026-12-02', 1, 102, 3);
INSERT INTO sv_check_score VALUES ('SP003', '2026-12-02', 1, 103, 2);

-- a supervisor's visit to a store, with the memo and the URL of the uploaded photo
CREATE TABLE sv_visit (idx INT AUTO_INCREMENT PRIMARY KEY, cp_code VARCHAR(20), sp_code VARCHAR(20),
    user_serial VARCHAR(20), visit_time TIMESTAMP, memo VARCHAR(1000), imgpath VARCHAR(300));
