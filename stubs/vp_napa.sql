-- Stand-in for the ODBC data source VP-NAPA: a NAPA option database for the sample Accord (CARS record 10
-- of VP_BASIC). The chain tests the segments that params names, one position each.
CREATE TABLE FROM_CARS (ID_EVAL INT, ID_CARS INT);
INSERT INTO FROM_CARS VALUES (1, 10);
CREATE TABLE EVALS (EVAL VARCHAR(30), NEXT_EVAL INT, NEXT_PARAM INT, ID_ADDL INT, ID_INFO INT, ID INT);
INSERT INTO EVALS VALUES ('CB7', 0, 2, 0, 1, 1), ('4', 3, 0, 0, 2, 2), ('5', 0, 0, 0, 3, 3);
CREATE TABLE INFO (OPIS VARCHAR(30), ID INT);
INSERT INTO INFO VALUES ('NHA-ACC', 1), ('N4-DX', 2), ('N4-EX', 3);
CREATE TABLE Version (add_descr VARCHAR(30), version VARCHAR(10), revision VARCHAR(5), v_date DATE, serial VARCHAR(10),
  did INT, params VARCHAR(30), ExtKeyType INT);
INSERT INTO Version VALUES ('VP NAPA', '2026.11', '001', DATE '2026-11-30', 'S-0003', 3, '101;116', 0);
