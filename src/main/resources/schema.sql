create table STAT (DAY varchar(10), PROCESS_NAME varchar(64), PV integer);
create table LINK (URL varchar(2000), TITLE varchar(1000), TIMG varchar(2000), DESCRIPTION varchar(4000), VIDEO varchar(2000));
