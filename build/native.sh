#!/usr/bin/env bash
# Builds the stand-ins for native libraries the app loads (stubs/native/*.c) with the machine's gcc into <target>/native.
set -euo pipefail
target="$1"
mkdir -p "$target/native"
for src in stubs/native/*.c; do
  [ -e "$src" ] || continue
  gcc -shared -fPIC -o "$target/native/lib$(basename "$src" .c).so" "$src"
done
