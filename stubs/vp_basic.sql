-- Stand-in for the ODBC data source VP_BASIC (cache index 0): a small sample of the main
-- database, with the tables and columns that the loaders read. See README.md for the sample VINs.
CREATE TABLE WMI_Table (year_range INT, ID_Format INT, ID_Manufacture INT, ID_Table INT, ID_Country INT,
  ID_Make INT, ID_VehType INT, ID_doEval INT, wmi VARCHAR(3));
INSERT INTO WMI_Table VALUES
  (10, 1, 1, 1, 1, 100, 101, 1, '1HG'),
  (11, 2, 2, 2, 2, 102, 103, NULL, 'JT2');
CREATE TABLE FORMATS (Opis VARCHAR(17), ID INT);
INSERT INTO FORMATS VALUES ('ccceeeBtJdAhhhhhh', 1), ('cccOeeBtJdAhhhhhh', 2);
CREATE TABLE MANUFACTURES (Opis VARCHAR(60), ID INT);
INSERT INTO MANUFACTURES VALUES ('Honda of America Mfg., Inc.', 1), ('Toyota Motor Corporation', 2);
CREATE TABLE _NAZWY_TABEL (Opis VARCHAR(30), ID INT);
INSERT INTO _NAZWY_TABEL VALUES ('HONDA', 1), ('TOYOTA', 2);
CREATE TABLE COUNTRIES (COUNTRY VARCHAR(30), ID INT);
INSERT INTO COUNTRIES VALUES ('United States', 1), ('Japan', 2);
CREATE TABLE ALL_KEYS (Value_Addl VARCHAR(60), ID INT);
INSERT INTO ALL_KEYS VALUES
  ('Accord', 1), ('Civic', 2), ('Sedan 4 Door', 3), ('Coupe 2 Door', 4), ('DX', 6), ('LX', 7), ('EX', 8),
  ('Si', 9), ('Marysville, Ohio', 10), ('East Liberty, Ohio', 11), ('Honda (USA)', 12), ('Toyota (Japan)', 13),
  ('Celica', 20), ('ST', 21), ('GT', 21), ('1.6L I4', 22), ('Tahara, Japan', 23),
  ('2.2L I4', 30), ('4-Speed Automatic', 31), ('5-Speed Manual', 32), ('1.5L I4', 33),
  ('Honda', 100), ('Passenger Car', 101), ('Toyota', 102);
-- EVALS: the year lists (key 100, d) and the rules of WMI_EVALS and CARS_EVALS
CREATE TABLE EVALS (ID INT, ID_KeyType INT, EVAL VARCHAR(30));
INSERT INTO EVALS VALUES
  (1, 101, 'CB7'), (2, 101, 'ED3,EG8'), (3, 66, '5-6'), (4, 101, 'CB7'), (5, 101, 'EG8'),
  (10, 100, 'JKLMNPRST'), (11, 100, 'KLMNP');
CREATE TABLE WMI_EVALS (ID_WMI INT, ID_EVALS INT);
INSERT INTO WMI_EVALS VALUES (1, 1), (1, 2), (1, 3);
CREATE TABLE CARS (ID_Record INT, VALUE_ID INT, ID_Table INT, ID_KeyType INT, Key VARCHAR(10));
INSERT INTO CARS VALUES
  (1, 12, 0, 99, '1HG'), (2, 13, 0, 99, 'JT2'),
  (10, 1, 1, 101, 'CB7'), (11, 2, 1, 101, 'ED3'), (12, 2, 1, 101, 'EG8'),
  (13, 3, 1, 66, '6'), (14, 4, 1, 66, '5'), (15, 6, 1, 116, '4'), (16, 8, 1, 116, '5'), (17, 9, 1, 116, '5'),
  (18, 10, 1, 65, 'A'), (19, 11, 1, 65, 'L'),
  (20, 20, 2, 101, 'T8'), (21, 4, 2, 66, '6'), (22, 21, 2, 116, 'F'), (23, 22, 2, 79, 'A'), (24, 23, 2, 65, '0'), (25, 21, 2, 116, NULL);
-- trim 5 is EX on the Accord (CB7) and Si on the Civic (EG8)
CREATE TABLE CARS_EVALS (ID_CARS INT, ID_EVALS INT);
INSERT INTO CARS_EVALS VALUES (16, 4), (17, 5);
CREATE TABLE ADDITIONAL (ID_CARS INT, ID_DICT INT, ID_KeyType INT);
INSERT INTO ADDITIONAL VALUES (10, 30, 79), (11, 33, 79), (12, 33, 79), (13, 31, 114), (14, 32, 114), (15, 7, 116);
CREATE TABLE KEY_TYPES (KEY_Type VARCHAR(1), Opis VARCHAR(30));
INSERT INTO KEY_TYPES VALUES ('c', 'WMI'), ('r', 'Transmission'), ('Y', 'Manufacturer'), ('R', 'GVWR Class');
CREATE TABLE Version (add_descr VARCHAR(30), version VARCHAR(10), revision VARCHAR(5), v_date DATE, serial VARCHAR(10),
  did INT);
INSERT INTO Version VALUES ('VP Basic', '2026.11', '001', DATE '2026-11-30', 'S-0001', 1);
