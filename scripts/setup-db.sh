#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it, and creates
# the database, user and tables that src/main/webapp/META-INF/context.xml names.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadb >/dev/null || ! [ -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS quiz;
CREATE USER IF NOT EXISTS 'quiz'@'localhost' IDENTIFIED BY 'quiz';
GRANT ALL PRIVILEGES ON quiz.* TO 'quiz'@'localhost';
SQL
mariadb quiz < src/main/resources/schema.sql
