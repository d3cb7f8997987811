-- Stand-in for the ODBC data source VP-EPA: MPG ratings keyed by VIN characters 1-8, "0" and 10.
CREATE TABLE VIN_EPA (EPA VARCHAR(30), VIN VARCHAR(10));
INSERT INTO VIN_EPA VALUES ('22 City / 29 Hwy', '1HGCB7640M'), ('26 City / 33 Hwy', 'JT2AT86F0M');
