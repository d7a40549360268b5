-- Stats area: the stores' POS sales that the sales, card sales and profit statistics are summed
-- from. Dates are relative to the day the data is made (CURRENT_DATE), so the screens' default
-- periods (today, this month) and the day and month buttons find rows on any day: sales today,
-- yesterday and one month ago.

-- one receipt (a table's bill) of a store's POS; pangbn: 매출 (sale) or 반품 (return, the whole
-- bill refunded); the bill was paid card_amt by card (card_co) and cash_amt in cash, the rest otherwise
CREATE TABLE stats_slip (sp_code VARCHAR(20), sale_date DATE, posno VARCHAR(10), slipno VARCHAR(20),
    tablename VARCHAR(50), saletime VARCHAR(8), pangbn VARCHAR(10), card_co VARCHAR(50), card_amt BIGINT,
    cash_amt BIGINT, PRIMARY KEY (sp_code, sale_date, posno, slipno));

-- the menu lines of a receipt; serviceamt is the discount given on the line
CREATE TABLE stats_slip_item (sp_code VARCHAR(20), sale_date DATE, posno VARCHAR(10), slipno VARCHAR(20),
    seq INT, itmname VARCHAR(100), price BIGINT, qty INT, serviceamt BIGINT);

-- today
INSERT INTO stats_slip VALUES ('SP001', CURRENT_DATE, '01', '0001', 'T1', '12:10:00', '매출', '신한카드', 38000, 0);
INSERT INTO stats_slip_item VALUES ('SP001', CURRENT_DATE, '01', '0001', 1, '삼겹살정식', 15000, 2, 0);
INSERT INTO stats_slip_item VALUES ('SP001', CURRENT_DATE, '01', '0001', 2, '물냉면', 8000, 1, 0);
INSERT INTO stats_slip VALUES ('SP001', CURRENT_DATE, '01', '0002', 'T2', '12:40:00', '매출', 'KB국민카드', 30000, 20000);
INSERT INTO stats_slip_item VALUES ('SP001', CURRENT_DATE, '01', '0002', 1, '목살구이', 14000, 3, 2000);
INSERT INTO stats_slip_item VALUES ('SP001', CURRENT_DATE, '01', '0002', 2, '참이슬', 5000, 2, 0);
INSERT INTO stats_slip VALUES ('SP001', CURRENT_DATE, '01', '0003', 'T3', '13:05:00', '반품', '신한카드', 8000, 0);
INSERT INTO stats_slip_item VALUES ('SP001', CURRENT_DATE, '01', '0003', 1, '물냉면', 8000, 1, 0);
INSERT INTO stats_slip VALUES ('SP002', CURRENT_DATE, '01', '0001', 'T5', '18:20:00', '매출', '삼성카드', 22000, 0);
INSERT INTO stats_slip_item VALUES ('SP002', CURRENT_DATE, '01', '0001', 1, '떡볶이', 6000, 2, 0);
INSERT INTO stats_slip_item VALUES ('SP002', CURRENT_DATE, '01', '0001', 2, '카스', 5000, 2, 0);
INSERT INTO stats_slip VALUES ('SP003', CURRENT_DATE, '02', '0001', 'T1', '19:00:00', '매출', '현대카드', 70000, 0);
INSERT INTO stats_slip_item VALUES ('SP003', CURRENT_DATE, '02', '0001', 1, '삼겹살정식', 15000, 4, 5000);
INSERT INTO stats_slip_item VALUES ('SP003', CURRENT_DATE, '02', '0001', 2, '참이슬', 5000, 3, 0);
-- yesterday
INSERT INTO stats_slip VALUES ('SP001', DATEADD(DAY, -1, CURRENT_DATE), '01', '0001', 'T4', '19:30:00', '매출', '신한카드', 40000, 0);
INSERT INTO stats_slip_item VALUES ('SP001', DATEADD(DAY, -1, CURRENT_DATE), '01', '0001', 1, '삼겹살정식', 15000, 2, 0);
INSERT INTO stats_slip_item VALUES ('SP001', DATEADD(DAY, -1, CURRENT_DATE), '01', '0001', 2, '참이슬', 5000, 2, 0);
INSERT INTO stats_slip VALUES ('SP002', DATEADD(DAY, -1, CURRENT_DATE), '01', '0001', 'T2', '20:00:00', '매출', NULL, 0, 6000);
INSERT INTO stats_slip_item VALUES ('SP002', DATEADD(DAY, -1, CURRENT_DATE), '01', '0001', 1, '떡볶이', 6000, 1, 0);
-- the same day last month
INSERT INTO stats_slip VALUES ('SP001', DATEADD(MONTH, -1, CURRENT_DATE), '01', '0001', 'T1', '12:00:00', '매출', 'KB국민카드', 70000, 0);
INSERT INTO stats_slip_item VALUES ('SP001', DATEADD(MONTH, -1, CURRENT_DATE), '01', '0001', 1, '목살구이', 14000, 5, 0);
INSERT INTO stats_slip VALUES ('SP003', DATEADD(MONTH, -1, CURRENT_DATE), '01', '0001', 'T3', '13:00:00', '매출', NULL, 0, 24000);
INSERT INTO stats_slip_item VALUES ('SP003', DATEADD(MONTH, -1, CURRENT_DATE), '01', '0001', 1, '물냉면', 8000, 3, 0);

-- a receipt with its sums: gross (합계), the discount and the net; a return counts as cancelled
-- (취소) and its net is negative; tax is the VAT included in the net
CREATE VIEW stats_bill AS
SELECT b.*, CASE WHEN b.pangbn = '반품' THEN 0 ELSE b.gross END AS sale_amt,
    CASE WHEN b.pangbn = '반품' THEN b.gross ELSE 0 END AS cancel_amt,
    CASE WHEN b.pangbn = '반품' THEN 0 ELSE b.service END AS halin_amt,
    CASE WHEN b.pangbn = '반품' THEN -b.gross ELSE b.gross - b.service END AS net_amt,
    CASE WHEN b.pangbn = '반품' THEN 0 ELSE 1 END AS tables
FROM (SELECT s.*,
        (SELECT COALESCE(SUM(i.price * i.qty), 0) FROM stats_slip_item i WHERE i.sp_code = s.sp_code
            AND i.sale_date = s.sale_date AND i.posno = s.posno AND i.slipno = s.slipno) AS gross,
        (SELECT COALESCE(SUM(i.serviceamt), 0) FROM stats_slip_item i WHERE i.sp_code = s.sp_code
            AND i.sale_date = s.sale_date AND i.posno = s.posno AND i.slipno = s.slipno) AS service
    FROM stats_slip s) b;

-- card approvals (승인) and cancellations (취소) sent to the card companies, one per receipt paid
-- by card; the card company pays an approval in the next days less its commission (2%)
CREATE TABLE stats_card (sp_code VARCHAR(20), sale_date DATE, posno VARCHAR(10), slipno VARCHAR(20),
    bankname VARCHAR(50), kind VARCHAR(10), amt BIGINT, in_yn VARCHAR(1), cmms BIGINT);
INSERT INTO stats_card
SELECT sp_code, sale_date, posno, slipno, card_co, CASE WHEN pangbn = '반품' THEN '취소' ELSE '승인' END, card_amt,
    CASE WHEN pangbn <> '반품' AND sale_date < CURRENT_DATE THEN 'Y' ELSE 'N' END,
    CASE WHEN pangbn <> '반품' AND sale_date < CURRENT_DATE THEN card_amt * 2 / 100 ELSE 0 END
FROM stats_slip WHERE card_amt > 0;

-- a store's costs: kind 배송 is what the suppliers delivered (매입), the others are running costs
CREATE TABLE stats_cost (sp_code VARCHAR(20), cost_date DATE, kind VARCHAR(20), amount BIGINT);
INSERT INTO stats_cost VALUES ('SP001', CURRENT_DATE, '배송', 30000);
INSERT INTO stats_cost VALUES ('SP001', CURRENT_DATE, '인건비', 20000);
INSERT INTO stats_cost VALUES ('SP002', CURRENT_DATE, '배송', 10000);
INSERT INTO stats_cost VALUES ('SP003', CURRENT_DATE, '인건비', 15000);
INSERT INTO stats_cost VALUES ('SP001', DATEADD(DAY, -1, CURRENT_DATE), '배송', 25000);
INSERT INTO stats_cost VALUES ('SP003', DATEADD(MONTH, -1, CURRENT_DATE), '임대료', 50000);
