-- The tables of the belroria database. Loading this file drops and recreates them.

drop table if exists inmh_range;
create table inmh_range (
    `range` varchar(100) not null primary key,
    textcode varchar(50)
);

drop table if exists inmh_range_map;
create table inmh_range_map (
    `range` varchar(100) not null,
    file varchar(255) not null
);

drop table if exists inmh_map;
create table inmh_map (
    file varchar(255) not null,
    title varchar(255),
    guid varchar(100) not null,
    `range` varchar(100),
    index (guid)
);

drop table if exists inmh_link;
create table inmh_link (
    file varchar(255) not null,
    link_title varchar(255),
    link_type varchar(50) not null,
    link_key varchar(255) not null
);

drop table if exists SOLUTIONS;
create table SOLUTIONS (
    problemindex varchar(100) not null primary key,
    booktitle varchar(50) not null,
    chapter varchar(10),
    section varchar(10),
    probset varchar(10),
    probnum varchar(10),
    page varchar(10),
    label varchar(255),
    statement text,
    statement_figure varchar(255)
);

drop table if exists SOLUTION_STEP;
create table SOLUTION_STEP (
    problemindex varchar(100) not null,
    step int not null,
    html text not null
);

drop table if exists TUTOR_HELP;
create table TUTOR_HELP (
    guid varchar(100) not null primary key,
    html text not null
);

drop table if exists CONCORDANCE;
create table CONCORDANCE (
    concordance_key varchar(100) not null,
    guid varchar(100) not null,
    index (concordance_key)
);

drop table if exists BOOK_INFO;
create table BOOK_INFO (
    textcode varchar(50) not null primary key,
    default_category varchar(100)
);

drop table if exists HA_TEST;
create table HA_TEST (
    test_id int not null primary key,
    test_def_id int not null,
    create_time datetime,
    user_id int not null,
    user_prog_id int
);

drop table if exists CM_USER_PROGRAM;
create table CM_USER_PROGRAM (
    id int not null primary key,
    user_id int not null,
    test_def_id int not null,
    pass_percent int,
    admin_id int,
    create_date datetime not null,
    test_config_json text
);

drop table if exists SUBSCRIBER;
create table SUBSCRIBER (
    id varchar(100) not null primary key,
    name varchar(255),
    type varchar(10) not null,
    email varchar(255),
    password varchar(100),
    description varchar(255),
    expiration datetime not null,
    check_geo_location char(1) not null default 'N',
    time_zone_code varchar(10)
);

drop table if exists SUBSCRIBER_SERVICE;
create table SUBSCRIBER_SERVICE (
    subscriber_id varchar(100) not null,
    service varchar(50) not null,
    expiration datetime not null
);

drop table if exists SUBSCRIBER_COMMENT;
create table SUBSCRIBER_COMMENT (
    subscriber_id varchar(100) not null,
    comment varchar(1000) not null,
    create_time datetime not null
);

drop table if exists SUBSCRIBER_IP;
create table SUBSCRIBER_IP (
    subscriber_id varchar(100) not null,
    ip_address varchar(50) not null
);
