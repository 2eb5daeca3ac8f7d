-- Schema of demo_db: the tables that SwingDemo1 reads (tabrub) and writes (tab1).
-- Safe to load again: existing tables and their rows are kept.
CREATE DATABASE IF NOT EXISTS demo_db;
USE demo_db;
CREATE TABLE IF NOT EXISTS tabrub (
    id INT AUTO_INCREMENT PRIMARY KEY,
    nome VARCHAR(100),
    cognome VARCHAR(100),
    telefono VARCHAR(50),
    email VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS tab1 (
    id INT AUTO_INCREMENT PRIMARY KEY,
    nome VARCHAR(100)
);
