#!/usr/bin/env bash
# Stand-in for the update server and the Java 8 download host: builds a release into target/stub-release
# (manifest, game stand-in, a data file, and a "Java 8" archive whose bin/java runs this machine's java)
# and serves it on 127.0.0.1. Usage: bash stubs/serve.sh [port]
set -euo pipefail
port=${1:-8765}
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/target/stub-release
rm -rf "$out" && mkdir -p "$out/launcher" "$out/mapas" "$out/build/zulu8-stub/bin"

javac --release 8 -d "$out/build" "$root/stubs/Game.java"
jar --create --file "$out/launcher/launcher.jar" --main-class Game -C "$out/build" Game.class
echo "Mapa de teste" > "$out/mapas/Vila São João.dat"

# The embedded Java 8 runtime stand-in, under the file name that Constants gives this machine
case $(uname -m) in aarch64|arm64) arch=linux_aarch64 ;; *) arch=linux_x64 ;; esac
archive=$(grep -o "zulu8[^\"]*-$arch\.tar\.gz" "$root/src/main/java/br/lock/common/Constants.java")
printf '#!/bin/sh\nexec "%s" -Dstub.java="$0" "$@"\n' "$(readlink -f "$(command -v java)")" > "$out/build/zulu8-stub/bin/java"
chmod +x "$out/build/zulu8-stub/bin/java"
tar -czf "$out/$archive" -C "$out/build" zulu8-stub
rm -rf "$out/build"

cd "$out"
{
    echo "["
    sep=" "
    for f in launcher/launcher.jar "mapas/Vila São João.dat"; do
        echo "$sep{\"path\": \"./$f\", \"hash\": \"$(sha256sum "$f" | cut -d' ' -f1)\"}"
        sep=","
    done
    echo "]"
} > updates.json
echo "Servindo $out em http://127.0.0.1:$port/"
exec python3 -m http.server --bind 127.0.0.1 --directory "$out" "$port"
