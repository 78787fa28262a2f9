#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, builds the bundled database from src/main/sql and cuts it into res/raw pieces,
# then has aapt make R and target/resources.ap_ (the resource APK that Robolectric loads).
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-res" "$T/generated-sources/r" "$T/verbs27.db"
mkdir -p "$T/aar" "$T/generated-res/raw" "$T/generated-sources/r" "$T/classes"

for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "$T/aar/$n"
  [ -f "$T/aar/$n/classes.jar" ] && unzip -qo "$T/aar/$n/classes.jar" -d "$T/classes" -x 'META-INF/*'
done

# PortugueseVerbData appends verb_aa ... verb_aj in order into verbs27.db.
sqlite3 "$T/verbs27.db" < src/main/sql/verbs.sql
split -n 10 "$T/verbs27.db" "$T/generated-res/raw/verb_"

res=() packages=()
for d in "$T"/aar/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  # androidx.cardview's R is first-commit code (src/main/java/androidx/cardview/R.java).
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ "$p" != androidx.cardview ] && packages+=("$p")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$T/generated-res" "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --custom-package verbs.itipton.com.verbconjugationsandroid \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
