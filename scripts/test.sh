#!/usr/bin/env bash
# Installs and starts what the tests need and is missing (Samba serving the test shares on
# loopback, ffmpeg behind stubs/avconv), then builds the program and runs the tests.
# MariaDB must run on 127.0.0.1:3306 (user root, empty password).
set -euo pipefail
cd "$(dirname "$0")/.."

missing=()
command -v smbd >/dev/null || missing+=(samba)
command -v ffmpeg >/dev/null || missing+=(ffmpeg)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${missing[@]}" >/dev/null
fi

# The tests fill the shares' folders; jcifs 1.3 speaks SMB1 only, as an anonymous guest.
smb=/tmp/kodi-helper-smb
mkdir -p "$smb/movies" "$smb/tvshows" "$smb/state"
cat > "$smb/smb.conf" <<CONF
[global]
  server role = standalone server
  interfaces = lo
  bind interfaces only = yes
  smb ports = 445
  disable netbios = yes
  server min protocol = NT1
  map to guest = Bad User
  restrict anonymous = 0
  load printers = no
  printcap name = /dev/null
  disable spoolss = yes
  pid directory = $smb/state
  lock directory = $smb/state
  state directory = $smb/state
  cache directory = $smb/state
  private dir = $smb/state
  ncalrpc dir = $smb/state/ncalrpc
  log file = $smb/state/log.smbd
[movies]
  path = $smb/movies
  guest ok = yes
  read only = yes
[tvshows]
  path = $smb/tvshows
  guest ok = yes
  read only = yes
CONF
if ! pgrep -f "smbd -D -s $smb/smb.conf" >/dev/null; then
  smbd -D -s "$smb/smb.conf"
fi

PATH="$PWD/stubs:$PATH" mvn -B test
