-- Stand-in for the ODBC data source VP_TRUCK (cache index 1): truck WMIs that VP_BASIC lacks.
CREATE TABLE WMI_Table (year_range INT, ID_Format INT, ID_Manufacture INT, ID_Table INT, ID_Country INT,
  ID_Make INT, ID_VehType INT, ID_doEval INT, wmi VARCHAR(3));
INSERT INTO WMI_Table VALUES (20, 1, 1, 1, 1, 1, 2, NULL, '1FD'),
  -- the format places the model year at position 11, outside the year list
  (21, 2, 2, 2, 2, 8, 2, NULL, '2GC');
CREATE TABLE FORMATS (Opis VARCHAR(17), ID INT);
INSERT INTO FORMATS VALUES ('cccReeeOJdAhhhhhh', 1), ('cccReeeOJAdhhhhhh', 2);
CREATE TABLE MANUFACTURES (Opis VARCHAR(60), ID INT);
INSERT INTO MANUFACTURES VALUES ('Ford Motor Company', 1), ('General Motors of Canada', 2);
CREATE TABLE _NAZWY_TABEL (Opis VARCHAR(30), ID INT);
INSERT INTO _NAZWY_TABEL VALUES ('FORD TRUCK', 1), ('CHEVROLET TRUCK', 2);
CREATE TABLE COUNTRIES (COUNTRY VARCHAR(30), ID INT);
INSERT INTO COUNTRIES VALUES ('United States', 1), ('Canada', 2);
CREATE TABLE ALL_KEYS (Value_Addl VARCHAR(60), ID INT);
INSERT INTO ALL_KEYS VALUES ('Ford', 1), ('Truck', 2), ('Econoline E-350 Cutaway', 3), ('7.5L V8', 4),
  ('Class 3: 10,001-14,000 lb', 5), ('Lorain, Ohio', 6), ('Ford (USA) Truck', 7), ('Chevrolet', 8);
CREATE TABLE EVALS (ID INT, ID_KeyType INT, EVAL VARCHAR(30));
INSERT INTO EVALS VALUES (20, 100, 'RSTVW'), (21, 100, 'WXY');
CREATE TABLE WMI_EVALS (ID_WMI INT, ID_EVALS INT);
CREATE TABLE CARS (ID_Record INT, VALUE_ID INT, ID_Table INT, ID_KeyType INT, Key VARCHAR(10));
INSERT INTO CARS VALUES (500, 7, 0, 99, '1FD'), (501, 3, 1, 101, 'E40'), (502, 4, 1, 79, 'G'), (503, 5, 1, 82, 'L'),
  (504, 6, 1, 65, 'H');
CREATE TABLE CARS_EVALS (ID_CARS INT, ID_EVALS INT);
CREATE TABLE ADDITIONAL (ID_CARS INT, ID_DICT INT, ID_KeyType INT);
CREATE TABLE KEY_TYPES (KEY_Type VARCHAR(1), Opis VARCHAR(30));
INSERT INTO KEY_TYPES VALUES ('c', 'WMI'), ('r', 'Transmission'), ('Y', 'Manufacturer'), ('R', 'GVWR Class');
CREATE TABLE Version (add_descr VARCHAR(30), version VARCHAR(10), revision VARCHAR(5), v_date DATE, serial VARCHAR(10),
  did INT);
INSERT INTO Version VALUES ('VP Truck', '2026.11', '002', DATE '2026-11-30', 'S-0002', 2);
