CREATE TABLE dept (dname VARCHAR(20) NOT NULL, CONSTRAINT dept_pk PRIMARY KEY (dname));
CREATE TABLE degree (dcode VARCHAR(10) NOT NULL, title VARCHAR(80), dname VARCHAR(20),
    CONSTRAINT degree_pk PRIMARY KEY (dcode),
    CONSTRAINT degree_runby_dept_fk FOREIGN KEY (dname) REFERENCES dept (dname));
