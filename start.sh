#!/usr/bin/env bash
# Starts the app the way its host does: under Robolectric, with the server stand-in on this machine,
# the manifest's launcher activity started, and its screen written out as a PNG whose path is printed.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/start
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
ls target/start/*.png
