-- Tables and columns that NodeMonitor and ReportGenerator query.
CREATE TABLE Sensors (SensorID INT PRIMARY KEY, Location VARCHAR(100), LastIP VARCHAR(15));
CREATE TABLE Humidity (SensorID INT, Time DATETIME, Hval FLOAT);
CREATE TABLE Temperature (SensorID INT, Time DATETIME, Tval FLOAT);
