-- Custom tricks, none at first. scripts/resources.sh builds target/assets/User.db from this file.
-- AssetDatabaseHelper copies it on a fresh install and no migration runs, so it holds the final
-- schema; user_version must equal the version DatabaseManager.openHelper gives User.db.
PRAGMA user_version = 146;

-- The first ten columns in this order: TrickDao.loadTricksAfter reads SELECT * by position.
-- TrickDao.insertTrick writes only MainText, so the columns Item parses need defaults: a new
-- trick shows its number on the blank button, and Source is this file's SourceType code.
CREATE TABLE Tricks(TrickId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, Picture TEXT DEFAULT 'blank_button', IsPictureVector INTEGER DEFAULT 0, Title TEXT, MainText TEXT, Statistics TEXT, OtherTricks TEXT, MainVideoYT TEXT, TutorialVideoYT TEXT, Source INTEGER DEFAULT 1);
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

-- Created as AssetDatabaseHelper.recreateFtsTable does; TrickDao.searchIds refills it for custom
-- tricks before each search.
CREATE VIRTUAL TABLE FTS_TABLE USING fts3 (TRICKID, TITLE, DESCRIPTION, INVENTOR);
