#!/usr/bin/env bash
# Builds liblinkmobileutil.so, the JNI library of the stand-in engine, into the folder given:
#   stubs/native/build.sh OUTDIR    (JAVA_HOME, or the JDK of the javac on PATH, gives the JNI headers)
set -euo pipefail
out=${1:?usage: build.sh OUTDIR}
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/linux" \
    -o "$out/liblinkmobileutil.so" "$(dirname "$0")/linkmobileutil.c" -lmp3lame -lpthread
