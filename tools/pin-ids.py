#!/usr/bin/env python3
"""Pins every resource the build defines to the id that the checked-in R.java gives it.

Reads src/main/java/com/daltalin/yuxiang/activity/R.java and the resource folders named on the
command line, and writes <out>/values/public.xml and <out>/values/ids.xml for aapt, so that aapt's
resource table and R.java agree.  Usage: pin-ids.py OUT RES_DIR...
"""
import os, re, sys

R_JAVA = 'src/main/java/com/daltalin/yuxiang/activity/R.java'
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'attr': 'attr', 'bool': 'bool', 'integer': 'integer', 'drawable': 'drawable'}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static final int (\w+) = (\d+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def defined(res_dirs):
    found, new_ids = set(), set()
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            kind = folder.split('-')[0]
            path = os.path.join(res, folder)
            for name in sorted(os.listdir(path)):
                text = open(os.path.join(path, name), encoding='utf-8', errors='replace').read() \
                    if name.endswith('.xml') else ''
                new_ids.update(re.findall(r'@\+id/(\w+)', text))
                if kind != 'values':
                    found.add((kind, name.split('.')[0]))
                    continue
                for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*?)/?>', text):
                    m = re.search(r'\bname="([\w.]+)"', attrs)
                    if not m:
                        continue
                    if tag == 'item':
                        t = re.search(r'\btype="(\w+)"', attrs)
                        if t:
                            found.add((t.group(1), m.group(1)))
                    elif tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], m.group(1).replace('.', '_')))
    found.update(('id', i) for i in new_ids)
    return found


def main():
    out, res_dirs = sys.argv[1], sys.argv[2:]
    ids, have = r_ids(), defined(res_dirs)
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    pins = sorted((k, n, v) for (k, n), v in ids.items() if (k, n) in have)
    with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for k, n, v in pins:
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k, n, v))
        f.write('</resources>\n')
    with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for k, n, v in pins:
            if k == 'id':
                f.write('    <item type="id" name="%s"/>\n' % n)
        f.write('</resources>\n')


if __name__ == '__main__':
    main()
