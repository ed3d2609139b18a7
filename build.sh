#!/bin/sh
# Builds and runs every test from a clean checkout, installing Debian's aapt and android-framework-res
# when they are missing. Extra arguments go to Maven (e.g. -Dtest=AppStart runs the app's start).
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res
fi
exec mvn -B test "$@"
