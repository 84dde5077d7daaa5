#!/usr/bin/env bash
# Installs (if missing) and starts what the program needs beside it, each only if not yet running:
# MariaDB (own instance under the data folder), Redis, and the stand-ins under stubs/.
# Usage: scripts/services.sh          start the services
#        scripts/services.sh run      start the services, then the program (mvn spring-boot:run)
#        scripts/services.sh test     start the services, then build and run all tests (mvn test)
# Env: ARCHIVES_DATA (data folder, default <repo>/data); ARCHIVES_FTP=1 also sets up vsftpd/sshd on loopback
#      (always on 'run'); logs in $DATA/log, pids of the stand-ins in $DATA/*.pid.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DATA="${ARCHIVES_DATA:-$ROOT/data}"
export PATH="$ROOT/stubs/bin:$PATH"
mkdir -p "$DATA"/{files/zip,chunks,offline,avatar,log}

need() { command -v "$1" >/dev/null 2>&1; }
apt_install() {
  need apt-get || { echo "apt-get missing: install $* by hand" >&2; exit 1; }
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y "$@" >/dev/null 2>&1 || { apt-get update >/dev/null && apt-get install -y "$@" >/dev/null; }
}
wait_for() { # port, name
  for _ in $(seq 1 360); do (echo >/dev/tcp/127.0.0.1/"$1") 2>/dev/null && return 0; sleep 0.5; done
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
GRANT ALL ON \`archives%\`.* TO 'archives'@'127.0.0.1';
GRANT ALL ON \`archives%\`.* TO 'archives'@'localhost';
SQL
fi

# --- Redis -----------------------------------------------------------------
need redis-server || apt_install redis-server
if ! up 6379; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --dir "$DATA" --logfile "$DATA/log/redis.log"
  wait_for 6379 Redis
fi

# --- Neo4j: the real Neo4j 5.26 run embedded by stubs/neo4j, Bolt 127.0.0.1:7687, data $DATA/neo4j ---------
if ! up 7687; then
  NEO="$ROOT/stubs/neo4j"
  [ -f "$NEO/target/classes/stubs/neo4j/Neo4jLauncher.class" ] && [ -d "$NEO/target/lib" ] \
    || mvn -q -B -f "$NEO/pom.xml" package
  ARCHIVES_DATA="$DATA" nohup java -cp "$NEO/target/classes:$NEO/target/lib/*" stubs.neo4j.Neo4jLauncher \
    >"$DATA/log/neo4j.log" 2>&1 &
  echo $! >"$DATA/neo4j.pid"
  wait_for 7687 Neo4j
fi

# --- Text-analysis/AI stand-in (stubs/analysis), 127.0.0.1:5051 and :5052 -------------------------------
need pdftotext || (apt_install poppler-utils) || echo "pdftotext missing: the analysis stand-in reads no PDF text" >&2
if ! up 5051; then
  ARCHIVES_DATA="$DATA" nohup python3 "$ROOT/stubs/analysis/analysis_service.py" >"$DATA/log/analysis.log" 2>&1 &
  echo $! >"$DATA/analysis.pid"
  wait_for 5051 analysis-5051
  wait_for 5052 analysis-5052
fi

# --- FTP (vsftpd) and SFTP (openssh) on loopback for remote connections/mount ----------------------------
# One local account (ARCHIVES_FTP_USER / ARCHIVES_FTP_PASSWORD, default archives-ftp / archives-ftp) whose
# home is $DATA/ftp: FTP on 127.0.0.1:21 (chrooted to it), SFTP on 127.0.0.1:22 (absolute paths). Needs root.
ftp_setup() {
  local user="${ARCHIVES_FTP_USER:-archives-ftp}" pass="${ARCHIVES_FTP_PASSWORD:-archives-ftp}" home="$DATA/ftp"
  need vsftpd || apt_install vsftpd
  [ -x /usr/sbin/sshd ] || apt_install openssh-server
  mkdir -p "$home" "$DATA/ssh" /var/run/vsftpd/empty /run/sshd
  if id "$user" >/dev/null 2>&1; then usermod -d "$home" "$user"; else useradd -d "$home" -s /bin/bash "$user"; fi
  echo "$user:$pass" | chpasswd
  chown "$user" "$home"
  if ! up 21; then
    cat >"$DATA/vsftpd.conf" <<CNF
listen=YES
listen_address=127.0.0.1
listen_port=21
background=YES
anonymous_enable=NO
local_enable=YES
write_enable=YES
local_umask=022
chroot_local_user=YES
allow_writeable_chroot=YES
pasv_enable=YES
pasv_address=127.0.0.1
pasv_min_port=30000
pasv_max_port=30100
seccomp_sandbox=NO
secure_chroot_dir=/var/run/vsftpd/empty
pam_service_name=vsftpd
userlist_enable=YES
userlist_deny=NO
userlist_file=$DATA/vsftpd.users
xferlog_enable=YES
vsftpd_log_file=$DATA/log/vsftpd.log
CNF
    echo "$user" >"$DATA/vsftpd.users"
    vsftpd "$DATA/vsftpd.conf"
    wait_for 21 vsftpd
  fi
  if ! up 22; then
    [ -f "$DATA/ssh/host_ed25519" ] || ssh-keygen -q -t ed25519 -N '' -f "$DATA/ssh/host_ed25519"
    [ -f "$DATA/ssh/host_rsa" ] || ssh-keygen -q -t rsa -b 3072 -N '' -f "$DATA/ssh/host_rsa"
    cat >"$DATA/ssh/sshd_config" <<CNF
ListenAddress 127.0.0.1
Port 22
HostKey $DATA/ssh/host_ed25519
HostKey $DATA/ssh/host_rsa
PidFile $DATA/ssh/sshd.pid
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
AllowUsers $user
Subsystem sftp internal-sftp
CNF
    /usr/sbin/sshd -f "$DATA/ssh/sshd_config" -E "$DATA/log/sshd.log"
    wait_for 22 sshd
  fi
  # the program checks the SFTP host key against a known_hosts file (setting sftp.known-hosts)
  sed 's/^/127.0.0.1 /' "$DATA/ssh/host_ed25519.pub" "$DATA/ssh/host_rsa.pub" >"$DATA/ssh/known_hosts"
  export SFTP_KNOWN_HOSTS="${SFTP_KNOWN_HOSTS:-$DATA/ssh/known_hosts}"
}
if [ "${ARCHIVES_FTP:-}" = 1 ] || [ "${1:-}" = run ]; then ftp_setup; fi

cd "$ROOT"
case "${1:-}" in
  run) # the stand-in may still call back the port of an earlier test run
    curl -fsS -o /dev/null -H 'Content-Type: application/json' \
      -d "{\"url\": \"${ARCHIVES_URL:-http://127.0.0.1:${SERVER_PORT:-8000}}\"}" http://127.0.0.1:5051/stub/callback
    exec mvn -q -B spring-boot:run ;;
  test) exec mvn -B test ;;
esac
