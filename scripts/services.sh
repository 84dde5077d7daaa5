#!/usr/bin/env bash
# Installs (if missing) and starts what the program needs beside it, each only if not yet running:
# MariaDB (own instance under the data folder), Redis, and the stand-ins under stubs/.
# Usage: scripts/services.sh          start the services
#        scripts/services.sh run      start the services, then the program (mvn spring-boot:run)
#        scripts/services.sh test     start the services, then build and run all tests (mvn test)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DATA="${ARCHIVES_DATA:-$ROOT/data}"
export PATH="$ROOT/stubs/bin:$PATH"
mkdir -p "$DATA"/{files,chunks,offline,avatar,log}

need() { command -v "$1" >/dev/null 2>&1; }
apt_install() {
  need apt-get || { echo "apt-get missing: install $* by hand" >&2; exit 1; }
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y "$@" >/dev/null 2>&1 || { apt-get update >/dev/null && apt-get install -y "$@" >/dev/null; }
}
wait_for() { # port, name
  for _ in $(seq 1 120); do (echo >/dev/tcp/127.0.0.1/"$1") 2>/dev/null && return 0; sleep 0.5; done
  echo "$2 did not open port $1" >&2; exit 1
}
up() { (echo >/dev/tcp/127.0.0.1/"$1") 2>/dev/null; }

# --- MariaDB ---------------------------------------------------------------
need mariadbd || apt_install mariadb-server mariadb-client
if ! up 3306; then
  DB="$DATA/mariadb"
  mkdir -p "$DB"
  cat > "$DATA/my.cnf" <<CNF
[mariadbd]
datadir=$DB/data
socket=$DB/mysqld.sock
pid-file=$DB/mysqld.pid
bind-address=127.0.0.1
port=3306
lower_case_table_names=1
character-set-server=utf8mb4
collation-server=utf8mb4_general_ci
max_allowed_packet=256M
log-error=$DATA/log/mariadb.err
CNF
  if [ ! -d "$DB/data/mysql" ]; then
    mariadb-install-db --defaults-file="$DATA/my.cnf" --user="$(id -un)" --auth-root-authentication-method=socket >/dev/null
  fi
  nohup mariadbd --defaults-file="$DATA/my.cnf" --user="$(id -un)" >/dev/null 2>&1 &
  wait_for 3306 MariaDB
  mariadb --socket="$DB/mysqld.sock" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS archives DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'archives'@'127.0.0.1' IDENTIFIED BY 'archives';
CREATE USER IF NOT EXISTS 'archives'@'localhost' IDENTIFIED BY 'archives';
GRANT ALL ON archives.* TO 'archives'@'127.0.0.1';
GRANT ALL ON archives.* TO 'archives'@'localhost';
SQL
fi

# --- Redis -----------------------------------------------------------------
need redis-server || apt_install redis-server
if ! up 6379; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --dir "$DATA" --logfile "$DATA/log/redis.log"
  wait_for 6379 Redis
fi

cd "$ROOT"
case "${1:-}" in
  run) exec mvn -q -B spring-boot:run ;;
  test) exec mvn -B test ;;
esac
