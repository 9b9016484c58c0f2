create table if not exists Cate (cateId integer primary key, name text, faId integer, proType integer, ord integer);
create table if not exists CateList (cateId integer, name text, appVideo text, appVideoDemo text, ord integer);
