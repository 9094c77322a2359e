#!/usr/bin/env bash
# Stages the sources to compile into target/staged-src: src/main/java minus the paths listed in
# build/excluded/<part>.txt (one path a line, relative to src/main/java), plus the stand-ins'
# sources under stubs/*/java. Prints how many of the first commit's source files are compiled.
# usage: build/stage.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$1; OUT=$2; DST=$OUT/staged-src
rm -rf "$DST"; mkdir -p "$DST"
cat "$BASE"/build/excluded/*.txt 2>/dev/null | sed 's/[[:space:]]*$//' | grep -v '^$' | sort -u > "$OUT/excluded.txt" || true
(cd "$BASE/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$OUT/all-sources.txt"
comm -23 "$OUT/all-sources.txt" "$OUT/excluded.txt" > "$OUT/included.txt"
(cd "$BASE/src/main/java" && tar cf - -T "$OUT/included.txt") | (cd "$DST" && tar xf -)
for s in "$BASE"/stubs/*/java; do [ -d "$s" ] && cp -r "$s"/. "$DST"/; done
first=$(cd "$BASE" && git rev-list --max-parents=0 HEAD 2>/dev/null | tail -1 || true)
if [ -n "$first" ]; then
  (cd "$BASE" && git ls-tree -r --name-only "$first" src/main/java | grep -E '\.(java|kt)$' | sed 's|^src/main/java/||' | sort) > "$OUT/first-commit-sources.txt"
  echo "stage: compiling $(comm -12 "$OUT/first-commit-sources.txt" "$OUT/included.txt" | wc -l) of the first commit's $(wc -l < "$OUT/first-commit-sources.txt") source files"
fi
