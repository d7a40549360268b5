-- Supplier area: the codes that the price screens use for the stored request states, the date a
-- supplier accepted an order, and an accepted order of supplier1 waiting to be delivered.

-- the date the supplier accepted (confirmed) the order
ALTER TABLE orders ADD COLUMN IF NOT EXISTS check_date VARCHAR(20);

-- price_confirm.state (core.sql: 0 requested, 1 approved, 2 refused) as the price screens name it:
-- 0 승인대기, 2 승인, 1 거절
CREATE TABLE supplier_permit_state (state VARCHAR(5) PRIMARY KEY, permit VARCHAR(5));
INSERT INTO supplier_permit_state VALUES ('0', '0'), ('1', '2'), ('2', '1');

INSERT INTO orders (order_no, cp_code, sp_code, tp_code, order_date, delivery_date, state, memo, check_date)
    VALUES ('O20261211901', 'CP001', 'SP001', 'TP001', '2026-12-11', '2026-12-12', '3', '', '2026-12-11');
INSERT INTO order_items (order_no, pd_code, qnty, price, supply_qnty) VALUES ('O20261211901', 'PD001', 2, 15000, 0);
INSERT INTO order_items (order_no, pd_code, qnty, price, supply_qnty) VALUES ('O20261211901', 'PD004', 5, 3000, 0);
