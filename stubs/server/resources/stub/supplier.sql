-- Supplier area: the codes that the price screens use for the stored request states, and the date
-- a supplier accepted an order.

-- the date the supplier accepted (confirmed) the order
ALTER TABLE orders ADD COLUMN IF NOT EXISTS check_date VARCHAR(20);

-- price_confirm.state (core.sql: 0 requested, 1 approved, 2 refused) as the price screens name it:
-- 0 승인대기, 2 승인, 1 거절
CREATE TABLE supplier_permit_state (state VARCHAR(5) PRIMARY KEY, permit VARCHAR(5));
INSERT INTO supplier_permit_state VALUES ('0', '0'), ('1', '2'), ('2', '1');
