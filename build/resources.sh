#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied into
# target/aar (and target/aar-test for the tests), makes their resources readable by Debian's aapt v1,
# builds target/app-res.apk and the app's R with every library resource merged, and writes one R
# class per library package with the symbols of its R.txt.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # aar, directory its classes go to
    local d="$T/aars/$(basename "$1" .aar)"
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}

libres=()
for aar in "$T"/aar/*.aar; do
    unpack "$aar" "$T/classes"
    d="$T/aars/$(basename "$aar" .aar)"
    [ -d "$d/res" ] || continue
    # aapt v1: <id name="x"/> must be an item; android: attrs in declare-styleable take no format.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
    # Forward @id/ references in layouts: declare every id of the library's R.txt.
    if [ -f "$d/R.txt" ]; then
        mkdir -p "$d/res/values"
        { echo '<resources>'
          awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' "$d/R.txt"
          echo '</resources>'; } > "$d/res/values/zz_forward_ids.xml"
    fi
    libres+=(-S "$d/res")
done
for aar in "$T"/aar-test/*.aar; do
    [ -e "$T/aar/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
    -S src/main/res "${libres[@]}" -J "$T/generated-sources/r" --output-text-symbols "$T" \
    -F "$T/app-res.apk" > "$T/aapt.log"

# One R per library package (several AARs may share one), valued from the app's R.txt.
declare -A symbols
for d in "$T"/aars/*; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    symbols[$pkg]+=" $d/R.txt"
done
for pkg in "${!symbols[@]}"; do
    out="$T/generated-sources/r/${pkg//.//}"
    mkdir -p "$out"
    awk -v pkg="$pkg" '
        NR == FNR { want[$2 " " $3] = 1; next }
        ($2 " " $3) in want {
            value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
            if ($1 == "int[]") { gsub(/[{}]/, "", value); line = "public static final int[] " $3 " = {" value "};" }
            else line = "public static final int " $3 " = " value ";"
            body[$2] = body[$2] "    " line "\n"
        }
        END {
            print "package " pkg ";\npublic final class R {"
            for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
            print "}"
        }' <(cat ${symbols[$pkg]}) "$T/R.txt" > "$out/R.java"
done
