-- Returns area: a store's request to return (or have serviced) an item a supplier delivered, with
-- its photo. return_state: 1 requested, 2 cancelled by the store, 3 refused by the supplier,
-- 4 approved by the supplier, 5 finally refused, 6 finally confirmed (after pickup).
-- return_imgpath is the URL the photo is served at: the stub server's /files/ URL of an uploaded
-- photo; the seed requests, which were never uploaded, carry theirs inline (a small PNG data URL).
-- result_memo is the memo sent with the last state change.
CREATE TABLE returns (return_code VARCHAR(30) PRIMARY KEY, cp_code VARCHAR(20), sp_code VARCHAR(20),
    tp_code VARCHAR(20), pd_code VARCHAR(20), unit VARCHAR(20), unit_price INT, unitcount DECIMAL(12,2),
    delivery_cplt_datetime VARCHAR(20), sp_req_datetime VARCHAR(20), return_state VARCHAR(5),
    return_memo VARCHAR(500), return_imgpath VARCHAR(1000), result_memo VARCHAR(500));

INSERT INTO returns VALUES ('RT0001', 'CP001', 'SP001', 'TP001', 'PD001', 'kg', 15000, 2,
    '2026-12-02', '2026-12-03 10:20', '1', '포장이 찢어져 왔습니다',
    'data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==', NULL);
INSERT INTO returns VALUES ('RT0002', 'CP001', 'SP001', 'TP001', 'PD003', '망', 12000, 1,
    '2026-12-02', '2026-12-04 09:05', '4', '양파가 물러졌습니다',
    'data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==', '회수 후 교환');
INSERT INTO returns VALUES ('RT0003', 'CP001', 'SP002', 'TP002', 'PD005', '박스', 25000, 1,
    '2026-11-20', '2026-11-21 15:40', '6', '병이 깨져 왔습니다',
    'data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==', '환불 완료');
