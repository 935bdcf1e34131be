#!/usr/bin/env python3
"""Build step: pins every resource that src/main/res defines to the id that the
committed com.melnotix.main.R gives it, and declares each @+id of the layouts.
Usage: public_xml.py RES_DIR R_JAVA OUT_FILE"""
import os, re, sys

res_dir, r_java, out = sys.argv[1:4]
ids, cur = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cur = m.group(1)
        continue
    m = re.match(r'\s*public static final int ([\w$]+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and cur != 'styleable':
        ids.setdefault(cur, {})[m.group(1)] = m.group(2)

defined, layout_ids = set(), set()
value_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'integer': 'integer', 'bool': 'bool', 'attr': 'attr', 'drawable': 'drawable',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array'}
for d in sorted(os.listdir(res_dir)):
    kind = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res_dir, d))):
        text = open(os.path.join(res_dir, d, f), encoding='utf-8', errors='replace').read() \
            if f.endswith('.xml') else ''
        layout_ids.update(re.findall(r'@\+id/([\w$]+)', text))
        if kind == 'values':
            for tag, name in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                if tag in value_tags:
                    defined.add((value_tags[tag], name))
            for typ, name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                defined.add((typ, name))
            for typ, name in re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text):
                defined.add((name, typ))
            for name in re.findall(r'<declare-styleable[^>]*>(.*?)</declare-styleable>', text, re.S):
                for a in re.findall(r'<attr\s+name="(\w+)"\s+format', name):
                    defined.add(('attr', a))
        elif f != 'public.xml':
            defined.add((kind, f.split('.')[0]))
for i in layout_ids:
    defined.add(('id', i))

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for i in sorted(layout_ids):
    lines.append('    <item type="id" name="%s"/>' % i)
for typ, name in sorted(defined):
    key = name.replace('.', '_')
    if key in ids.get(typ, {}):
        lines.append('    <public type="%s" name="%s" id="%s"/>' % (typ, name, ids[typ][key]))
lines.append('</resources>')
os.makedirs(os.path.dirname(out), exist_ok=True)
open(out, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
