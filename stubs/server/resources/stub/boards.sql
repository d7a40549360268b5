-- Boards area: the 1:1 Q&A between stores and headquarters, and the open community board.

-- a question of a store (send_group 2) or another member to headquarters; its text is also its title
CREATE TABLE boards_qna (q_idx INT AUTO_INCREMENT PRIMARY KEY, cp_code VARCHAR(20), send_group VARCHAR(5),
    send_group_code VARCHAR(20), send_id VARCHAR(50), qna_text VARCHAR(2000), qna_datetime VARCHAR(20));
-- the answers and comments under a question
CREATE TABLE boards_qna_answer (a_idx INT AUTO_INCREMENT PRIMARY KEY, q_idx INT, send_group VARCHAR(5),
    send_group_code VARCHAR(20), send_id VARCHAR(50), qna_text VARCHAR(2000), qna_datetime VARCHAR(20));

INSERT INTO boards_qna (cp_code, send_group, send_group_code, send_id, qna_text, qna_datetime)
    VALUES ('CP001', '2', 'SP002', 'store2', '간판 조명 교체는 본사에서 해주나요?', '2026-12-08 14:20');
INSERT INTO boards_qna_answer (q_idx, send_group, send_group_code, send_id, qna_text, qna_datetime)
    VALUES (1, '1', 'CP001', 'headq', '네, 담당자가 방문하겠습니다', '2026-12-08 16:00');

-- a community post; send_id is the writer's serial (users.my_serial), receive_id the chosen
-- members' serials joined by ';'
CREATE TABLE boards_post (q_idx INT AUTO_INCREMENT PRIMARY KEY, cp_code VARCHAR(20), title VARCHAR(200),
    send_group VARCHAR(5), send_group_code VARCHAR(20), send_id VARCHAR(50), receive_id VARCHAR(500),
    write_datetime VARCHAR(20));
-- the contents of a post: its body (with the uploaded image's URL, if any) and the replies
CREATE TABLE boards_post_content (a_idx INT AUTO_INCREMENT PRIMARY KEY, q_idx INT, send_group VARCHAR(5),
    send_id VARCHAR(50), content_text VARCHAR(2000), img_url VARCHAR(500), write_datetime VARCHAR(20));

INSERT INTO boards_post (cp_code, title, send_group, send_group_code, send_id, receive_id, write_datetime)
    VALUES ('CP001', '12월 신메뉴 안내', '1', 'CP001', 'U001', '', '2026-12-01 09:00');
INSERT INTO boards_post_content (q_idx, send_group, send_id, content_text, img_url, write_datetime)
    VALUES (1, '1', 'U001', '12월 15일부터 겨울 신메뉴를 판매합니다', NULL, '2026-12-01 09:00');
