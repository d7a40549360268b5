-- Headquarters area: trade states, stock (headquarters and store) with its log, partner companies,
-- and one more order to approve and one delivering order.

-- trade_buse: 0 trading stopped, 1 trading; trade_able: 1 temporarily allowed over the limit
ALTER TABLE trade ADD COLUMN IF NOT EXISTS trade_buse VARCHAR(1) DEFAULT '1';
ALTER TABLE trade ADD COLUMN IF NOT EXISTS trade_able VARCHAR(1) DEFAULT '0';
UPDATE trade SET trade_buse = '0' WHERE sp_code = 'SP003' AND tp_code = 'TP001';

-- an order that is being delivered to SP002
INSERT INTO orders VALUES ('O20261214H01', 'CP001', 'SP002', 'TP001', FORMATDATETIME(DATEADD(DAY, -3, CURRENT_DATE), 'yyyy-MM-dd'), FORMATDATETIME(DATEADD(DAY, -2, CURRENT_DATE), 'yyyy-MM-dd'), '5', '');
INSERT INTO order_items VALUES ('O20261214H01', 'PD004', 10, 3000, 8);

-- the day the supplier accepted (checked) an order (supplier.sql adds it too); the orders on their
-- way and delivered were accepted on the day they were ordered
ALTER TABLE orders ADD COLUMN IF NOT EXISTS check_date VARCHAR(20);
UPDATE orders SET check_date = order_date WHERE state IN ('5', '6');

-- stock limits of an item, for headquarters (sp_code '') or a store
CREATE TABLE headq_stock (cp_code VARCHAR(20), sp_code VARCHAR(20) DEFAULT '', pd_code VARCHAR(20),
    min_qnty DECIMAL(12,2) DEFAULT 0, max_qnty DECIMAL(12,2) DEFAULT 0, PRIMARY KEY (cp_code, sp_code, pd_code));
INSERT INTO headq_stock VALUES ('CP001', '', 'PD001', 10, 100);
INSERT INTO headq_stock VALUES ('CP001', '', 'PD003', 5, 50);
INSERT INTO headq_stock VALUES ('CP001', 'SP001', 'PD001', 2, 20);

-- each stock entry: what came in and went out, and the stock after it
CREATE TABLE headq_stock_log (log_id INT AUTO_INCREMENT PRIMARY KEY, cp_code VARCHAR(20),
    sp_code VARCHAR(20) DEFAULT '', pd_code VARCHAR(20), write_date VARCHAR(20), input_count DECIMAL(12,2),
    output_count DECIMAL(12,2), after_count DECIMAL(12,2), memo VARCHAR(500));
INSERT INTO headq_stock_log (cp_code, sp_code, pd_code, write_date, input_count, output_count, after_count, memo)
    VALUES ('CP001', '', 'PD001', '2026.11.20 09:00', 50, 0, 50, '홍길동:초기 입고');
INSERT INTO headq_stock_log (cp_code, sp_code, pd_code, write_date, input_count, output_count, after_count, memo)
    VALUES ('CP001', '', 'PD001', '2026.11.28 15:00', 0, 20, 30, '홍길동:강남점 출고');
INSERT INTO headq_stock_log (cp_code, sp_code, pd_code, write_date, input_count, output_count, after_count, memo)
    VALUES ('CP001', 'SP001', 'PD001', '2026.11.29 10:00', 5, 0, 5, '김강남:입고');

-- partner companies of a headquarters; '%?' is what the app shows as empty
CREATE TABLE headq_aid (aid_no INT AUTO_INCREMENT PRIMARY KEY, cp_code VARCHAR(20), aid_name VARCHAR(100),
    hdle_name VARCHAR(50), telnum VARCHAR(20), hpnum VARCHAR(20), faxnum VARCHAR(20), email VARCHAR(100),
    addr VARCHAR(200), memo VARCHAR(500));
INSERT INTO headq_aid (cp_code, aid_name, hdle_name, telnum, hpnum, faxnum, email, addr, memo)
    VALUES ('CP001', '대한인테리어', '오시공', '0215550001', '01055550001', '0215550002', 'oh@daehan.kr', '서울 송파구 올림픽로 10', '매장 인테리어 시공');
INSERT INTO headq_aid (cp_code, aid_name, hdle_name, telnum, hpnum, faxnum, email, addr, memo)
    VALUES ('CP001', '한빛설비', '유설비', '0315550003', '01055550003', '%?', 'yoo@hanbit.kr', '경기 수원시 팔달구 5', '주방 설비 수리');
