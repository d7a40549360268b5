-- Stub server data shared by every area: headquarters, stores, suppliers, users of every group,
-- item divisions and items, orders, alarms. Area files (headq.sql, store.sql, ...) add their own
-- tables and rows, and may ALTER these tables to add columns.

CREATE TABLE app_version (version INT);
INSERT INTO app_version VALUES (1);

-- the privacy policy and terms that a user agrees to at the first login
CREATE TABLE agreement (title VARCHAR(100), content VARCHAR(2000));
INSERT INTO agreement VALUES ('개인정보취급방침 및 이용약관', '수집한 개인정보는 발주, 배송과 알림에만 씁니다.');

-- cp: headquarters
CREATE TABLE cp (cp_code VARCHAR(20) PRIMARY KEY, cp_name VARCHAR(100));
INSERT INTO cp VALUES ('CP001', '일송F&B 본사');

-- sp: stores of a headquarters
CREATE TABLE sp (sp_code VARCHAR(20) PRIMARY KEY, cp_code VARCHAR(20), sp_name VARCHAR(100),
    sp_class VARCHAR(10), addr VARCHAR(200), phone VARCHAR(20), owner_name VARCHAR(50));
INSERT INTO sp VALUES ('SP001', 'CP001', '강남점', '1', '서울 강남구 테헤란로 1', '0212340001', '김강남');
INSERT INTO sp VALUES ('SP002', 'CP001', '홍대점', '1', '서울 마포구 양화로 2', '0212340002', '이홍대');
INSERT INTO sp VALUES ('SP003', 'CP001', '부산점', '1', '부산 해운대구 해운대로 3', '0512340003', '박부산');

-- tp: suppliers; business_div: 1 general, 2 liquor, ...
CREATE TABLE tp (tp_code VARCHAR(20) PRIMARY KEY, cp_code VARCHAR(20), tp_name VARCHAR(100),
    business_div VARCHAR(10), addr VARCHAR(200), phone VARCHAR(20), contact_name VARCHAR(50));
INSERT INTO tp VALUES ('TP001', 'CP001', '일송식품', '1', '경기 성남시 분당구 1', '0311110001', '최식품');
INSERT INTO tp VALUES ('TP002', 'CP001', '한강주류', '2', '경기 고양시 일산구 2', '0311110002', '정주류');

-- users of every group: 1 headquarters, 2 store, 3 supplier, 5 deliverer
CREATE TABLE users (grp INT, id VARCHAR(50), pw VARCHAR(50), phone VARCHAR(20), cp_code VARCHAR(20),
    my_code VARCHAR(20), my_name VARCHAR(100), my_serial VARCHAR(20), username VARCHAR(50),
    partcode VARCHAR(20), partname VARCHAR(50), positioncode VARCHAR(20), positionname VARCHAR(50),
    tp_business_div_code VARCHAR(10), agree VARCHAR(1), token VARCHAR(300),
    PRIMARY KEY (grp, id));
INSERT INTO users VALUES (1, 'headq', '1234', '01011110001', 'CP001', 'CP001', '일송F&B 본사', 'U001', '홍길동', 'P01', '영업팀', 'S01', '팀장', '0', '1', NULL);
INSERT INTO users VALUES (1, 'sv', '1234', '01011110005', 'CP001', 'CP001', '일송F&B 본사', 'U005', '장슈퍼', 'P02', '슈퍼바이저팀', 'S02', '대리', '0', '1', NULL);
INSERT INTO users VALUES (2, 'store1', '1234', '01011110002', 'CP001', 'SP001', '강남점', 'U002', '김강남', 'P00', '매장', 'S00', '점주', '0', '1', NULL);
INSERT INTO users VALUES (2, 'store2', '1234', '01011110006', 'CP001', 'SP002', '홍대점', 'U006', '이홍대', 'P00', '매장', 'S00', '점주', '0', '0', NULL);
INSERT INTO users VALUES (3, 'supplier1', '1234', '01011110003', 'CP001', 'TP001', '일송식품', 'U003', '최식품', 'P00', '공급', 'S00', '대표', '1', '1', NULL);
INSERT INTO users VALUES (3, 'liquor1', '1234', '01011110007', 'CP001', 'TP002', '한강주류', 'U007', '정주류', 'P00', '공급', 'S00', '대표', '2', '1', NULL);
INSERT INTO users VALUES (5, 'driver1', '1234', '01011110004', 'CP001', 'TP001', '일송식품', 'U004', '배송기사', 'P00', '배송', 'S00', '기사', '0', '1', NULL);

-- item divisions and items, each sold by one supplier
CREATE TABLE pd_div (div_code VARCHAR(20) PRIMARY KEY, div_name VARCHAR(100), tp_code VARCHAR(20));
INSERT INTO pd_div VALUES ('D01', '육류', 'TP001');
INSERT INTO pd_div VALUES ('D02', '채소', 'TP001');
INSERT INTO pd_div VALUES ('D03', '주류', 'TP002');

CREATE TABLE pd (pd_code VARCHAR(20) PRIMARY KEY, tp_code VARCHAR(20), div_code VARCHAR(20),
    pd_name VARCHAR(100), pd_unit VARCHAR(20), pd_spec VARCHAR(50), price INT, tax_yn VARCHAR(1));
INSERT INTO pd VALUES ('PD001', 'TP001', 'D01', '삼겹살', 'kg', '1kg', 15000, 'N');
INSERT INTO pd VALUES ('PD002', 'TP001', 'D01', '목살', 'kg', '1kg', 14000, 'N');
INSERT INTO pd VALUES ('PD003', 'TP001', 'D02', '양파', '망', '10kg', 12000, 'N');
INSERT INTO pd VALUES ('PD004', 'TP001', 'D02', '대파', '단', '1단', 3000, 'N');
INSERT INTO pd VALUES ('PD005', 'TP002', 'D03', '참이슬', '박스', '20병', 25000, 'Y');
INSERT INTO pd VALUES ('PD006', 'TP002', 'D03', '카스', '박스', '20병', 30000, 'Y');

-- orders from a store to a supplier; state as the screens show it: 0 ordered (발주요청), 3 confirmed
-- (발주확인), 5 delivering (배송중), 6 delivered (납품완료), 9 cancelled (발주취소); their days are relative
-- to the day the data is made, so that the screens' history period (minusdate) holds them
CREATE TABLE orders (order_no VARCHAR(30) PRIMARY KEY, cp_code VARCHAR(20), sp_code VARCHAR(20),
    tp_code VARCHAR(20), order_date VARCHAR(20), delivery_date VARCHAR(20), state VARCHAR(5), memo VARCHAR(500));
CREATE TABLE order_items (order_no VARCHAR(30), pd_code VARCHAR(20), qnty DECIMAL(12,2), price INT,
    supply_qnty DECIMAL(12,2));
INSERT INTO orders VALUES ('O20261201001', 'CP001', 'SP001', 'TP001', FORMATDATETIME(DATEADD(DAY, -16, CURRENT_DATE), 'yyyy-MM-dd'), FORMATDATETIME(DATEADD(DAY, -15, CURRENT_DATE), 'yyyy-MM-dd'), '6', '');
INSERT INTO order_items VALUES ('O20261201001', 'PD001', 5, 15000, 5);
INSERT INTO order_items VALUES ('O20261201001', 'PD003', 2, 12000, 2);
INSERT INTO orders VALUES ('O20261210001', 'CP001', 'SP001', 'TP001', FORMATDATETIME(DATEADD(DAY, -7, CURRENT_DATE), 'yyyy-MM-dd'), FORMATDATETIME(DATEADD(DAY, -6, CURRENT_DATE), 'yyyy-MM-dd'), '0', '');
INSERT INTO order_items VALUES ('O20261210001', 'PD002', 3, 14000, 0);
INSERT INTO orders VALUES ('O20261210002', 'CP001', 'SP002', 'TP002', FORMATDATETIME(DATEADD(DAY, -7, CURRENT_DATE), 'yyyy-MM-dd'), FORMATDATETIME(DATEADD(DAY, -6, CURRENT_DATE), 'yyyy-MM-dd'), '0', '');
INSERT INTO order_items VALUES ('O20261210002', 'PD005', 2, 25000, 0);

-- alarms (push notices) sent to a user; checked = 1 once the user has read them
CREATE TABLE alarms (alarm_id INT AUTO_INCREMENT PRIMARY KEY, grp INT, user_id VARCHAR(50),
    alarm_date VARCHAR(20), title VARCHAR(200), content VARCHAR(1000), checked INT DEFAULT 0);
INSERT INTO alarms (grp, user_id, alarm_date, title, content, checked) VALUES (1, 'headq', '2026-12-10 09:00', '발주 승인 요청', '강남점 발주가 들어왔습니다', 0);
INSERT INTO alarms (grp, user_id, alarm_date, title, content, checked) VALUES (1, 'headq', '2026-12-11 10:30', '단가 변경 요청', '일송식품 단가 변경 요청', 0);
INSERT INTO alarms (grp, user_id, alarm_date, title, content, checked) VALUES (2, 'store1', '2026-12-09 08:00', '배송 완료', '12월 1일 발주가 배송되었습니다', 1);

-- trade terms between a store and a supplier: the order limit and what the store still owes
CREATE TABLE trade (sp_code VARCHAR(20), tp_code VARCHAR(20), limit_amt INT, unpaid_amt INT,
    PRIMARY KEY (sp_code, tp_code));
INSERT INTO trade VALUES ('SP001', 'TP001', 1000000, 250000);
INSERT INTO trade VALUES ('SP001', 'TP002', 500000, 0);
INSERT INTO trade VALUES ('SP002', 'TP001', 800000, 120000);
INSERT INTO trade VALUES ('SP002', 'TP002', 500000, 50000);
INSERT INTO trade VALUES ('SP003', 'TP001', 600000, 0);

-- a supplier's request to change an item's price, approved or refused by headquarters;
-- state: 0 requested, 1 approved, 2 refused
CREATE TABLE price_confirm (confirm_no INT AUTO_INCREMENT PRIMARY KEY, cp_code VARCHAR(20),
    tp_code VARCHAR(20), pd_code VARCHAR(20), old_price INT, new_price INT, req_date VARCHAR(20),
    state VARCHAR(5));
INSERT INTO price_confirm (cp_code, tp_code, pd_code, old_price, new_price, req_date, state)
    VALUES ('CP001', 'TP001', 'PD003', 12000, 13000, '2026-12-12', '0');
