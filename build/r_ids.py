"""Reads the ids of R.java files.

public R.java...          prints a values/public.xml pinning every id (with an id item for each id)
check AAPT_R R.java...    fails when aapt's R gives another id than one of the R.java files
libraries OUT AAR_DIR...  writes an R class for each library, extending aapt's R
"""
import os
import re
import sys

FIELD = re.compile(r"public static (?:final )?int (\w+) ?= ?(0x[0-9a-fA-F]+);")


def read_ids(path):
    ids = {}
    kind = None
    for line in open(path, encoding="utf-8"):
        cls = re.search(r"public static (?:final )?class (\w+)", line)
        if cls:
            kind = cls.group(1)
        field = FIELD.search(line)
        if field and kind != "styleable":
            ids[(kind, field.group(1))] = int(field.group(2), 16)
    return ids


def merged(paths):
    ids = {}
    for path in paths:
        for key, value in read_ids(path).items():
            if ids.setdefault(key, value) != value:
                sys.exit("%s/%s has two ids in the R.java files" % key)
    return ids


command = sys.argv[1]
if command == "public":
    ids = merged(sys.argv[2:])
    print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
    for (kind, name) in sorted(ids):
        if kind == "id":
            print('  <item type="id" name="%s"/>' % name)
        print('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
    print("</resources>")
elif command == "check":
    aapt = read_ids(sys.argv[2])
    wrong = ["%s/%s: R.java 0x%08x, aapt %s" % (k, n, v, hex(aapt[(k, n)]) if (k, n) in aapt else "none")
             for (k, n), v in sorted(merged(sys.argv[3:]).items()) if aapt.get((k, n)) != v]
    if wrong:
        sys.exit("aapt's ids differ from R.java:\n" + "\n".join(wrong))
elif command == "libraries":
    out = sys.argv[2]
    aapt_path = os.path.join(out, "aapt", "r", "R.java")
    text = open(aapt_path, encoding="utf-8").read()
    open(aapt_path, "w", encoding="utf-8").write(text.replace("public static final class", "public static class"))
    types = set(re.findall(r"public static final class (\w+)", text))
    for aar in sys.argv[3:]:
        r_txt = os.path.join(aar, "R.txt")
        if not os.path.exists(r_txt) or os.path.getsize(r_txt) == 0:
            continue
        package = re.search(r'package="([^"]+)"', open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read()).group(1)
        kinds = sorted({line.split()[1] for line in open(r_txt) if line.strip()} & types)
        folder = os.path.join(out, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        body = "".join("  public static class %s extends aapt.r.R.%s {}\n" % (k, k) for k in kinds)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))
