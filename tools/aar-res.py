#!/usr/bin/env python3
# Copies an AAR's res/ into a folder with the rewrites Debian's aapt 1 needs to link it.
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
QUAL = re.compile(r"-v(\d+)(?=-|$)")
macros = {}
for root, _, files in os.walk(src):
    for f in files:
        if f.endswith(".xml") and os.path.basename(root).startswith("values"):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(root, f), encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2)

for folder in sorted(os.listdir(src)):
    m = QUAL.search(folder)
    if m and int(m.group(1)) >= 30:
        continue
    os.makedirs(os.path.join(dst, folder), exist_ok=True)
    for f in os.listdir(os.path.join(src, folder)):
        s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
        if not f.endswith(".xml"):
            shutil.copyfile(s, d)
            continue
        t = open(s, encoding="utf-8").read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", t)
        t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
        t = re.sub(r'<attr ([^>]*name="android:[^"]+"[^>]*)>', lambda m: "<attr " + re.sub(r'\s*format="[^"]*"', "", m.group(1)).strip() + ">", t)
        t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item format="fraction" name="\1" type="dimen">\2</item>', t)
        t = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", t)
        if folder.startswith("layout"):
            t = t.replace('"@id/', '"@+id/')
        open(d, "w", encoding="utf-8").write(t)
