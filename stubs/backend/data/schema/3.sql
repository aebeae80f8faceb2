ALTER TABLE Camera ADD COLUMN Image TEXT;
CREATE TABLE IF NOT EXISTS Product (Id INTEGER PRIMARY KEY, Name TEXT, ProductId TEXT, ProviderId INTEGER);
CREATE TABLE IF NOT EXISTS Appointment (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, Subject TEXT, Location TEXT, Comments TEXT, StartTime TEXT, EndTime TEXT, StartTimeTicks INTEGER, EndTimeTicks INTEGER, Status INTEGER);
CREATE TABLE IF NOT EXISTS CalendarEvent (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, ObjectType INTEGER, ObjectInstance INTEGER, Title TEXT, Location TEXT, Description TEXT, StartTime TEXT, EndTime TEXT, StartTimeTicks INTEGER, EndTimeTicks INTEGER)
