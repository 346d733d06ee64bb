#!/usr/bin/env python3
# Build step: copies src/main/res to target/res and adds values/public.xml and values/ids.xml there, so that
# each resource the project defines keeps the number that src/main/java/yun/bao/R.java gives it.
# Usage: public_res.py <project dir> <output res dir>
import os, re, shutil, sys

base, out = sys.argv[1], sys.argv[2]
res = os.path.join(base, "src/main/res")
numbers, kind = {}, None
for line in open(os.path.join(base, "src/main/java/yun/bao/R.java"), encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})", line)
    if m and kind != "styleable":
        numbers[(kind, m.group(1))] = m.group(2)

defined, new_ids = set(), set()
for folder in sorted(os.listdir(res)):
    kind_dir = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        text = open(path, encoding="utf-8", errors="ignore").read() if name.endswith(".xml") else ""
        if kind_dir == "values":
            for tag, rname in re.findall(r'<(\w[\w-]*)\s+name="([^"]+)"', text):
                rtype = {"item": None, "string-array": "array", "integer-array": "array",
                         "declare-styleable": None}.get(tag, tag)
                m = re.search(r'<item\s+type="(\w+)"\s+name="%s"' % re.escape(rname), text)
                if tag == "item" and m:
                    rtype = m.group(1)
                if rtype:
                    defined.add((rtype, rname))
        else:
            defined.add((kind_dir, name.split(".")[0]))
        new_ids.update(re.findall(r'"@\+id/(\w+)"', text))

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(res, out)
os.makedirs(os.path.join(out, "values"), exist_ok=True)
ids = sorted(n for n in new_ids if ("id", n) not in defined)
with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % n for n in ids)
    f.write("</resources>\n")
defined.update(("id", n) for n in ids)
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for rtype, name in sorted(defined):
        number = numbers.get((rtype, name.replace(".", "_")))
        if number:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (rtype, name, number))
    f.write("</resources>\n")
