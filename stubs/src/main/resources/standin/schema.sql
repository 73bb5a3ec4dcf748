-- Part of the host stand-in: the org change bill tables that the project's SQL reads.
CREATE TABLE t_homs_orgchgbill (
    fid BIGINT PRIMARY KEY,
    fbillno VARCHAR(80),
    fbillstatus CHAR(1)
);
CREATE TABLE t_homs_orgchgbillentry (
    fentryid BIGINT PRIMARY KEY,
    fid BIGINT,
    fnumber VARCHAR(80),
    fchangesceneid BIGINT
);
