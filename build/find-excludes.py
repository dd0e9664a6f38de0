#!/usr/bin/env python3
"""Recomputes build/compile-excludes.txt: the files under src/main/java that do not compile yet.

Seeds the list with the users of the app's classes that are still missing (../shared/data/
missing_classes.tsv, less those now written under src/main/java or stubs/), adds every file that uses
a left-out file's classes, then compiles and leaves out each failing file and its users, until the
build passes. Run from the project's root: python3 build/find-excludes.py
"""
import collections, os, re, shutil, subprocess, sys

SRC = 'src/main/java'
LIST = 'build/compile-excludes.txt'
# rows of the TSV that name nested types of existing classes, not missing ones
NOT_MISSING = {'com.tellalio.android.argus.view.ScrollDirection', 'com.tellalio.android.argus.view.DecoratorFactoriesRegistrant',
               'com.tellalio.android.argus.glucose.adapter.GhostHeaderViewHolder',
               'com.tellalio.android.movementmonitor.impl.MonitorState'}
TSV = next(p for p in ('../shared/data/missing_classes.tsv', '../../shared/data/missing_classes.tsv') if os.path.exists(p))


def sources():
    out = {}
    for root in (SRC, 'stubs'):
        for dp, _, fs in os.walk(root):
            for f in fs:
                if f.endswith(('.java', '.kt')):
                    p = os.path.join(dp, f)
                    out[p] = open(p, encoding='utf-8', errors='replace').read()
    return out


def scan(texts):
    info, defs = {}, collections.defaultdict(set)
    for p, t in texts.items():
        m = re.search(r'^\s*package\s+([\w.]+)', t, re.M)
        pkg = m.group(1) if m else ''
        base = os.path.basename(p)
        if p.endswith('.java'):
            names = {base[:-5]}
        else:
            names = set(re.findall(r'^[ \t]*(?:(?:public|internal|private|data|sealed|abstract|open|enum|'
                                   r'annotation|inner|value|fun)\s+)*(?:class|object|interface)\s+(\w+)', t, re.M))
            names.add(base[:-3].replace('.2', '') + 'Kt')
            # top-level functions and properties (extensions too): missing_classes.tsv names some of them
            names |= set(re.findall(r'^(?:(?:inline|internal|public)\s+)*(?:fun|val|var)\s+(?:<[^>]*>\s*)?'
                                    r'(?:[\w.<>?]+\.)?(\w+)', t, re.M))
        imports = set(re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+)', t, re.M))
        code = re.sub(r'"(?:\\.|[^"\\\n])*"|//[^\n]*|/\*.*?\*/', ' ', t, flags=re.S)
        info[p] = (pkg, imports, set(re.findall(r'\b[A-Z]\w*\b', code)))
        for n in names:
            defs[pkg + '.' + n].add(p)
    return info, defs


def closure(excluded, info, defs):
    excluded = set(excluded)
    while True:
        dead = {q for q, fs in defs.items() if fs <= excluded}
        by_pkg = collections.defaultdict(set)
        for q in dead:
            by_pkg[q.rsplit('.', 1)[0]].add(q.rsplit('.', 1)[1])
        new = set()
        for p, (pkg, imports, words) in info.items():
            if p in excluded or not p.startswith(SRC):
                continue
            if words & by_pkg.get(pkg, set()) or any(
                    '.'.join(i.split('.')[:k]) in dead for i in imports for k in range(2, len(i.split('.')) + 1)):
                new.add(p)
        if not new:
            return excluded
        excluded |= new


def write(excluded):
    with open(LIST, 'w') as f:
        for p in sorted(excluded):
            f.write(os.path.relpath(p, SRC) + '\n')


def main():
    texts = sources()
    info, defs = scan(texts)
    seed = set()
    for line in open(TSV).read().splitlines()[1:]:
        cols = line.split('\t')
        fqn, users = cols[0], cols[6].split()
        if cols[1] == 'generated: R' or fqn in defs or fqn in NOT_MISSING:
            continue
        pkg, name = fqn.rsplit('.', 1)
        # a user that was pointed at the class under another name no longer needs it
        seed |= {os.path.join(SRC, u) for u in users if os.path.join(SRC, u) in texts and (
            fqn in texts[os.path.join(SRC, u)] or info[os.path.join(SRC, u)][0] == pkg
            and name in info[os.path.join(SRC, u)][2])}
    excluded = closure(seed, info, defs)
    for round_ in range(1, 40):
        write(excluded)
        for d in ('target/src-subset', 'target/classes/com/tellalio', 'target/classes/com/cyvoria',
                  'target/classes/hell', 'target/classes/com/solvobex', 'target/classes/com/dornenex'):
            shutil.rmtree(d, ignore_errors=True)
        log = subprocess.run(['mvn', '-o', '-B', 'compile'], capture_output=True, text=True).stdout
        if 'BUILD SUCCESS' in log:
            print(f'round {round_}: builds; {len(excluded)} files left out')
            return 0
        failing = {os.path.join(SRC, m) for line in log.splitlines() if line.startswith('[ERROR]')
                   for m in re.findall(r'src-subset/(\S+?\.(?:kt|java))', line)}
        print(f'round {round_}: {len(failing)} failing files: ' + ' '.join(sorted(os.path.relpath(f, SRC) for f in failing)))
        if not failing:
            print(log[-3000:])
            return 1
        excluded = closure(excluded | failing, info, defs)
    return 1


if __name__ == '__main__':
    sys.exit(main())
