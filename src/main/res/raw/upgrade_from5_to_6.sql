ALTER TABLE qSurahContent ADD COLUMN timestamp TEXT
