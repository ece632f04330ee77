-- The local store that DatabaseHelper copies in on first use. It reads columns by position, so
-- the column order here is the order its reads expect.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE mails (uid INTEGER, subject TEXT, toField TEXT, cc TEXT, bcc TEXT, fromField TEXT,
    attachmentcount INTEGER, htmlpath TEXT, folder TEXT, flagged TEXT, seen TEXT, date TEXT);
CREATE TABLE contacts (id INTEGER PRIMARY KEY, name TEXT, first_name TEXT, last_name TEXT, email TEXT,
    email1 TEXT, email2 TEXT, email3 TEXT, phone_home TEXT, phone_business TEXT, phone_mobile TEXT,
    created TEXT, modified TEXT, etag TEXT);
CREATE TABLE notes (id INTEGER PRIMARY KEY, subject TEXT, content TEXT, created TEXT, modified TEXT, etag TEXT);
CREATE TABLE tasklist (id INTEGER, username TEXT, name TEXT);
CREATE TABLE tasks (id INTEGER PRIMARY KEY, tasklist_id TEXT, completed TEXT, subject TEXT, notes TEXT,
    due_date TEXT, due_time TEXT, due_ts TEXT);
CREATE TABLE calendars (id INTEGER PRIMARY KEY, name TEXT, is_default TEXT);
CREATE TABLE events (id INTEGER PRIMARY KEY, subject TEXT, location TEXT, allday TEXT, start TEXT, end TEXT,
    freebusy TEXT);
