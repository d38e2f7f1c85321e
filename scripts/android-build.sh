#!/usr/bin/env bash
# The build's own Android step (run by Maven at generate-sources, after the AARs are copied to target/aars):
# unpacks each AAR (classes into target/classes, resources aside), links the app's and the libraries'
# resources with Debian's aapt into target/resources.ap_ and R.java, writes each library's own R class,
# and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=$ROOT/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/aar" "$GEN" "$T/r-txt" "$T/test-classes/com/android/tools"

res_args=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$T/classes" && jar xf "$j")
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
rm -rf "$T/classes/module-info.class" "$T/classes/META-INF/versions" "$T/classes/META-INF/MANIFEST.MF"

aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res_args[@]}" \
  -J "$GEN" --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"

# Each library's R class: only its own symbols, valued from the app's final R.txt.
python3 - "$T" "$GEN" <<'PY'
import glob, os, re, sys
t, gen = sys.argv[1], sys.argv[2]
final = {}
for line in open(f"{t}/r-txt/R.txt"):
    kind, typ, name, val = line.rstrip("\n").split(" ", 3)
    final[(typ, name)] = (kind, val)
per_pkg = {}
for d in sorted(glob.glob(f"{t}/aar/*/")):
    rtxt = os.path.join(d, "R.txt")
    if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0:
        continue
    m = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml")).read())
    pkg = m.group(1) if m else None
    out = os.path.join(gen, *(pkg or "").split("."), "R.java")
    if not pkg or pkg == "com.zendalix.enjoin":
        continue
    types = per_pkg.setdefault(out, (pkg, {}))[1]
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) < 4 or (parts[1], parts[2]) not in final:
            continue
        kind, val = final[(parts[1], parts[2])]
        decl = "int[]" if kind == "int[]" else "int"
        lines = types.setdefault(parts[1], {})
        lines[parts[2]] = f"    public static {decl} {parts[2]} = {val};"
for out, (pkg, types) in per_pkg.items():
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write(f"package {pkg};\npublic final class R {{\n")
        for typ, lines in types.items():
            f.write(f"  public static final class {typ} {{\n" + "\n".join(lines.values()) + "\n  }\n")
        f.write("}\n")
PY

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.zendalix.enjoin
PROPS
