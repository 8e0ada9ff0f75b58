CREATE TABLE dept (dname VARCHAR(20) NOT NULL, CONSTRAINT dept_pk PRIMARY KEY (dname));
CREATE TABLE person (id INTEGER NOT NULL, name VARCHAR(40), dname VARCHAR(20),
    CONSTRAINT person_pk PRIMARY KEY (id),
    CONSTRAINT person_worksin_dept_fk FOREIGN KEY (dname) REFERENCES dept (dname));
CREATE TABLE male (id INTEGER NOT NULL, CONSTRAINT male_pk PRIMARY KEY (id),
    CONSTRAINT male_isa_person_fk FOREIGN KEY (id) REFERENCES person (id));
CREATE TABLE female (id INTEGER NOT NULL, CONSTRAINT female_pk PRIMARY KEY (id),
    CONSTRAINT female_isa_person_fk FOREIGN KEY (id) REFERENCES person (id));
