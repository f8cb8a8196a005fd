-- Built-in tricks. scripts/resources.sh builds target/assets/Domnibus.db from this file.
-- AssetDatabaseHelper copies it on a fresh install and no migration runs, so it holds the final
-- schema; user_version must equal the version DatabaseManager.openHelper gives Domnibus.db.
PRAGMA user_version = 203;

-- The first ten columns in this order: TrickDao.loadTricksAfter reads SELECT * by position.
-- TrickDao.insertTrick writes only MainText, so the columns Item parses need defaults: a new
-- trick shows its number on the blank button, and Source is this file's SourceType code.
CREATE TABLE Tricks(TrickId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, Picture TEXT DEFAULT 'blank_button', IsPictureVector INTEGER DEFAULT 0, Title TEXT, MainText TEXT, Statistics TEXT, OtherTricks TEXT, MainVideoYT TEXT, TutorialVideoYT TEXT, Source INTEGER DEFAULT 0);
-- Type holds the QueryScope code; Setup holds 7 floats per domino (x, y, z, qx, qy, qz, qw);
-- ColorPlan one ARGB colour per domino.
CREATE TABLE Scenes(SceneId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, TrickId INTEGER, Name TEXT, Type INTEGER, PanX REAL, PanY REAL, PanZ REAL, RotationX REAL, RotationY REAL, RotationZ REAL, Setup TEXT, ColorPlan TEXT DEFAULT NULL);
-- The other tables as SceneDatabaseMigrations creates them, with the columns its ALTERs add.
CREATE TABLE Accessories(AccessoryId INTEGER PRIMARY KEY, SceneId INTEGER, Type INTEGER, TranslateX REAL, TranslateY REAL, TranslateZ REAL, RotationX REAL, RotationY REAL, RotationZ REAL, RotationW REAL, Color INTEGER, SetupIndex INTEGER DEFAULT 0);
CREATE TABLE Steps(StepId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, SceneId INTEGER, Description TEXT, NumItems INTEGER, AnimateDirection INTEGER);
CREATE TABLE Modifications(ModificationId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, SceneId INTEGER, StepId INTEGER, ItemIndexes TEXT, Type INTEGER, TranslateX REAL, TranslateY REAL, TranslateZ REAL, RotationX REAL, RotationY REAL, RotationZ REAL, RotationW REAL);
CREATE TABLE Statistics(StatisticsId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, TrickId INTEGER, Reliability INTEGER DEFAULT 0, Preciseness INTEGER DEFAULT 0, Sensitivity INTEGER DEFAULT 0, Density INTEGER DEFAULT 0, FrictionLow INTEGER DEFAULT 0, FrictionHigh INTEGER DEFAULT 6, FirstSeen TEXT, FirstSeenTime INTEGER DEFAULT 0, Inventor TEXT, FirstSeenVideoId TEXT, InventorChannelName TEXT);
CREATE TABLE RelatedTricks(TrickId1 INTEGER NOT NULL, TrickId2 INTEGER NOT NULL);
-- Time is in milliseconds (VideoTutorial seeks to it).
CREATE TABLE TimeStamps(TimeStampId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, TrickId INTEGER, Step INTEGER, Time INTEGER DEFAULT 0, Summary TEXT, Detailed TEXT);

-- Statistics is the trick's StatisticsId and OtherTricks its related ids, as text.
INSERT INTO Tricks (TrickId, Picture, IsPictureVector, Title, MainText, Statistics, OtherTricks, MainVideoYT, TutorialVideoYT, Source) VALUES
  (1, 'trick_picture_1', 1, 'Straight Line', 'The classic: a row of dominoes standing one and a half centimetres apart. Tip the first one and the rest follow.', '1', '2,3', 'sample1Demo', 'sample1Tuto', 0),
  (2, 'trick_picture_2', 1, 'Field Starter', 'A short row tips a long bar, and the bar knocks over a whole column of a field at once.', '2', '1', 'sample2Demo', 'sample2Tuto', 0),
  (3, 'trick_picture_3', 1, 'Direction Changer', 'A row runs into one arm of a flipper; its other arm starts a row running back the way it came.', '3', '1', 'sample3Demo', 'sample3Tuto', 0);

-- Type is the QueryScope code: 0 straight, 1 curve, 3 field. Pan is the camera
-- position, RotationX and RotationY its yaw and pitch. Dominoes stand on the floor (y = 2.4, half
-- their height); the first one of each scene leans towards the next, 15 degrees, or about 40 in
-- the Row scene, and topples its row under PhysicsWorld's settings.
INSERT INTO Scenes (SceneId, TrickId, Name, Type, PanX, PanY, PanZ, RotationX, RotationY, RotationZ, Setup, ColorPlan) VALUES
  (1, 1, 'Row', 0, -2.6, -1.2, -14.0, 0.0, 20.0, 0.0,
  '0.0,2.4,0.0,-0.2418,-0.6645,0.2418,0.6645,' ||
  '1.5,2.4,0.0,0.0,-0.7071,0.0,0.7071,' ||
  '3.0,2.4,0.0,0.0,-0.7071,0.0,0.7071,' ||
  '4.5,2.4,0.0,0.0,-0.7071,0.0,0.7071,' ||
  '6.0,2.4,0.0,0.0,-0.7071,0.0,0.7071,' ||
  '7.5,2.4,0.0,0.0,-0.7071,0.0,0.7071,' ||
  '9.0,2.4,0.0,0.0,-0.7071,0.0,0.7071,' ||
  '10.5,2.4,0.0,0.0,-0.7071,0.0,0.7071',
  '-1754827,-291840,-141259,-12345273,-8268550,-14776091,-8708190,-1294214'),
  (2, 2, 'Small field', 3, 0.9, -1.2, -18.0, 30.0, 20.0, 0.0,
  '-5.35,2.4,6.0,-0.0923,-0.7011,0.0923,0.7011,' ||
  '-3.85,2.4,6.0,0.0,-0.7071,0.0,0.7071,' ||
  '-2.35,2.4,6.0,0.0,-0.7071,0.0,0.7071,' ||
  '0.375,2.4,1.2,0.0,-0.7071,0.0,0.7071,' ||
  '0.375,2.4,3.6,0.0,-0.7071,0.0,0.7071,' ||
  '0.375,2.4,6.0,0.0,-0.7071,0.0,0.7071,' ||
  '0.375,2.4,8.4,0.0,-0.7071,0.0,0.7071,' ||
  '0.375,2.4,10.8,0.0,-0.7071,0.0,0.7071,' ||
  '1.875,2.4,1.2,0.0,-0.7071,0.0,0.7071,' ||
  '1.875,2.4,3.6,0.0,-0.7071,0.0,0.7071,' ||
  '1.875,2.4,6.0,0.0,-0.7071,0.0,0.7071,' ||
  '1.875,2.4,8.4,0.0,-0.7071,0.0,0.7071,' ||
  '1.875,2.4,10.8,0.0,-0.7071,0.0,0.7071',
  '-1754827,-1754827,-1754827,-141259,-141259,-141259,-141259,-141259,-12345273,-12345273,-12345273,-12345273,-12345273'),
  (3, 3, 'Turn', 1, 0.0, -1.2, -16.0, 0.0, 25.0, 0.0,
  '4.5,2.4,-9.0,-0.1305,0.0,0.0,0.9914,' ||
  '4.5,2.4,-7.5,0.0,0.0,0.0,1.0,' ||
  '4.5,2.4,-6.0,0.0,0.0,0.0,1.0,' ||
  '4.5,2.4,-4.5,0.0,0.0,0.0,1.0,' ||
  '4.5,2.4,-3.0,0.0,0.0,0.0,1.0,' ||
  '-4.5,2.4,-3.0,0.0,0.0,0.0,1.0,' ||
  '-4.5,2.4,-4.5,0.0,0.0,0.0,1.0,' ||
  '-4.5,2.4,-6.0,0.0,0.0,0.0,1.0,' ||
  '-4.5,2.4,-7.5,0.0,0.0,0.0,1.0',
  '-14776091,-14776091,-14776091,-14776091,-14776091,-291840,-291840,-291840,-291840'),
  (4, 3, 'Lead-in', 0, 0.0, -1.2, -14.0, 90.0, 20.0, 0.0,
  '0.0,2.4,0.0,-0.1305,0.0,0.0,0.9914,' ||
  '0.0,2.4,1.5,0.0,0.0,0.0,1.0,' ||
  '0.0,2.4,3.0,0.0,0.0,0.0,1.0,' ||
  '0.0,2.4,4.5,0.0,0.0,0.0,1.0,' ||
  '0.0,2.4,6.0,0.0,0.0,0.0,1.0',
  '-5908825,-5908825,-5908825,-5908825,-5908825');

-- Type is the TrickType id (0 field starter, 1 direction changer). SetupIndex is the piece's place
-- among all items of the scene; the dominoes fill the other places in Setup order.
INSERT INTO Accessories (AccessoryId, SceneId, Type, TranslateX, TranslateY, TranslateZ, RotationX, RotationY, RotationZ, RotationW, Color, SetupIndex) VALUES
  (1, 2, 0, -0.988, 0.0, 6.0, 0.0, 0.0, 0.0, 1.0, -13184, 3),
  (2, 3, 1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, -8708190, 5);

-- NumItems counts the items up to the end of the step; AnimateDirection is a Frame.Direction code
-- (4 = down).
INSERT INTO Steps (StepId, SceneId, Description, NumItems, AnimateDirection) VALUES
  (1, 1, 'Stand up the first four dominoes', 4, 4),
  (2, 1, 'Finish the row', 8, 4),
  (3, 2, 'Lead-in row', 3, 4),
  (4, 2, 'Field starter', 4, 4),
  (5, 2, 'First column', 9, 4),
  (6, 2, 'Second column', 14, 4),
  (7, 3, 'Lead-in row', 5, 4),
  (8, 3, 'Direction changer', 6, 4),
  (9, 3, 'Exit row', 10, 4),
  (10, 4, 'Row', 5, 4);

-- Type is an Action.Mode code (0 = move).
INSERT INTO Modifications (ModificationId, SceneId, StepId, ItemIndexes, Type, TranslateX, TranslateY, TranslateZ, RotationX, RotationY, RotationZ, RotationW) VALUES
  (1, 2, 4, '3', 0, 0.5, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0);

-- As TrickEdit stores them: FirstSeen is the title of the video the trick was first seen in,
-- FirstSeenTime a second of it, Inventor the URL of that video's channel. The friction bar is
-- drawn from FrictionHigh to FrictionLow, and TrickEdit always writes 0 to FrictionHigh.
INSERT INTO Statistics (StatisticsId, TrickId, Reliability, Preciseness, Sensitivity, Density, FrictionLow, FrictionHigh, FirstSeen, FirstSeenVideoId, FirstSeenTime, Inventor, InventorChannelName) VALUES
  (1, 1, 6, 2, 1, 3, 6, 0, 'Sample video: a first row', 'sample1Seen', 42, 'https://www.youtube.com/channel/UCsampleInventorChannel1', 'Sample Channel One'),
  (2, 2, 4, 4, 3, 5, 4, 0, 'Sample video: fields', 'sample2Seen', 75, 'https://www.youtube.com/channel/UCsampleInventorChannel2', 'Sample Channel Two'),
  (3, 3, 3, 5, 4, 2, 3, 0, 'Sample video: turning around', 'sample3Seen', 128, 'https://www.youtube.com/channel/UCsampleInventorChannel1', 'Sample Channel One');

INSERT INTO RelatedTricks (TrickId1, TrickId2) VALUES (1, 2), (3, 1);

INSERT INTO TimeStamps (TimeStampId, TrickId, Step, Time, Summary, Detailed) VALUES
  (1, 1, 1, 15000, 'Spacing', 'Keep the dominoes one and a half centimetres apart.'),
  (2, 1, 2, 48000, 'Straight line', 'Build along a ruler so the row stays straight.'),
  (3, 1, 3, 95000, 'Toppling', 'Push the first domino gently at the top.'),
  (4, 2, 1, 20000, 'The field', 'Set up the columns before placing the bar.'),
  (5, 2, 2, 70000, 'The bar', 'Stand the bar right in front of the first column.'),
  (6, 3, 1, 30000, 'The flipper', 'Centre the flipper between the two rows.'),
  (7, 3, 2, 81000, 'Two rows', 'The rows stand in front of opposite arms.');

-- Created and filled as AssetDatabaseHelper.recreateFtsTable does.
CREATE VIRTUAL TABLE FTS_TABLE USING fts3 (TRICKID, TITLE, DESCRIPTION, INVENTOR);
INSERT INTO FTS_TABLE (TRICKID, TITLE, DESCRIPTION, INVENTOR) SELECT t.TrickId, t.Title, t.MainText, s.Inventor FROM Tricks t LEFT JOIN Statistics s ON t.TrickId = s.TrickId;
