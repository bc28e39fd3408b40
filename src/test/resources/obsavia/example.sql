-- A few sensors and readings for the README example and the tests (times relative to now):
-- sensor 1 reported 2 s ago, sensor 2 ten minutes ago, sensor 3 never.
DELETE FROM Sensors;
DELETE FROM Humidity;
DELETE FROM Temperature;
INSERT INTO Sensors VALUES (1, 'Lab desk', '127.0.0.1'), (2, 'Store room', '127.0.0.2'), (3, 'Office', '127.0.0.3');
INSERT INTO Humidity VALUES (1, NOW() - INTERVAL 2 SECOND, 40), (1, NOW() - INTERVAL 5 MINUTE, 44),
  (2, NOW() - INTERVAL 10 MINUTE, 55), (2, NOW() - INTERVAL 2 HOUR, 90);
INSERT INTO Temperature VALUES (1, NOW() - INTERVAL 2 SECOND, 21), (1, NOW() - INTERVAL 5 MINUTE, 23),
  (2, NOW() - INTERVAL 10 MINUTE, 18);
