-- Stand-in for the host's database schema: Kodi creates its video database (MyVideos99) itself.
-- This script creates only the tables and columns that the program's entities map, in MariaDB
-- syntax, so that the program can run against a database without Kodi. Run it inside an empty
-- database, e.g.: mariadb -u root MyVideos99 < stubs/MyVideos99.sql

CREATE TABLE path (
  idPath INTEGER PRIMARY KEY AUTO_INCREMENT,
  strPath TEXT,
  strContent TEXT,
  idParentPath INTEGER
);

CREATE TABLE files (
  idFile INTEGER PRIMARY KEY AUTO_INCREMENT,
  idPath INTEGER,
  strFilename TEXT
);

CREATE TABLE movie (
  idMovie INTEGER PRIMARY KEY AUTO_INCREMENT,
  idFile INTEGER,
  c00 TEXT,
  c01 TEXT,
  c07 TEXT,
  c09 TEXT,
  c11 TEXT,
  c16 TEXT
);

CREATE TABLE tvshow (
  idShow INTEGER PRIMARY KEY AUTO_INCREMENT,
  c00 TEXT,
  c01 TEXT,
  c05 TEXT
);

CREATE TABLE episode (
  idEpisode INTEGER PRIMARY KEY AUTO_INCREMENT,
  idFile INTEGER,
  idShow INTEGER,
  c00 TEXT,
  c01 TEXT,
  c12 TEXT,
  c13 TEXT
);

CREATE TABLE tag (
  tag_id INTEGER PRIMARY KEY AUTO_INCREMENT,
  name TEXT
);

CREATE TABLE tag_link (
  tag_id INTEGER,
  media_id INTEGER,
  media_type TEXT,
  UNIQUE KEY ix_tag_link_1 (tag_id, media_type(20), media_id)
);
