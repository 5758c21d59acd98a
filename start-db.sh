#!/usr/bin/env bash
# 在127.0.0.1:3306启动MariaDB，按jdbc.properties建库建用户，并重新载入schema.sql
set -e
cd "$(dirname "$0")"
prop() { sed -n "s/^$1=//p" src/main/resources/jdbc.properties; }
DB=$(prop url | sed 's#.*/##'); USER=$(prop username); PASS=$(prop password)
DATA=$PWD/.db; SOCK=/run/mysqld/mysqld.sock
command -v mariadbd >/dev/null || PATH=$PATH:/usr/sbin
if ! command -v mariadbd >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin --no-defaults -h127.0.0.1 -P3306 ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	[ -d "$DATA/mysql" ] || mariadb-install-db --no-defaults --user=root --datadir="$DATA" >/dev/null
	nohup mariadbd --no-defaults --user=root --datadir="$DATA" --socket="$SOCK" --pid-file="$DATA/mysqld.pid" \
		--bind-address=127.0.0.1 --port=3306 --character-set-server=utf8mb4 >"$DATA/server.log" 2>&1 &
	for i in $(seq 60); do mariadb-admin --no-defaults -h127.0.0.1 -P3306 ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb --no-defaults -uroot --socket="$SOCK" <<SQL
DROP DATABASE IF EXISTS $DB;
CREATE DATABASE $DB CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$USER'@'127.0.0.1' IDENTIFIED BY '$PASS';
GRANT ALL ON $DB.* TO '$USER'@'127.0.0.1';
SQL
mariadb --no-defaults --default-character-set=utf8mb4 -h127.0.0.1 -P3306 -u"$USER" -p"$PASS" "$DB" < src/main/resources/schema.sql
