"""Rewrites unpacked library res folders into forms that Debian's aapt v1 (API 29) reads."""
import os
import re
import shutil
import sys

root = sys.argv[1]
macros = {}
files = []
for lib in os.listdir(root):
    for folder in os.listdir(os.path.join(root, lib)):
        path = os.path.join(root, lib, folder)
        version = re.search(r"-v(\d+)(-|$)", folder)
        if version and int(version.group(1)) > 29:
            shutil.rmtree(path)
            continue
        for name in os.listdir(path):
            if name.endswith(".xml"):
                files.append((folder, os.path.join(path, name)))

texts = {}
for folder, path in files:
    text = open(path, encoding="utf-8").read()
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value.strip()
    texts[path] = (folder, text)

for path, (folder, text) in texts.items():
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    if not folder.startswith("values"):
        text = text.replace('"@id/', '"@+id/')
    open(path, "w", encoding="utf-8").write(text)
