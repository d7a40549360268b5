-- Store area: trade terms seen by a store, periodic orders, item packages, the product-list check
-- marks, suppliers' days off, store workers and their work schedules.

-- trade state: trade_buse 1 trading / 0 stopped, trade_able 1 temporary trade allowed; the
-- virtual account a supplier gives a store
ALTER TABLE trade ADD COLUMN IF NOT EXISTS trade_buse VARCHAR(1) DEFAULT '1';
ALTER TABLE trade ADD COLUMN IF NOT EXISTS trade_able VARCHAR(1) DEFAULT '0';
ALTER TABLE trade ADD COLUMN IF NOT EXISTS v_banknm VARCHAR(50);
ALTER TABLE trade ADD COLUMN IF NOT EXISTS v_account VARCHAR(50);
UPDATE trade SET v_banknm = '국민은행', v_account = '123-456-789012' WHERE sp_code = 'SP001' AND tp_code = 'TP001';

-- weekdays (0 Sunday .. 6 Saturday) on which a supplier does not deliver
CREATE TABLE store_tp_offday (tp_code VARCHAR(20), week INT, PRIMARY KEY (tp_code, week));
INSERT INTO store_tp_offday VALUES ('TP002', 0);

-- the supplier's item list as a store last acknowledged it (Put_SP_PD_BCheck); a list that
-- differs from it is sent again in full by the "2" list requests
CREATE TABLE store_pd_bcheck (sp_code VARCHAR(20), tp_code VARCHAR(20), seen VARCHAR(4000),
    PRIMARY KEY (sp_code, tp_code));
INSERT INTO store_pd_bcheck SELECT 'SP001', tp_code,
    LISTAGG(pd_code || ':' || pd_name || ':' || price || ':' || div_code, ',') WITHIN GROUP (ORDER BY pd_code)
    FROM pd GROUP BY tp_code;

-- periodic orders: a named template of items and quantities for one supplier
CREATE TABLE store_periodic (idx INT AUTO_INCREMENT PRIMARY KEY, sp_code VARCHAR(20), tp_code VARCHAR(20),
    order_name VARCHAR(100));
CREATE TABLE store_periodic_item (idx INT, pd_code VARCHAR(20), qnty DECIMAL(12,2), PRIMARY KEY (idx, pd_code));
INSERT INTO store_periodic (sp_code, tp_code, order_name) VALUES ('SP001', 'TP001', '주말 고기');
INSERT INTO store_periodic_item VALUES (1, 'PD001', 10);
INSERT INTO store_periodic_item VALUES (1, 'PD004', 4);

-- item packages a store made from one supplier's items
CREATE TABLE store_package (pkg_no INT AUTO_INCREMENT PRIMARY KEY, sp_code VARCHAR(20), tp_code VARCHAR(20),
    package_name VARCHAR(100));
CREATE TABLE store_package_item (pkg_no INT, pd_code VARCHAR(20), PRIMARY KEY (pkg_no, pd_code));
INSERT INTO store_package (sp_code, tp_code, package_name) VALUES ('SP001', 'TP001', '구이 세트');
INSERT INTO store_package_item VALUES (1, 'PD001');
INSERT INTO store_package_item VALUES (1, 'PD004');

-- workers of a store and their days: work_time "0" a working day, "x" a day off, else extra
-- (or short) hours; in_time/out_time HHmm clock-in and clock-out
CREATE TABLE store_worker (sp_code VARCHAR(20), user_id VARCHAR(20), name VARCHAR(50), PRIMARY KEY (sp_code, user_id));
INSERT INTO store_worker VALUES ('SP001', 'W001', '박주방');
INSERT INTO store_worker VALUES ('SP001', 'W002', '최홀');
INSERT INTO store_worker VALUES ('SP002', 'W003', '정알바');
CREATE TABLE store_work_schedule (sp_code VARCHAR(20), user_id VARCHAR(20), work_date VARCHAR(8), dweek INT,
    work_time VARCHAR(10), in_time VARCHAR(4), out_time VARCHAR(4), writer VARCHAR(20),
    PRIMARY KEY (sp_code, user_id, work_date));
