-- Table de l'exemple clients.jrxml (relançable).
DROP TABLE IF EXISTS clients;
CREATE TABLE clients (
    id     integer PRIMARY KEY,
    nom    varchar(50) NOT NULL,
    ville  varchar(50) NOT NULL,
    agence integer NOT NULL
);
INSERT INTO clients VALUES
    (1, 'Diallo', 'Dakar', 1),
    (2, 'Martin', 'Paris', 1),
    (3, 'Ndiaye', 'Dakar', 1),
    (4, 'Sow', 'Dakar', 2);
