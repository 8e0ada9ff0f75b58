CREATE TABLE dept (dname VARCHAR(20) NOT NULL, CONSTRAINT dept_pk PRIMARY KEY (dname));
CREATE TABLE person (id INTEGER NOT NULL, name VARCHAR(40), sex CHAR(1), dname VARCHAR(20),
    CONSTRAINT person_pk PRIMARY KEY (id),
    CONSTRAINT person_worksin_dept_fk FOREIGN KEY (dname) REFERENCES dept (dname));
