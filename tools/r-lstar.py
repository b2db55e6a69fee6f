#!/usr/bin/env python3
# aapt 1 does not know android:lStar (API 31), so tools/aar-res.py drops it from the libraries'
# styleables; the libraries' code still reads R.styleable.ColorStateListItem_android_lStar. Puts the
# attribute (android.R.attr.lStar, known to the runtime) back into that styleable of each R.java.
import os, re, sys

LSTAR = 0x01010647
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if f != "R.java":
            continue
        p = os.path.join(root, f)
        s = open(p, encoding="utf-8").read()
        m = re.search(r"(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)", s)
        if not m or "ColorStateListItem_android_lStar" in s:
            continue
        ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(2))]
        at = sum(1 for i in ids if i < LSTAR)
        ids.insert(at, LSTAR)
        s = s[:m.start(2)] + "\n            " + ", ".join("0x%08x" % i for i in ids) + "\n        " + s[m.end(2):]
        s = re.sub(r"(public static final int ColorStateListItem_\w+ = )(\d+);",
                   lambda k: k.group(1) + str(int(k.group(2)) + (1 if int(k.group(2)) >= at else 0)) + ";", s)
        s = s.replace("public static final int[] ColorStateListItem = {",
                      "public static final int ColorStateListItem_android_lStar = %d;\n        public static final int[] ColorStateListItem = {" % at, 1)
        open(p, "w", encoding="utf-8").write(s)
